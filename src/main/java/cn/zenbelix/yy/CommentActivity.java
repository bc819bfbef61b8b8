/*
 * Shows the comments stored for one message, whose id comes from the "msgId" extra, and posts new
 * comments to it. onCreate reads the current player and loads the list from the local store
 * through getData, then binds CommentAdapter. The send button posts the text through
 * writeGradePostComment, with CommentHandle as the reply handler. When a reply with what 12
 * arrives, the comment in that reply is stored, the list is reread and the adapter is told to
 * redraw. The adapter reads the shared comments field on every call, so a new list assigned by
 * getData shows after the next notifyDataSetChanged.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSComment;
import cn.zenbelix.yy.db.MSHandler;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.Util;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity{
    private EditText et_comment;//输入框
    private Button btn_confirm;//确定
    private ListView lv;//评论列表
    private String msgId,content;
    /**
     * getData replaces this list as a whole rather than adding to it; CommentAdapter always reads
     * the field, never a copy.
     */
    private List<MSComment> comments=new ArrayList<MSComment>();
    private  CommentAdapter adapter;
    private MSHandler myHandler;
    private MSPlayer msPlayer;
    /**
     * Built in a field initializer during activity construction on the main thread, so
     * handleMessage also runs there and can touch the views and the adapter.
     */
    private  Handler CommentHandle= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MSResponse msgResponse = new MSResponse(msg);
            switch (msg.what) {
                case 12:
                    MyLogger.XLog("评论发表成功");
                    //将Id换成当前时间
                    JSONObject json=new JSONObject();
                    try {
                        json.put("id",Util.str2time(XTimeUtils.getTime()));
                        json.put("messageId",msgId);
                        json.put("school",1);
                        json.put("schoolPostID",4);
                        json.put("player",313);
                        json.put("content",et_comment.getText().toString());
                        json.put("playerNick", msgResponse.getRequestParam("name",true));
                        json.put("recordTime",Util.str2time(XTimeUtils.getTime()));
                        json.put("deleted",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The stored comment comes from the reply message, and the list is then
                    // reloaded from the store so that the new comment is included before the
                    // redraw.
                    MSComment.insetComment(msgResponse, CommentActivity.this);
                    getData();
                    adapter.notifyDataSetChanged();
                    break;
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        myHandler=new MSHandler(this);
        // The "msgId" extra is required: it picks the comments to load and is sent with every new
        // comment.
        msgId=this.getIntent().getExtras().getString("msgId");
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_confirm= (Button) findViewById(R.id.btn_confirm);
        lv= (ListView) findViewById(R.id.lv);
        msPlayer = MSPlayer.currentMSPlayer(this);
        MyLogger.XLog("消息id  "+msgId+"  名字  "+msPlayer.nick);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    MyLogger.XLog("点击发送");
                    // The text is read here, before the field is cleared on the next line; the
                    // player's mobile and current role name are sent with it.
                    MSPlayer.writeGradePostComment(getApplicationContext(), msgId,"", et_comment.getText().toString(),"2", msPlayer.mobile, MSPlayer.getCurrentRoleName(CommentActivity.this),CommentHandle);
                    et_comment.setText("");
                    closeInputMethod();
            }
        });
        getData();
        adapter=new CommentAdapter();

        lv.setAdapter(adapter);
    }

    /**
     * 隐藏键盘
     */
    private void closeInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive() with no arguments reports whether any view uses the input method, so the
        // keyboard is hidden only in that case.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(CommentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void getData(){
        // Loads every stored comment for the current msgId, replacing the list the adapter reads.
        comments=MSComment.getAllComments(this,msgId);
        MyLogger.XLog("评论数量  "+comments.size());
    }
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Not used by getView, which indexes comments directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyLogger.XLog("SUSUQ  "+comments.size());
            ViewHolder vh;
            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.comments_items, null);
                vh.tv_content= (TextView) convertView.findViewById(R.id.tv_content);
                vh.tv_publish= (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_name= (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(vh);
            }else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Only the content and nick are set on each row.
            vh.tv_content.setText(comments.get(position).Content);
            vh.tv_name.setText(comments.get(position).Nick);
            return convertView;
        }
    }
    public class ViewHolder{
        public TextView tv_content;
        public TextView tv_publish;
        public TextView tv_name;
    }
}

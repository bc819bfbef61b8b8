/*
 * Shows a list of MSMessage posts as rows. Each row has a title, content cut to three lines with
 * an expand toggle, up to nine images in a grid, a like icon and count, an optional attachment
 * link and the post's comments. setData must run before the list is drawn, because getCount and
 * getView read the datalist, player and zanList it fills. Each bind creates one MonClick for the
 * row and sends taps to it by view id. Like, delete and comment-delete requests all go through the
 * one MSHttpHandler built in the constructor, whose success callback reloads data and redraws.
 */
package cn.zenbelix.yy.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.JnkEditActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MSComment;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.db.MsMessgaeFavor;
import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.imageUtils.ImageLoader;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.ScreenTools;
import cn.zenbelix.yy.utils.XTimeUtils;
import cn.zenbelix.yy.utils.XToastUtls;
import cn.zenbelix.yy.widget.NineGridlayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewHolder", "HandlerLeak" })
public class NineImgAdapter2 extends BaseAdapter {
	private Context context;
    // Used as the line limit when content is expanded, so in practice the text is not cut.
    private static final int MAX_infinity=99999999;
	private static final int STATE_SPREAD=1;
	private static final int STATE_SHRINK=2;
	// Line count at which content is collapsed; TextOpen shows the "full text" toggle only when
	// the content has more lines than this.
	private static final int MAX_LINES=3;
	private View[] view_comments=null;
	private ImageLoader imageLoader;
    // Rebuilt on every getView call; the MonClick of the row being bound keeps a reference to the
    // list built for that row.
    private List<Image>singleList;
	private MSPlayer player;
	private boolean updatePic=false;
	private MSHttpHandler httpHandler;
	private LayoutInflater inflater;
	private Fragment mFragment;
	private Activity mActivity;
	// Ids of the messages the current player has liked, read by mobile; it decides the like icon
	// and blocks a second like.
	private List<String>zanList;
	private List<MSMessage> datalist;
	private EditListener editListener;
	// When 302, rows show the attachment view and never the more button, whatever the player's
	// role.
	private int type;
	
	public NineImgAdapter2(Context context) {
		this.context=context;
		imageLoader = ImageLoader.getInstance(3,ImageLoader.Type.LIFO);
		httpHandler=new MSHttpHandler(context, new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				// Replies are handled by msg.what; branches not listed here are ignored.
				switch (msg.what) {
				case 11:
					
					MSResponse response=new MSResponse(msg);
					// Runs before the two reads below, which then reload the like list and the
					// message from local data.
					MSPlayer.processMsgZan(context, response);
					zanList=MsMessgaeFavor.getMessageZanByMobile(context, player.mobile);
					String msgId=(String) response.getRequestParam("msgId",true);
					MSMessage newMsg=MSMessage.getMsMessage(context, msgId);
					// Swaps the row of the liked message (found by the reply's msgId, as another row
					// may have been liked since) for the freshly loaded message.
					for(int i=0;i<datalist.size();i++) {
						if(datalist.get(i).id.equals(msgId)) {
							datalist.set(i, newMsg);
						}
					}
					notifyDataSetChanged();
					break;
				case 12:
					// This branch only redraws the rows from the current data.
					notifyDataSetChanged();
					break;
				}
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {
			}
		});
		inflater=LayoutInflater.from(context);
	}

	public void setListener(Activity activity) {
		// The activity must implement EditListener, or this cast throws ClassCastException.
		editListener=(EditListener)activity;
	}
	public void setFragment(Fragment mFragment, Activity mActivity) {
		// mActivity is what starts the edit screen for a result, so this must be set before the
		// edit item in the popup is used.
		this.mFragment=mFragment;
		this.mActivity=mActivity;
	}
	public void setData(List<MSMessage> datalist) {
		this.datalist=datalist;
		// The current player and their likes are loaded here as well, so calling setData again
		// also refreshes the like icons.
		player = MSPlayer.currentMSPlayer(context);
		zanList=MsMessgaeFavor.getMessageZanByMobile(context, player.mobile);
	}
	public void setType(int type) {
		this.type=type;
	}
	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the row positions, so they change when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MSMessage msg = datalist.get(position);
		singleList=new ArrayList<Image>();
		// Each image cell is a third of the screen width; for a 1080-pixel screen every Image is
		// 360 by 360.
		int width = ScreenTools.instance(context).getScreenWidth()
				/ 3;
		// Image slots run from 1 to 9. A local path is preferred over a URL, and empty slots are
		// skipped, so the list holds 0 to 9 images in slot order, each tagged with its slot
		// number.
		for (int i=1; i<=9; i++) {
			if(msg.imgPathExists(i)) {
				singleList.add(new Image(msg.getImgPath(i), width, width,i));
			}else if(msg.imgExists(i)){
				singleList.add(new Image(msg.getImgUrl(i), width, width,i));
			}
		}	
		final ViewHolder viewHolder;
		// Views are inflated once and then reused; the holder avoids repeated findViewById calls
		// on recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ninegridlayout, null);
			viewHolder = new ViewHolder();
			viewHolder.layout_nine=(FrameLayout) convertView.findViewById(R.id.layout_nineImg);
			viewHolder.et_comment=(EditText) convertView.findViewById(R.id.et_comment);
			viewHolder.layout_comments=(LinearLayout) convertView.findViewById(R.id.layout_comments);
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);			
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_attachment=(TextView)convertView.findViewById(R.id.tv_attachment);
			viewHolder.iv_more=(ImageView)convertView.findViewById(R.id.iv_more);
			viewHolder.iv_zan=(ImageView)convertView.findViewById(R.id.iv_zan);
			viewHolder.iv_comment=(ImageView)convertView.findViewById(R.id.iv_comment);
			viewHolder.tv_publishTime=(TextView)convertView.findViewById(R.id.tv_publishTime);
			viewHolder.ivMore = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
			viewHolder.layout_content=(RelativeLayout) convertView.findViewById(R.id.layout_content);
			viewHolder.tv_zanedNum=(TextView)convertView.findViewById(R.id.tv_zanedNum);
			viewHolder.tv_fullText=(TextView)convertView.findViewById(R.id.tv_fullText);
			viewHolder.iv_spread=(ImageView)convertView.findViewById(R.id.iv_spread);
			viewHolder.iv_shrink=(ImageView)convertView.findViewById(R.id.iv_shrink);
			convertView.setTag(viewHolder);		
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String content=msg.getContent().replace("\\n", "\n");//把转义的换行符还原为真正的换行
		viewHolder.tv_content.setText(content);
		viewHolder.tv_title.setText(msg.getTitle());		
		// A publishTime of 0 shows the "just now" string instead of a formatted time.
		if(msg.publishTime==0) {
			viewHolder.tv_publishTime.setText(R.string.str_just);
		}else {
			viewHolder.tv_publishTime.setText(XTimeUtils.int2time(msg.publishTime));
		}
		viewHolder.tv_zanedNum.setText("已被"+msg.favorNum+"人点赞");
		if(singleList.isEmpty()||singleList.isEmpty()) {
			viewHolder.ivMore.setVisibility(View.GONE);
		}else {
			viewHolder.ivMore.setVisibility(View.VISIBLE);
			// The grid gets the message id and the shared loader before its images are set.
			viewHolder.ivMore.setType(305,datalist.get(position).id,imageLoader);
			viewHolder.ivMore.setImagesData(singleList);	
			
		}
		if(type==302) {
			viewHolder.tv_attachment.setVisibility(View.VISIBLE);
			viewHolder.iv_more.setVisibility(View.GONE);
		}else if(isOwnGradeForTeacher(position)){//拥有自己对应的班级为老师角色显示编辑和删除
			viewHolder.iv_more.setVisibility(View.VISIBLE);	
		}else {
			viewHolder.iv_more.setVisibility(View.GONE);	
		}
		// The like icon is chosen from zanList, so it stays right after a reply reloads the list.
		if(zanList.contains(datalist.get(position).id)) {
			viewHolder.iv_zan.setImageResource(R.drawable.btn_zaned);
		}else {
			viewHolder.iv_zan.setImageResource(R.drawable.btn_zan);
		}
		//附件
		if(msg.attachmentTitle==null||msg.attachmentTitle.equals("")) {
		   viewHolder.tv_attachment.setVisibility(View.GONE);
		}else {
			viewHolder.tv_attachment.setText("附件:"+Html.fromHtml("<u>"+msg.attachmentTitle+"</u>"));
			viewHolder.tv_attachment.setVisibility(View.VISIBLE);
		}
		MSSchool msSchool=MSSchool.getMSSchool(context,player.getCurrentSchool());
		// When the school's openComment is 9, the comment button is hidden with INVISIBLE, so it
		// keeps its space in the layout.
		if(msSchool.openComment==9) {
		   viewHolder.iv_comment.setVisibility(View.INVISIBLE);
		}else {
		   viewHolder.iv_comment.setVisibility(View.VISIBLE);
		}
		TextOpen textOpen=new TextOpen(viewHolder);
		// Posted to run after layout, because getLineCount gives 0 until the TextView has been
		// laid out.
		viewHolder.tv_content.post(textOpen);/*展开*/
		viewHolder.tv_title.setFocusable(true);//让标题可以获取焦点
		/*设置监听*/
		MonClick editMsgListener=new MonClick(context,position,viewHolder);
		editMsgListener.setImageData(singleList);
		viewHolder.tv_fullText.setOnClickListener(editMsgListener);
		viewHolder.iv_more.setOnClickListener(editMsgListener);
		viewHolder.iv_zan.setOnClickListener(editMsgListener);
		viewHolder.iv_comment.setOnClickListener(editMsgListener);
		viewHolder.layout_nine.setOnClickListener(editMsgListener);
		viewHolder.tv_attachment.setOnClickListener(editMsgListener);
		viewHolder.layout_content.setOnClickListener(editMsgListener);
		
		/*显示评论*/
		List<MSComment> comments=MSComment.getAllComments(context,datalist.get(position).id);		
		if(comments.size()!=0) {
			// A recycled row may still hold the comment views of another message, so they are
			// cleared before the new ones are added.
			viewHolder.layout_comments.removeAllViews();
			viewHolder.layout_comments.setVisibility(View.VISIBLE);
			for(int i=0;i<comments.size();i++){
				view_comments=new View[comments.size()];
				view_comments[i]=inflater.inflate(R.layout.item_comment, null);
				TextView tv_comment=(TextView) view_comments[i].findViewById(R.id.tv_comment);
				tv_comment.setText(new StringBuilder(String.valueOf(comments.get(i).Nick)).append(":").toString());
				TextView tv_content=(TextView)view_comments[i].findViewById(R.id.tv_content);
				tv_content.setText(comments.get(i).Content);
				TextView tv_del=(TextView) view_comments[i].findViewById(R.id.tv_del);
				// The delete link shows only on comments whose mobile matches the current player.
				if(comments.get(i).mobile.equals(player.mobile)) {
					tv_del.setVisibility(View.VISIBLE);
				}else {
					tv_del.setVisibility(View.GONE);
				}
				// Each delete link gets the shared comment list, its index and the exact view it
				// should take out of the row.
				tv_del.setOnClickListener(new CommentOnclick(comments, i, datalist.get(position).id, viewHolder,view_comments[i]));
				viewHolder.layout_comments.addView(view_comments[i]);
			}
		}else {
			viewHolder.layout_comments.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void setUpdatePic(boolean updatePic) {
		this.updatePic = updatePic;
	}
	

	// Holds a row's child views, stored as the row's tag so the row can be rebound without new
	// lookups.
	class ViewHolder {
		public LinearLayout layout_comments;
		public EditText et_comment;
		public TextView tv_content;
		public TextView tv_title;
		public TextView tv_attachment;
		public ImageView iv_more;
		public ImageView iv_zan;
		public ImageView iv_comment;
		public TextView tv_publishTime;
		public NineGridlayout ivMore;
		public RelativeLayout layout_content;
		public TextView tv_zanedNum;
		public TextView tv_edit;
		public TextView tv_del;
		public FrameLayout layout_nine;
		public TextView tv_fullText;
		public ImageView iv_spread;
		public ImageView iv_shrink;
		// Expand/collapse state of this row's view, kept with the view whose lines it sets.
		public int mStatue=STATE_SHRINK;
	}
	
	// A click handler for one row. The content, like, comment, more, attachment and full-text
	// views use it, and so do the popup's edit and delete items once initMorePop passes in the
	// popup.
	public class MonClick implements View.OnClickListener{
		private Context context;
		private PopupWindow ppw;
		private List<Image>imgs=new ArrayList<Image>();
		private int pos;
		private ViewHolder vh;
		public MonClick(Context context, int pos, ViewHolder vh) {
			this.context=context;
			this.pos=pos;
			this.vh=vh;
		}
		public void setImageData(List<Image> imgs) {
			this.imgs=imgs;
		}
		public void setPpw(PopupWindow ppw) {
			this.ppw=ppw;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_attachment:
				// Opens the attachment URL with ACTION_VIEW, so whatever app handles that URI is
				// started.
				Uri uri = Uri.parse(datalist.get(pos).attachmentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				break;
			case R.id.iv_zan:
				// A like already in zanList only shows a toast. Otherwise the filled icon and
				// favorNum+1 are shown at once, before the reply; the reply branch later replaces
				// the message with the stored one and redraws.
				if(zanList.contains(datalist.get(pos).id)) {
					XToastUtls.showShort(context, R.string.str_zaned);
				}else {
					vh.iv_zan.setImageResource(R.drawable.btn_zaned);
					MSPlayer.favorGradePost(context, datalist.get(pos).id, MSPlayer.getCurrentRoleName(context),httpHandler);
					vh.tv_zanedNum.setText("已被"+(datalist.get(pos).favorNum+1)+"人点赞");
				}
				break;
			case R.id.iv_comment:
				// Passes true to say the comment button was tapped, with the message and the
				// handler for the reply.
				editListener.showEdit(true,datalist.get(pos),httpHandler);
				break;
			case R.id.iv_more:
				initMorePop(v, pos, vh, this);			
				break;
			case R.id.tv_msg_del:
				// Runs only after the user confirms. The request is sent, the row is removed from
				// datalist right away, and the list redraws without waiting for the reply.
				DialogUtils.showQuestionDialog2(context, "请确认", "确定要删除这条消息吗？",new DialogUtils.OnClickYesListener() {
					@Override
					public void onClickYes(View view) {
						MSPlayer.deleteGradePost(context,datalist.get(pos).grade,datalist.get(pos).id,httpHandler);
						datalist.remove(pos);
						notifyDataSetChanged();
						if(ppw.isShowing()) {
							ppw.dismiss();
						}
					}
				}, new DialogUtils.OnClickNoListener() {
					@Override
					public void onClickNo(View view) {
					}
				}, v);
				break;
			case R.id.tv_msg_edit:
				// ppw is null until this row's popup has been shown, hence the check before
				// dismissing.
				if(ppw!=null) {
					if(ppw.isShowing()) {
						ppw.dismiss();
					}
				}
				Intent editIntent=new Intent(context, JnkEditActivity.class);
				// The editor gets the title and content as they are shown (content with real line
				// breaks), type 2, the message id, this row's images and its position; the result
				// arrives in mActivity with request code 324.
				editIntent.putExtra("title", vh.tv_title.getText().toString());
				editIntent.putExtra("content", vh.tv_content.getText().toString());
				editIntent.putExtra("type",2);
				editIntent.putExtra("msgId", datalist.get(pos).getId());
				editIntent.putExtra("imgs", (Serializable)imgs);
				editIntent.putExtra("position", pos);
				mActivity.startActivityForResult(editIntent, 324);
				break;
			case R.id.tv_fullText:
				// Applies to whichever row was tapped, from that row's own state.
				if(vh.mStatue==STATE_SHRINK) {//展开了
					vh.tv_fullText.setText(R.string.str_shrink);
					vh.tv_content.setMaxLines(MAX_infinity);
					vh.tv_content.requestLayout();
					vh.iv_shrink.setVisibility(View.VISIBLE);
					vh.iv_spread.setVisibility(View.GONE);
					vh.mStatue=STATE_SPREAD;
				}else {//还原
					vh.tv_fullText.setText(R.string.str_fulltext);
					vh.tv_content.setMaxLines(MAX_LINES);
					vh.tv_content.requestLayout();
					vh.iv_shrink.setVisibility(View.GONE);
					vh.iv_spread.setVisibility(View.VISIBLE);
					vh.mStatue=STATE_SHRINK;
				}
				break;
			case R.id.layout_content:
				editListener.showEdit(false,datalist.get(pos),httpHandler);
				break;
			default:
				break;
			}
		}
		
	}
	
	// Handles the delete link of one comment view inside a row.
	public class CommentOnclick implements View.OnClickListener{
		private List<MSComment>commentList;
		private int pos;
		private MSComment comment;
		private String msgId;
		private ViewHolder vh;
		private View view;
		
		public CommentOnclick(List<MSComment> commentList, int pos,
				String msgId, ViewHolder vh,View view) {
			this.commentList = commentList;
			this.pos = pos;
			// The comment is fixed when the link is bound, so the request below always names the
			// comment this link was made for.
			this.comment = commentList.get(pos);
			this.msgId = msgId;
			this.vh=vh;
			this.view=view;
		}

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.tv_del:
				DialogUtils.showQuestionDialog2(context, "请确认", "确认要删除这条评论吗?",new DialogUtils.OnClickYesListener() {
					@Override
					public void onClickYes(View view) {
						// The removal request goes out with the comment's Id, an empty text and
						// "1", using the current player's mobile and role.
						MSPlayer.writeGradePostComment(context, msgId,comment.Id, "","1", player.mobile,MSPlayer.getCurrentRoleName(context), httpHandler);
						// The comment itself, not its index, is removed: once one comment leaves
						// this shared list, the later indexes are stale until getView rebuilds the row.
						commentList.remove(comment);
						// Only this comment's view is taken out of the row; the other comment
						// views stay in place without a rebind.
						vh.layout_comments.removeView(CommentOnclick.this.view);
					}
				}, new DialogUtils.OnClickNoListener() {
					@Override
					public void onClickNo(View view) {
					}
				}, v);
			default:
				break;
			}
		}
	}
	
	private void initMorePop(View parentView,int position,ViewHolder vh,MonClick mOnclick) {
		// Builds the small menu with edit and delete items that appears beside the row's more
		// button.
		View view=LayoutInflater.from(context).inflate(R.layout.ppw_layout_more, null);
		view.setBackgroundColor(Color.GRAY);
		PopupWindow ppw=new PopupWindow(view);
		ppw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		ppw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		ppw.setOutsideTouchable(true);
		ppw.setFocusable(true);
		// A background drawable is set so the popup, made focusable and outside-touchable above,
		// is dismissed by a touch outside it.
		ppw.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_msg_del=(TextView) view.findViewById(R.id.tv_msg_del);
		TextView tv_msg_edit=(TextView) view.findViewById(R.id.tv_msg_edit);
		// The row's MonClick receives the popup so its edit and delete branches can close it.
		mOnclick.setPpw(ppw);
		tv_msg_del.setOnClickListener(mOnclick);
		tv_msg_edit.setOnClickListener(mOnclick);
		int[] location=new int[2];
		parentView.getLocationOnScreen(location);
		// Placed by screen coordinates at the button's top edge, moved left by the popup's width.
		ppw.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0]-ppw.getWidth(), location[1]);
	}
	
	/**拥有权限对应对应的班级和老师此处为老师角色*/
	private boolean isOwnGradeForTeacher(int position) {
		// True only when the player's grade equals the message's grade and the player's
		// currentRole is 1.
		return player.grade==datalist.get(position).grade&&player.currentRole==1;
	}

	// Runs after the content view is laid out, and shows the expand controls only when the text
	// runs past MAX_LINES.
	private class TextOpen implements Runnable{
		ViewHolder vh;
		public TextOpen(ViewHolder vh){
			this.vh=vh;
		}
		@Override
		public void run() {
			// With MAX_LINES at 3, a four-line text shows the toggle and the spread icon, while
			// three lines or fewer hide all three views.
			if(vh.tv_content.getLineCount()>MAX_LINES) {
				vh.tv_fullText.setVisibility(View.VISIBLE);
				vh.iv_spread.setVisibility(View.VISIBLE);
				vh.iv_shrink.setVisibility(View.GONE);
			}else {
				vh.tv_fullText.setVisibility(View.GONE);
				vh.iv_spread.setVisibility(View.GONE);
				vh.iv_shrink.setVisibility(View.GONE);
			}
		}
		
	}
	// Implemented by the activity given to setListener. isComment is true from the comment button
	// and false from a tap on the content area, and the handler is passed along so replies reach
	// this adapter's callback.
	public interface EditListener{
		void showEdit(boolean isComment,MSMessage msg,Handler httpHandler);
	}
}

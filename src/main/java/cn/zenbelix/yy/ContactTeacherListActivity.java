/*
 * Shows the teachers of the signed-in player's school and grade as a list, and each row opens a
 * chat with that teacher. onCreate first builds a loading dialog and an HTTP handler whose success
 * and error callbacks both just dismiss that dialog. It then loads the teacher list from the
 * player's stored school and grade. Last, it binds the list view to an adapter that reads the
 * teacherList field directly.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MsTeacher;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class ContactTeacherListActivity extends BaseActivity{

	private ListView lv;
	private TAdapter adapter;
	/**
	 * Starts empty so the adapter never sees null; initData replaces it with the grade's teachers.
	 */
	private List<MsTeacher> teacherList = new ArrayList<MsTeacher>();
	private MSHttpHandler httpHandler;
	private Dialog dialog;
	private PullToRefreshLayout mPullToRefreshLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentView(R.layout.fragment_contact_list2);
		setBaseTitleById(R.string.str_teacherContact);

		// Order matters: the list is loaded before initView attaches the adapter, so the adapter
		// counts the loaded teachers from its first use.
		initHttp();
		initData();
		initView();
	}
	
	private void initHttp(){
		
		dialog = DialogUtils.createLoadingDialog(this);
		
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			
			@Override
			public void responseSucUpdateUi(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}, new MSHttpHandler.responseErrAble() {
			
			@Override
			public void responseErr(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		
	}
	
	private void initView(){
	
		// The shared layout also holds a class-info header and an add control; both are hidden so
		// only the teacher list shows.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_classInfo);
		layout.setVisibility(View.GONE);
		TextView tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setVisibility(View.GONE);
		
		lv = (ListView) findViewById(R.id.list);
		adapter = new TAdapter();
		lv.setAdapter(adapter);

	}
	
	private void initData() {
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(this);
		// Uses the player's stored school and grade fields as they are.
		teacherList = MsTeacher.getTeacherByGrade(this, msPlayer.pschool, msPlayer.pgarde);
	}
	
	
	/**
	 * Adapter over teacherList; item ids are just positions, so an id follows the row's place in
	 * the list, not the teacher.
	 */
	public class TAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return teacherList.size();
		}

		@Override
		public Object getItem(int position) {
			return teacherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag only when no old row is offered; otherwise the cached views are reused.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ContactTeacherListActivity.this).inflate(R.layout.row_contact2, null);// 实例化布局
				vh.tv_mobile = (TextView) convertView.findViewById(R.id.tv_phone);
				vh.tv_nick = (TextView) convertView.findViewById(R.id.name);
				vh.iv_chat = (ImageView) convertView.findViewById(R.id.iv_chat);
				vh.layout_item = (RelativeLayout) convertView.findViewById(R.id.layout_item);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_mobile.setText(teacherList.get(position).mobile);
			vh.tv_nick.setText(teacherList.get(position).name);
			// A new listener is attached on every bind so a recycled row opens the teacher now at
			// this position, not the one it showed before.
			vh.layout_item.setOnClickListener(new ChatOnclick(position));
			return convertView;
		}
		
		/**
		 * Click handler bound to one row position; it acts only on clicks whose view id is the
		 * row's layout_item.
		 */
		public class ChatOnclick implements View.OnClickListener {

			private int position;

			public ChatOnclick(int pos) {
				this.position = pos;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				case R.id.layout_item:
					//点击条目跳转聊天界面
					MSPlayer msPlayer = MSPlayer.currentMSPlayer(ContactTeacherListActivity.this);
					String receiverNick = teacherList.get(position).name;
					String mobile = teacherList.get(position).mobile;
					// The chat intent gets the MD5 of the teacher's mobile, the teacher's name
					// twice, the literal "1", and the raw mobile number.
					Intent intent = msPlayer.getChatIntent(ContactTeacherListActivity.this, MD5.GetMD5Code(mobile), receiverNick, receiverNick, "1", mobile);
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
		
	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById calls on recycled rows.
	 */
	public class ViewHolder {
		public TextView tv_mobile;
		public TextView tv_nick;
		public ImageView iv_chat;
		public RelativeLayout layout_item;
		
	}
	
}

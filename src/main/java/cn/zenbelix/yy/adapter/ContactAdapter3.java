/*
 * Feeds a list view that mixes header rows and child rows built from MSStudent records, and opens
 * a chat or a ContactsDetailActivity screen on clicks. Callers append rows in display order with
 * addItem and addSeparatorItem, and register each child's activation flag, student id and name
 * with addIsActivite, keyed by the id the row's record carries. getView picks one of two layouts
 * per row and binds a fresh ContactClick to that position, which draws its extras and chat target
 * from the list and the maps. The type code passed to the constructor selects behaviour: 319 hides
 * the chat icon and add button and chats on a row tap, while 320 opens detail screens.
 */
package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.ContactsDetailActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSStudent;
import cn.zenbelix.yy.utils.XToastUtls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 监护人
 */
public class ContactAdapter3 extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * With two row types the list recycles header and child views separately, so each recycled
	 * holder has the fields its layout filled.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	// 这个是存放分割Item下标的
	private TreeSet<Integer> mseparatorSet = new TreeSet<Integer>();
	private List<MSStudent> students = new ArrayList<MSStudent>();
	private List<Map<String, Object>> ActiviteMaps = new ArrayList<Map<String, Object>>();
	/**
	 * Actives, studentIds and studentNames are keyed by the pid given to addIsActivite, and
	 * getView and ContactClick look them up with a row record's id.
	 */
	private Map<String, Object> Actives = new HashMap<String,  Object>();
	private Map<String, Object> studentIds = new HashMap<String, Object>();
	private Map<String, Object> studentNames = new HashMap<String, Object>();
	private LayoutInflater inflater;
	private Context ctx;
	/**
	 * Only 319 and 320 are tested; any other value shows the chat icon and add button like 320 but
	 * does nothing on a row or header tap.
	 */
	private int Adaptertype;
	private Handler myhandler;


	
	public ContactAdapter3(Context ctx,final int type) {

		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
		this.Adaptertype=type;
	}


	public void addItem(final MSStudent item) {
		this.students.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The list only grows by appending, so the index stored here stays the header's position until
	 * clearData.
	 */
	public void addSeparatorItem(final MSStudent item) {
		this.students.add(item);
		// save separator position
		mseparatorSet.add(students.size() - 1);
		notifyDataSetChanged();
	}

	//isactivite表示关系是否已经被激活
	public void addIsActivite(String id,int isActivite,String pid,String sname){
		
		this.Actives.put(pid, isActivite);	
		this.studentIds.put(pid, id);
		this.studentNames.put(pid, sname);
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the list shows stale rows until an add or an explicit
	 * notify follows.
	 */
	public void clearData(){
		this.students.clear();
		this.Actives.clear();
		this.studentIds.clear();
		this.studentNames.clear();
		mseparatorSet.clear();
	
	
	}
	@Override
	public int getCount() {
		return this.students.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mseparatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		// getItemViewType makes any recycled view match this position's type, so the holder read
		// from its tag has the fields this branch needs.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = inflater.inflate(R.layout.row_contact2, null);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.name);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout_item);
				holder.btn_edit = (Button) convertView
						.findViewById(R.id.btn_edit);
				holder.iv_chat = (ImageView) convertView
						.findViewById(R.id.iv_chat);
				holder.iv_activate=(ImageView)convertView
						.findViewById(R.id.iv_activate);
				holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_phone);
				break;
			case TYPE_SEPARATOR:
				convertView = inflater.inflate(R.layout.row_contact3, null);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.name);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout_child);
				holder.layout_add = (FrameLayout) convertView
						.findViewById(R.id.layout_add);
				break;
			}
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		String studentName = students.get(position).name;
		holder.tv_nick.setText(studentName);
		ContactClick click = null;
		switch (type) {
		case TYPE_ITEM:

			// 点击事件包括所有的点击事件

			click = new ContactClick(position, holder);
			holder.layout.setOnClickListener(click);
			holder.btn_edit.setOnClickListener(click);
			holder.btn_edit.setVisibility(View.GONE);
			if (Adaptertype == 319) {
				holder.iv_chat.setVisibility(View.GONE);
				
			} else {
				holder.iv_chat.setVisibility(View.VISIBLE);
				holder.iv_chat.setOnClickListener(click);
				
			}
			String phone = students.get(position).teacherMobile;
			holder.tv_phone.setText(phone);
			// 根据激活情况设置图标颜色
			int active = (Integer)Actives.get(students.get(position).id);
			if(active != 1){
				// mutate gives this icon its own drawable state, so the tint does not reach other
				// rows that share the resource; MULTIPLY with black turns the icon black, and with
				// yellow tints it yellow.
				Drawable drawable = holder.iv_activate.getDrawable();
				if(drawable!= null){
					drawable.mutate().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
				}
				
			}else{
				Drawable drawable = holder.iv_activate.getDrawable();
				if(drawable != null){
					drawable.mutate().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
				}
			}
			break;
		case TYPE_SEPARATOR:
			click = new ContactClick(position, holder);
			holder.layout.setOnClickListener(click);
			if (Adaptertype == 319) {
				holder.layout_add.setVisibility(View.GONE);
			} else {
				holder.layout_add.setOnClickListener(click);
				holder.layout_add.setVisibility(View.VISIBLE);
			}
			break;
		}

		return convertView;
	}

	public class ContactClick implements View.OnClickListener {

		public Intent intent;
		public ViewHolder vh;
		public int type;
		public int pos;

		/**
		 * The extras are fixed when the row is bound; onClick only adds the type code before
		 * starting ContactsDetailActivity.
		 */
		public ContactClick(int position, final ViewHolder vh) {
			this.pos = position;
			this.vh = vh;
			type = getItemViewType(position);
			this.intent = new Intent();
			final MSStudent student = students.get(position);
			intent.putExtra("phone", student.teacherMobile);// 老师电话
			intent.putExtra("school", student.school);
			intent.putExtra("grade", student.grade);
			// For a child row, studentId and name come from the maps under the row's id, that id
			// goes out as parentId, and the row's own name goes out as guanxi; a header row sends
			// its own id and name.
			if (type == TYPE_ITEM) { // student
				// 在这里是孩子信息中的孩子帐号，在界面的意思是别名。

				String studentId=(String)studentIds.get(student.id);//表示该孩子是登录帐号的id
				intent.putExtra("studentId", studentId);//学生Id
				intent.putExtra("parentId", student.id);//父亲关系的id
				
				String sname=(String)studentNames.get(student.id);//该关系的名字 
				intent.putExtra("name", sname);
				String guanxi=student.name;
				intent.putExtra("guanxi", guanxi);// 孩子别名
			} else { // parent
				intent.putExtra("studentId", student.id);//父亲关系的id
				intent.putExtra("name", student.name);
			}
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.layout_item) {
				if (Adaptertype == 319) {// 教师 点击会话
					// The chat opens only when the flag is 1; the peer id is the MD5 of
					// teacherMobile, and the nick joins the stored name and the row name with 的,
					// so X and Y give X的Y.
					int act = (Integer)Actives.get(students.get(pos).id);
					if(act == 1) {
					MSPlayer curplayer = MSPlayer
							.currentMSPlayer(ctx);
					String	receiverNick = ((String) studentNames
								.get(students.get(pos).id))+ "的" + students.get(pos).name;
					Intent chatintent = curplayer
							.getChatIntent(
									ctx,
									MD5.GetMD5Code(students.get(pos).teacherMobile),
									receiverNick, receiverNick,
									"2",
									students.get(pos).teacherMobile);
					ctx.startActivity(chatintent);
				
					}else{
					XToastUtls.showShort(ctx, R.string.str_unActive);
					}
				}else if(Adaptertype == 320){ // 联系人2   点击跳转
					// ContactsDetailActivity receives 308 from a child-row tap, 309 from a header
					// tap and 307 from the add button.
					intent.putExtra("type", 308);
					intent.setClass(ctx, ContactsDetailActivity.class);
					ctx.startActivity(intent);
				}
			} else if (v.getId() == R.id.iv_chat) {// 监护人情况下点击会话
				
				int act = (Integer)Actives.get(students.get(pos).id);
					if(act == 1){
						
						MSPlayer curplayer = MSPlayer
								.currentMSPlayer(ctx);
						String nick=(String)studentNames.get(students.get(pos).id);//该关系别名
						String guanxi=students.get(pos).name;
						nick=nick+"的"+guanxi;
						Intent chatintent = curplayer.getChatIntent(
								ctx,
								MD5.GetMD5Code(students.get(pos).teacherMobile),
								nick, nick,
								"2",
								students.get(pos).teacherMobile);
						ctx.startActivity(chatintent);

					}else{
						XToastUtls.showShort(ctx, R.string.str_unActive);
					}
			}else if(v.getId()==R.id.layout_child){
				if(Adaptertype == 320){
					intent.putExtra("type", 309);
					intent.setClass(ctx, ContactsDetailActivity.class);
					ctx.startActivity(intent);
					
				}
				
			}else if(v.getId()==R.id.layout_add){
				// Reachable only outside mode 319, because layout_add is hidden in that mode.
				intent.putExtra("type", 307);
				intent.setClass(ctx, ContactsDetailActivity.class);
				ctx.startActivity(intent);
				
			}

		}
	}

	

	public class ViewHolder {
		TextView tv_nick;
		TextView tv_phone;
		ImageView iv_add;
		ImageView iv_activate;

		Button btn_edit;
		Button btn_add;
		Button btn_chat;
		ImageView iv_chat;
		RelativeLayout layout;
		FrameLayout layout_add;

	}

}

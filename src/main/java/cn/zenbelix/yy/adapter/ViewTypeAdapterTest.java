/*
 * Backs a ListView of contact rows with two layouts: ordinary parent rows and separator rows,
 * which are marked by their list index in a sorted set. Rows arrive through addItem and
 * addSeparatorItem, and each of these refreshes the list. getView inflates or recycles a row by
 * its type and binds fresh click listeners for the row's current position. Each Conclick snapshots
 * the row's MSParent and view type when it is bound, then starts ContactsDetailActivity, shows a
 * chat toast or deletes through MSPlayer writes. Long presses through mLongClick open a popup
 * whose delete and edit buttons reuse Conclick.
 */
package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenbelix.yy.ContactsDetailActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MSParent;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSStudent;
import cn.zenbelix.yy.utils.XToastUtls;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ViewTypeAdapterTest extends BaseAdapter{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * There are two view types, and getItemViewType returns only 0 or 1, below this count, so the
	 * ListView recycles each row only into a view of the same layout.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
	private List<MSParent> parents=new ArrayList<MSParent>();
	private LayoutInflater inflater;
	/**
	 * Holds list indices of separator rows. Rows are only appended, or removed by the popup's
	 * delete, which shifts the indices after the removed row.
	 */
	private TreeSet<Integer> mseparatorSet=new TreeSet<Integer>();
	private Context ctx;
	private Handler myhandler;
	
	public ViewTypeAdapterTest(Context ctx){
		this.ctx = ctx;
		inflater=LayoutInflater.from(ctx);
	}
	
	/**
	 * Rows and separator indices are cleared together so stale indices cannot mark new rows;
	 * notifyDataSetChanged is not called here, so the list redraws on the next add or refresh.
	 */
	public void clearData(){
		this.parents.clear();
		this.mseparatorSet.clear();
	}
	
	//用来往家长列表中插入子项，注意没有添加sep的下标
	public  void addItem(MSParent item){
		this.parents.add(item);
		this.notifyDataSetChanged();
	}
	
	public void addHandler(Handler handler){
		this.myhandler = handler;
	}
	
	public  void addSeparatorItem(MSParent item){
		this.parents.add(item);
		// The new row's index is the size minus one after the add, so the third row added gets
		// index 2.
		this.mseparatorSet.add(parents.size() - 1 );
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.parents.size();
	}

	@Override
	public Object getItem(int position) {
		return this.parents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when a row above this one is deleted.
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		return mseparatorSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount(){
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		final ViewHolder holder;
		// A recycled convertView comes from the pool of this same type, so its tag holds the
		// matching ViewHolder; a separator holder has btn_add but no btn_chat or iv_activate.
		if(convertView==null){
			holder=new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView=inflater.inflate(R.layout.row_contact2, null);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.name);
	        	holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item);
				holder.btn_edit=(Button) convertView.findViewById(R.id.btn_edit); 	
				holder.btn_chat=(Button) convertView.findViewById(R.id.btn_chat); 	
				holder.iv_activate=(ImageView) convertView.findViewById(R.id.iv_activate);
				break;
			case TYPE_SEPARATOR:
				convertView=inflater.inflate(R.layout.row_contact3, null);
				holder.tv_nick = (TextView) convertView.findViewById(R.id.name);
	        	holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_child);
				holder.btn_edit=(Button) convertView.findViewById(R.id.btn_edit); 
				holder.btn_add=(Button) convertView.findViewById(R.id.btn_add); 
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		String content = parents.get(position).nick;
		holder.tv_nick.setText(content);
		
		// Listeners are set on every bind, not only at inflation, because a recycled view may now
		// show another position, and each new Conclick reads parents.get(position) at this moment.
		switch (type) {
		case TYPE_ITEM:
			holder.btn_edit.setOnClickListener(new Conclick(position, holder));
			holder.btn_chat.setOnClickListener(new Conclick(position, holder));
			//家长是否激活
			String isActivite = parents.get(position).id;
			// Greys the icon when id is "0". mutate() keeps the filter from spreading to other
			// rows that share the drawable. Other rows are reset, since a recycled view may still
			// carry the grey look.
			if ("0".equals(isActivite)) {
				Drawable drawable = holder.iv_activate.getDrawable();
				if (drawable != null) {
				   drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY); 
				   }
				holder.iv_activate.setBackgroundColor(Color.parseColor("#f5f5f5"));
			} else {
				Drawable drawable = holder.iv_activate.getDrawable();
				if (drawable != null) {
				   drawable.mutate().clearColorFilter();
				   }
				holder.iv_activate.setBackgroundColor(Color.TRANSPARENT);
			}
			break;
		case TYPE_SEPARATOR:
			holder.btn_edit.setOnClickListener(new Conclick(position, holder));
			holder.btn_add.setOnClickListener(new Conclick(position, holder));
			break;
		default:
			break;
		}
		
		return convertView;
	}

	
	public class ViewHolder{
		TextView tv_nick;
		RelativeLayout layout;
		Button btn_edit;
		Button btn_add;
		Button btn_chat;
		ImageView iv_activate;
		ImageView iv_add;
		
	}
	
	public class mLongClick implements View.OnLongClickListener{

		public int pos;
		ViewHolder vh;
		
		public mLongClick(int pos ,ViewHolder vh){
			this.pos = pos;
			this.vh = vh;
		}
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.layout_item:
				Toast.makeText(ctx, "长按~~~  " + parents.get(pos).nick, Toast.LENGTH_SHORT).show();
				initPopup(pos, vh, v);
				break;

			case R.id.layout_child:
				Toast.makeText(ctx, "长按!!!  " + parents.get(pos).nick, Toast.LENGTH_SHORT).show();
				initPopup(pos, vh, v);
				break;

			default:
				break;
			}
			return true;
		}
		
	}
	
	//自定义一个popuWin
	private void initPopup(int pos,ViewHolder vh, View v) {
		// Builds a full-width popup under the long-pressed view; the empty BitmapDrawable
		// background lets the outside-touchable setting dismiss it on older platform versions.
		View view = inflater.inflate(R.layout.popup_contact, null);
		PopupWindow pWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setOutsideTouchable(true);
		pWindow.showAsDropDown(v);
		
		Button btn_del = (Button) view.findViewById(R.id.btn_del);
		Button btn_edit = (Button) view.findViewById(R.id.btn_edit);
		// Both handlers target the same row and hold the popup through addPop, so their onClick
		// can dismiss it after acting.
		Conclick delClick = new Conclick(pos, vh);
		delClick.addPop(pWindow);
		Conclick editClick = new Conclick(pos, vh);
		editClick.addPop(pWindow);
		
		btn_del.setOnClickListener(delClick);
		btn_edit.setOnClickListener(editClick);
	
	}
	
	/**
	 * Click handler for one row that dispatches on the clicked view's id, so one class serves the
	 * row buttons, the popup buttons and the row layouts.
	 */
	public class Conclick implements View.OnClickListener{

		public int pos;
		public int type;
		public ViewHolder vh;
		public Intent intent;
		public PopupWindow pop;
		public MSParent msParent;
		
		/**
		 * The intent is prepared up front with the row's MSParent serialized under "parent", and
		 * the type is read now, so later clicks act on the row as it was when bound.
		 */
		public Conclick(int pos, ViewHolder vh){
			this.pos = pos;
			this.vh = vh;
			this.intent = new Intent();
			Bundle bundle = new Bundle();
			this.msParent = parents.get(pos);
			bundle.putSerializable("parent", msParent);
			intent.putExtras(bundle);
			this.type = ViewTypeAdapterTest.this.getItemViewType(pos);
		}
		
		public void addPop(PopupWindow pop){
			this.pop = pop;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_del:
				if (type ==TYPE_ITEM) {
					// For a parent row, msParent's nick and phone are written with "0" once for
					// each parent id that MSStudent returns for the student, before the row is
					// removed locally.
					List<String> idList = MSStudent.getOneStudentParent(ctx, msParent.studentId);
					for (int i = 0; i < idList.size(); i++) {
						String parentId = idList.get(i);
						MSPlayer.writeParent(ctx, msParent.studentId, parentId, msParent.nick, msParent.phone, "0", myhandler);
					}
					// The removed row's own parent is written; separator indices after pos move up
					// by one with the rows below them.
					parents.remove(pos);
					// Example: with separators {0,3,5} and pos 2 removed, the head gives {0} and
					// the tail {3,5} becomes {2,4}, giving {0,2,4}; a parent row's pos is never in
					// the set, so the head and the exclusive tail cover every separator.
					TreeSet<Integer> shifted = new TreeSet<Integer>(mseparatorSet.headSet(pos));
					for (int i : mseparatorSet.tailSet(pos, false)) {
						shifted.add(i - 1);
					}
					mseparatorSet = shifted;
					MSPlayer.writeParent(ctx, msParent.studentId, msParent.id, msParent.nick, msParent.phone, "0", myhandler);
					
				}else {
					// A separator row stays in the list; only its grade-student record is written
					// with "0".
					MSPlayer.writeGradeStudent(ctx, msParent.studentId, msParent.grade, msParent.childName, "0", myhandler);
				}
				notifyDataSetChanged();
				// The delete button exists only in the popup, whose Conclick received the window
				// through addPop.
				pop.dismiss();
				break;
			case R.id.btn_edit:
				if (type == TYPE_ITEM) {//编辑家长
					// The "type" extra tells ContactsDetailActivity which case to open: 308 for a
					// parent row, 309 for a separator and 307 for adding.
					intent.setClass(ctx, ContactsDetailActivity.class);
					intent.putExtra("type", 308);
					ctx.startActivity(intent);
					
				}else if(type == TYPE_SEPARATOR) {//编辑学生
					intent.setClass(ctx, ContactsDetailActivity.class);
					intent.putExtra("type", 309);
					ctx.startActivity(intent);
				}
				XToastUtls.show(ctx, "与" + msParent.nick + "聊天", 5);
				break;
			case R.id.btn_add://添加家长
				intent.setClass(ctx, ContactsDetailActivity.class);
				intent.putExtra("type", 307);
				ctx.startActivity(intent);
				break;
			case R.id.btn_chat:
				//与它聊天
				XToastUtls.show(ctx, "与" + msParent.nick + "聊天", 5);
				break;
			case R.id.layout_item:
				Toast.makeText(ctx, "点击家长Item  " + parents.get(pos).nick, Toast.LENGTH_SHORT).show();
				intent.setClass(ctx, ContactsDetailActivity.class);
				ctx.startActivity(intent);
				break;
			case R.id.layout_child:
				Toast.makeText(ctx, "点击学生Item", Toast.LENGTH_SHORT).show();
				break;
			case R.id.addParent:
				intent.setClass(ctx, ContactsDetailActivity.class);
				intent.putExtra("type", 307);
				ctx.startActivity(intent);
				break;
			default:
				break;
			}
		}
		
	}
	
	
	
}

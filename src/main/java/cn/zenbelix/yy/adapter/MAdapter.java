/*
 * Binds rows from a list of maps, reading only each map's "title" key, into adapter_bbs_family
 * views whose children are cached in a ViewHold tag. setModel chooses which sections each row
 * shows, and getView reapplies that choice on every bind. Each click listener keeps its row's
 * position and ViewHold: the more button reveals the edit/delete layout, edit opens
 * JnkEditActivity, and delete removes the entry at that position and refreshes the list. setData
 * must come before display, because getCount and getView read the list directly.
 */
package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.zenbelix.yy.JnkEditActivity;
import cn.zenbelix.yy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	/**
	 * These visibility values are applied in getView. They start at 0, which is View.VISIBLE, so
	 * every section shows until setModel is called.
	 */
	private int show_more;
	private int show_img;
	private int show_dianzan;
	private int show_collect;
	private int show_loseCollect;
	Context context;

	public MAdapter(Context context) {
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	private List<Map<String, Object>> data;

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// An empty list still reports five rows so placeholders appear; getView then clears the
		// title.
		return data.size() == 0 ? 5 : data.size();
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
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHold vh = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.adapter_bbs_family, null);
			vh = new ViewHold();
			vh.tv_open = (TextView) view.findViewById(R.id.ad_fa_tv_open);
			// 内容
			vh.tv_content = (TextView) view.findViewById(R.id.ad_fa_tv_content);
			vh.tv_title = (TextView) view.findViewById(R.id.ad_fa_tv_title);
			// 赞 收藏
			vh.layout = (LinearLayout) view.findViewById(R.id.ad_fa_layout1);
			vh.tv_collect = (TextView) view
					.findViewById(R.id.ad_fa_tv_collect);
			vh.tv_loseCollect = (TextView) view
					.findViewById(R.id.ad_fa_tv_losecollect);
			vh.tv_more = (TextView) view.findViewById(R.id.ad_fa_tv_more);
			// 图片
			vh.gv_img = (GridView) view.findViewById(R.id.ad_fa_grid);
			// 删除编辑布局
			vh.layout_more = (LinearLayout) view
					.findViewById(R.id.ad_fa_layout_more);
			// 编辑 删除
			vh.tv_edit = (TextView) view.findViewById(R.id.ad_fa_tv_edit);
			vh.tv_del = (TextView) view.findViewById(R.id.ad_fa_tv_del);
			view.setTag(vh);
		} else {
			vh = (ViewHold) view.getTag();
		}
		// Reapplied on each bind, so a recycled row follows the current model instead of keeping
		// the visibility from its last use.
		vh.gv_img.setVisibility(show_img);
		vh.tv_more.setVisibility(show_more);
		vh.layout.setVisibility(show_dianzan);
		vh.tv_collect.setVisibility(show_collect);
		vh.tv_loseCollect.setVisibility(show_loseCollect);
		// 下划线
		vh.tv_open.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// mOnclick reads the ViewHold from the view's tag, so the setTag call above has to run
		// before any listener is built.
		vh.tv_open.setOnClickListener(new mOnclick(pos, view, context));
		// 设置图片
		if (show_img == View.GONE) {
		} else {
			// Fills the grid with nine entries that all point at the same drawable; SimpleAdapter
			// maps key "itemImg" to ad_grid_iv, and a new adapter is built on every bind.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < 9; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImg", R.drawable.ag);
				list.add(map);
			}
			SimpleAdapter simpleAdapter = new SimpleAdapter(context, list,
					R.layout.adapter_jnk_gridview,
					new String[] { "itemImg" }, new int[] { R.id.ad_grid_iv });
			vh.gv_img.setAdapter(simpleAdapter);
		}

		if (show_more == View.GONE) {
		} else {
			// Attached only when the more button is visible; each listener stores the position of
			// this bind.
			vh.tv_more.setOnClickListener(new mOnclick(pos, view, context));
			vh.tv_edit.setOnClickListener(new mOnclick(pos, view, context));
			vh.tv_del.setOnClickListener(new mOnclick(pos, view, context));
		}
		// Placeholder rows (empty list) show no title; pos would be out of range, and a reused
		// view would otherwise keep a removed entry's title.
		if (data.size() != 0) {
			vh.tv_title.setText((String) data.get(pos).get("title"));
		} else {
			vh.tv_title.setText("");
		}
		return view;
	}

	/**
	 * One listener class serves the more, edit and delete buttons; it branches on the clicked
	 * view's id and ignores ids it does not list.
	 */
	class mOnclick implements android.view.View.OnClickListener {
		Context context;
		int pos;
		ViewHold vh;

		public mOnclick(int pos, View view, Context context) {
			super();
			vh = (ViewHold) view.getTag();
			this.context = context;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.ad_fa_tv_more:
				// Reveals the edit/delete layout of the row whose holder was captured when the
				// listener was built.
				vh.layout_more.setVisibility(View.VISIBLE);
				break;
			case R.id.ad_fa_tv_edit:
				// Starts the edit screen with no extras, so it gets nothing that identifies the
				// row.
				intent = new Intent(context, JnkEditActivity.class);
				context.startActivity(intent);
				break;
			case R.id.ad_fa_tv_del:
				// Removes by the captured position; after notifyDataSetChanged, rows rebind with
				// new positions. When the last entry goes, the list shows five placeholders, which
				// have no entry to remove.
				if (data.size() != 0) {
					data.remove(pos);
				}
				MAdapter.this.notifyDataSetChanged();
				break;
			}
		}

	}

	public class ViewHold {
		public TextView tv_open;
		public TextView tv_content;
		public LinearLayout layout;
		public TextView tv_collect;
		public TextView tv_loseCollect;
		/** 删除、编辑、分享 依附点击展开 */
		public LinearLayout layout_more;
		/** 展开 删除 /编辑/分享 */
		public TextView tv_more;
		public TextView tv_edit;
		public TextView tv_del;
		public GridView gv_img;
		public TextView tv_title;
	}


	/**
	 * Sets all five flags to GONE, then turns sections back on: 302 shows the more button and
	 * ad_fa_layout1, 303 shows those plus the image grid, and any other value leaves every section
	 * hidden.
	 */
	public void setModel(int model) {
		show_collect = View.GONE;
		show_dianzan = View.GONE;
		show_loseCollect = View.GONE;
		show_more = View.GONE;
		show_img = View.GONE;

		if (model == 302) {
			show_more = View.VISIBLE;
			show_dianzan = View.VISIBLE;
		} else if (model == 303) {
			show_img = View.VISIBLE;
			show_dianzan = View.VISIBLE;
			show_more = View.VISIBLE;
		}
	}
}

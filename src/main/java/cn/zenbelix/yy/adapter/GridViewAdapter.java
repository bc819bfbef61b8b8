package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 发布页图片格子的适配器（JnkEditActivity.initView只创建它并设置格子宽高，没有数据）
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private int width, height;

	public GridViewAdapter(Context context) {
		this.context = context;
	}

	public void setWH(int w, int h) {
		this.width = w;
		this.height = h;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}

/*
 * Binds a list of MsKnowledge entries into list rows, inflating item_knowledge once per row and
 * caching its child views in a ViewHolder kept as the view's tag. setData must be called before
 * the list asks for getCount, which reads the list directly. Entries flagged as deleted keep their
 * slot, but their row is hidden. Tapping the description or details text opens JnkZskWebview with
 * the entry's href and title.
 */
package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbelix.yy.JnkZskWebview;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MsKnowledge;
import cn.zenbelix.yy.utils.XTimeUtils;

import java.util.List;

public class KnowLedgeAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	List<MsKnowledge> data;

	public KnowLedgeAdapter(Context ctx) {
		super();
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	public void setData(List<MsKnowledge> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Holds the cached child views of one inflated row, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		TextView tv_content;
		TextView tv_titleAndTime;
		TextView tv_detail;
		TextView tv_publishTime;
		ImageView iv_logo;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_knowledge, null);
			vh = new ViewHolder();
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			vh.tv_titleAndTime= (TextView) convertView
					.findViewById(R.id.tv_titleAndTime);
			vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			vh.tv_detail = (TextView) convertView.findViewById(R.id.tv_details);
			vh.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// 隐藏 图片
		vh.iv_logo.setVisibility(View.GONE);
		final MsKnowledge knowledge = data.get(position);
		// An entry with delete equal to 1 still counts in getCount; only its row is set GONE, and
		// its texts and listeners stay as the recycled view had them.
		if (knowledge.delete == 1) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			vh.tv_content.setText(knowledge.desc);
			vh.tv_titleAndTime.setText(knowledge.title);

			// New listeners are attached on every bind, so a recycled row opens the entry it now
			// shows rather than an earlier one.
			vh.tv_content.setOnClickListener(new mOnclick(knowledge));
			vh.tv_detail.setOnClickListener(new mOnclick(knowledge));
			vh.tv_publishTime.setText(new StringBuilder()
					.append(XTimeUtils.int2time(knowledge.publishTime))
					.append("  ").append(knowledge.source).toString());
		}

		return convertView;
	}

	/**
	 * Keeps the entry captured at bind time; both handled ids start the same activity with the
	 * same href and title extras, and clicks on other views do nothing.
	 */
	public class mOnclick implements View.OnClickListener {
		MsKnowledge knowledge;

		public mOnclick(MsKnowledge knowledge) {
			this.knowledge = knowledge;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.tv_details:
				intent = new Intent(ctx, JnkZskWebview.class);
				intent.putExtra("href", knowledge.href);
				intent.putExtra("title", knowledge.title);
				ctx.startActivity(intent);
				break;
			case R.id.tv_content:
				intent = new Intent(ctx, JnkZskWebview.class);
				intent.putExtra("href", knowledge.href);
				intent.putExtra("title", knowledge.title);
				ctx.startActivity(intent);
				break;

			}
		}
	}

}

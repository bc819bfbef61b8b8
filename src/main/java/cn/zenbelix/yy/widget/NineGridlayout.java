/*
 * Shows up to nine image cells in a three-column grid. setType and setActivity must come before
 * setImagesData, because each cell copies those values when it is created. setImagesData rebuilds
 * every child and requests layout. Measuring and layout share one cell size: the width minus two
 * gaps, divided by three.
 */
package cn.zenbelix.yy.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.imageUtils.ImageLoader;

import java.util.List;

/**
 * 九宫格图片：最多9张，每行3张的正方形CustomImageView
 */
public class NineGridlayout extends ViewGroup {

	/**
	 * Gap between cells in raw pixels, not dp.
	 */
	private static final int GAP = 6;
	private List<Image> listData;
	private int type;
	private String msgId;
	private ImageLoader imageLoader;
	private Activity activity;

	public NineGridlayout(Context context) {
		super(context);
	}

	public NineGridlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param type 点击图片后查看大图的类型（304可删除，305可保存）
	 * @param msgId 图片所属消息的id
	 */
	public void setType(int type, String msgId, ImageLoader imageLoader) {
		this.type = type;
		this.msgId = msgId;
		this.imageLoader = imageLoader;
	}

	/**
	 * 点击图片交给这个Activity（须实现CustomImageView.CustomImageViewListener）
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setDataListNull() {
		listData = null;
	}

	public void setImagesData(List<Image> list) {
		listData = list;
		removeAllViews();
		// Items after the ninth are not shown, but the full list goes to every cell.
		for (int i = 0; i < list.size() && i < 9; i++) {
			Image image = list.get(i);
			CustomImageView iv = new CustomImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setType(type, i, msgId, list);
			// 大图页按position-1删除服务器上的图片，所以传图片自己的位置（1到9）
			iv.setPos(image.getPosition(), i, imageLoader);
			if (activity != null) {
				iv.setActivity(activity);
			}
			addView(iv);
			iv.setImageUrl(image.getUrl());
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 306 gives cells of 98; four children make (4+2)/3 = 2 rows, 202
		// pixels tall.
		int cell = (width - 2 * GAP) / 3;
		int rows = (getChildCount() + 2) / 3;
		int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellSpec, cellSpec);
		}
		// An empty grid takes no height rather than minus one gap.
		setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * GAP);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l - 2 * GAP) / 3;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % 3) * (cell + GAP);
			int top = (i / 3) * (cell + GAP);
			// Positions are relative to this view, so l and t are not added.
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}

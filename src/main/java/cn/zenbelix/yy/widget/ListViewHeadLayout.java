/*
 * A header view holding one ImageView, filled either from a URL or path through
 * XImageUtils.LoadLogoImg, which scales network images to the logo size, or from a drawable
 * resource.
 */
package cn.zenbelix.yy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.utils.XImageUtils;

public class ListViewHeadLayout extends RelativeLayout {

    private Context context;
    private ImageView iv;

    public ListViewHeadLayout(Context context) {
        super(context);
        // Inflated with a null parent, so the view added below gets RelativeLayout's default
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_listview_head, null);
       iv = (ImageView) view.findViewById(R.id.iv_top);
        this.context = context;
        addView(view);
    }
    public void addImage(String imgUrl){
        XImageUtils.LoadLogoImg(imgUrl,context,iv);
    }
    public void addImageResource(int resId){
        iv.setImageResource(resId);
    }
}

package cn.zenbelix.yy.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.imageUtils.ImageLoader;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XImageUtils;
import cn.zenbelix.yy.zoomimage.GestureImageView;

/**
 * Describe:显示图片详情的自定义View
 */
public class LookAtImageView extends RelativeLayout {


    private Context context;
    private ImageLoader imageLoader;
    private GestureImageView iv_gesture;
    private ImageView iv;

    public LookAtImageView(Context context) {
        super(context);
        // The inflated view is added, but iv_gesture and iv are never looked up from it and stay
        // null.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_lookatimage, null);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        addView(view);
    }

    public void addImage(String imgUrl){
        // iv_gesture is never assigned in the shown code, so this passes null to Picasso's into().
        XImageUtils.LoadImg(imgUrl,context,iv_gesture);
        MyLogger.XLog("Url是什么  "+imgUrl);
    }
}

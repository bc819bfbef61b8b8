/*
 * A RelativeLayout that inflates rv_lookatimage and shows one image in its zoomable
 * GestureImageView for the image detail screen.
 */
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
        // The inflated view is added and iv_gesture is looked up from it; iv is never used.
        View view = LayoutInflater.from(context).inflate(R.layout.rv_lookatimage, null);
        iv_gesture = (GestureImageView) view.findViewById(R.id.iv_zoom);
        imageLoader = ImageLoader.getInstance();
        this.context = context;
        addView(view);
    }

    public void addImage(String imgUrl){
        // Loads through Picasso rather than the ImageLoader field: a string starting with "http"
        // is fetched as a URL, and any other string is read as a local file, with no resizing.
        XImageUtils.LoadImg(imgUrl,context,iv_gesture);
        MyLogger.XLog("Url是什么  "+imgUrl);
    }
}

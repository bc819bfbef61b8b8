/*
 * Loads images into ImageViews with Picasso, choosing by prefix: a path beginning with "http"
 * (which also covers "https") is loaded as a URL, and anything else as a local File. The logo
 * variant resizes network images to the full screen width and to a height kept at the 320:162 logo
 * ratio, both read from ScreenTools.
 */
package cn.zenbelix.yy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class XImageUtils {

    /**
     * 判断该文件是都是网络图片
     */
    public static Boolean checkPath(String path){
        // Returns true only for the "http" prefix; a null path throws NullPointerException here.
        if (path.startsWith("http")){
            return true;
        }else {
            stringToFile(path);
            return false;
        }

    }

    public static File stringToFile(String path){

        return new File(path);
    }

    public static void LoadImg(String imgUrl,Context context,ImageView iv_img){
        if (imgUrl.startsWith("http")){
            Picasso.with(context).load(imgUrl).into(iv_img);
        }else {
            Picasso.with(context).load(new File(imgUrl)).into(iv_img);
        }
    }

    /**
     * 网络图片按屏幕宽度和logo比例缩放后加载
     * @param imgUrl 加载图文件的URL
     * @param context 使用图片加载工具的宿主的context
     * @param iv_img 是哪个ImageView
     */
    public static void LoadLogoImg(String imgUrl,Context context,ImageView iv_img){
        if (imgUrl.startsWith("http")){
            Picasso.with(context)
                    .load(imgUrl)
                    .resize(ScreenTools.instance(context).getScreenWidth(),getLogoImageHeight(context))
                    .into(iv_img);

        }else {
            Picasso.with(context).load(new File(imgUrl)).into(iv_img);
        }
    }

    public static int getLogoImageHeight(Context ctx) {
        // 获取屏幕宽度,根据logo图片的比例（320:162）来设置图片的高度
        int width = ScreenTools.instance(ctx).getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 *
        // 162 / 320 = 546 (546.75 truncated).
        return width * 162 / 320;
    }


}

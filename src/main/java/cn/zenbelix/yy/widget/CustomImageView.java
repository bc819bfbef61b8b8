/*
 * An ImageView for list items that loads its picture only while attached to a window and opens a
 * full-size viewer when tapped. An adapter calls setPos, which supplies the ImageLoader, and
 * setType, then setImageUrl. A URL set while detached is stored and loaded in onAttachedToWindow,
 * and onDetachedFromWindow cancels the pending Picasso request and clears the bitmap. A tap builds
 * an Intent for LookAtImageActivity2 and hands it to the host activity's listener if setActivity
 * set one, otherwise starts it directly.
 */
package cn.zenbelix.yy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.zenbelix.yy.LookAtImageActivity2;
import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.imageUtils.ImageLoader;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class CustomImageView extends ImageView {
    private String url;
    private ImageLoader imageLoader;
    private int type = 305;
    private int position ;
    private List<Image> imgsList;
    private String msgId;
    private int currPos,posInList;
    private boolean isAttachedToWindow;
    private CustomImageViewListener customImageViewListener;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * 在适配器中设置当前点击图片的跳转类型
     * @param type  跳转类型
     * @param position  评论或回复列表的位置
     * @param msgId 当前回复或评论的Id
     * @param imgsList 图片列表
     */
    public void setType(int type,int position, String msgId, List<Image> imgsList) {
        this.type = type;
        this.position = position;
        this.msgId = msgId;
        this.imgsList = imgsList;
    }
    public void setActivity(Activity activity){
        // The activity must implement CustomImageViewListener; any other activity makes this cast
        // throw ClassCastException.
        customImageViewListener = (CustomImageViewListener) activity;
    }

    public void setPos(int pos, int posInList, ImageLoader imageLoader) {
        this.currPos = pos;
        this.posInList = posInList;
        this.imageLoader = imageLoader;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so the view keeps the whole gesture; only ACTION_UP, any
        // lift of the finger including one after a move, opens the viewer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                Intent intent = new Intent(getContext(), LookAtImageActivity2.class);
                intent.putExtra("imgUrl", url);
                intent.putExtra("type", type);
                // The position extra comes from currPos set by setPos.
                intent.putExtra("position", currPos);
                intent.putExtra("msgId", msgId);
                intent.putExtra("posInList", posInList);
                // The list goes through a Serializable cast, so at run time it must be a
                // serializable list such as ArrayList, or the cast fails.
                intent.putExtra("imgs", (Serializable) imgsList);
                if(null != customImageViewListener){
                    customImageViewListener.onShowBigImg(intent);
                }else{
                    getContext().startActivity(intent);
                }


                break;
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        isAttachedToWindow = true;
        // The flag is set first so that setImageUrl actually loads the URL stored while detached.
        setImageUrl(url);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        Picasso.with(getContext()).cancelRequest(this);
        isAttachedToWindow = false;
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }

    public void setImageUrl(String url) {
        // A null or empty URL returns early and keeps the previous url.
        if(TextUtils.isEmpty(url)){
            return;
        }
        this.url = url;
        if (isAttachedToWindow) {
            if (url.startsWith("http")) {
                // imageLoader must already be set by setPos; the last argument is true for http(s)
                // URLs and false for local paths.
                imageLoader.loadImage(url,this,true);
            } else {
                imageLoader.loadImage(url,this,false);
            }
        }
    }

    public String getImageUrl() {
        return url;
    }
    public interface  CustomImageViewListener{
        void onShowBigImg(Intent intent);
    }
}

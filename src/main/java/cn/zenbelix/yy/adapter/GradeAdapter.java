/*
 * Shows a list of MSMessage entries, each as a title, body text and a nine-cell image grid. For
 * each row, getView rebuilds the singleList field from the message's image slots 1 to 9 and hands
 * it to the NineGridlayout, and hides the grid when the message has no images. handlerOneImage
 * holds sizing logic that fits one image to the screen width minus 80 dp.
 */
package cn.zenbelix.yy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.ScreenTools;
import cn.zenbelix.yy.widget.CustomImageView;
import cn.zenbelix.yy.widget.NineGridlayout;

import java.util.ArrayList;
import java.util.List;

public class GradeAdapter extends BaseAdapter {


private Context context;
private List<MSMessage> datalist;
private MyLogger Xlog = MyLogger.jLog();
/**
 * Reassigned on every getView call, so it only holds the images of the row drawn last.
 */
private List<Image> singleList;

public  GradeAdapter(Context context,List<MSMessage> datalist){

this.context = context;
this.datalist=datalist;
}

@Override
public int getCount() {

return datalist.size();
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
	
	ViewHolder holder=null;
	MSMessage message=datalist.get(position);



	singleList = new ArrayList<Image>();


		// Slots are checked from 1 to 9 and empty ones are skipped, so images in slots 2 and 5
		// become a two-item list that keeps those slot numbers; each image gets a fixed 320x320
		// size.
		for (int i = 1; i <= 9; i++) {
			if (message.imgExists(i)) {

				singleList.add(new Image(message.getImgUrl(i),320,320,i));
			}
		}


	if(convertView==null){
	convertView=LayoutInflater.from(context).inflate(R.layout.adapter_ninegridlayout, null);
	holder=new ViewHolder();
		holder.ivMore=(NineGridlayout)convertView.findViewById(R.id.iv_ngrid_layout);
		holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
		holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);

	convertView.setTag(holder);
	
}else{
	holder=(ViewHolder)convertView.getTag();
}
	holder.tv_content.setText(message.getContent());
	holder.tv_title.setText(message.getTitle());
	// Both branches hide ivOne when it exists, so whatever state a recycled row had, only the grid
	// can show images.
	if(singleList.isEmpty()||singleList.isEmpty()){
		holder.ivMore.setVisibility(View.GONE);
		if(holder.ivOne!=null){
			holder.ivOne.setVisibility(View.GONE);
		}

	}else{


			holder.ivMore.setVisibility(View.VISIBLE);
			if(holder.ivOne!=null){
				holder.ivOne.setVisibility(View.GONE);
			}
			holder.ivMore.setImagesData(singleList);



	}
return convertView;
}
private void handlerOneImage(ViewHolder holder, Image image) {
	ScreenTools screentools=ScreenTools.instance(context);  //取到屏幕类
	// The space available for an image is the screen width less 80 dp converted to pixels.
	int sumWidth=screentools.getScreenWidth()-screentools.dip2px(80);			 //屏幕宽度减去80dp

	Log.i("FFF", "Sum  "+screentools.getScreenWidth()+"   cut  "+sumWidth);
	int imageWidth=screentools.dip2px(image.getWidth());
	int imageHeight=screentools.dip2px(image.getHeight());
	
	
	Log.i("FFF", "dip  w"+image.getWidth()+"  px  w"+imageWidth);
	Log.i("FFF", "dip  h "+image.getHeight()+" px  h"+imageHeight);
	//图片的宽高比
	if(image.getWidth()<=image.getHeight()){
		//竖着或者方形 高/宽>=1，值越大 越瘦长
		if(imageHeight>sumWidth){													//以高度为基准，按比例获取宽度
			imageHeight=sumWidth;
			imageWidth=imageHeight*image.getWidth()/image.getHeight();
		}
		
		
	}else{
		//横向长方形 
		if(imageWidth>sumWidth){
			imageWidth=sumWidth;
			imageHeight=imageWidth*image.getHeight()/image.getWidth();
			
		}
	}
	
	// The view's layout size is set to wrap content, and FIT_START draws the image from the
	// top-left corner.
	ViewGroup.LayoutParams layoutParams = holder.ivOne.getLayoutParams();
	
	layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
	layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;

	
	holder.ivOne.setLayoutParams(layoutParams);
	
	
	holder.ivOne.setClickable(true);
	holder.ivOne.setScaleType(ImageView.ScaleType.FIT_START);
	holder.ivOne.setImageUrl(image.getUrl());
	
	
}

class ViewHolder{
	
public NineGridlayout ivMore;
public CustomImageView ivOne;
public TextView tv_content;
public TextView tv_title;

	
	
	
}


}

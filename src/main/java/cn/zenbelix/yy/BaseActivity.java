/*
 * Gives subclasses a shared screen frame: onCreate drops the window title and installs the base
 * layout, and setBaseContentView inflates the subclass layout into its layout_content container.
 * The title and right-button setters look up views in that base layout, so they work only after
 * super.onCreate has run. Both right-button setters reuse the same button, so a later call
 * replaces the earlier text, icon and click handler.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {

	private TextView tv_title;
	
	private Button btn_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_base);
	}
	
	/**
	 * 添加布局
	 * @param layoutId
	 */
	public void setBaseContentView(int layoutId){
		LinearLayout ll = (LinearLayout)findViewById(R.id.layout_content);
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
	    View view  = inflater.inflate(layoutId, null);
	    // The inflated view is added filling its parent both ways; inflating with a null parent
	    // leaves the layout's own root size attributes unused.
	    RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		ll.addView(view,params);
	}
	
	/**
	 * 设置标题
	 * @param title
	 */
	public void setBaseTitle(String title){
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		
	}
	/**
	 * 通过ID设置标题
	 * @param title
	 */
	public void setBaseTitleById(int title){
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
	}
	
	private btnRightOnclickListener rightListener;
	/**
	 * Makes the button visible; its click forwards to the stored listener with no view, unlike the
	 * View variant below.
	 */
	public void setBaseBtnRightById(int name,btnRightOnclickListener rightOnclickListener,int drawable){
		rightListener = rightOnclickListener;
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(name);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightListener.btnRightOnclick();
			}
		});
		
		// A drawable id of 0 clears any icon; otherwise the icon gets bounds of its minimum size,
		// since setCompoundDrawables draws nothing without bounds.
		if( drawable != 0){
			Drawable drawable_right= getResources().getDrawable(drawable);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),drawable_right.getMinimumHeight());
			btn_right.setCompoundDrawables(drawable_right, null, null,null); //设置左图标
		}else{
			btn_right.setCompoundDrawables(null, null, null, null);
		}
			
	}
	private btnRightOnclickListenerView rightOnclickView;
	public void setBaseBtnRightByIdView(int name,btnRightOnclickListenerView rightOnclickListenerView,int drawable){
		rightOnclickView = rightOnclickListenerView;
		
		btn_right = (Button)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(name);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightOnclickView.btnRightOnclick(v);
			}
		});
		
		if( drawable != 0){
			Drawable drawable_right= getResources().getDrawable(drawable);
			drawable_right.setBounds(0, 0, drawable_right.getMinimumWidth(),drawable_right.getMinimumHeight());
			btn_right.setCompoundDrawables(drawable_right, null, null,null); //设置左图标
		}else{
			btn_right.setCompoundDrawables(null, null, null, null);
		}
			
	}
	
	public interface btnRightOnclickListener{
		public abstract void btnRightOnclick();
	}
	public interface btnRightOnclickListenerView{
		public abstract void btnRightOnclick(View v);
	}
	/**
	 * Its View parameter fits the signature that an android:onClick attribute in a layout expects.
	 */
	public void back(View v){
		finish();
	}
}

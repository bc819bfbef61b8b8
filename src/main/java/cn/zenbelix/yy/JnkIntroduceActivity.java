/*
 * Shows four pages of school name, introduction and enrolment text in a ViewFlipper, with the
 * header text taken from the "location" extra. Touches are passed to a GestureDetector, and a long
 * enough horizontal fling moves to the next or previous page.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.zenbelix.yy.widget.JnkIntroduceLayout;

public class JnkIntroduceActivity extends Activity implements GestureDetector.OnGestureListener{
	
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	
	/**
	 * getData reads the three arrays by the same index, so each must have at least as many entries
	 * as kindergarten.
	 */
	private String[] kindergarten  = {"双叶幼稚园","双叶幼稚园111","双叶幼稚园222","双叶幼稚园333"};
	private String[] introduce     = {"学校介绍","学校介绍111","学校介绍222","学校介绍333"};
	private String[] zhaosheng     = {"招生范围","招生范围111","招生范围222","招生范围333"};
	private String location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		location = getIntent().getStringExtra("location");
		setContentView(R.layout.jnk_introduce_detail);
		viewFlipper = (ViewFlipper) findViewById(R.id.jnk_introduce_vf);
		TextView tv_location = (TextView)findViewById(R.id.name);
		tv_location.setText(location);
		
		detector=new GestureDetector(this,this);
		getData();
		
	}
	
	public void back(View view){
		finish();
	}

	private void getData() {
		for (int i = 0; i < kindergarten.length; i++) {
			JnkIntroduceLayout layout = new JnkIntroduceLayout(this);
			
			// The arguments go in this order: enrolment text, introduction, then school name.
			layout.setTitle(zhaosheng[i], introduce[i],kindergarten[i]);
			
			viewFlipper.addView(layout);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, and its callbacks below decide the return value.
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag=false;
		// A leftward move of more than 120 pixels shows the next page and a rightward one the
		// previous: going from x 400 to x 250 is 150, so the next page shows. Smaller moves are
		// not consumed.
		if (e1.getX() - e2.getX() > 120) {
			viewFlipper.showNext();
			flag=true;
		} else if (e1.getX() - e2.getX() < -120) {
			viewFlipper.showPrevious();
			flag=true;
		} else {
			flag=false;
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
}

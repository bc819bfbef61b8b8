/*
 * Splash screen that shows up to three pictures, whose URLs are read from the "picUrl"
 * preferences, and then opens MainActivity. "1" is the stored default and marks a missing picture.
 * When pic0 is "1", the logo fades in and a background thread waits sleepTime before it starts
 * MainActivity. Otherwise mHandler steps through messages 1 to 4, each sleepTime apart. The update
 * check is started in both cases.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.zenbelix.yy.imageUtils.ImageLoader;

import com.testin.agent.TestinAgent;
import com.umeng.update.UmengUpdateAgent;

public class LoadingActivity extends Activity {
	ImageLoader mImageLoader = ImageLoader.getInstance();
	private AlphaAnimation animation;
	private ImageView logo;
	private String pic0;
	private String pic1;
	private String pic2;
	private static final int sleepTime = 2000;// 加载页面等待时间
	/**
	 * Each case loads one picture and posts the next what value after sleepTime, so the pictures
	 * appear at 0, 2000 and 4000 ms and MainActivity opens at 6000 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1: // 第一张图片
				mImageLoader.loadImage(pic0, logo, true);
				mHandler.sendEmptyMessageDelayed(2, sleepTime);
				break;
			case 2: // 第二张图片
				mImageLoader.loadImage(pic1, logo, true);
				mHandler.sendEmptyMessageDelayed(3, sleepTime);
				break;
			case 3: // 第三张图片
				mImageLoader.loadImage(pic2, logo, true);
				mHandler.sendEmptyMessageDelayed(4, sleepTime);
				break;
			case 4:
				startActivity(new Intent(LoadingActivity.this,MainActivity.class));
				finish();
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		logo = (ImageView) findViewById(R.id.logo);
		SharedPreferences sp = getSharedPreferences("picUrl", MODE_PRIVATE);
		pic0 = sp.getString("pic0", "1");
		pic1 = sp.getString("pic1", "1");
		pic2 = sp.getString("pic2", "1");
		// testIn初始化
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY", "YOUR_TESTIN_APP_KEY");

		// The fade runs from 30% to full opacity in 1500 ms, so it ends before the 2000 ms wait
		// does.
		animation = new AlphaAnimation(0.3f, 1.0f);
		animation.setDuration(1500);
		// Only pic0 is checked; once it is set, the handler chain also loads pic1 and pic2 as
		// stored.
		if (pic0.equals("1")) {
			logo.startAnimation(animation);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(sleepTime);
					    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
						finish();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

				}

			}.start();
		} else {
			mHandler.sendEmptyMessage(1);
		}
		// The update check runs on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
	}

}

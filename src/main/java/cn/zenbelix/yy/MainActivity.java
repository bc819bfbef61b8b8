package cn.zenbelix.yy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.zenbelix.yy.db.MSPlayer;

/**
 * 欢迎页：已登录时交给登录页自动登录，否则可选择登录或以游客身份浏览。
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MSPlayer.canAutoLogin(this)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
	}

	public void login(View view) {
		startActivity(new Intent(this, LoginActivity.class));
	}

	public void guest(View view) {
		Intent intent = new Intent(this, TabMainActivity2.class);
		intent.putExtra("isGuide", true);
		startActivity(intent);
	}
}

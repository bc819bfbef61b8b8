/*
 * Settings screen under the user's profile, with two actions: logging out, which calls logout on
 * the current MSPlayer and opens the login screen, and opening the password change screen. Back
 * presses, log out and a successful login result all report RESULT_OK to the caller.
 */
package cn.zenbelix.yy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSPlayer;

/**
 * "我的"下的 "设置"页面
 *
 */
public class MineSettingActivity extends BaseActivity implements View.OnClickListener{

	private MSPlayer msPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.mine_setting);
		setBaseTitleById(R.string.str_setting);	
		TextView tv_changePwd = (TextView) findViewById(R.id.tv_changePwd);
		TextView tv_quite = (TextView) findViewById(R.id.tv_quite);
		tv_quite.setOnClickListener(this);
		tv_changePwd.setOnClickListener(this);
		msPlayer = MSPlayer.currentMSPlayer(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_quite:
			msPlayer.logout();
			Intent logoutIntent = new Intent(this, LoginActivity.class);
			logoutIntent.putExtra("from", 323);
			// Login is started with request code 322, the code onActivityResult checks, and this
			// screen then sets RESULT_OK and finishes at once.
			startActivityForResult(logoutIntent, 322);
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_changePwd:			
			Intent intent = new Intent(this, ChangePwdActivity.class);
			// ChangePwdActivity receives the type extra 312 and is opened on top, leaving this
			// screen in place.
			intent.putExtra("type", 312);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// RESULT_OK is set before the default back handling finishes the activity, so the caller
		// also gets OK on a plain back press.
		setResult(RESULT_OK);
		super.onBackPressed();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 322 is passed on, and this screen then closes.
		if (requestCode == 322) {
				if (resultCode == RESULT_OK){
					setResult(RESULT_OK);
					finish();
			}
		}
	};
}

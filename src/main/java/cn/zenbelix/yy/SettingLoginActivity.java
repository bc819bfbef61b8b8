/*
 * Shows the password-setting screen under a custom action bar whose title is the password-setting
 * string and whose left and right texts are hidden. The left image button of the action bar is
 * styled as a back control and closes the screen. A focus listener on the confirm-password field
 * switches its caption on and off.
 */
package cn.zenbelix.yy;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class SettingLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_settting_pwd);
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		TextView textView = (TextView)findViewById(R.id.ab_tx_title);
		textView.setText(R.string.str_password_setting);
		
		
		final ImageButton ib=(ImageButton)findViewById(R.id.ab_ib_left);
		ib.getBackground().setAlpha(0);
		ib.setImageResource(R.drawable.icon);
		ib.setBackgroundResource(R.drawable.selector_back);
		final EditText et_pwd_again = (EditText)findViewById(R.id.edit_pwd_again);
		EditText et_pwd = (EditText)findViewById(R.id.edit_pwd);
		final TextView tv_pwd = (TextView)findViewById(R.id.tv_pwd);
		final TextView tv_pwd_again = (TextView)findViewById(R.id.tv_pwd_again);
		// Hides the caption tv_pwd_again while the confirm field has focus and shows it again once
		// focus leaves; it tests et_pwd_again.hasFocus() instead of the hasFocus argument, which
		// gives the same answer because this listener is set only on that field.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!et_pwd_again.hasFocus()){
					Log.i("FFF","pwd_again  false");
					tv_pwd_again.setVisibility(View.VISIBLE);
					
				}else{
					Log.i("FFF","pwd_again  true");
					tv_pwd_again.setVisibility(View.INVISIBLE);
				}					
			}
		};
		et_pwd_again.setOnFocusChangeListener(onFocusChangeListener);
			
		Button btn_finish=(Button)findViewById(R.id.btn_finish);
		TextView tv_left = (TextView)findViewById(R.id.ab_text_left2);
		TextView tv_right = (TextView)findViewById(R.id.ab_text_right);
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);	
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		// Uses the same id as ib above, so this finds the same back button and gives it a click
		// that closes the activity.
		ImageButton ib_icon = (ImageButton)findViewById(R.id.ab_ib_left);
		ib_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	

	

}

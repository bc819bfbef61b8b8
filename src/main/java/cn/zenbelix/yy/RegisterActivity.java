/*
 * Registers a new account from a phone number, an SMS verification code and a password typed
 * twice. Tapping the code label checks the phone, asks for a code and starts a countdown on that
 * label. next() checks every field and sends the registration only when the terms box is ticked.
 * Both requests are given the one MSHttpHandler, whose success callback shows a toast, opens
 * LoginActivity with the password and phone, and finishes this screen.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.Util;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.SmsCountDownTimer;
import cn.zenbelix.yy.utils.XToastUtls;

public class RegisterActivity extends BaseActivity {

	private CheckBox cb_agree;
	private EditText  et_pwd,et_pwd_again,et_phone,et_vcode;
	private TextView tv_terms,tv_vcode;
	
	
	/**
	 * Filled from the inputs by next() and by the code-label click; the success callback reads pwd
	 * and currentPhone as they stand when the response arrives.
	 */
	private String pwd_again = null;
	private String pwd = null;
	private String currentPhone = null;
	private String verifyCode = null;
	private SmsCountDownTimer smsCountDownTimer;
	private Dialog dialog;
	private MSHttpHandler msHttpHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.mm_login);
		setBaseTitleById(R.string.register);
		tv_terms = (TextView)findViewById(R.id.tv_terms);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		et_pwd= (EditText)findViewById(R.id.et_pwd);
		et_pwd_again = (EditText)findViewById(R.id.et_pwd_again);
		et_phone = (EditText)findViewById(R.id.edit_phone);
		et_vcode = (EditText)findViewById(R.id.et_vcode);
		tv_vcode=(TextView)findViewById(R.id.tv_vcode);
		// Counts down 60000 ms in 1000 ms steps on tv_vcode, with the resend text as its label.
		smsCountDownTimer = new SmsCountDownTimer(60000,1000,tv_vcode,getResources().getString(R.string.str_resend));
		dialog=DialogUtils.createLoadingDialog(this);
		msHttpHandler=new MSHttpHandler(this,new MSHttpHandler.responseSucAble() {
			
			@Override
			public void responseSucUpdateUi(Message msg) {
				dialog.dismiss();
				XToastUtls.showShort(RegisterActivity.this, R.string.str_register_suc);
				Intent intent=new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				intent.putExtra("pwd", pwd);
				intent.putExtra("phone", currentPhone);
				startActivity(intent);
				finish();
			}
		}, new MSHttpHandler.responseErrAble() {
			
			@Override
			public void responseErr(Message msg) {
				// Only the loading dialog is dismissed, so the form stays filled and the user can
				// try again.
				dialog.dismiss();
			}
		});
		tv_vcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Stored in the field so that a later success callback passes the same number on
				// to the login screen.
				currentPhone = et_phone.getText().toString().trim();
				boolean isVerify = Util.checkIsPhone(currentPhone, RegisterActivity.this);
				if(isVerify){
					
					//获取验证码
					MSPlayer.getVerifyCode(RegisterActivity.this, currentPhone, msHttpHandler,"1");
					smsCountDownTimer.start();
				}
			}
		});
		tv_terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String html  = "file:///android_asset/privacy.html";
				Intent intent_href = new Intent(RegisterActivity.this,JnkZskWebview.class);
				intent_href.putExtra("href", html);
				intent_href.putExtra("title", "注册协议");
				startActivity(intent_href);
			}
		});
	}

	/**
	 * Reads all four inputs again on each call, so edits made after the code request are used; if
	 * Util.checkPhoneAndPwd fails, nothing is sent.
	 */
	public void next(View view) {

		pwd = et_pwd.getText().toString().trim();
		pwd_again = et_pwd_again.getText().toString().trim();
		currentPhone = et_phone.getText().toString().trim();
		verifyCode = et_vcode.getText().toString().trim();
		boolean isRight = Util.checkPhoneAndPwd(currentPhone, pwd, pwd_again, verifyCode, this);
		if(isRight){
			//注册 
			if(cb_agree.isChecked()){
				// "1" is the same type value passed with the verification code request.
				MSPlayer.register(this, "1", currentPhone, verifyCode, pwd, msHttpHandler);
			}else{
				XToastUtls.showShort(this, R.string.error_Termsofregistration);
			}
		}

	}
}

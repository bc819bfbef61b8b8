/*
 * Logs a user in by mobile number and password, then chains server and IM steps through one
 * MSHttpHandler whose callbacks branch on msg.what. When a stored player can auto-login with a
 * nonzero role, onCreate goes straight to the main screen. Otherwise initHttp builds the handler
 * and initIntent either shows the form or logs in at once with the phone and pwd extras. A what 3
 * reply stores the user, then either logs into IM or registers remotely. IM login, whether it
 * succeeds or fails, continues in getContactList, and GoMain ends the flow with RESULT_OK.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.Util;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.SPUtils;
import cn.zenbelix.yy.utils.XToastUtls;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	public static final int reqCode=313;
    private EditText usernameEditText;
    private EditText passwordEditText;
    private TextView tv_resetPwd;	//忘记密码
    private Dialog dialog;
    private boolean autoLogin = false;
    
	public static final int REQUEST_CODE_SETNICK = 1;
    private String currentUsername = "90016";
    private String currentPassword = "90016";
    private MSPlayer msPlayer=null;
    private  MSHttpHandler httpHandler;
	/**
	 * Read from the extras: 323 only shows the form, and any nonzero value makes back() return
	 * RESULT_OK.
	 */
	private int from=0;   //当前Activity的来源;
	/**
	 * 点击返回键后的操作
	 */
	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK even when the user leaves with the back key.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.mm_enter);
		setBaseTitleById(R.string.str_enter);
		// The dialog is created before the auto-login check because GoMain dismisses it on that
		// path too.
		dialog=DialogUtils.createLoadingDialog(this);
		// The auto-login path returns before initHttp and initIntent, so neither the handler nor
		// the form views are set up on it.
		if(MSPlayer.canAutoLogin(this)){
			// has logined before, go directly to the home page
			MSPlayer player = MSPlayer.currentMSPlayer(this);
			if(player != null && player.currentRole != 0){
				GoMain(true);
				return;
			}
		}
		initHttp();
		initIntent();
	}
	private void initView(){
		tv_resetPwd=(TextView) findViewById(R.id.tv_forgenPwd);
		tv_resetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				resetPwd(arg0);
			}
		});
		usernameEditText = (EditText) findViewById(R.id.mm_enter_et_phone);
		passwordEditText = (EditText) findViewById(R.id.mm_enter_et_pwd);
		//初始化登陆名
				String sucName=(String) SPUtils.getParam("login", this, "login_sucname", "");
				if(!sucName.equals("")){
					usernameEditText.setText(sucName);
				}
		
	}
	
	private void initHttp() {
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {// 登录成功执行此函数
				MSResponse response = new MSResponse(msg);
				// Both what 35 and what 5 save msPlayer.mobile and reach GoMain; msPlayer was set
				// earlier by the what 3 branch or by getContactList.
				if (msg.what == 35) {// IM登录获得联系人列表并且跳到主界面login
					SPUtils.setParam("login", LoginActivity.this, "login_sucname",msPlayer.mobile);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					GoMain(true);
				} else if (msg.what == 3){// 登录成功后执行
					try {
						// 登陆用户信息***************************************
						JSONObject jsonObject = (JSONObject) response.getResponseField("userInfo");
						String role = jsonObject.getString("currentRole");// 当前角色
						String hasInfo = jsonObject.getString("hasInfo");// 是否有消息
						SharedPreferences infoSP = getApplicationContext().getSharedPreferences("gonggao", MODE_PRIVATE);
						infoSP.edit().putString("hasInfo", hasInfo).commit();
						// loginSuccess must store the user first, so that currentMSPlayer on the
						// next line returns it.
						MSPlayer.loginSuccess(LoginActivity.this, response);// msplayer表存储用户数据！！！！
						msPlayer = MSPlayer.currentMSPlayer(LoginActivity.this);
						// 注册环信IM*********************************************
						String mobile = jsonObject.getString("mobile");// 当前账号的手机号
						if (!"0".equals(role)) {
							loginIM();//登陆环信IM
						} else {// 新用户需要注册环信并同步通讯录：

							// Passing httpHandler routes the registration reply back into this
							// same callback.
							MSPlayer.remoteIMRegister2(getApplicationContext(),
									mobile, httpHandler, "0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (msg.what == 15) {
					getAllGradeBySchool();
				} else if (msg.what == 5) {
					GoMain(true);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					SPUtils.setParam("login", LoginActivity.this, "login_sucname",msPlayer.mobile);
				}
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {
			   if (dialog.isShowing()) {
				dialog.dismiss();}
		switch (msg.what) {
		// A failed what 3 reply clears only the password, so the number stays for a retry.
		case 3:
			passwordEditText.setText("");
			break;

		default:
			break;
		}
			}
		});
	}
	
	
	
	
	//修改密码；
	
	public void resetPwd(View view){
		Intent intent=new Intent(this,ChangePwdActivity.class);
		intent.putExtra("type", 316);
		startActivityForResult(intent, reqCode);
	}
	
	private void loginIM(){
		// The IM name is the MD5 of the typed number and the IM password is the MD5 of that MD5;
		// both are read from the text field, not from currentUsername.
		String HXuserName = MD5.GetMD5Code(usernameEditText.getText()
				.toString().trim());
		String HXpassword = MD5.GetMD5Code(MD5.GetMD5Code(usernameEditText
				.getText().toString().trim()));
		EMChatManager.getInstance().login(HXuserName, HXpassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				MyLogger.XLog("登陆环信成功");
				// runOnUiThread moves the next step from the IM callback onto the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getContactList();
					}
				});
			}
	
			@Override
			public void onError(int code, final String message) {
				MyLogger.XLog("登陆环信失败  "+message);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getContactList();
					}
				});
			}
	
			@Override
			public void onProgress(int progress, String status) {
	
			}
		});
	}
	
	private void getContactList(){
		msPlayer=MSPlayer.currentMSPlayer(this);
		// Only role 1 syncs students, whose reply comes back through httpHandler; every other
		// role, or no player, goes straight to GoMain.
		if(msPlayer!=null&&msPlayer.currentRole==1){
			MSPlayer.syncStudents(this, String.valueOf(msPlayer.grade), httpHandler);
		}else{
			GoMain(false);
			if(msPlayer!=null){
				SPUtils.setParam("login", LoginActivity.this, "login_sucname",msPlayer.mobile);
			}
		}
	}
	private void getAllGradeBySchool(){    //同步环信为老板获取年级；
		// A school of "0" makes the grade sync use pschool instead.
		if(!msPlayer.school.equals("0")){
			msPlayer.syncGradesForSchool(msPlayer.school, httpHandler);
		}else if(msPlayer.school.equals("0")){
			msPlayer.syncGradesForSchool(msPlayer.pschool, httpHandler);
		}
	}

	
				// 注册完毕登陆并 跳入主项目；
	
	private void GoMain(boolean isActive){
		// The dialog is dismissed before finish so it does not outlive the activity's window.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		setResult(RESULT_OK);
		Intent intent =new Intent(this,TabMainActivity2.class);
		intent.putExtra("isGuide", false);
		startActivity(intent);
		finish();
	}
	private void initIntent(){	//初始化Intent中携带的内容
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			from=bundle.getInt("from");
			// Any bundle whose from is not 323, including one where from is missing and reads 0,
			// is treated as carrying phone and pwd and logs in at once.
			if(from==323){
				initView();
				
			}else{// 从登陆页面携带过来的数据，直接登陆
				currentUsername=bundle.getString("phone");
				currentPassword=bundle.getString("pwd");
				initView();
				processLogin();
			}
		}else{
			initView();
		}
	}
	@Override
	public void back(View view){
		MyLogger.XLog("from 2222 "+from);
		if(from!=0){
			setResult(RESULT_OK);
		}
		finish();
	}

	public void login(View view) {
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();
		//验证手机号码是否合乎规范；
		if (Util.checkIsPhone(currentUsername, this)) {
			if (TextUtils.isEmpty(currentUsername)) {
				XToastUtls.showShort(this, R.string.error_mobile_null);
			} else if (TextUtils.isEmpty(currentPassword)) {
				XToastUtls.showShort(this, R.string.error_pwd_null);
			} else {
				// 调用登陆接口;
				processLogin();
			}
		}

	}
	
	/**
	 * 进行上传登陆方法
	 */
	private void processLogin() {
		// When the stored player matches this mobile and has a nonzero role, no request is sent;
		// otherwise the dialog shows and login goes to the server.
		if(MSPlayer.canAutoLoginBtMobile(getApplicationContext(), currentUsername)){
			
			Util.log("auto login..");
			MSPlayer player = MSPlayer.currentMSPlayer(getApplicationContext());
			if (player != null && player.currentRole != 0) {
				Util.log("auto login as player:" + player.mobile);
				GoMain(true);
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			} else {
				dialog.show();
				Util.log("login by mobile and passwd");
				MSPlayer.login(getApplicationContext(), currentUsername,
						currentPassword, httpHandler);
			}
		}else{	
			MyLogger.XLog("dialog is null?  "+dialog);
			// The dialog is recreated here if it is null before it is shown.
			if(dialog==null){
				dialog=DialogUtils.createLoadingDialog(this);
			}
			dialog.show();
			Util.log("login by mobile and passwd");
			MSPlayer.login(getApplicationContext(), currentUsername,
					currentPassword, httpHandler);
		}
	}

	public void register(View view) {
        startActivityForResult((new Intent(this, RegisterActivity.class)),0);
	}

	
	

    @Override
    protected void onResume() {
        super.onResume();
        if (autoLogin) {
            return;
        }
    }
    
    
    	/**
    	 * 修改密码之后的重新获取参数；
    	 */
    
    	@Override
    	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		// After ChangePwdActivity returns RESULT_OK, its phone and pwd extras refill both
    		// fields; the user still has to tap login.
    		if(requestCode==reqCode&&resultCode==RESULT_OK){
    			Bundle bundle=data.getExtras();
    			currentPassword=bundle.getString("pwd");
				currentUsername=bundle.getString("phone");
				usernameEditText.setText(currentUsername);
				passwordEditText.setText(currentPassword);
    		}
    	}
    	
 
}

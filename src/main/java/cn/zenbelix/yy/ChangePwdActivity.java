/*
 * Lets the user set, reset or change a password, with the integer "type" extra choosing which. For
 * type 312 it sends the old and new password to commitPasswdUpdate. For type 316 it sends a
 * register call with "2", using a phone and SMS code the user enters. For type 313 it sends a
 * register call with "1", using the code and mobile passed in by the launching screen. onCreate
 * builds the reply handler and loading dialog, then initView finds the views and initIntent reads
 * the type and adapts the layout; Confirm later reads the fields and sends the request. Success
 * replies either close the screen or pass the new password and phone on, error replies only hide
 * the dialog, and type 312 also gets a logout button.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.Util;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.SmsCountDownTimer;
import cn.zenbelix.yy.utils.XToastUtls;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;

//修改密码
public class ChangePwdActivity extends BaseActivity {

    private EditText et_pwd,et_pwd2,et_oldPwd,et_vcode;
    /**
     * VCode and phone are filled from the intent for type 313; for every other type Confirm reads
     * them from the input fields.
     */
    private String pwd1,oldpwd,pwd2,VCode="";
    private MSHttpHandler msHttpHandler;
    private Dialog dialog;
    /**
     * Stays 0 until initIntent runs; Confirm only sends a request for 312, 313 or 316, and any
     * other value gets the change-password layout.
     */
    private int type = 0;
    private TextView tv_pwd1, tv_pwd2,tv_vcode;
    private RelativeLayout rl_oldpwd,rl_Vcode;
    private String phone="";
    private EditText et_phone;
    private SmsCountDownTimer smsCountDownTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activity_changepwd);
        // The callbacks use dialog, which is assigned further down; they only run for replies to
        // requests sent from clicks, which happen after onCreate has finished.
        msHttpHandler = new MSHttpHandler(ChangePwdActivity.this, new
                MSHttpHandler.responseSucAble() {
                    @Override
                    public void responseSucUpdateUi(Message msg) {
                        // A reply to the verify-code request, which never shows the dialog, also
                        // comes here; dismissing a dialog that is not showing has no effect.
                        dialog.dismiss();
                        switch (msg.what) {
                            case 27:
                                XToastUtls.showLong(ChangePwdActivity.this, R.string
                                        .str_changePwdSuc);
                                finish();
                                break;
                            case 1:
                                MSResponse response=new MSResponse(msg);
                                // The "type" parameter is read back from the request that produced
                                // the reply. With "1" the new password and phone go to
                                // LoginActivity as extras and this screen stays open; otherwise
                                // they go back to the caller as the result and the screen closes.
                                String type= (String) response.getRequestParam("type", true);
                                if (type.equals("1")) {
                                    Intent intent=new Intent(ChangePwdActivity.this,LoginActivity.class);
                                    intent.putExtra("pwd",pwd1);
                                    intent.putExtra("phone",phone);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent();
                                    intent.putExtra("pwd",pwd1);
                                    intent.putExtra("phone",phone);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                                break;
                        }
                    }
                }, new MSHttpHandler.responseErrAble() {
            @Override
            public void responseErr(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog = DialogUtils.createLoadingDialog(this);
        initView();
        // Must follow initView, because initIntent changes the visibility and text of the views
        // that initView looks up.
        initIntent();
    }

    private void initView() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd_again);
        rl_oldpwd = (RelativeLayout) findViewById(R.id.layout_oldpwd);
        tv_pwd1 = (TextView) findViewById(R.id.tv_pwd);
        tv_pwd2 = (TextView) findViewById(R.id.tv_pwd_again);
        et_oldPwd = (EditText) findViewById(R.id.et_oldpwd);
        rl_Vcode = (RelativeLayout) findViewById(R.id.layout_vCode);
        et_vcode = (EditText) findViewById(R.id.et_vcode);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_vcode = (TextView) findViewById(R.id.tv_vcode2);

        // Counts down 60000 ms in 1000 ms ticks, so 60 ticks on tv_vcode before the resend label
        // applies.
        smsCountDownTimer = new SmsCountDownTimer(60000, 1000,tv_vcode, getResources().getString(R.string.str_resend));
        tv_vcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The phone is read when the code is requested and read again in Confirm, so an
                // edit made after sending the code changes the number used to register.
                phone = et_phone.getText().toString().trim();
                if(Util.checkIsPhone(phone,ChangePwdActivity.this)){
                    // The timer starts only when the number passes checkIsPhone, so an invalid
                    // number leaves the button usable straight away.
                    MSPlayer.getVerifyCode(ChangePwdActivity.this, phone, msHttpHandler,"2");
                    smsCountDownTimer.start();
                }
            }
        });
    }

    public void Confirm(View view) {
        pwd1 = et_pwd.getText().toString().trim();
        pwd2 = et_pwd2.getText().toString().trim();
        oldpwd = et_oldPwd.getText().toString().trim();
        // For type 313 the code and mobile from the intent are kept, because reading the fields
        // here would overwrite them.
        if (type != 313) {
            VCode=et_vcode.getText().toString().trim();
            phone=et_phone.getText().toString().trim();
        }

        boolean flagPwd = false;
        // No request is sent unless checkDiffPwd accepts the two new-password entries.
        if (Util.checkDiffPwd(pwd1, pwd2, this)) {
            flagPwd = true;
        }
        if (flagPwd) {
            if (type == 312) {
                // The old password must be non-empty and pass matcherPwd before the dialog shows
                // and the update is sent.
                if (!TextUtils.isEmpty(oldpwd) && Util.matcherPwd(oldpwd)) {
                    dialog.show();
                    MSPlayer.commitPasswdUpdate(this, oldpwd, pwd1, msHttpHandler);
                } else {
                    XToastUtls.showShort(this, R.string.error_oldPwd);
                }
            }else if(type==316){
                // No else branch here: when checkIsPhone rejects the number this branch does
                // nothing further.
                if (Util.checkIsPhone(phone,this)){
                    if(!TextUtils.isEmpty(VCode) && !TextUtils.isEmpty(phone)) {
                        dialog.show();
                        MSPlayer.register(this, "2", phone, VCode, pwd1, msHttpHandler);
                    }else{
                        XToastUtls.showShort(this, R.string.error_content_null);
                    }
                }
            } else if(type==313){
                // No checks beyond the password pair, because the code and mobile came from the
                // launching screen.
                dialog.show();
                MSPlayer.register(this, "1", phone, VCode, pwd1, msHttpHandler);
            }
        }
    }

    private void initIntent() {
        Bundle bundle = getIntent().getExtras();
        // A missing "type" key gives 0, which falls through to the change-password layout below.
        type = bundle.getInt("type");
        MyLogger.XLog("type~~~~~~~~  "+type);
        if (type==313) {
            VCode=bundle.getString("vCode");
            phone=bundle.getString("mobile");
            setBaseTitleById(R.string.str_settingPwd);
        } else if (type == 316) {
            rl_Vcode.setVisibility(View.VISIBLE);
            setBaseTitleById(R.string.str_resetPwd);
            MyLogger.XLog("我干  "+tv_vcode);
        }else {
            setBaseTitleById(R.string.str_changePwd);
            rl_oldpwd.setVisibility(View.VISIBLE);
            tv_pwd1.setText(R.string.str_new_password);
            tv_pwd2.setText(R.string.str_new_password_again);
            rl_Vcode.setVisibility(View.GONE);
        }
        TextView tv_quite = (TextView) findViewById(R.id.tv_quite);
        tv_quite.setVisibility(View.GONE);
        // The logout button is added only for type 312.
        if (type==312){
        setBaseBtnRightById(R.string.str_quit2, new btnRightOnclickListener() {
            @Override
            public void btnRightOnclick() {
                dialog.show();
                // The success callback uses runOnUiThread because it touches the dialog and starts
                // activities.
                DemoApplication.getInstance().logout(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                MSPlayer msPlayer=MSPlayer.currentMSPlayer(ChangePwdActivity.this);
                                // The local player session is cleared only after the chat logout
                                // succeeds.
                                msPlayer.logout();
                                Intent intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
                                intent.putExtra("from", 323);
                                // LoginActivity is started with "from" 323, and this screen then
                                // returns RESULT_OK to its own caller and closes.
                                startActivityForResult(intent, 322);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    @Override
                    public void onProgress(int arg0, String arg1) {
                    }
                    @Override
                    public void onError(int arg0, String arg1) {
                    }

                });
            }
        },0);
    }
    }
    private boolean checkPwdIsSame(String ct1,String ct2){
        if(ct1.equals(ct2)){
            return true;
        }else {
            return false;
        }
    }

}

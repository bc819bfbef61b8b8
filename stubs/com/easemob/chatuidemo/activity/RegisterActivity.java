// Stand-in for the Easemob demo layer's RegisterActivity (started by LoginActivity.register): it is the app's own registration screen.
package com.easemob.chatuidemo.activity;

public class RegisterActivity extends cn.zenbelix.yy.RegisterActivity {
}

/*
 * Robolectric tests that walk the account flows through the real screens: registration, setting,
 * resetting and changing passwords, login, logout, token renewal and a login from another device.
 * Each test types into fields and calls click handlers directly or clicks views. It then checks
 * the activity started next, the last toast, the test server's stored accounts and what MSPlayer
 * keeps. Replies are handled asynchronously, so results are awaited with waitUntil instead of
 * being read at once.
 */
package cn.zenbelix.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.zenbelix.yy.db.MSPlayer;

public class AccountsTest extends AppTestBase {
	/**
	 * Numbers of two accounts the test server holds; tests log in to them with their known
	 * passwords.
	 */
	static final String TEACHER = "13800000001";
	static final String PARENT = "13800000002";

	/** Logs in through the login form and returns the screen it leads to. */
	static Activity login(String phone, String pwd) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mm_enter_et_phone, phone);
		type(login, R.id.mm_enter_et_pwd, pwd);
		// Handlers are invoked directly with a null view instead of a click.
		login.login(null);
		return next(login);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void waitForToast(final String text) throws Exception {
		// Polls until the newest toast matches, since the reply is handled asynchronously.
		waitUntil(() -> text.equals(lastToast()));
	}

	@Test
	public void registerWithTheSmsCodeThenLandsOnTheTabsAsANewUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.register(null);
		final Activity reg = next(login);
		assertEquals(RegisterActivity.class, reg.getClass());
		type(reg, R.id.edit_phone, "13900000009");
		TextView sendCode = (TextView) reg.findViewById(R.id.tv_vcode);
		sendCode.performClick();
		// Waits for the server to issue a code; the second argument is "1" in registration flows
		// and "2" in the reset flow.
		waitUntil(() -> server.verifyCode("13900000009", "1") != null);
		// The send-code view must be disabled once a code has been issued.
		assertFalse(sendCode.isEnabled());
		type(reg, R.id.et_vcode, server.verifyCode("13900000009", "1"));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd_again, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		((RegisterActivity) reg).next(null);
		// Registration hands over to the login screen, which logs in by itself and opens the tabs
		// with role 0 for the new user.
		Activity autoLogin = next(reg);
		assertEquals(LoginActivity.class, autoLogin.getClass());
		Activity tabs = next(autoLogin);
		assertEquals(TabMainActivity2.class, tabs.getClass());
		assertEquals(0, MSPlayer.currentMSPlayer(tabs).currentRole);
	}

	@Test
	public void theSetPasswordScreenRegistersTheNumberAndCodeItWasOpenedWith() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_phone, "13900000006");
		reg.findViewById(R.id.tv_vcode).performClick();
		waitUntil(() -> server.verifyCode("13900000006", "1") != null);
		// Type 313 selects the set-password mode; the number and the issued code arrive as extras.
		ChangePwdActivity set = Robolectric.buildActivity(ChangePwdActivity.class, new Intent(reg, ChangePwdActivity.class)
				.putExtra("type", 313).putExtra("vCode", server.verifyCode("13900000006", "1")).putExtra("mobile", "13900000006"))
				.setup().get();
		type(set, R.id.et_pwd, "abc123");
		type(set, R.id.et_pwd_again, "abc123");
		set.Confirm(null);
		Activity login = next(set);
		assertEquals(LoginActivity.class, login.getClass());
		// The login screen receives the number as an extra, and the server holds the new password.
		assertEquals("13900000006", login.getIntent().getStringExtra("phone"));
		assertEquals("abc123", server.account("13900000006").passwd);
	}

	@Test
	public void aWrongSmsCodeIsRefusedWithTheServersMessage() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_phone, "13900000008");
		reg.findViewById(R.id.tv_vcode).performClick();
		waitUntil(() -> server.verifyCode("13900000008", "1") != null);
		// Prefixing x guarantees the entered code differs from the issued one.
		type(reg, R.id.et_vcode, "x" + server.verifyCode("13900000008", "1"));
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd_again, "abc123");
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		reg.next(null);
		waitForToast("验证码错误");
		// A refused code starts no activity.
		assertEquals(null, shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registerFormRules() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.edit_phone, "1390000");
		reg.findViewById(R.id.tv_vcode).performClick();
		// A seven-digit number is refused locally before any request, so the toast can be read
		// immediately.
		assertEquals("请输入正确的手机号", lastToast());
		type(reg, R.id.edit_phone, "13900000007");
		type(reg, R.id.et_vcode, "123456");
		type(reg, R.id.et_pwd, "abc123");
		// Checks run in order: matching passwords, then the password pattern, then the terms box;
		// each step fixes the previous error to reach the next.
		type(reg, R.id.et_pwd_again, "abc124");
		reg.next(null);
		assertEquals(reg.getString(R.string.error_2pwd_diff), lastToast());
		type(reg, R.id.et_pwd, "ab!");
		type(reg, R.id.et_pwd_again, "ab!");
		reg.next(null);
		assertEquals(reg.getString(R.string.error_matchPwd), lastToast());
		type(reg, R.id.et_pwd, "abc123");
		type(reg, R.id.et_pwd_again, "abc123");
		reg.next(null);
		assertEquals(reg.getString(R.string.error_Termsofregistration), lastToast());
	}

	@Test
	public void aParentLogsInToTheTabsWithTheParentRole() throws Exception {
		Activity tabs = login(PARENT, "parent01");
		assertEquals(TabMainActivity2.class, tabs.getClass());
		// Role 2 is what MSPlayer records for the parent account.
		assertEquals(2, MSPlayer.currentMSPlayer(tabs).currentRole);
	}

	@Test
	public void loginFormRulesAndAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.mm_enter_et_phone, "");
		login.login(null);
		// An empty phone and then an empty password are caught locally; the wrong password needs
		// the server and a wait.
		assertEquals("请输入正确的手机号", lastToast());
		type(login, R.id.mm_enter_et_phone, TEACHER);
		type(login, R.id.mm_enter_et_pwd, "");
		login.login(null);
		assertEquals(login.getString(R.string.error_pwd_null), lastToast());
		type(login, R.id.mm_enter_et_pwd, "wrong99");
		login.login(null);
		waitForToast("手机号或密码错误");
		// A failed login clears the password field and leaves nothing to auto-login with.
		assertEquals("", ((EditText) login.findViewById(R.id.mm_enter_et_pwd)).getText().toString());
		assertFalse(MSPlayer.canAutoLogin(login));
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_forgenPwd).performClick();
		// The reset screen's intent is captured rather than launched, so it can be started here
		// and its result returned by hand.
		Intent forReset = shadowOf(login).getNextStartedActivity();
		Activity reset = start(forReset);
		type(reset, R.id.et_phone, PARENT);
		reset.findViewById(R.id.tv_vcode2).performClick();
		waitUntil(() -> server.verifyCode(PARENT, "2") != null);
		type(reset, R.id.et_vcode, server.verifyCode(PARENT, "2"));
		type(reset, R.id.et_pwd, "newpass1");
		type(reset, R.id.et_pwd_again, "newpass1");
		((ChangePwdActivity) reset).Confirm(null);
		waitUntil(() -> reset.isFinishing());
		// Robolectric does not route the finished screen's result back, so it is passed to the
		// login screen manually, which then fills its form from it.
		shadowOf(login).receiveResult(forReset, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
		assertEquals(PARENT, ((EditText) login.findViewById(R.id.mm_enter_et_phone)).getText().toString());
		assertEquals("newpass1", ((EditText) login.findViewById(R.id.mm_enter_et_pwd)).getText().toString());
		assertEquals("newpass1", server.account(PARENT).passwd);
		login.login(null);
		assertEquals(TabMainActivity2.class, next(login).getClass());
	}

	/**
	 * Opens ChangePwdActivity in type 312, the mode the settings screen uses for changing a
	 * password.
	 */
	static ChangePwdActivity changePwdScreen() {
		return Robolectric.buildActivity(ChangePwdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangePwdActivity.class).putExtra("type", 312)).setup().get();
	}

	@Test
	public void changePasswordNeedsTheRightOldPassword() throws Exception {
		login(TEACHER, "teacher01");
		final ChangePwdActivity change = changePwdScreen();
		type(change, R.id.et_oldpwd, "wrong99");
		type(change, R.id.et_pwd, "teacher02");
		type(change, R.id.et_pwd_again, "teacher02");
		change.Confirm(null);
		waitForToast("原密码错误");
		// A wrong old password keeps the screen open for another try.
		assertFalse(change.isFinishing());
		type(change, R.id.et_oldpwd, "teacher01");
		change.Confirm(null);
		waitUntil(() -> change.isFinishing());
		assertEquals(change.getString(R.string.str_changePwdSuc), lastToast());
		assertEquals("teacher02", server.account(TEACHER).passwd);
	}

	@Test
	public void logoutFromThePasswordScreenEndsTheAutoLogin() throws Exception {
		login(TEACHER, "teacher01");
		ChangePwdActivity change = changePwdScreen();
		// btn_right logs out and opens login marked from=323, with auto-login turned off.
		change.findViewById(R.id.btn_right).performClick();
		Activity form = next(change);
		assertEquals(LoginActivity.class, form.getClass());
		assertEquals(323, form.getIntent().getIntExtra("from", 0));
		assertFalse(MSPlayer.canAutoLogin(form));
	}

	@Test
	public void logoutFromTheSettingsScreenEndsTheAutoLogin() throws Exception {
		login(PARENT, "parent01");
		MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_quite).performClick();
		assertEquals(LoginActivity.class, next(setting).getClass());
		// After logout MainActivity stays open and shows the guest browsing entry.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(main.isFinishing());
		assertTrue(visibleTexts(main).contains("随便看看"));
	}

	@Test
	public void anExpiredTokenIsRenewedThroughAuthGetToken() throws Exception {
		login(TEACHER, "teacher01");
		String oldToken = MSPlayer.getToken(RuntimeEnvironment.getApplication());
		// The server now treats the old token as expired, so the next request must renew it.
		server.expireToken(TEACHER);
		final ChangePwdActivity change = changePwdScreen();
		type(change, R.id.et_oldpwd, "teacher01");
		type(change, R.id.et_pwd, "teacher02");
		type(change, R.id.et_pwd_again, "teacher02");
		change.Confirm(null);
		// The tabs screen's own requests may meet the expired token first and open login too.
		waitUntil(change::isFinishing);
		// Renewal ends on the login screen with a different, non-trivial token, and the password
		// change was not applied.
		Activity relogin = next(change);
		assertEquals(LoginActivity.class, relogin.getClass());
		String newToken = MSPlayer.getToken(relogin);
		assertNotEquals(oldToken, newToken);
		assertTrue(newToken.length() > 1);
		assertEquals("teacher01", server.account(TEACHER).passwd);
	}

	@Test
	public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
		login(TEACHER, "teacher01");
		// Another device logs in to the same account, so this device's next request is answered
		// with the other-device error.
		server.loginFromOtherDevice(TEACHER, "teacher01");
		ChangePwdActivity change = changePwdScreen();
		type(change, R.id.et_oldpwd, "teacher01");
		type(change, R.id.et_pwd, "teacher02");
		type(change, R.id.et_pwd_again, "teacher02");
		change.Confirm(null);
		Activity form = next(change);
		assertEquals(LoginActivity.class, form.getClass());
		// That reply shows the other-device message and turns off auto-login.
		assertEquals(change.getString(R.string.error_login_other_Device), lastToast());
		assertFalse(MSPlayer.canAutoLogin(form));
	}

	@Test
	public void settingsAboutAndPasswordSettingScreensOpen() throws Exception {
		// Runs without logging in: settings opens type 312, About shows text, and the
		// password-setting screen finishes on its back button.
		MineSettingActivity setting = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_changePwd).performClick();
		assertEquals(312, shadowOf(setting).getNextStartedActivity().getIntExtra("type", 0));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_wenan)).getText().length() > 0);
		SettingLoginActivity pwd = Robolectric.buildActivity(SettingLoginActivity.class).setup().get();
		assertEquals(pwd.getString(R.string.str_password_setting),
				((TextView) pwd.findViewById(R.id.ab_tx_title)).getText().toString());
		pwd.findViewById(R.id.ab_ib_left).performClick();
		assertTrue(pwd.isFinishing());
	}
}

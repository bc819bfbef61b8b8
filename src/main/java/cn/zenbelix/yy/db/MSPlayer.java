/*
 * Keeps the signed-in user's locally stored profile and sends requests to the single API endpoint.
 * Each request method builds the shared parameter list with MSHelper.genDefaultParams (API method
 * name, mobile, token, device UUID), usually adds one JSON "params" entry, and passes it to
 * AsyncHttpClient with a request code; the reply arrives later on the given Handler. The *Success
 * callbacks take the resulting MSResponse, write the token, mobile and auto-login flag to the
 * "login_info" preferences, then insert or update player, school and grade rows through DBHelper.
 * currentMSPlayer later rebuilds the user from those two stores: it reads yy_mobile from the
 * preferences and loads the matching DB row. So a login, register or token callback must have run
 * before instance methods or role checks can find a player.
 */
package cn.zenbelix.yy.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.zenbelix.yy.ChatActivity;
import cn.zenbelix.yy.LoginActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XTimeUtils;
import cn.zenbelix.yy.utils.XToastUtls;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is one snapshot of a player row, built from ContentValues. Later DB writes do not
 * change it, so callers that need fresh data call currentMSPlayer again. Most of the API is static
 * and takes a Context.
 */
public class MSPlayer
{
	public static MSHandler msHandler = null;
	public static boolean isTokenTimeOut = false;
	/**
	 * Used for preferences, DB access and dialogs. tokenTimeOut and logouYYAndHX cast it to
	 * Activity, so it must be an Activity for those two methods.
	 */
	private Context msCtx;
	public String id;
	public String mobile;
	public String nick;
	public String header;
	/**
	 * isTeacher and isParent hold 0 or 1. The success callbacks set each to 1 only when the
	 * matching grade array is non-empty.
	 */
	public int isTeacher;
	public int isParent;
	/**
	 * The value 1 means teacher. Every role check here treats any other value as parent.
	 */
	public int currentRole;
	public String school;
	public int grade;
	public String tname;
	public String pname;
	public String pschool;
	/**
	 * Filled from the "pgrade" column, so the field name and the column key differ.
	 */
	public int pgarde;
	public int area;
	public String areaName;
	public int province;
	public String provinceName;
	public String token;
	public int defaultGrade;
	public String profileName;
	public String profilePic;
	public String groupChat;

	/**
	 * Copies one player row into the fields. With a null cv every field keeps its Java default
	 * (null or 0).
	 */
	public MSPlayer(Context ctx, ContentValues cv)
	{
		this.msCtx = ctx;

		if (cv != null)
		{
			this.id = cv.getAsString("id");
			this.mobile = cv.getAsString("mobile");
			this.nick = cv.getAsString("nick");
			this.header = cv.getAsString("header");
			// getAsInteger returns an Integer, and assigning it to an int unboxes it. So each
			// integer column read here must be present and numeric, or the constructor throws.
			this.isTeacher = cv.getAsInteger("isTeacher");
			this.isParent = cv.getAsInteger("isParent");
			this.currentRole = cv.getAsInteger("currentRole");
			this.school = cv.getAsString("school");
			this.grade = cv.getAsInteger("grade");
			this.tname = cv.getAsString("tname");
			this.pname = cv.getAsString("pname");
			this.pschool = cv.getAsString("pschool");
			this.pgarde = cv.getAsInteger("pgrade");
			this.area = cv.getAsInteger("area");
			this.areaName = cv.getAsString("areaName");
			this.province = cv.getAsInteger("province");
			this.provinceName = cv.getAsString("provinceName");
			this.token = cv.getAsString("token");
			this.defaultGrade = cv.getAsInteger("defaultGrade");
			this.profileName = cv.getAsString("profileName");
			this.profilePic = cv.getAsString("profilePic");
			this.groupChat = cv.getAsString("groupChat");
		}
	}

	// 获取验证码
	public static void getVerifyCode(Context ctx, String mobile,
			Handler myHandler, String type)
	{
		try
		{
			// The token slot is an empty string because no session exists before registration. The
			// mobile entered by the user stands in for the stored one.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"enroll.getVerifyCode", mobile, "", MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			// Fire-and-forget: the result, including failure, reaches myHandler under
			// HTTP_REQUEST_VCODE. Nothing is returned to the caller.
			AsyncHttpClient client = new AsyncHttpClient(myHandler,
					MSHelper.HTTP_REQUEST_VCODE, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			// Only JSON building or client setup can fail here. The error is printed, and no
			// request and no Handler message follow.
			e.printStackTrace();
		}
	}

	// 注册
	public static void register(Context ctx, String type, String mobile,
			String vcode, String passwd, Handler registerHandler)
	{
		try
		{
			// Sends type, vcode and passwd inside the JSON params. The reply is expected to be
			// handed to registerSuccess.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"enroll.doEnroll", mobile, "", MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("type", type);
			jobj.put("vcode", vcode);
			jobj.put("passwd", passwd);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(registerHandler,
					MSHelper.HTTP_REQUEST_REGISTER, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//开屏引导
	public void getStartingPic(Context ctx,Handler handler) {
		try {
			// The mobile comes from this instance and the token from msCtx's preferences. The ctx
			// argument is not read.
			List<NameValuePair> params = MSHelper.genDefaultParams("app.getProfile", mobile, getToken(msCtx), MSHelper.getUUID(msCtx));
			AsyncHttpClient client = new AsyncHttpClient(handler, MSHelper.HTTP_GET_STARTING_PIC, params, AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//每日登录
	public void sign(Context ctx,String currentRole,Handler signHandler) {
		try {
			// currentRole travels as a string inside params. The reply comes back under
			// HTTP_REQUEST_SYNC_SIGN.
			List<NameValuePair> params = MSHelper.genDefaultParams("user.dailyReg", mobile, getToken(msCtx), MSHelper.getUUID(msCtx));
			JSONObject jobj = new JSONObject();
			jobj.put("currentRole", currentRole);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(signHandler, MSHelper.HTTP_REQUEST_SYNC_SIGN, params, AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 注册回调
	public static boolean registerSuccess(Context ctx,
			MSResponse msResponse)
	{
		// Reads the mobile back from the original request, not the reply, so the stored account is
		// the one that was typed in.
		String mobile = (String) msResponse.getRequestParam("mobile", false);
		String token = (String) msResponse.getResponseField("token");
		// The token is saved with auto-login on before any DB work. A failure further down
		// therefore still leaves the user signed in.
		saveToken(ctx, token, mobile, true);
		int isParent = 0;
		JSONArray parentGrades = (JSONArray) msResponse
				.getResponseField("grades");
		// Role flags come from array length alone. For example, "grades":[] gives isParent 0, and
		// one grade object gives 1. Unlike the login path, the grade arrays are not stored here.
		if (parentGrades != null && parentGrades.length() != 0)
			isParent = 1;

		int isTeacher = 0;
		JSONArray teacherGrades = (JSONArray) msResponse
				.getResponseField("teacherGrade");
		if (teacherGrades != null && teacherGrades.length() != 0)
			isTeacher = 1;
		
		String currentRole = (String) msResponse.getResponseField("currentRole");
		// 默认年级
		String defaultGrade = (String) msResponse.getResponseField("gradeId");
		// 用户ID
		String userId = (String) msResponse.getResponseField("userId");
		//头像 昵称 groupChat
		String profileName = (String) msResponse.getResponseField("profileName");
		String profilePic = (String) msResponse.getResponseField("profilePic");
		String groupChat = (String) msResponse.getResponseField("groupChat");
		
		DBHelper db = DBHelper.getInstance(ctx);
		// Integer.parseInt throws on a null or non-numeric currentRole. There is no try block in
		// this method, so that exception reaches the caller.
		boolean inpFlag = db.insertNewPlayer(userId, mobile, isTeacher,
				isParent, Integer.parseInt(currentRole),defaultGrade,profileName,profilePic,groupChat);
		if (inpFlag){
			Util.log("insert new player into db success");
		}
		else
		{
			Util.log("insert new player into db failed");
		}
		// Returns false on every path; the insert result is only logged.
		return false;
	}

	// app如何判断是否可以自动登录？
	public static boolean canAutoLogin(Context ctx)
	{
		// True only when yy_login is true and yy_mobile is non-empty. The Boolean cast unboxes, so
		// a file that has keys but lacks yy_login throws.
		SharedPreferences preferences = ctx.getSharedPreferences(
				"login_info", Context.MODE_APPEND);

		Map<String, ?> map = preferences.getAll();
		if (map != null && !map.isEmpty())
		{
			String mobile = (String) map.get("yy_mobile");
			boolean isAutoLogin = (Boolean) map.get("yy_login");
			// Example: {yy_login:true, yy_mobile:""} gives false. Calling logout stores yy_login
			// false, which also gives false.
			if (isAutoLogin && !mobile.equals(""))
				return true;
		}
		return false;
	}

	/**
	 * Narrower check: auto-login must be on and the given mobile must equal the stored one. A null
	 * argument throws because equals is called on it.
	 */
	public static boolean canAutoLoginBtMobile(Context ctx, String mobile)
	{
		SharedPreferences sp = ctx
				.getSharedPreferences("login_info", Context.MODE_PRIVATE);

		Map<String, ?> map = sp.getAll();
		if (map != null && !map.isEmpty())
		{
			String oldMoblie = (String) map.get("yy_mobile");
			boolean isAutoLogin = (Boolean) map.get("yy_login");
			if (isAutoLogin)
			{
				if (mobile.equals(oldMoblie))
					return true;
			}
		}
		return false;
	}

	/**
	 * Overwrites token and mobile with empty strings and sets auto-login off, instead of removing
	 * the keys. getCurrentMobile then returns "" rather than null. DB rows are kept, and the
	 * method returns false.
	 */
	public boolean logout()
	{
		// 清空保存的登录信息
		saveToken(msCtx, "", "", false);
		return false;
	}

	// 强制退出
	public void tokenTimeOut()
	{
		// 结束当前的Activity
		((Activity) msCtx).finish();
	}

	// 强制退出 并且登出环信
	public void logouYYAndHX()
	{

		// Shows the toast and loading dialog first, because the chat logout is asynchronous. One
		// of the callbacks below must dismiss the dialog.
		final Dialog dialog = DialogUtils
				.createLoadingDialog(MSPlayer.this.msCtx);
		XToastUtls.showShort(MSPlayer.this.msCtx,
				R.string.error_login_other_Device);
		dialog.show();

		// Local sign-out happens only in onSuccess. If the chat logout fails, the saved token and
		// auto-login flag stay as they were.
		DemoApplication.getInstance().logout(new EMCallBack()
		{

			@Override
			public void onSuccess()
			{
				dialog.dismiss();
				// Clears the login preferences before LoginActivity starts, so that screen does
				// not see an auto-login state.
				MSPlayer.this.logout();
				Intent intent = new Intent(MSPlayer.this.msCtx,
						LoginActivity.class);
				intent.putExtra("from", 323);
				Activity activity = (Activity) MSPlayer.this.msCtx;
				// LoginActivity is started first and the current Activity then finishes with
				// RESULT_OK. The result goes to whatever started this Activity.
				activity.startActivityForResult(intent,
						322);
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}

			@Override
			public void onProgress(int progress, String status)
			{

			}

			@Override
			public void onError(int code, String message)
			{
				// Only an error toast and the dialog dismissal; the user remains on the current
				// screen.
				XToastUtls.showShort(MSPlayer.this.msCtx,
						R.string.error_logou);
				dialog.dismiss();
			}
		});
	}

	// 用户登录请求
	public static void login(Context ctx, String mobile, String passwd,
			Handler loginHandler)
	{
		try
		{
			// Sends only the password in params, with an empty token. The reply is expected to go
			// through loginSuccess.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"user.doLogin", mobile, "", MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("passwd", passwd);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_LOGIN, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 用户登录请求回调1
	public static boolean loginSuccess(Context ctx,
			MSResponse msResponse)
	{
		// Order matters: the token and mobile are saved first, then the DB is filled. The return
		// value is dealLRTResponse's success flag.
		String mobile = (String) msResponse.getRequestParam("mobile", false);
		String token = (String) msResponse.getResponseField("token");
		saveToken(ctx, token, mobile, true);
		return dealLRTResponse(ctx, msResponse);
	}

	// 处理登录响应
	private static boolean dealLRTResponse(Context ctx,
			MSResponse msResponse)
	{
		// Unlike registerSuccess, every profile field here is read from the nested "userInfo"
		// object, and the user id comes from "username". JSONObject.get throws on a missing key,
		// and a JSON null is not a JSONArray, so either case ends in the catch and returns false.
		String mobile = (String) msResponse.getRequestParam("mobile", false);

		boolean success = true;
		try
		{
			JSONObject userInfo = (JSONObject) msResponse
					.getResponseField("userInfo");
			// 默认年级
			String defaultGrade = userInfo.getString("gradeId");
			// 头像 昵称 groupChat
			String profileName = (String) userInfo.get("profileName");
			String profilePic = (String) userInfo.get("profilePic");
			String groupChat = (String) userInfo.get("groupChat");
			MyLogger.XLog("你的天堂  " + profileName);
			int isParent = 0;
			// The raw arrays are kept after the flags are derived, because the grade handlers
			// below walk the same arrays.
			JSONArray parentGrades = (JSONArray) userInfo.get("grades");
			if (parentGrades != null && parentGrades.length() != 0)
				isParent = 1;

			int isTeacher = 0;
			JSONArray teacherGrades = (JSONArray) userInfo.get("teacherGrade");
			if (teacherGrades != null && teacherGrades.length() != 0)
				isTeacher = 1;
			
			JSONArray studentArray = (JSONArray) userInfo.get("studentInfo");
			// Teacher contacts per student are stored before the player row is inserted.
			// syncTeacherInfo takes no player id.
			if(studentArray != null && studentArray.length() > 0){
				syncTeacherInfo(studentArray,ctx);
			}

			String currentRole = (String) userInfo.get("currentRole");
			// 用户ID
			String userId = (String)userInfo.get("username");
			DBHelper db = DBHelper.getInstance(ctx);
			// The player row is inserted first. The grade handlers that follow update that row by
			// mobile.
			db.insertNewPlayer(userId, mobile, isTeacher, isParent,
					Integer.parseInt(currentRole),String.valueOf(defaultGrade),profileName,profilePic,groupChat);

			// Both handlers catch their own exceptions. A failure inside them leaves success true,
			// with only part of the grades stored.
			dealWithParentGrades(ctx, parentGrades, mobile,userId);
			dealWithTeacherGrades(ctx, teacherGrades, mobile,userId);
		} catch (Exception e)
		{
			success = false;
			e.printStackTrace();
		}

		return success;
	}
	
	/**
	 * Takes an array of student objects, each with two teacher name/phone pairs. A slot with an
	 * empty name is skipped. Example: teacherName1 "A" with teacherName2 "" makes one
	 * checkTeacherInfo call, for teacherPhone1.
	 */
	public static void syncTeacherInfo(JSONArray studentArray,Context ctx) {
		for (int i = 0; i < studentArray.length(); i++) {
			// optJSONObject returns null for an element that is not an object. The next getString
			// would then throw NullPointerException, which this catch does not handle.
			JSONObject jobj = studentArray.optJSONObject(i);
			try {
				// All five keys must exist. A missing key throws JSONException, which is caught
				// per element, so the loop moves on to the next student.
				String teacherName1 = jobj.getString("teacherName1");
				String teacherName2 = jobj.getString("teacherName2");
				String teacherPhone1 =  jobj.getString("teacherPhone1");
				String teacherPhone2 = jobj.getString("teacherPhone2");
				String studentId = jobj.getString("studentId");
				DBHelper db = DBHelper.getInstance(ctx);
				if(!teacherName1.equals("")){
					db.checkTeacherInfo(teacherPhone1, teacherName1, studentId);
				}
				if(!teacherName2.equals("")){
					db.checkTeacherInfo(teacherPhone2, teacherName2, studentId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 返回当前MSPlayer对象
	public static MSPlayer currentMSPlayer(Context ctx)
	{
		// Returns null when no row matches the stored mobile, for example before any login.
		// Callers below that dereference the result need a signed-in player.
		MSPlayer res = null;
		DBHelper db = DBHelper.getInstance(ctx);
		String mobile = MSPlayer.getCurrentMobile(ctx);
		ContentValues cv = db.findPlayerByMobile(mobile);

		if (cv != null)
			res = new MSPlayer(ctx, cv);
		return res;
	}

	// 获取当前手机号
	public static String getCurrentMobile(Context ctx)
	{
		// Returns "" when the preferences file is empty. If the file has entries but no yy_mobile
		// key, the map lookup yields null instead.
		String mobile = "";
		SharedPreferences preferences = ctx.getSharedPreferences(
				"login_info", Context.MODE_APPEND);
		Map<String, ?> map = preferences.getAll();
		if (null != map && !map.isEmpty())
		{
			mobile = (String) map.get("yy_mobile");
		} else
		{
			Util.log("yy_mobile is empty");
		}
		return mobile;
	}

	// 获取当前Token
	public static String getToken(Context ctx)
	{
		// Same lookup pattern as getCurrentMobile, for yy_token: "" when the file is empty, null
		// when only that key is absent.
		String token = "";
		SharedPreferences preferences = ctx.getSharedPreferences(
				"login_info", Context.MODE_APPEND);
		Map<String, ?> map = preferences.getAll();
		if (map != null && !map.isEmpty())
		{
			token = (String) map.get("yy_token");
		} else
		{
			Util.log("yy_token is empty");
		}
		return token;
	}

	
	// 向服务器请求token
	public void syncToken(Handler loginHandler)
	{
		try
		{
			// Asks the server for a new token by mobile only. The token slot is empty because none
			// is held.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"auth.getToken", getCurrentMobile(msCtx), "",
					MSHelper.getUUID(msCtx));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_TOKEN, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 从服务器请求token的回调
	public static boolean syncTokenSuccess(Context ctx,
			MSResponse msResponse)
	{
		// Same reply shape as registerSuccess, but the DB work sits inside a try and the grade
		// arrays are also stored. A parse failure is printed after the token has already been
		// saved.
		String mobile = (String) msResponse.getRequestParam("mobile", false);
		String token = (String) msResponse.getResponseField("token");
		saveToken(ctx, token, mobile, true);

		try
		{
			int isParent = 0;
			JSONArray parentGrades = (JSONArray) msResponse
					.getResponseField("grades");
			if (parentGrades != null && parentGrades.length() != 0)
				isParent = 1;

			int isTeacher = 0;
			JSONArray teacherGrades = (JSONArray) msResponse
					.getResponseField("teacherGrade");
			if (teacherGrades != null && teacherGrades.length() != 0)
				isTeacher = 1;

			// 判断当前角色
			String currentRole = (String) msResponse.getResponseField("currentRole");
			//默认年级
			String defaultGrade = (String) msResponse.getResponseField("gradeId");
			//用户ID
			String userId = (String) msResponse.getResponseField("userId");
			// 头像 昵称 groupChat
			String profileName = (String) msResponse.getResponseField("profileName");
			String profilePic = (String) msResponse.getResponseField("profilePic");
			String groupChat = (String) msResponse.getResponseField("groupChat");
			DBHelper db = DBHelper.getInstance(ctx);
			// String.valueOf on a null defaultGrade yields the text "null" rather than a null
			// value.
			db.insertNewPlayer(userId, mobile, isTeacher, isParent,
					Integer.parseInt(currentRole),String.valueOf(defaultGrade),profileName,profilePic,groupChat);

			dealWithParentGrades(ctx, parentGrades, mobile,userId);
			dealWithTeacherGrades(ctx, teacherGrades, mobile,userId);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns false whether or not the DB work succeeded.
		return false;
	}

	public static boolean IshavaParentRole(Context ctx)
	{
		// Loads the player fresh from the DB on each call. With no current player this throws
		// NullPointerException.
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		return msPlayer.isParent == 1;
	}

	public static boolean IshaveTeacherRole(Context ctx)
	{
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		return msPlayer.isTeacher == 1;
	}

	public boolean IsTeacherCurrentRole()
	{
		// Checks the snapshot's role, not the DB, so it can lag behind changeCurrentRole until the
		// instance is reloaded.
		return this.currentRole == 1;
	}

	// 检测当前身份是否为老师 true 老师 false 家长
	public static boolean checkCurrentRoleIsTeacher(Context ctx)
	{
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		return msPlayer.currentRole == 1;
	}

	// 获取当前角色的用户名称
	public static String getCurrentRoleName(Context ctx)
	{
		String res = "";
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		// A teacher gets the stored teacher name. A parent gets the relationship name looked up by
		// school, grade and the MD5 of the mobile.
		if (msPlayer.currentRole == 1)// 老师
		{
			res = msPlayer.tname;
		} else
		// 家长
		{
			res = getParentRoleName(ctx, msPlayer.pschool, msPlayer.pgarde,
					MD5.GetMD5Code(msPlayer.mobile));
		}
		return res;
	}

	// 获取当前学校
	public String getCurrentSchool()
	{
		String res = "";
		// Chooses between the teacher school and the parent school by the same rule: role 1 means
		// teacher.
		if (this.currentRole == 1)
		{
			res = this.school;
		} else
		{
			res = this.pschool;
		}
		return res;
	}

	// 更新token
	public static void UpdateToken(Context ctx, String tknData)
	{
		// A no-op when no player row exists. Otherwise the new token is stored under the player's
		// DB mobile, with auto-login forced on.
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		if (msPlayer != null)
		{
			String mobile = msPlayer.mobile;
			saveToken(ctx, tknData, mobile, true);
		}
	}

	// 保存Token
	private static boolean saveToken(Context ctx, String token,
			String mobile, boolean autoLogin)
	{
		// Writes exactly four keys. yy_valid is the MD5 of the mobile joined with MSHelper.secStr,
		// so it changes whenever the mobile changes, including to "" on logout.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("yy_token", token);
		map.put("yy_mobile", mobile);
		map.put("yy_login", autoLogin);
		map.put("yy_valid",
				MD5.GetMD5Code(mobile + MSHelper.secStr));
		return saveMsgIntoSharedPreferences(ctx, "login_info", map);
	}

	/**
	 * For each parent grade it stores the school, the grade (tagged with the player id), the
	 * player's parent school/grade/name, the student's teacher link and the parent role. The order
	 * is kept so that school and grade rows exist before the rows that refer to them.
	 */
	public static void dealWithParentGrades(Context ctx,
			JSONArray gradeList, String mobile,String player)
	{
		// One try wraps the whole loop, so the first bad element stops processing. Example: with
		// three grades and the second lacking "logo", grade one is fully stored and grades two and
		// three are skipped.
		try
		{
			if (gradeList != null && gradeList.length() > 0)
			{

				for (int i = 0; i < gradeList.length(); i++)
				{
					JSONObject grade = gradeList.optJSONObject(i);

					int gradeId = grade.getInt("id");
					String gradeName = grade.getString("name");
					String logo = grade.getString("logo");
					String schoolId = grade.getString("schoolId");
					String schoolName = grade.getString("schoolName");
					String schoolLogo = grade.getString("schoolLogo");
					String schoolComment = grade.getString("schoolComment");
					String parentName = grade.getString("parentName");
					String studentId = grade.getString("studentId");
					DBHelper db = DBHelper.getInstance(ctx);
					// schoolComment arrives as a string and must parse as an integer, or the loop
					// stops here. The two "" arguments and the 0 are passed unchanged to
					// checkSchool.
					db.checkSchool(schoolId, 0, schoolName, schoolLogo,
							Integer.parseInt(schoolComment), "", "");
					db.checkGrade(gradeId, schoolId, gradeName, logo, player);
					db.updatePlayerPrantInfoByMobile(mobile, true, schoolId,
							gradeId, parentName);
					db.updateTeacherInfo(String.valueOf(schoolId), String.valueOf(gradeId), studentId);
					db.checkParentRole2(grade, mobile);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of dealWithParentGrades for teacher grades. It writes the school, the grade and the
	 * player's teacher fields, with no student or parent-role step. The single outer try means one
	 * bad element stops the loop in the same way.
	 */
	public static void dealWithTeacherGrades(Context ctx,
			JSONArray gradeList, String mobile,String userId)
	{
		try
		{
			if (gradeList != null && gradeList.length() > 0)
			{
				for (int i = 0; i < gradeList.length(); i++)
				{
					JSONObject grade = gradeList.optJSONObject(i);

					int gradeId = grade.getInt("id");
					String gradeName = grade.getString("name");
					String logo = grade.getString("logo");
					String schoolId = grade.getString("schoolId");
					String schoolName = grade.getString("schoolName");
					String schoolLogo = grade.getString("schoolLogo");
					String schoolComment = grade.getString("schoolComment");
					String teacherName = grade.getString("teacherName");
					DBHelper db = DBHelper.getInstance(ctx);
					db.checkSchool(schoolId, 0, schoolName, schoolLogo,
							Integer.parseInt(schoolComment), "", "");
					db.checkGrade(gradeId, schoolId, gradeName, logo, userId);
					db.updatePlayerTeacherInfoByMobile(mobile, true, schoolId,
							gradeId, teacherName);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void syncGradesForSchool(String schoolID, Handler loginHandler)
	{
		try
		{
			// Asks for the grade list of one school. The reply is handled by
			// syncGradesFromSchoolSuccess, which reads schoolId back from these params.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"school.getGradesList", this.mobile,
					MSPlayer.getToken(msCtx), MSHelper.getUUID(msCtx));
			JSONObject jobj = new JSONObject();
			jobj.put("schoolId", schoolID);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_GET_GRADES_FROM_SCHOOL, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean syncGradesFromSchoolSuccess(Context ctx,
			MSResponse msResponse)
	{
		DBHelper db = null;
		// The school id comes from the request, since the grade objects in the reply are stored
		// without their own school key.
		String schoolId = (String) msResponse.getRequestParam("schoolId", true);
		try
		{
			JSONArray gradesList = (JSONArray) msResponse
					.getResponseField("grades");
			// A missing or empty "grades" array returns early and leaves the DB unchanged.
			if (gradesList == null || gradesList.length() == 0)
				return false;
			db = DBHelper.getInstance(ctx);
			for (int i = 0; i < gradesList.length(); i++)
			{
				JSONObject grade = gradesList.optJSONObject(i);
				int gradeId = grade.getInt("id");
				String gradeName = grade.getString("name");
				String logo = grade.getString("logo");
				// 添加年级
				db.checkGrade(gradeId, schoolId, gradeName, logo, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false whether grades were stored or not.
		return false;
	}

	// 提交班级消息
	public void commitGradePost(int gradeID, String schoolID, String title,
			String content, int type, Handler loginHandler,String msgId)
	{
		try
		{
			// Sends gradeId, schoolId, msgId, title, content and type in one JSON object. Its
			// reply code is HTTP_REQUEST_CREATE_GRADE_POST.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.saveMsg", this.mobile, MSPlayer.getToken(msCtx),
					MSHelper.getUUID(msCtx));
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", gradeID);
			jobj.put("schoolId", schoolID);
			jobj.put("msgId", msgId);
			jobj.put("title", title);
			jobj.put("content", content);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_CREATE_GRADE_POST, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 删除班级消息
	public static void deleteGradePost(Context ctx, int gradeID, String msgId,
			Handler loginHandler)
	{
		try
		{

			// Mobile and token are read from the preferences through ctx, so this works without an
			// MSPlayer instance.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.deleteMsg", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", gradeID);
			jobj.put("msgId", msgId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_DELETE_GRADE_POST,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void writeGradePostImg(Context ctx, String msgId, int position,
			String filePath,String filename, int type, Handler loginHandler)
	{
		try
		{
			// The image travels as a separate "filePath" pair next to params, and WITH_FILE mode
			// is used. The JSON type field is fixed at 1, while deleteGradePostImg sends 0 to the
			// same grade.updatePic method. The int type parameter is not read.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.updatePic", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("msgId", msgId);
			jobj.put("position", position);
			jobj.put("filename", filename);
			jobj.put("type", 1);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			params.add(new BasicNameValuePair("filePath", filePath));
			

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_WRITE_GRADE_POST_IMG,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING_WITH_FILE);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void deleteGradePostImg(Context ctx, String msgId, int position,
			Handler loginHandler,String fileName)
	{
		try
		{
			// Same API method as the upload, with type 0, no file and plain string mode. The reply
			// code is HTTP_REQUEST_DELETE_GRADE_POST_IMG.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.updatePic", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("msgId", msgId);
			jobj.put("position", position);
			jobj.put("filename", fileName);
			jobj.put("type",0);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_DELETE_GRADE_POST_IMG,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void favorGradePost(Context ctx, String msgId, String name,
			Handler loginHandler)
	{
		try
		{
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.updateFavor", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("msgId", msgId);
			jobj.put("name", name);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			// Passes the literal request code 11 where the other calls pass a named MSHelper
			// constant. Handler code that matches on it must use the same number.
			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					11,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void writeGradePostComment(Context ctx, String msgId,
			String commentId, String content, String type, String mobile,
			String name, Handler loginHandler)
	{
		try
		{
			// Every argument, including type, mobile and name, is sent as given. The sender
			// identity comes separately from the stored mobile and token.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"grade.updateComment", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("msgId", msgId);
			jobj.put("commentId", commentId);
			jobj.put("content", content);
			jobj.put("type", type);
			jobj.put("mobile", mobile);
			jobj.put("name", name);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_WRITE_GRADE_POST_COMMENT,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void writeGradeStudent(Context ctx, String studentId,
			int gradeId, String name, String type, Handler loginHandler)
	{
		try
		{
			// type is passed through as a string in params. The reply code is
			// HTTP_REQUEST_WRITE_GRADE_STUDENTS.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"teacher.updateStudent", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("studentId", studentId);
			jobj.put("gradeId", gradeId);
			jobj.put("name", name);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_WRITE_GRADE_STUDENTS,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void writeParent(Context ctx, String studentId,
			String parentId, String parentName, String parentPhone,
			String type, Handler loginHandler)
	{
		try
		{
			// studentId and parentId together name the parent entry. The reply code is
			// HTTP_REQUEST_WRITE_GRADE_PARENTS.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"teacher.updateParent", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("studentId", studentId);
			jobj.put("parentId", parentId);
			jobj.put("parentName", parentName);
			jobj.put("parentPhone", parentPhone);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(
					loginHandler,
					MSHelper.HTTP_REQUEST_WRITE_GRADE_PARENTS,
					params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncStudents(Context ctx, String gradeId,
			Handler loginHandler)
	{
		try
		{
			// The result of this call is not kept; the mobile actually sent comes from the call on
			// the next statement.
			getCurrentMobile(ctx);
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"teacher.getStudents", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", gradeId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_STUDENTS, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 获取知识库列表
	public static void syncKnowledge(Context ctx, String type,
			int categoryType, int gradeType, int areaType, int formatType,
			String lastKnowledgeId, Handler loginHandler)
	{
		try
		{
			// lastKnowledgeId is sent with the filter values; the list is requested by this id and
			// not by a page number.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"knowledge.getKnowledgesList",
					MSPlayer.getCurrentMobile(ctx), MSPlayer.getToken(ctx),
					MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("type", type);
			jobj.put("categoryType", categoryType);
			jobj.put("gradeType", gradeType);
			jobj.put("areaType", areaType);
			jobj.put("formatType", formatType);
			jobj.put("lastKnowledgeId", lastKnowledgeId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_KNOWLEDGE, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncCondition(Context ctx, String conType,
			Handler loginHandler)
	{
		try
		{
			// Fetches the filter conditions of one conType. The reply code is
			// HTTP_REQUEST_SYNC_CONDITION.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"knowledge.getConditions",
					MSPlayer.getCurrentMobile(ctx), MSPlayer.getToken(ctx),
					MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("conType", conType);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_CONDITION, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncKonwledegeDetail(Context ctx, String knowLedgeId,
			Handler handler)
	{
		try
		{
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"knowledge.getKnowledge", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("knowledgeId", knowLedgeId);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			// Uses the literal request code 16 instead of a named constant.
			AsyncHttpClient client = new AsyncHttpClient(handler,
					16, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncCommunity(Context ctx, Handler loginHandler)
	{
		try
		{
			// Community reads also work when signed out: an empty stored mobile is replaced with
			// MSHelper.DEFAULT_MOBILE. A null mobile makes equals throw, which the catch below
			// prints, and no request is sent.
			String mobile = getCurrentMobile(ctx);
			if (mobile.equals(""))
				mobile = MSHelper.DEFAULT_MOBILE;
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"community.getTypes", mobile,
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_COMMUNITY, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 社区消息的未读计数
	public static void syncCommunityUnreadNum(Context ctx, Handler loginHandler,
			String typeStr)
	{
		try
		{
			String mobile = getCurrentMobile(ctx);
			if (mobile.equals(""))
				mobile = MSHelper.DEFAULT_MOBILE;
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"community.getTypeNews", mobile,
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject object = new JSONObject();
			// typeStr is sent as one string inside params. The unread counts arrive under
			// HTTP_REQUEST_SYNC_COMMUNITY_UNREAD.
			object.put("typeStr", typeStr);
			params.add(new BasicNameValuePair("params", object.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_COMMUNITY_UNREAD, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncCommunityArticles(Context ctx, int typeId,
			String lastArticleId, Handler loginHandler)
	{
		try
		{
			// Same signed-out fallback as syncCommunity. typeId and lastArticleId choose the
			// category and the point the list continues from.
			String mobile = getCurrentMobile(ctx);
			if (mobile.equals(""))
				mobile = MSHelper.DEFAULT_MOBILE;
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"community.getArticlesList", mobile,
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("typeId", typeId);
			jobj.put("lastArticleId", lastArticleId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_COMMUNITY_ARTICLES, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static List<MSCommumity> getAllCommumity(Context mCtx)
	{
		// Returns null when the DB returns null, and otherwise a list, possibly empty, with one
		// MSCommumity per row in DB order.
		List<MSCommumity> listCommumities = null;
		DBHelper db = DBHelper.getInstance(mCtx);
		List<ContentValues> data = db.findAllCommumityId();
		if (data != null)
		{
			listCommumities = new ArrayList<MSCommumity>();
			for (int i = 0; i < data.size(); i++)
			{
				ContentValues cv = data.get(i);
				MSCommumity commumity = new MSCommumity(mCtx, cv);
				listCommumities.add(commumity);
			}
			return listCommumities;
		}
		return listCommumities;
	}

	public static void syncFavorAction(Context ctx, String articleId,
			String favoriteId, String type, Handler loginHandler)
	{
		try
		{
			// articleId, favoriteId and type are passed through unchanged. The reply code is
			// HTTP_REQUEST_SYNC_FAVOR_ACTION.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"favorite.updateFavorite",
					MSPlayer.getCurrentMobile(ctx), MSPlayer.getToken(ctx),
					MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("articleId", articleId);
			jobj.put("favoriteId", favoriteId);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_FAVOR_ACTION, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 同步收藏页面
	public static void syncFavor(Context ctx, String lastArticleId,
			Handler loginHandler)
	{
		try
		{
			// Requests the favourites list continuing from lastArticleId, for the stored mobile
			// and token.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"favorite.getArticlesList",
					MSPlayer.getCurrentMobile(ctx), MSPlayer.getToken(ctx),
					MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("lastArticleId", lastArticleId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_FAVOR, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 远程搜索文章
	public static void remoteSearchArticle(Context ctx, String typeId,
			String searchWord, String lastArticleId, String type,
			Handler loginHandler)
	{
		try
		{
			// Search also falls back to DEFAULT_MOBILE when signed out, like the other community
			// requests.
			String mobile = getCurrentMobile(ctx);
			if (mobile.equals(""))
				mobile = MSHelper.DEFAULT_MOBILE;
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"community.getArticlesBySearch", mobile,
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("typeId", typeId);
			jobj.put("searchWord", searchWord);
			jobj.put("lastArticleId", lastArticleId);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_REMOTE_SEARCH_ARTICLE, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 获取区域列表
	public static void syncArea(Context ctx, int provinceId,
			Handler loginHandler)
	{
		try
		{
			// Reads mobile and token through the unqualified static getters; the effect is the
			// same as in the MSPlayer-qualified calls elsewhere.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"school.getAreaList", getCurrentMobile(ctx),
					getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("provinceId", provinceId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_AREA, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncAreaSchools(Context ctx, int areaId, int pageId,
			Handler loginHandler)
	{
		try
		{
			// areaId and pageId select one page of schools. The reply code is
			// HTTP_REQUEST_SYNC_AREA_SCHOOLS.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"school.getSchoolInfo", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("areaId", areaId);
			jobj.put("pageId", pageId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_AREA_SCHOOLS, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncBabyAction(Context ctx, String babyId,
			String babyName, int babySex, String babyBirth,
			String babyRelation, String type, Handler loginHandler)
	{
		try
		{
			// All baby fields go in one JSON object, with babySex as a number and the others as
			// strings.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"profile.updateBaby", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("babyId", babyId);
			jobj.put("babyName", babyName);
			jobj.put("babySex", babySex);
			jobj.put("babyBirth", babyBirth);
			jobj.put("babyRelation", babyRelation);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_BABY_ACTION, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncBabyPicAction(Context ctx, String babyId,
			String filePath,String filename, String type, Handler loginHandler)
	{
		try
		{
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"profile.updateBabyImage",
					MSPlayer.getCurrentMobile(ctx), MSPlayer.getToken(ctx),
					MSHelper.getUUID(ctx));
			// Unlike writeGradePostImg and commitHeaderUpdate, filePath is put inside the JSON
			// params rather than added as its own pair, even though WITH_FILE mode is used.
			JSONObject jobj = new JSONObject();
			jobj.put("babyId", babyId);
			jobj.put("filePath", filePath);
			jobj.put("filename", filename);
			jobj.put("type", type);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_BABY_PIC_ACTION, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING_WITH_FILE);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void getLocationInfoByGeo(Context ctx, double userLan,
			double userLong, Handler loginHandler)
	{
		try
		{
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"util.getLocation", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			// Coordinates are sent as JSON numbers. The reply comes back under
			// HTTP_REQUEST_GET_LOCATION_BY_GEO.
			jobj.put("userLan", userLan);
			jobj.put("userLong", userLong);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_GET_LOCATION_BY_GEO, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void commitPasswdUpdate(Context ctx, String oldPasswd,
			String newPasswd, Handler loginHandler)
	{
		try
		{
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"profile.updatePasswd", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("oldPasswd", oldPasswd);
			jobj.put("newPasswd", newPasswd);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			// Uses the literal request code 27 instead of a named constant.
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					27, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// 修改默认年级
	public static void commitDefaultGradeUpdate(Context ctx,int gradeId,Handler loginHandler) {
		try
		{
			// Sends only the new gradeId. The local DB is not changed here.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"profile.updateCurrentGrade", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", gradeId);
			params.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_COMMIT_DEFAULT_GRADE, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void commitHeaderUpdate(Context ctx, String filePath,String filename,
			String type, Handler loginHandler)
	{
		try
		{
			// The JSON type is fixed at "1", so the type argument is not sent. The image goes as a
			// separate "filePath" pair in WITH_FILE mode, as in writeGradePostImg.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"profile.updateImage", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("filename", filename);
			jobj.put("type", "1");
			params.add(new BasicNameValuePair("params", jobj.toString()));
			params.add(new BasicNameValuePair("filePath", filePath));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_COMMIT_HEADER_UPDATE, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING_WITH_FILE);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncProvinces(Context ctx, Handler loginHandler)
	{
		try
		{
			// Takes no params entry: only the default mobile, token and UUID are sent.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"util.getProvinces", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_PROVINCES, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void syncProvinceAreas(Context ctx, int provinceId,
			Handler loginHandler)
	{
		try
		{
			// provinceId selects the province whose areas are returned. The reply code is
			// HTTP_REQUEST_SYNC_PROVINCE_AREAS.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"util.getAreas", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("provinceId", provinceId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_PROVINCE_AREAS, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void remoteIMRegister(Context ctx, int provinceId,
			Handler loginHandler)
	{
		try
		{
			// Sends the util.getAreas method with a provinceId, the same request as
			// syncProvinceAreas, but under the literal request code 33.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"util.getAreas", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("provinceId", provinceId);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					33, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 请求环信账号注册
	public static void remoteIMRegister2(Context ctx, String mobile,
			Handler loginHandler, String role)
	{
		try
		{
			// The account named by userMobile and currentRole is sent in params, while the header
			// mobile is the stored current one.
			List<NameValuePair> params = MSHelper.genDefaultParams(
					"message.doEnroll", MSPlayer.getCurrentMobile(ctx),
					MSPlayer.getToken(ctx), MSHelper.getUUID(ctx));
			JSONObject jobj = new JSONObject();
			jobj.put("userMobile", mobile);
			jobj.put("currentRole", role);
			params.add(new BasicNameValuePair("params", jobj.toString()));

			AsyncHttpClient client = new AsyncHttpClient(loginHandler,
					MSHelper.HTTP_REQUEST_SYNC_REGISTER_IM, params,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });
		} catch (Exception e)
		{
		}
	}

	// 以键值对的形式存储到SharedPreferences
	public static boolean saveMsgIntoSharedPreferences(Context ctx,
			String fileName, Map<String, Object> map)
	{
		// Writes each map entry with the typed putter that matches its value. Keys not in the map
		// are left as they are, so partial updates are possible.
		SharedPreferences preferences = ctx.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		for (Map.Entry<String, Object> entry : map.entrySet())
		{
			String key = entry.getKey();
			Object object = entry.getValue();
			// Only Boolean, Integer, Float, Long and String values are stored. Any other type, and
			// any null value, is skipped without error.
			if (object instanceof Boolean)
			{
				Boolean booleanValue = (Boolean) object;
				editor.putBoolean(key, booleanValue);
				continue;
			}
			if (object instanceof Integer)
			{
				Integer integer = (Integer) object;
				editor.putInt(key, integer);
				continue;
			}
			if (object instanceof Float)
			{
				Float f = (Float) object;
				editor.putFloat(key, f);
				continue;
			}
			if (object instanceof Long)
			{
				Long l = (Long) object;
				editor.putLong(key, l);
				continue;
			}
			if (object instanceof String)
			{
				String s = (String) object;
				editor.putString(key, s);
			}
		}
		// commit writes synchronously and returns whether it succeeded. saveToken passes that
		// result on.
		return editor.commit();
	}

	// 读取存储的值
	public static Map<String, ?> getMsgFromSharedPreferences(Context ctx,
			String fileName)
	{

		SharedPreferences preferences = ctx.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		// Returns the whole file as a map; an empty or missing file gives an empty map.
		return preferences.getAll();
	}

	public List<MSGrade> getAllGardeBySchool(String playerId, String school)
	{
		List<MSGrade> data = new ArrayList<MSGrade>();
		DBHelper dbHelper = DBHelper.getInstance(msCtx);
		// cvList must be non-null, since isEmpty is called on it directly. An empty result gives
		// an empty list, never null.
		List<ContentValues> cvList = dbHelper.getGradeIdList(playerId, school);
		if (!cvList.isEmpty())
		{
			for (int i = 0; i < cvList.size(); i++)
			{
				data.add(new MSGrade(msCtx, cvList.get(i)));
			}
			return data;
		}
		return data;
	}

	public List<MSParent> getParentFromGradeId(int gradeId)
	{
		List<MSParent> data = new ArrayList<MSParent>();
		DBHelper dbHelper = DBHelper.getInstance(msCtx);
		// Wraps each parent row of the grade in an MSParent. An empty DB result gives an empty
		// list.
		List<ContentValues> cvList = dbHelper.findParentByGradeId(gradeId);
		if (!cvList.isEmpty())
		{
			for (int i = 0; i < cvList.size(); i++)
			{
				data.add(new MSParent(msCtx, cvList.get(i)));
			}
			return data;
		}
		return data;
	}
	
	public static List<MSStudent> getStudentFromGrade(Context ctx,int grade) {
		List<MSStudent> data = new ArrayList<MSStudent>();
		DBHelper db = DBHelper.getInstance(ctx);
		// Passes the grade number to getStudentFromTeacherMobile. The loop needs a non-null list.
		List<ContentValues> cv = db.getStudentFromTeacherMobile(grade);
		for (int i = 0; i < cv.size(); i++) {
			data.add(new MSStudent(cv.get(i),ctx));
		}
		return data;
	}
	
	public static int getSumFromId(String TableName,int Id,Context ctx) {
		DBHelper db = DBHelper.getInstance(ctx);
		// The arguments are passed to DBHelper in the order (id, table), the reverse of this
		// method's own parameters.
		return db.getSumFromId(Id,TableName);
	}

	public static List<MsKnowledge> getKnowLedgeFromType(int type,
			Context ctx, String maxId)
	{
		List<MsKnowledge> data = new ArrayList<MsKnowledge>();
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		// maxId is passed through to the DB query unchanged. Each row becomes an MsKnowledge, and
		// no match gives an empty list.
		List<ContentValues> cvList = dbHelper.getKnowledgeFromType(type, maxId);
		if (!cvList.isEmpty())
		{
			for (int i = 0; i < cvList.size(); i++)
			{
				data.add(new MsKnowledge(ctx, cvList.get(i)));
			}
			return data;
		}
		return data;
	}

	public static List<MSArticle> getCollectionByPlayer(Context ctx,
			String maxFavId, boolean IsAddMore)
	{
		List<MSArticle> listMSArticle = new ArrayList<MSArticle>();
		DBHelper db = DBHelper.getInstance(ctx);
		// Needs a signed-in player, since currentMSPlayer's result is dereferenced for its id.
		// maxFavId and IsAddMore are passed through to the query.
		List<ContentValues> cvList = db.getCollectByPlayer(
				MSPlayer.currentMSPlayer(ctx).id, maxFavId, IsAddMore);
		if (!cvList.isEmpty())
		{
			for (int i = 0; i < cvList.size(); i++)
			{
				listMSArticle.add(new MSArticle(ctx, cvList.get(i)));
			}
			return listMSArticle;
		}
		return listMSArticle;
	}

	public static void setPlayerHeader(Context ctx, String playerId,
			String filePath)
	{
		DBHelper db = DBHelper.getInstance(ctx);
		// Local-only update of the player's header path; the server is not contacted.
		db.updateHead(playerId, filePath);
	}

	public static List<MSBaby> getBabyFromPlayId(Context ctx)
	{
		DBHelper db = DBHelper.getInstance(ctx);
		// Uses the current player's id, so this throws when no player row exists.
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		List<ContentValues> cvList = db.findBabyFromPlayerId(msPlayer.id);
		List<MSBaby> babyList = new ArrayList<MSBaby>();
		if (!cvList.isEmpty())
		{
			for (int i = 0; i < cvList.size(); i++)
			{
				babyList.add(new MSBaby(ctx, cvList.get(i)));
			}
			return babyList;
		}
		return babyList;
	}

	public static void updatePlayerArea(Context ctx,
			MSResponse response, String playerId)
	{
		DBHelper db = DBHelper.getInstance(ctx);
		// 区域名称ID 省份ID 区域ID
		String areaId = (String) response.getResponseField("areaId");
		String provinceId = (String) response.getResponseField("provinceId");
		String areaName = (String) response.getResponseField("areaName");
		String provinceName = (String) response.getResponseField("provinceName");
		db.updateArea(areaId, provinceId, areaName, provinceName, playerId);
	}

	// 更新区域信息和用户名称
	public static void setPlayerInfo(Context ctx, String name,
			String provinceName, String areaName, int provinceId, int areaId,
			String playerId,int role)
	{
		DBHelper db = DBHelper.getInstance(ctx);
		// Converts the numeric ids to strings for updateArea, then updates the player's name for
		// the given role. Both writes are local only.
		db.updateArea(String.valueOf(areaId), String.valueOf(provinceId),
				areaName, provinceName, playerId);
		db.updatePlayerName(playerId, name,role);
	}

	public static void commitPlayerInfoUpdate(String name, int provinceId,
			int areaId, String type, Context ctx, Handler handler)
	{
		// Only the JSON building is guarded. A JSONException leaves params with the fields put so
		// far, and the request is still sent. Errors from the client setup are not caught here.
		List<NameValuePair> params = MSHelper.genDefaultParams(
				"profile.updateProfile", getCurrentMobile(ctx),
				getToken(ctx), MSHelper.getUUID(ctx));
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("name", name);
			jobj.put("provinceId", provinceId);
			jobj.put("areaId", areaId);
			jobj.put("type", type);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("params", jobj.toString()));
		AsyncHttpClient client = new AsyncHttpClient(handler,
				MSHelper.HTTP_REQUEST_COMMIT_USERINFO_UPDATE, params,
				AsyncHttpClient.HTTP_METHOD_POST,
				AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
		client.execute(new String[] { "http://api.schoolapp.example/api/server.php" });

	}

	public static void changeCurrentRole(MSResponse msResponse,
			Context ctx)
	{
		// The new role is read back from the request's params, not from the reply.
		String role = (String) msResponse.getRequestParam("roleId", true);

		DBHelper db = DBHelper.getInstance(ctx);
		// Needs a current player. The row is updated by mobile, so existing MSPlayer instances
		// keep their old currentRole.
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);
		String mobile = msPlayer.mobile;
		db.updatePlayerCurrentRoleFromId(role, mobile);
	}

	public static void processMsgZan(Context ctx, MSResponse response)
	{
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(ctx);

		// The like's id comes from the reply, while msgId and the liker's name come from the
		// request that was sent.
		String id = (String) response.getResponseField("favorId");
		String msgId = (String) response.getRequestParam("msgId", true);
		String name = (String) response.getRequestParam("name", true);

		// grade is the player's teacher grade field for either role, while getCurrentSchool picks
		// the school by role.
		int grade = msPlayer.grade;
		String school = msPlayer.getCurrentSchool();
		String mobile = msPlayer.mobile;
		DBHelper db = DBHelper.getInstance(ctx);

		// Records the like with the current time, converted by XTimeUtils, and then calls
		// updateFavNum for the message.
		db.insertZaninfo(id, msgId, grade, school, mobile, name,
				XTimeUtils.str2time(XTimeUtils.getTime()));
		db.updateFavNum(msgId);
	}

	// 获取家长在当前班级的身份名称
	public static String getParentRoleName(Context ctx, String school,
			int grade, String ImName)
	{
		String res = "";
		DBHelper db = DBHelper.getInstance(ctx);
		// ImName is the MD5 of the mobile when called from getCurrentRoleName. The result is
		// whatever the DB lookup returns.
		res = db.getParentRelationship(school, grade, ImName);
		return res;
	}

	// 获取跳转到聊天界面的Intent
	public Intent getChatIntent(Context ctx, String userId,
			String tempUserId, String receiverNick, String receiverRole,
			String receiverMobile)
	{
		Intent intent = new Intent(ctx, ChatActivity.class);
		intent.putExtra("userId", userId);
		intent.putExtra("tempUserId", tempUserId);
		// senderNick comes from a fresh DB load through ctx, while the other sender fields come
		// from this snapshot.
		intent.putExtra("senderNick", MSPlayer.getCurrentRoleName(ctx));
		intent.putExtra("senderGrade", String.valueOf(this.grade));
		intent.putExtra("senderRole", String.valueOf(this.currentRole));
		intent.putExtra("senderMobile", this.mobile);
		intent.putExtra("receiverNick", receiverNick);
		intent.putExtra("receiverRole", receiverRole);
		intent.putExtra("receiverMobile", receiverMobile);
		intent.putExtra("userheader", this.header);
		return intent;
	}

	// 更新家长的班级信息
	public void updateParentGradeInfo(int grade, String school)
	{
		DBHelper db = DBHelper.getInstance(msCtx);
		// Updates the player row by this instance's id; the grade fields of this instance stay
		// unchanged.
		db.updatePlayerGrade(grade, school, this.id);
	}
	
	public static void UpdateInfo(String mobile,int role,Context ctx) {
		DBHelper db = DBHelper.getInstance(ctx);
		// Same DB update as changeCurrentRole, but the role number and mobile come from the caller
		// instead of a reply.
		db.updatePlayerCurrentRoleFromId(String.valueOf(role), mobile);
	}
}

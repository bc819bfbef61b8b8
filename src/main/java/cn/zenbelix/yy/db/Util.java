/*
 * Static helpers for logging, time conversion, directory creation and checking sign-up input.
 * Times are whole seconds since the epoch, held in an int. The check methods return a result and
 * also show a toast naming the first rule that failed, so checkPhoneAndPwd shows at most one
 * message.
 */
package cn.zenbelix.yy.db;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XToastUtls;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
	public static void log(String s) {
		Log.v("myTag", s);
	}

	public static int getSystemAPILevel(Context cxt) {
		// Reads an integer from the system settings and falls back to 3 when the key is absent.
		return Settings.System.getInt(cxt.getContentResolver(),
				"sys.settings_system_version", 3);
	}

	@SuppressWarnings("deprecation")
	public static int str2time(String str) {
		int time = 0;
		try {
			// The string must be in Timestamp form "yyyy-mm-dd hh:mm:ss[.f...]" and is read as
			// local time; any parse failure is printed and 0 is returned.
			Timestamp ts = Timestamp.valueOf(str);
			time = Long.valueOf(ts.getTime() / 1000).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String time2str(int time) {
		return null;
	}

	public static int dayBeginInt() { // today begin 00:00:00.000 in int form
		Calendar c = Calendar.getInstance();
		// The time part is a literal, so formatting the current moment gives today's date at
		// midnight, and str2time turns that into the seconds value of local midnight.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd 00:00:00"); // set
																			// timestamp
																			// as
																			// 00:00:00.000
		String dateStr = f.format(c.getTime());

		return str2time(dateStr);
	}

	public static int time() {

		return Long.valueOf(System.currentTimeMillis() / 1000).intValue();
	}

	
    public static void makeFilePath(String filePath) {  
    	
        try    
        {    
            File file = new File(filePath);    
            if (!file.exists()) {  
            	
                // mkdir creates only the last path element, so the parent directory must already
                // exist; a failure is not reported.
                file.mkdir();    
            }    
        } catch (Exception e) {    
            e.printStackTrace();
        }
    }
	
	/**
	 * 验证是否是手机号
	 * 
	 * @param str
	 * @return
	 */
	public static boolean checkIsPhone(String str,Context cxt) {
		 boolean result= false;
		 // Accepts exactly 11 digits; str must not be null.
		 if(str.length()==11&&isNumeric(str)){
			 result = true;
		 }else{
			 XToastUtls.showShort(cxt, R.string.error_right_mobile);
		 }
		 return result;
	}
	
	public static boolean isNumeric(String str){
	   Pattern pattern = Pattern.compile("[0-9]*");
	   return pattern.matcher(str).matches();   
	}
	// 检查两个密码是否有效且相等
		public static  boolean checkDiffPwd(String pwd1,String pwd2,Context context){
			boolean canpwd = false;
			if(TextUtils.isEmpty(pwd1)||TextUtils.isEmpty(pwd2)){
				XToastUtls.showShort(context, R.string.error_content_null);
			}else{
				// Both passwords must match 5 to 15 letters, digits or underscores before equality
				// is checked; for example "abc_12" passes, while "abcd" is too short.
				if (matcherPwd(pwd1)&&matcherPwd(pwd2)) {
					// 判断输入的字符串是不是相同
					if (!pwd1.equals(pwd2)) {
						XToastUtls.showShort(context, R.string.error_2pwd_diff);
					}else{
						canpwd = true;
					}
				}
				else{
					XToastUtls.showShort(context, R.string.error_matchPwd);
				}
				
			}
			
			return canpwd;
		
		}
		
		
		public static boolean matcherPwd(String content){
			String regEx = "^[a-zA-Z0-9_]{5,15}$";
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(content);
				// 判断输入的字符串是否符合规则
			return   matcher.matches();
		}
		// 验证手机 密码 和验证码
		
		
		
		
		public static boolean checkPhoneAndPwd(String phone,String pwd1,String pwd2,String vcode
				,Context context){
			
			boolean isAllRight = false;
			//校验手机号和密码
			if(checkIsPhone(phone, context)&&checkDiffPwd(pwd1, pwd2, context)){
				MyLogger.XLog("验证码  "+vcode+"~~~"+vcode.length());
				if(TextUtils.isEmpty(vcode)){
					
					XToastUtls.showShort(context, R.string.error_vCode_null);
				}else{
					isAllRight = true;
				}
			}
			return isAllRight;
		}
}

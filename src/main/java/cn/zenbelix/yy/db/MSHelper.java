/*
 * Holds app-wide constants and helpers for API calls: the request codes that tag each HTTP call
 * and are matched in MSHandler, the API endpoints, cache directory paths, and the builder for the
 * default request params. genDefaultParams signs every request with an authCode derived from the
 * mobile number and secStr, and adds a device id from getUUID. getUUID computes that id once per
 * process and caches it in the static uuid field, while genDeviceIdentity keeps the underlying
 * UUID in shared preferences so it stays the same across launches.
 */
package cn.zenbelix.yy.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MSHelper {

	// constant variables
	public static final String TAG = "myTag";
	public static final boolean DEBUG = true;
	
	public static final int PAGE = 10;
	public static final String DEFAULT_MOBILE = "999999999999";

	public static final String H5_URL = "http://h5.school.example/";
	
	public static final String API_URL = "http://api.school.example/api/server.php";
	
	// http constants of requests
	public static final int HTTP_REQUEST_REGISTER = 1;
	public static final int HTTP_REQUEST_VCODE = 2;
	public static final int HTTP_REQUEST_LOGIN = 3;
	public static final int HTTP_REQUEST_SYNC_TOKEN = 4;
	public static final int HTTP_REQUEST_GET_GRADES_FROM_SCHOOL = 5;
	
	public static final int HTTP_REQUEST_SYNC_MESSAGE_FOR_SCHOOL = 6; //message
	public static final int HTTP_REQUEST_SYNC_MESSAGE_FOR_GRADE = 7;
	public static final int HTTP_REQUEST_CREATE_GRADE_POST = 8;
	public static final int HTTP_REQUEST_DELETE_GRADE_POST = 9;
	public static final int HTTP_REQUEST_WRITE_GRADE_POST_IMG = 10;  //消息图片
	public static final int HTTP_REQUEST_DELETE_GRADE_POST_IMG = 11;
	public static final int HTTP_REQUEST_WRITE_GRADE_POST_COMMENT = 12;
	public static final int HTTP_REQUEST_WRITE_GRADE_STUDENTS = 13;
	public static final int HTTP_REQUEST_WRITE_GRADE_PARENTS = 14;//家长
	public static final int HTTP_REQUEST_SYNC_STUDENTS = 15;
	public static final int HTTP_REQUEST_SYNC_KNOWLEDGE = 16;
	public static final int HTTP_REQUEST_SYNC_COMMUNITY = 17;

	public static final int HTTP_REQUEST_SYNC_COMMUNITY_UNREAD = 18;

	public static final int HTTP_REQUEST_SYNC_COMMUNITY_ARTICLES = 19;
	public static final int HTTP_REQUEST_SYNC_FAVOR_ACTION = 20;
	public static final int HTTP_REQUEST_SYNC_FAVOR = 21;
	public static final int HTTP_REQUEST_REMOTE_SEARCH_ARTICLE = 22;
	
	public static final int HTTP_REQUEST_SYNC_AREA = 23;
	public static final int HTTP_REQUEST_SYNC_AREA_SCHOOLS = 24;
	
	public static final int HTTP_REQUEST_SYNC_BABY_ACTION = 25;
	public static final int HTTP_REQUEST_SYNC_BABY_PIC_ACTION = 26;
	
	public static final int HTTP_REQUEST_GET_LOCATION_BY_GEO = 27;
	
	public static final int HTTP_REQUEST_COMMIT_PASSWD_UPDATE = 28;
	public static final int HTTP_REQUEST_COMMIT_DEFAULT_GRADE = 29;
	public static final int HTTP_REQUEST_COMMIT_DEFAULT_ROLE = 30;
	public static final int HTTP_REQUEST_COMMIT_HEADER_UPDATE = 31;
	
	public static final int HTTP_REQUEST_SYNC_PROVINCES = 32;
	public static final int HTTP_REQUEST_SYNC_PROVINCE_AREAS = 33;
    // 下载班级消息图片
	public static final int HTTP_DOWNLOAD_MESSAGE_IMG = 34;
	public static final int HTTP_REQUEST_SYNC_REGISTER_IM = 35;
	
	public static final int HTTP_REQUEST_COMMIT_USERINFO_UPDATE = 36;
	public static final int HTTP_REQUEST_UNREAD_ARTICLE=37;// 文章未读数
    public static final int HTTP_GET_STARTING_PIC = 38;//获取启动图片
    public static final int HTTP_REQUEST_SYNC_CONDITION = 39;
    public static final int HTTP_REQUEST_SYNC_SIGN = 40;
	
	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";
	/**
	 * The value "--" means no device id has been computed yet in this process; getUUID replaces it
	 * on its first call.
	 */
	public static String uuid = "--";
	
	/**
	 * Appended to the mobile number before MD5 hashing in genAuthCode.
	 */
	public static String secStr = "YOUR_AUTH_SECRET";
	
	// default param related
	public static List<NameValuePair> genDefaultParams(String method, String mobile, String token, String deviceId){
		// Pairs are added in the order method, mobile, token, device, authCode; callers then
		// append their own "params" pair, as MSGrade does.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("device", deviceId));
		
		params.add(new BasicNameValuePair("authCode", genAuthCode(mobile)));
		
		return params;
	}
	
	public static String genAuthCode(String mobile){
		// For example, for mobile "123" the MD5 input is "123" immediately followed by secStr,
		// with no separator.
		return MD5.GetMD5Code(mobile + secStr);
	}
	
	public static String getUUID(Context context){
		
		// Caches the result in the static field, so settings and preferences are read only on the
		// first call in each process.
		if(uuid.equals("--")){
			uuid = genDeviceIdentity(context);
		}
		
		return uuid;
	}
	
	public static String genDeviceIdentity(Context context){
		// Read before the lock, but used only when no id has been stored in preferences yet.
		String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
		
		// This local uuid hides the static field of the same name, so it starts as null and the
		// method always enters the locked block.
		UUID uuid = null;
		if(uuid == null){
			// Locks on MSPlayer.class, so concurrent first calls read and write the stored id one
			// at a time.
			synchronized (MSPlayer.class){
				if(uuid == null){
					final SharedPreferences prefs = 
						context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);
					// A stored id takes precedence, so after the first run the result no longer
					// depends on android_id or the telephony id.
					if(id != null){
						uuid = UUID.fromString(id);
					}else{
						try{
							// When android_id differs from this fixed value, the id is a
							// name-based (MD5, version 3) UUID of its UTF-8 bytes; otherwise the
							// telephony device id is hashed the same way, or a random UUID is used
							// when that id is null.
							if(!"9774d56d682e549c".equals(androidID)){
								uuid = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
							}else{
								final String deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
							}
						}catch(UnsupportedEncodingException e){
							throw new RuntimeException(e);
						}						
						// commit writes synchronously, so the new id is saved before the method
						// returns.
						prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
					}
				}
			}
		}
		
		// The value sent as the device param is the UUID text passed through
		// Base64.encodeStringToString, not the plain UUID string.
		return Base64.encodeStringToString(uuid != null ? uuid.toString() : "");
	}
	
	/**
	 * Takes the last path segment, drops anything after a '?', and returns the part after the
	 * first dot: "img/photo.jpg?x=1" gives "jpg" and "a.tar.gz" gives "tar". A last segment with
	 * no dot throws ArrayIndexOutOfBoundsException.
	 */
	public static String parseSuffix(String url){
		String endUrl;
		Pattern pattern=Pattern.compile("\\S*[?]\\S*");
		Matcher matcher=pattern.matcher(url);
		String[] spUrl = url.toString().split("/");		
		endUrl = spUrl[spUrl.length - 1];
		if(matcher.find()){ 
			endUrl = endUrl.split("\\?")[0];
			endUrl = endUrl.split("\\.")[1];
		}else{
			endUrl = endUrl.split("\\.")[1];
		};
		
		return endUrl;
	}
	

	// define cache path ...
	public static final String YY_ROOT_PATH = Environment.getExternalStorageDirectory() + "/YY/";
    /**
     * The album and tmp paths are absolute under external storage and are fixed when the class
     * loads; YY_DOWNLOAD_PATH, YY_TMP_PROCESS and YY_TMP_HEAD are bare fragments with slashes on
     * both ends, not full paths.
     */
    public static final String YY_ALBUM_PATH = Environment.getExternalStorageDirectory() + "/YY/album-cache/";//图库缓存
    public static final String YY_DOWNLOAD_PATH = "/down/";//消息图片处理
    public static final String YY_TMP_PATH = Environment.getExternalStorageDirectory() + "/YY/tmp-cache/";
    public static final String YY_TMP_PROCESS = "/process/"; // tmp file path, for image processing!
    public static final String YY_TMP_HEAD="/head/"; //头像
	
	
     /**
      * Returns the value for key, or an empty string when the key is missing or jobj is null,
      * because any exception is swallowed; callers must check the type of the result before
      * casting.
      */
     public static  Object readFromJson(JSONObject jobj, String key){
	   	Object o = "";
	   	
	   	try{
	   		o = jobj.get(key);
	   	}catch (Exception e) {
		}
	   	return o; 
   }
}

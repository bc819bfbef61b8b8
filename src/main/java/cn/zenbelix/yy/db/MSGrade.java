/*
 * Wraps a class (grade) row from the local database and drives the sync of its messages. Instances
 * are loaded by id through getMSGrade, request message pages from the API with a params JSON of
 * gradeId and lastMsgId, and read cached messages back through DBHelper. The static success
 * methods run when MSHandler receives the matching response codes and write the results through
 * DBHelper, passing message category 2 for class messages. WriteMessageSuccess also sets the
 * shared FragmentClassInfo.Message_Refresh flag after a create or edit.
 */
package cn.zenbelix.yy.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import cn.zenbelix.yy.fragment.FragmentClassInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSGrade {
	public int id;
	public String school;
	public String logo;	
	public String logoUrl;	
	public String name;	
	public String player;
	private Context msCtx;
	
	public static MSHandler msHandler = null;
		
	/**
	 * The row must hold an id, because the result of getAsInteger is unboxed into an int; with a
	 * null row, id stays 0 and the strings stay null.
	 */
	public MSGrade(Context ctx, ContentValues cv){
		this.msCtx = ctx;
		
		if(cv != null){
			this.id = cv.getAsInteger("id");
			this.school = cv.getAsString("school");
			this.logo = cv.getAsString("logo");			
			this.logoUrl = cv.getAsString("logoUrl");
			this.name = cv.getAsString("name");
			this.player = cv.getAsString("player");
		}
	}
	
	@Override
	public String toString(){
		return "grade~~~" + "  " + this.id + "~~~" + "  " + this.name;
	}

	
	/**
	 * Returns null when no grade row has this id, so callers must check the result before use.
	 */
	public static MSGrade getMSGrade(Context ctx, int gradeId){
		MSGrade res = null;
		
		DBHelper db = DBHelper.getInstance(ctx);
		ContentValues cv = db.findGradeById(gradeId);
		if(cv != null){
			res = new MSGrade(ctx, cv);
		}
		return res;
	}
	
	// sync message for current grade
	public void syncGradeMessage(Handler myHandler){
		try{
			List<NameValuePair> params = 
						MSHelper.genDefaultParams("grade.getGradeMsgsList", 
								MSPlayer.getCurrentMobile(msCtx), 
								MSPlayer.getToken(msCtx),
								MSHelper.getUUID(msCtx)
							);
			
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", this.id);
			// An empty lastMsgId is the same value syncGradeInfoByLastMsgId sends for a refresh
			// that does not load more, so this method never asks for older pages.
			jobj.put("lastMsgId", "");
			
			params.add(new BasicNameValuePair("params", jobj.toString()));			
			
			// The reply reaches myHandler tagged HTTP_REQUEST_SYNC_MESSAGE_FOR_GRADE; an MSHandler
			// routes that code to syncMessageForGradeSuccess and then
			// MSComment.syncCommentForGradeSuccess. Errors while building or starting the request
			// are only printed.
			AsyncHttpClient client = new AsyncHttpClient(myHandler, 
					MSHelper.HTTP_REQUEST_SYNC_MESSAGE_FOR_GRADE, params, 
					AsyncHttpClient.HTTP_METHOD_POST, AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(MSHelper.API_URL);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	// sync message for other grade
	public static void syncOhterGradeMessage(int gradeId, String lastMsgId, Handler myHandler, Context ctx){
		// Same request as syncGradeMessage, but for any grade id and with a lastMsgId chosen by
		// the caller, which lets it fetch an older page.
		try{
			List<NameValuePair> params = 
						MSHelper.genDefaultParams("grade.getGradeMsgsList", 
								MSPlayer.getCurrentMobile(ctx), 
								MSPlayer.getToken(ctx),
								MSHelper.getUUID(ctx)
							);
			
			JSONObject jobj = new JSONObject();
			jobj.put("gradeId", gradeId);
			jobj.put("lastMsgId", lastMsgId);
			
			params.add(new BasicNameValuePair("params", jobj.toString()));			
			
			AsyncHttpClient client = new AsyncHttpClient(myHandler, 
					MSHelper.HTTP_REQUEST_SYNC_MESSAGE_FOR_GRADE, params, 
					AsyncHttpClient.HTTP_METHOD_POST, AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute(MSHelper.API_URL);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	public static boolean syncMessageForGradeSuccess(Context ctx, MSResponse msResponse){
		// gradeId is read back from the original request params, and the grade lookup supplies the
		// school id stored with each message.
		int gradeId = (Integer) msResponse.getRequestParam("gradeId", true);//get grade id
		
		MSGrade msGrade = MSGrade.getMSGrade(ctx, gradeId);
		
		try{
			
			JSONArray messageList = (JSONArray) msResponse.getResponseField("messages");
			
			if(messageList != null && messageList.length() != 0){
				
				DBHelper db = DBHelper.getInstance(ctx);
				
				// Each entry goes to checkMessage with the grade, its school and category 2;
				// optJSONObject yields null for an entry that is not a JSON object.
				for(int i = 0; i < messageList.length(); i ++){
					
					JSONObject message = messageList.optJSONObject(i);
					
					// 2: 班级消息
					db.checkMessage(gradeId, msGrade.school, 2, message);
					
				}
				
				// Every path returns false, whether messages were stored, the list was empty or an
				// exception was caught.
				return false;
			}else{
				return false;
			}
			
		}catch (Exception e ){
			e.printStackTrace();
			
			return false;
		}
		
	}
	
	
	
	// 获得班级消息
	public List<MSMessage> getMessageList(String minId, boolean isAddmore){
		List<MSMessage> res = new ArrayList<MSMessage>();
		
		DBHelper db = DBHelper.getInstance(this.msCtx);
		// minId and isAddmore go straight to DBHelper.getMessageList with category 2; when no rows
		// match, the result is an empty list rather than null.
		List<ContentValues> cvList = db.getMessageList(this.id, minId, 2, isAddmore);
		
		if(!cvList.isEmpty()){
			for (int i = 0; i < cvList.size(); i++){
				res.add(new MSMessage(this.msCtx, cvList.get(i)));
			}
		}else {
			Util.log("get no message from db");
		}
		
		return res;
	}
	
	
	/**
	 * Both bounds come from DBHelper for this grade's id; getMinMsgIdForGrade is the same call
	 * syncGradeInfoByLastMsgId uses as its paging cursor.
	 */
	public String getMaxMessageId(){
		
		DBHelper db = DBHelper.getInstance(this.msCtx);
		return db.getMaxMessageIdForGrade(this.id);
		
	}
	public String getMinMessageId(){
		
		DBHelper db = DBHelper.getInstance(this.msCtx);
		return db.getMinMsgIdForGrade(this.id);
		
	}

	
	
	// 写班级消息返回，更新本地数据  
	@SuppressLint("SimpleDateFormat")
	public static void WriteMessageSuccess(Context context,MSResponse msResponse){
		
		// type picks the branch: 1 stores a local copy of a newly posted message, 2 updates the
		// title and content of an existing one, and any other value changes nothing.
		int type = (Integer) msResponse.getRequestParam("type", true);
		
		DBHelper db = DBHelper.getInstance(context);
		
		String content = (String) msResponse.getRequestParam("content", true);
		String title = (String) msResponse.getRequestParam("title", true);
		
		
		
		if(type == 1){
			//新建消息
			String id = (String) msResponse.getResponseField("msgId");
			int gradeId = (Integer) msResponse.getRequestParam("gradeId", true);
			String schoolId = (String) msResponse.getRequestParam("schoolId", true);   
			
			
			// Builds an object shaped like a server message so checkMessage can store it: counters
			// start at 0, and image and attachment fields start empty until PostMessageImgSuccess
			// fills the image paths.
			JSONObject jsonObject = new JSONObject();
			String publishTime = null;
			
			try {
				jsonObject.put("id", id); //msg Id;
				jsonObject.put("grade", gradeId);//班级ID
				jsonObject.put("school", schoolId);//学校ID
				jsonObject.put("content",content);//内容
				jsonObject.put("title", title);//标题
				
				// The pattern gives 24-hour time after the year-month-day part, so a post made at
				// 3:05:09 pm ends in 15:05:09; the time comes from the device clock, not the
				// server.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
				Date date = new Date(System.currentTimeMillis());
				
				publishTime = df.format(date);//获取当前时间
				jsonObject.put("publishTime",publishTime );//时间   ->系统获取
				jsonObject.put("updateTime", "0");//更新时间		
				jsonObject.put("favorNum", 0);//赞
				jsonObject.put("commentNum", 0);//评论数量
				jsonObject.put("imgUrl1", "");//图片
				jsonObject.put("imgPath1", "");//图片
				jsonObject.put("imgUrl2", "");//图片
				jsonObject.put("imgPath2", "");//图片
				jsonObject.put("imgUrl3", "");//图片
				jsonObject.put("imgPathl3", "");//图片
				jsonObject.put("imgUrl4", "");//图片
				jsonObject.put("imgPath4", "");//图片
				jsonObject.put("imgUrl5", "");//图片
				jsonObject.put("imgPath5", "");//图片
				jsonObject.put("imgUrl6", "");//图片
				jsonObject.put("imgPath6", "");//图片
				jsonObject.put("imgUrl7", "");//图片
                jsonObject.put("imgPath7", "");//图片
				jsonObject.put("imgUrl8", "");//图片
				jsonObject.put("imgPath8", "");//图片
				jsonObject.put("imgUrl9", "");//图片
                jsonObject.put("imgPath9", "");//图片
			    jsonObject.put("attachmentTitle", "");//附件标题
				jsonObject.put("attachmentUrl", "");//附件地址
				
				jsonObject.put("type", type);
				
				db.checkMessage(gradeId, schoolId, 2, jsonObject);
				// Reached only when every put and checkMessage complete without a JSONException,
				// so a failed build leaves the flag unchanged.
				FragmentClassInfo.Message_Refresh = true;
			} catch (JSONException e) {

				e.printStackTrace();
			}
			
		}else if(type == 2){
			
			FragmentClassInfo.Message_Refresh = true;
			// In the edit branch the id comes from the request, not the response, and the flag is
			// set before the database update runs.
			String id = (String) msResponse.getRequestParam("msgId", true);
			db.editClassMessageText(id,content,title);
			
		}
	}
	
	// 删除班级消息返回，更新本地数据  
		public static void DelMessageSuccess(Context context,MSResponse msResponse){
			
			// The id of the message to delete is read from the response fields, not the request
			// params.
			String id = (String) msResponse.getResponseField("msgId");
			
			DBHelper db = DBHelper.getInstance(context);
			db.DelMessageFromId(id);
			
		}
	
	
	// 班级消息上传图片后，写本地数据库	
    public static void PostMessageImgSuccess(Context context, MSResponse msResponse){
			
		String id = (String) msResponse.getRequestParam("msgId", true);
		
		int pos = (Integer) msResponse.getRequestParam("position", true);
		
		String filePath = (String) msResponse.getRequestParam("filePath", false);
		// position is zero-based while the column names start at 1: position 0 updates imgPath1
		// and position 8 updates imgPath9. Any exception from the update is discarded.
		String path="imgPath"+String.valueOf(pos+1);
		
		DBHelper db = DBHelper.getInstance(context);
		
	    try {
	    	db.UpdateImgPath(id,path,filePath);
	    }catch(Exception e) {
	    	
	    }
		
		
	}	
		///同步班级消息
    public static void syncGradeInfoByLastMsgId(int grade,Handler myHandler,Context ctx,boolean isAddMore) {
    	DBHelper dbHelper = DBHelper.getInstance(ctx);  
    	// The minimum id is looked up on every call; when isAddMore is false it is ignored and an
    	// empty lastMsgId is sent instead.
    	String minMsgIdForGrade = dbHelper.getMinMsgIdForGrade(grade);
    	//加载更多时用数据库中最小的msgID请求上一页的消息，否则获取最新的消息
    	syncOhterGradeMessage(grade, !isAddMore ? "":minMsgIdForGrade, myHandler, ctx);
 	  
}
}

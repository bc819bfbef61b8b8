/*
 * Comment record for grade messages, mapped from database rows, with static helpers that sync,
 * read, add and delete comments through the DBHelper singleton. Server message lists are walked
 * one message at a time, and each nested comment is checked into the database with the current
 * player's grade and school. A single add or delete then follows the request's type.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import cn.zenbelix.yy.utils.XTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSComment {
	public String   Id;						//id
	public String   MessageId;                  //消息id
	public int      GradeId;					//年级 id
	public String   SchoolId;                 //学校id 
	public String   PlayId;					//评论用户id
	public String   Nick;						//评论用户昵称
	public String   Content;					//评论内容
	public String   mobile;   //电话号码
	public int      RecordTime;           //评论发布时间
	public int      Deleted;				//是否删除
	
	
	public MSComment(Context ctx, ContentValues cv) {
		// Column names differ from field names: GradeId comes from "schoolPostID", SchoolId from
		// "school" and mobile from "playerMobile". The three int columns must be present, since a
		// null Integer cannot be unboxed.
		if (cv != null) {
			this.Id = cv.getAsString("id");
			this.MessageId = cv.getAsString("messageId");
			this.GradeId  = cv.getAsInteger("schoolPostID");
			this.SchoolId = cv.getAsString("school");
			this.PlayId= cv.getAsString("player");
			this.Nick= cv.getAsString("playerNick");
			this.Content = cv.getAsString("content");
			this.RecordTime = cv.getAsInteger("recordTime");
			this.Deleted= cv.getAsInteger("deleted");
			this.mobile = cv.getAsString("playerMobile");
		}
	}
	
	
	//年级消息接口拉取
	public static boolean syncCommentForGradeSuccess(Context ctx, MSResponse http_response) {
		JSONArray jArray = (JSONArray)http_response.getResponseField("messages");
		// The method returns false on every path.
		if (jArray == null || jArray.length() == 0) {
			return false;
		}
		MSPlayer currentPlayer = MSPlayer.currentMSPlayer(ctx);
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObject = jArray.optJSONObject(i);
			try {
				// A JSONException, such as one from a missing "comments" array, skips the rest of
				// that message but not the messages after it.
				String msgId = jObject.getString("id");
				JSONArray commentsArray = jObject.getJSONArray("comments");
				for (int j = 0; j < commentsArray.length(); j++) {
					
					JSONObject commentObject = commentsArray.optJSONObject(j);
					// Every comment is stored under the message id of its outer object and the
					// current player's grade and school, not under values taken from the comment
					// itself.
					dbHelper.checkComment(commentObject, currentPlayer.grade,currentPlayer.school,msgId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	public static List<MSComment> getAllComments (Context ctx,String msgId) {
		List<MSComment> msComments = new ArrayList<MSComment>();
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		List<ContentValues> cvLists = dbHelper.getCommentsByMsgId(msgId);
		for (int i = 0; i < cvLists.size(); i++) {
			MSComment msComment = new MSComment(ctx, cvLists.get(i));
			msComments.add(msComment);
		}
		return msComments;
	}
	
	
	public static void insetComment(MSResponse http_response, Context ctx){
		//首先根据类型判断删除或者是添加
		String type = (String)http_response.getRequestParam("type", true);
		String commentId = (String)http_response.getResponseField("commentId");
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		// "2" adds and "1" deletes by the commentId the response returned; any other type does
		// nothing.
		if (type.equals("2")) {//增加
			String msgId = (String)http_response.getRequestParam("msgId", true);
			MSPlayer player = MSPlayer.currentMSPlayer(ctx);
			String schoolId = player.getCurrentSchool();
			int   postGrade = player.grade;
			String postPlayer = player.id;
			String nick = (String)http_response.getRequestParam("name", true);
			String content = (String)http_response.getRequestParam("content",true);
			JSONObject contentJson = new JSONObject();
			// Author, school and grade come from the current player, name and content from the
			// request params, and the record time is the current time from XTimeUtils converted by
			// Util.str2time.
			try {
				contentJson.put("id", commentId);               
				contentJson.put("messageId", msgId);	       
				contentJson.put("school", schoolId);               
				contentJson.put("schoolPostID",postGrade);                	
				contentJson.put("player",postPlayer);                  		
				contentJson.put("content",content);                  		
				contentJson.put("playerNick", nick);                    		
				contentJson.put("mobile",player.mobile);	                    		
				contentJson.put("recordTime", Util.str2time(XTimeUtils.getTime()));
				contentJson.put("deleted", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If a put fails, the exception is printed and the partly filled object is still
			// inserted.
			dbHelper.insetComment(contentJson);
		}else if (type.equals("1")){ //删除
			dbHelper.delCommentById(commentId);
		}
		
	}


	public static void processCommentById(Context ctx) {
		DBHelper.getInstance(ctx);
		
	}
}

/*
 * Keeps a record of which users liked ("zan") which messages. syncZanInfoSuc walks the server's
 * messages and each message's favors list, inserting one row per like. getMessageZanByMobile reads
 * back the ids of the messages that one mobile has liked.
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

public class MsMessgaeFavor {

	public int deleted;
	public  String id;
	public String MessageId;
	public int grade;
	public String school;
	public String mobile;
	public String playerNick;
	public int recordTime;
	
	/**
	 * A null cv leaves all fields at their defaults.
	 */
	public MsMessgaeFavor(ContentValues cv){
		if(cv!=null)
		{  
			id=cv.getAsString("id");
			this.MessageId=cv.getAsString("messageId");
			this.grade=cv.getAsInteger("grade");
			this.school=cv.getAsString("school");
			this.mobile=cv.getAsString("mobile");
			this.playerNick=cv.getAsString("playerNick");
			this.recordTime=cv.getAsInteger("recordTime");
			this.deleted=cv.getAsInteger("deleted");   //是否删除
			
		}
	}
	// 根据Mobile 获取所有点赞的留言ID
	
	public static List<String> getMessageZanByMobile(Context cxt,String Mobile){
		
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		
		List<ContentValues>  contentsList = new ArrayList<ContentValues>();
		
		List<String> messageIdlist = new ArrayList<String>();
		
		contentsList = dbHelper.findZaninfoByMobile(Mobile);
		
		// Only the messageId of each row is kept; an empty or null result gives an empty list.
		if(contentsList!=null&&contentsList.size()>0){
			for(int i = 0;i<contentsList.size();i++){
				MsMessgaeFavor meb = new MsMessgaeFavor(contentsList.get(i));
				messageIdlist.add(meb.MessageId);
			}
		}
		
		return messageIdlist;
	}
	
	
	
	public static void syncZanInfoSuc(Context context,MSResponse response){
		
		DBHelper dbHelper = DBHelper.getInstance(context);
		JSONArray messageList = (JSONArray) response.getResponseField("messages");
		if (messageList == null) {
			return;
		}
		for(int j = 0; j<messageList.length();j++){
			JSONObject jsonObject = messageList.optJSONObject(j);
			// A missing key in one message or in one of its favors stops the rest of that message
			// only; likes inserted before the error stay, and the outer loop moves on to the next
			// message.
			try {
				String	messageId = jsonObject.getString("id");

				JSONArray favorsList = jsonObject.getJSONArray("favors");
				for(int i =0;i<favorsList.length();i++){
					JSONObject zanJsonObject = favorsList.optJSONObject(i);
					String name = zanJsonObject.getString("name");
					String mobile = zanJsonObject.getString("mobile");
					String publishTime = zanJsonObject.getString("publishTime");
					// Synced likes are stored with an empty id, grade 0 and school "0"; only the
					// message id, mobile, name and converted publish time come from the server.
					dbHelper.insertZaninfo("", messageId, 0, "0", mobile, name, XTimeUtils.str2time(publishTime));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
		}
	}

}

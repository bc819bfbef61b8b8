/*
 * Mirrors the server's article lists ("knowledgeList") into a local table split by type, and reads
 * them back as MsKnowledge objects. The sync handler takes the type from the request and stores
 * each entry under its id. getMaxId and getMinId return the extreme stored ids for one type.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MsKnowledge {

	public String id;
	public String title;
	public int publishTime;
	public String logo;
	public String logoUrl;
	public String desc;
	public String href;
	public int delete;
	public int type;
	public String source;
	
	public MsKnowledge(String id, String title, int publishTime, String logo, String logoUrl, String desc, String href,int delete,int type,String source){
		this.id=id;
		this.title=title;
		this.publishTime=publishTime;
		this.logo=logo;
		this.logoUrl=logoUrl;
		this.desc=desc;
		this.href=href;
		this.delete =delete;
		this.type=type;
		this.source=source;
	}

	/**
	 * A null contentValues leaves all fields at their defaults; otherwise deleted, type and
	 * publishTime are read as integers from the columns of those names.
	 */
	public MsKnowledge(Context context, ContentValues contentValues){
		if(contentValues!=null)
		{
			this.id=contentValues.getAsString("id");
			this.title=contentValues.getAsString("title");
			this.logo=contentValues.getAsString("logo");
			this.logoUrl=contentValues.getAsString("logoUrl");
			this.desc=contentValues.getAsString("desc");
			this.href=contentValues.getAsString("href");
			this.delete =contentValues.getAsInteger("deleted");
			this.type = contentValues.getAsInteger("type");
			this.source = contentValues.getAsString("source");
			this.publishTime =contentValues.getAsInteger("publishTime");
		}
	}
	
	// 同步文章数据
	public static void syncMessageForKnowledge(Context context,MSResponse msResponse){
		// The type request parameter is parsed with Integer.valueOf for every entry, so it must be
		// a decimal string.
		String type=(String) msResponse.getRequestParam("type", true);
		JSONArray jarr=(JSONArray) msResponse.getResponseField("knowledgeList");
			
		if(jarr==null||jarr.length()==0){  //jarr==null表示服务器返回的list对象为空
			return ;
		}
		for(int i=0;i<jarr.length();i++){
			
				try {
					// A JSONException on one entry is printed and skipped, and the loop goes on
					// with the next entry.
					String id =(String) MSHelper.readFromJson(jarr.getJSONObject(i), "id");
					DBHelper dbHelper =DBHelper.getInstance(context);
					dbHelper.insertKnowledge(Integer.valueOf(type), id, jarr.optJSONObject(i));
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
			
				
				
		}
	}
	
	// 获取所有的文章数据
	public static List<MsKnowledge>getAllKnowlege(Context cxt){
		List<MsKnowledge>  know = new ArrayList<MsKnowledge>();
		List<ContentValues>  contentsList = new ArrayList<ContentValues>();
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		contentsList =dbHelper.getAllKnowlege();
		// Both branches return the same list, which is empty when the table has no rows.
		if(!contentsList.isEmpty()){
			for(int i = 0;i<contentsList.size();i++){
				know.add(new MsKnowledge(cxt, contentsList.get(i)));
			}
			return know;
		}else
		{
			return know;
		}	
	}
	
	public static  String getMaxId(String type,Context context){
	
		DBHelper dbh= DBHelper.getInstance(context);
		String maxlocalId = dbh.getMaxKnowledeIdFromType(type);
		// With no stored id for the type, an empty string is returned instead of null.
		if(maxlocalId==null){
			
			maxlocalId="";
		}
		
		return maxlocalId;
	}
	
	public static  String getMinId(String type,Context context){
		
		DBHelper dbh= DBHelper.getInstance(context);
		// Returns the database value unchanged, without the empty-string substitution that
		// getMaxId does.
		return dbh.getMinKnowIdFromType(type);
	}

}

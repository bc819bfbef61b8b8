/*
 * Community category record read from the database, with static helpers that store server category
 * lists, look up one category, list its articles as MSArticle objects and update its unread count.
 * Each helper works through the DBHelper singleton.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//社区文章的数据插入，也就是社区下小类别数据
public class MSCommumity{
	public  int id;
	public  String name;
	public  String logo;       //资源id，有一张显示图
	public  String logoUrl;    //显示图的链接
	public  int articleNum;
	public  int updateTime;
	public  int unreadNum;
	public  int deleted;
	private Context mCtx;

	public MSCommumity(Context ct, ContentValues cv) {
		// The context is kept even when cv is null, in which case the numbers stay 0 and the
		// strings stay null. The integer columns must be present, since a null Integer cannot be
		// unboxed.
		mCtx = ct;
		if (cv != null) {
			this.id = cv.getAsInteger("id");
			this.name = cv.getAsString("name");
			this.logo = cv.getAsString("logo");    
			this.logoUrl = cv.getAsString("logoUrl"); 
			this.articleNum = cv.getAsInteger("articleNum");
			this.updateTime = cv.getAsInteger("updateTime");
			this.unreadNum = cv.getAsInteger("unreadNum");
			this.deleted = cv.getAsInteger("deleted");
		}
	}

	// 获取id是typeId的MSCommumity类
	public static MSCommumity getMSCommumity(Context ctx, int typeId) {
		MSCommumity msCommumity = null;
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		ContentValues cv = dbHelper.findCommumity(typeId);
		if (cv != null) {
			
			msCommumity = new MSCommumity(ctx, cv);
		}
		// Returns null when no category has this id.
		return msCommumity;
	}

	// 同步请求到的类型数据（同步自己的社区消息列表）
	public static void syncMessageForCommumitySuccess(Context ctx,
			MSResponse msResponse) {
		// The try wraps the whole loop and swallows every exception, so a failure on one entry,
		// such as an id that is not a String, silently stops the remaining inserts.
		try {
			JSONArray commumityList = (JSONArray) msResponse
					.getResponseField("types");

			if (commumityList == null || commumityList.length() == 0) {
				return;
			}
			DBHelper db = DBHelper.getInstance(ctx);

			for (int i = 0; i < commumityList.length(); i++) {
				JSONObject jobj = commumityList.optJSONObject(i);
				String CommumityId = (String) MSHelper.readFromJson(jobj, "id");
				db.insertCommumity(CommumityId, jobj);
			}
		} catch (Exception e) {
		}
	}


	public static List<MSArticle> findArticleByTypeId(Context ctx, int typeId, String maxId, boolean isAddMore) {
		List<MSArticle> res = new ArrayList<MSArticle>();
		DBHelper db = DBHelper.getInstance(ctx);
		// maxId and isAddMore pass through to the query unchanged, and each returned row becomes
		// one MSArticle in query order.
		List<ContentValues> cvList = db.getArticleFromTypeId(typeId, maxId, isAddMore);
		for (int i = 0; i < cvList.size(); i++) {
			MSArticle article = new MSArticle(ctx, cvList.get(i));
			res.add(article);
		}
		return res;
	}

	public static void updateUnReadNum(Context ctx, String unReadNum, String typeId){
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		dbHelper.updateCommumityUnRead(unReadNum, typeId);
	}
	

}

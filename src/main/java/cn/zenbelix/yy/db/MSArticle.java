/*
 * Serializable article record built from a database row, with static helpers that all work through
 * the DBHelper singleton. Server article lists are synced into the database by type, rows are read
 * back as MSArticle objects, and a player's collection of an article is checked or deleted.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class MSArticle implements Serializable{
	private static final long serialVersionUID = -8310944721164215313L;
	public String id;           //文章id
	public String title;        //标题
	public String logo;         //文章缩略图
	public String logoUrl;     //文章缩略图链接
	public String desc;         //文章描述
	public String href;         //文章的链接，用来查看文章内容
	public String source;
	public int delete;          //0:未删除，1：已删除
	public int type;         //文章的类别id
	public int publishTime;


	public MSArticle(Context ctx, ContentValues cv) {
		// A null cv leaves every field at its default. The integer columns must be present,
		// because getAsInteger returns null for a missing key and unboxing that null into an int
		// throws NullPointerException.
		if (cv != null) {
			this.id = cv.getAsString("id");
			this.title = cv.getAsString("title");
			this.logo = cv.getAsString("logo");
			this.logoUrl = cv.getAsString("logoUrl");
			this.desc = cv.getAsString("desc");
			this.href = cv.getAsString("href");
			this.delete = cv.getAsInteger("deleted");
			this.type = cv.getAsInteger("typeId");
			this.publishTime = cv.getAsInteger("publishTime");
			this.source = cv.getAsString("source");
		}
	}


	public static MSArticle getMsArticle(Context ctx, String articleId){
		MSArticle art = null;
		DBHelper mHelper = DBHelper.getInstance(ctx);
		ContentValues  cv = mHelper.getArticleFromArticleId(articleId);
		if (cv != null) {
			art = new MSArticle(ctx, cv);
		}
		// Returns null when no row matches articleId.
		return art;
	}
	
	
	//同步社区中每类文章的信息列表
	public static void syncMessageforCommumityArticle(Context ctx,
			MSResponse http_response) {
		// typeId must be present in the request params as an Integer; otherwise the cast or the
		// unboxing throws.
		int typeId = (Integer) http_response.getRequestParam("typeId", true);
		//获取文章的信息列表
		JSONArray appList = (JSONArray) http_response
				.getResponseField("articlesList");
		
		//为空则返回
		if (appList == null || appList.length() == 0)
			return;
		
		// Each article object goes to checkArticle together with its id and the type; a
		// JSONException on one entry is printed and the loop moves on to the next entry.
		for (int index = 0; index < appList.length(); index++) {
			try {
				String articleId = (String) MSHelper.readFromJson(
						appList.getJSONObject(index), "id");
				DBHelper mHelper = DBHelper.getInstance(ctx);
				mHelper.checkArticle(articleId, appList.getJSONObject(index), typeId);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isCollectByPlayer(String mArticleId, String mPlayerId, Context ctx) {
		DBHelper mHelper = DBHelper.getInstance(ctx);
		return mHelper.isCollected(mArticleId, mPlayerId);
	}


	public static void delCollect(String mArticleId, String mPlayerId, Context ctx) {
		DBHelper mHelper = DBHelper.getInstance(ctx);
		mHelper.delCollectFromArticleId(mArticleId, mPlayerId);
	}
	
	public static String getMaxArticleId(int typeId, Context ctx){
		DBHelper db = DBHelper.getInstance(ctx);
		return db.getMaxIdArticleId(typeId);
	}


	public static void processDelCollect(String articleId, String playerId, Context ctx, Handler httpHandler) {

		delCollect(articleId, playerId, ctx);

	}
}

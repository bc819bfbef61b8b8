/*
 * Tracks a player's favourited articles in the local database. insertCollect stores one favourite
 * after the server answers with its id, and syncCollectionSuc replays the server's article list
 * into the database for the current player. The getters look up a favourite id by article, or the
 * largest favourite id for a player.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Message;

import cn.zenbelix.yy.utils.XTimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsCollect {

	public int deleted;		//收藏的删除状态
	public String playerId;			//玩家id
	public String Articleid;		//收藏文章的id		用这个收藏
	public String title;		//title 备用
	public String logoUrl;		//logoUrl 备用
	public String desc;		//desc 备用
	public int recordTime;		//收藏时间
	public int articleDeleted;		//文章的删除状态
	public String logo;		//文章的logo
	public String href;		//文章href

	/**
	 * Only playerId and Articleid are set here, from the given id and the "article" column; the
	 * other fields keep their defaults, and a null values leaves playerId null as well.
	 */
	public MsCollect(ContentValues values,String playId){
		if(values!=null){
	
		playerId = playId;
		Articleid = values.getAsString("article");
		}
	}
	
	
	
	// 添加收藏的数据库
	public  static  void  insertCollect(Context context,MSArticle article, MSPlayer playerBean,
			Message msgResponse){
		MSResponse response = new MSResponse(msgResponse);
		String favoriteId = (String) response.getResponseField("favoriteId");
		
		DBHelper dbHelper = DBHelper.getInstance(context);
		// The record time is the current time string converted to an int by XTimeUtils.
		int recordTime = XTimeUtils.str2time(XTimeUtils.getTime());
		
		dbHelper.insertCollect(article, playerBean.id, recordTime, favoriteId);
	}
	
	
	// 根据文章ID获取相应的收藏ID
	public static String getFavoriteId(Context cxt,String articleId){
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		return dbHelper.selectFavoriteIdByArticleId(articleId);
	}
	
	
	// 获取指定用户收藏的最大ID
	public  static String  getMaxFavId(Context context,String playerId)
	{
		DBHelper dbHelper =DBHelper.getInstance(context);
		
		return  dbHelper.getMaxFavIdByPlayer(playerId);	
	}


	// 同步本地收藏数据
	public static void syncCollectionSuc(Context context, MSResponse response) {
		JSONArray articlesList=(JSONArray) response.getResponseField("articlesList");
		// A response without articlesList changes nothing.
		if (articlesList == null) {
			return;
		}
		
		MSPlayer mPlayer = MSPlayer.currentMSPlayer(context);
			
			DBHelper dbh =DBHelper.getInstance(context);
			for (int i = 0; i < articlesList.length(); i++) {
				
				JSONObject jobj = articlesList.optJSONObject(i);
				
				dbh.checkCollection(jobj,mPlayer.id);
			}	
	}
}

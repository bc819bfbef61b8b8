/*
 * Moves condition records between server responses and the local database: syncConditionSuccess
 * stores a response's conResult array under the request's conType, and getCondition reads the rows
 * for one conType back, wrapping each ContentValues row in an MSCondition.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MSCondition{
		
	public String id;
	public String conType;
	public String name;
	private Context msCtx;
	public static MSHandler msHandler = null;
	
	/**
	 * Copies conType, id and name from the row; a null row leaves all three fields null.
	 */
	public MSCondition(Context ctx, ContentValues cv){
		if(cv != null){
			this.conType = cv.getAsString("conType");//分类
			this.id = cv.getAsString("id");//id
			this.name = cv.getAsString("name");//名称
		}
	}
	public static void syncConditionSuccess(Context context, MSResponse msResponse){
		String conType = (String) msResponse.getRequestParam("conType", true);
		JSONArray data = (JSONArray) msResponse.getResponseField("conResult");
		// A missing or empty array skips the write, and database errors are printed and swallowed.
		if(data != null && data.length() != 0){
			try{
			DBHelper db = DBHelper.getInstance(context);
			db.insertCondition(conType,data);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	public static List<MSCondition> getCondition(Context ctx,String conType){
		List<MSCondition> conditionList = new ArrayList<MSCondition>();
		List<ContentValues> cvList = new ArrayList<ContentValues>();
		DBHelper db = DBHelper.getInstance(ctx);
		cvList = db.getConditionByconType(conType);
		
		if(!cvList.isEmpty()){
			for(int i = 0; i<cvList.size(); i++ ){
				conditionList.add(new MSCondition(ctx, cvList.get(i)));
			}
			return conditionList;
		}else{
			return conditionList;
		}
		
	}
}

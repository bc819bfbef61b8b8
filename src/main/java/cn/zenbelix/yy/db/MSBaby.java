/*
 * Serializable child record tied to a player, built from database rows, with static helpers that
 * write server child data into the database and read it back. syncBabyInfoSuc stores a server
 * student list with default details, setBabyInfo applies an add, edit or delete taken from a
 * request's params, and getChilds wraps the stored rows for one player.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSBaby implements Serializable {
		/**
	 * 孩子的相关信息
	 */
	private static final long serialVersionUID = 7198812937615465587L;
	
	public String playerId;
	public String babyId;
	public String name;
	public int gender;
	public String birthday;
	public String relationship;
	
	/**
	 * Maps the given code rather than the gender field: 1 and 2 get labels, and any other value, 0
	 * included, gets the undefined label.
	 */
	public String getGender (int gender) {
		if (gender == 1) {
			return "男";
		}else if (gender == 2) {
			return "女";
		}else {
			return "未定义";
		}
	}
		
	public MSBaby(Context ctx, ContentValues cv) {
		// A null cv leaves all fields unset; a missing gender column throws when its null Integer
		// is unboxed.
		if (cv != null) {
			this.playerId = cv.getAsString("player");
			this.babyId = cv.getAsString("id");
			this.name = cv.getAsString("name");
			this.gender = cv.getAsInteger("gender");
			this.birthday = cv.getAsString("birthday");
			this.relationship = cv.getAsString("relationship");
		}
	}

	public static void syncBabyInfoSuc(Context ctx, JSONArray jarray, String playerId) {
		DBHelper db = DBHelper.getInstance(ctx);
		// One JSONObject is reused for every entry, and each put overwrites the previous entry's
		// value before insertBabyInfo runs with the studentId as key. Gender 0 and an empty
		// birthday and relationship are stored, so getGender gives these rows the undefined label.
		JSONObject babyobj = new JSONObject();
		for (int i = 0; i < jarray.length(); i++) {
			JSONObject jobj = jarray.optJSONObject(i);
			try {
				babyobj.put("id", jobj.get("studentId"));
				babyobj.put("player", playerId);
				babyobj.put("name", jobj.get("name"));
				babyobj.put("gender", 0);
				babyobj.put("birthday", "");
				babyobj.put("relationship", "");
				db.insertBabyInfo(jobj.getString("studentId"), babyobj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setBabyInfo(Context ctx, MSResponse http_response) {
		String babyId = (String) http_response.getResponseField("babyId");
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		String id = "";
		String type = (String) http_response.getRequestParam("type", true);
		MSPlayer player = MSPlayer.currentMSPlayer(ctx);
		String playerId = player.id;
		JSONObject obj;
		try {
			obj = new JSONObject();
		} catch (Exception e1) {
			return;
		}
		
		try {
			obj.put("id", babyId);
			obj.put("player", playerId);
			obj.put("name", http_response.getRequestParam("babyName", true));
			obj.put("gender", http_response.getRequestParam("babySex", true));
			obj.put("birthday", http_response.getRequestParam("babyBirth", true));
			obj.put("relationship", http_response.getRequestParam("babyRelation", true));
			
			// Types "1" and "2" both call insertBabyInfo with the same object, "0" deletes, and
			// any other value changes nothing. Any exception in this block, a null type included,
			// is swallowed without a trace.
			if (type.equals("0")) {//删除某个孩子
				id = babyId;
				dbHelper.delBaby(id);
			}else if (type.equals("1")) {//增加某个孩子 关系类
				dbHelper.insertBabyInfo(babyId, obj);
			}else if (type.equals("2")) {//修改某个孩子
				dbHelper.insertBabyInfo(babyId, obj);
			}
			
		} catch (Exception e) {
		}
	}

	
	//获取关联我的孩子
		public static List<MSBaby> getChilds(String playerId, Context ctx) {
			DBHelper dbHelper = DBHelper.getInstance(ctx);
			List<MSBaby> childsList = new ArrayList<MSBaby>();
			List<ContentValues> cvList = dbHelper.getChildsById(playerId);
			// When there are no rows, a new empty list is returned rather than null.
			if (cvList.size() <= 0 || cvList.isEmpty()) {
				return childsList;
			}
			for (int i = 0; i < cvList.size(); i++) {
				MSBaby msBaby = new MSBaby(ctx, cvList.get(i));
				childsList.add(msBaby);
			}
			return childsList;
		}

}

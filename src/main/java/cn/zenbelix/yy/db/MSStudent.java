/*
 * Wraps one student row and turns server responses about a class's students into local database
 * changes through the shared DBHelper. The sync and upload handlers read the grade id from the
 * request, look up that grade's school and the current player's mobile, and store each student
 * under those three values. The lookups read rows back and wrap them as MSStudent or MSParent
 * objects.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import cn.zenbelix.yy.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSStudent {
	/**
	 * A null cv leaves every field at its default (null strings, grade 0) but still keeps the
	 * context.
	 */
	public MSStudent(ContentValues cv,Context ctx) {		
		this.context=ctx;
		if(cv!=null)
		{
			id=cv.getAsString("id");
			name=cv.getAsString("name");
			school=cv.getAsString("school");
			grade=cv.getAsInteger("grade");
			teacherMobile=cv.getAsString("teacherMobile");
		}
	}
	
	public Context context;
	
	public String id;
	public String name;
	public String school;
	public int grade;
	public String teacherMobile;
	
	// 获取一个学生
	public static MSStudent getStudent(String id,Context ctx){
		// Returns null when no row matches the id, so callers must check before use.
		MSStudent msStudent = null;
		DBHelper db = DBHelper.getInstance(ctx);
		ContentValues cv = db.findStudentById(id);
		if(cv != null){
			msStudent = new MSStudent(cv, ctx);
		}
		return msStudent;
	}

	// 同步本班级所有的学生信息
	public static void syncStudentSuccess(Context context,MSResponse msResponse) {
		MyLogger.XLog("同步学生信息成功  "+msResponse.toString());
		// The grade id comes from the request parameters, not the response body, and is parsed
		// once per use for the grade lookup and for each stored row.
		String gradeId = (String) msResponse.getRequestParam("gradeId", true);
		
		MSGrade msGrade = MSGrade.getMSGrade(context, Integer.valueOf(gradeId));
		String school = msGrade.school;
		MSPlayer player = MSPlayer.currentMSPlayer(context);
		String teacherMobile = player.mobile;
		
		DBHelper db = DBHelper.getInstance(context);
		
		JSONArray studutArr =(JSONArray) msResponse.getResponseField("studentList");
		for(int i= 0;i<studutArr.length();i++){
			JSONObject jObj = studutArr.optJSONObject(i);
			db.checkStudutsMessage(teacherMobile, school, Integer.valueOf(gradeId), jObj);
		}
	}

	
	// 学生信息上传成功后，更新本地学生数据
	public static void WirteStudentSuccess(Context context,MSResponse msResponse) {
		String studentId = (String) msResponse.getResponseField("studentId");
		Integer gradeId = (Integer) msResponse.getRequestParam("gradeId", true);
		MSGrade mGrade = MSGrade.getMSGrade(context, gradeId);
		String school = mGrade.school;
		MSPlayer mPlayer = MSPlayer.currentMSPlayer(context);
		String teacherMobile = mPlayer.mobile;
		
		
		MyLogger.XLog("学生信息 UP~~~~~~~~~~  学校  "+school+"  teacherMobile "+teacherMobile);
	
		String name = (String) msResponse.getRequestParam("name", true);
		String type = (String) msResponse.getRequestParam("type", true);
		
			DBHelper dbHelper = DBHelper.getInstance(context);
				// The JSON object carries only the id returned by the server and the name sent in
				// the request, so both the add and the update branches work from just these two
				// fields.
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("id", studentId);
					jObj.put("name", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			// type picks the action: "0" deletes the row by id, "1" stores it under this teacher,
			// school and grade, and "2" updates it and logs whether that worked; any other value
			// changes nothing.
			if("0".equals(type)){
				MyLogger.XLog("删除学生信息  "+studentId);
				dbHelper.delStudentFromId(studentId);
			}else if("1".equals(type)){
				MyLogger.XLog("添加学生信息  "+studentId);
				dbHelper.checkStudutsMessage(teacherMobile, school, gradeId, jObj);
				}else if("2".equals(type)){
					boolean isUpDate =	dbHelper.updateStudent(jObj);
					MyLogger.XLog("更新学生信息  "+studentId+"~~"+isUpDate);
				}
		}


	// 获取学生的家长信息
	public static List<String> getOneStudentParent(Context ctx, String id) {
		DBHelper db = DBHelper.getInstance(ctx);
		return db.getParentsFromStudentId(id);
	}

	
	public static List<MSParent>getParentsFromStudent(Context ctx,String studentId){
		List<MSParent> data = new ArrayList<MSParent>();
		DBHelper db = DBHelper.getInstance(ctx);
		// Builds one MSParent per returned row, keeping the database order.
		List<ContentValues> cvList = db.getParentsFromStudentid2(studentId);
		for (int i = 0; i < cvList.size(); i++) {
			data.add(new MSParent(ctx, cvList.get(i)));
		}
		return data;
	}
	
	
}

/*
 * Reads the teachers of one school and grade from the local database and wraps each row as a
 * MsTeacher.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MsTeacher {

	
	
	public String name;
	public String school;
	public int grade;
	public String mobile;
	public String ImName;
	
	public MsTeacher(ContentValues cv){
		 // The name field comes from the "tname" column; cv must not be null and must hold a grade
		 // value.
		 name = cv.getAsString("tname");
		 mobile = cv.getAsString("mobile");
		 grade = cv.getAsInteger("grade");
		 school = cv.getAsString("school");
		 ImName = cv.getAsString("ImName");
	}
	
	public static List<MsTeacher> getTeacherByGrade(Context cxt,String school,int grade){
		List<MsTeacher> teacher = new ArrayList<MsTeacher>();
		List<ContentValues> values = new ArrayList<ContentValues>();
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		values  = dbHelper.getTeacherInfo(school, grade);
		// An empty result returns the empty list created above, never null.
		if(!values.isEmpty()){
			
			teacher = new ArrayList<MsTeacher>();
			for(int i  = 0;i<values.size();i++){
				MsTeacher msTeacher = new MsTeacher(values.get(i));
				teacher.add(msTeacher);
			}
			return teacher;
		}else{
			
			return teacher;
		}
		
	}
	
	@Override
	public String toString(){
		return  name+"~~~  "+school+"~~~ "+ImName;
	}

}

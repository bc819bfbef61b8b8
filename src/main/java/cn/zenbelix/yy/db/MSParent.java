/*
 * Represents a parent row from the local database and collects the handlers that keep parent
 * records in step with server responses. Instances are built from ContentValues, and the
 * constructor also loads the linked student to fill in the child's name. The static sync methods
 * read request parameters and response fields from an MSResponse and pass each parent as JSON to
 * DBHelper.checkParentMessage, or delete or update rows by phone. The name helpers turn stored
 * nicks of the form "child|parent" into a "child的parent" label, with a fallback to teacher nicks
 * for IM ids that match no parent.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSParent implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String nick;
	public String id;
	public String head;
	public String childName;
	public boolean addArrow;
	/**
	 * Filled from the "student" column and used to look up the linked student.
	 */
	public String studentId;
	public String phone;
	public int grade;
	public String school;
	public int isActive;

	/*
	 * constructor
	 */
	public MSParent(Context ctx, ContentValues cv)
	{
		// With a null cv every field stays at its default and no student lookup happens.
		if (cv != null)
		{
			this.nick = cv.getAsString("nick");
			this.studentId = cv.getAsString("student");
			this.phone = cv.getAsString("phone");
			this.grade = cv.getAsInteger("grade");
			this.school = cv.getAsString("school");
			// The parent id is read from the "player" column; head and addArrow are not set here.
			this.id = cv.getAsString("player");
			// Requires a stored student for studentId, because its name is read straight off the
			// returned object.
			MSStudent student = MSStudent.getStudent(studentId, ctx);
			this.childName = student.name;
			isActive = cv.getAsInteger("isActive");
		}
	}

	public static MSParent getPrant(String parentId, Context ctx)
	{
		MSParent res = null;

		DBHelper db = DBHelper.getInstance(ctx);
		ContentValues cv = db.selectParentFromId(parentId);

		if (cv != null)
		{
			res = new MSParent(ctx, cv);
		}

		return res;
	}
	
	/**
	 * get nick 
	 * @return
	 */
	public String getNick()
	{
		return nick;
	}
	
	/**
	 * set nick
	 * @param nick
	 */
	public void setNick(String nick)
	{
		this.nick = nick;
	}
	
	/**
	 * get head
	 * @return
	 */
	public String getHead()
	{
		return head;
	}
	
	/**
	 * set head
	 * @param head
	 */
	public void setHead(String head)
	{
		this.head = head;
	}
	
	/**
	 * get student name
	 * @return
	 */
	public String getChildName()
	{
		return childName;
	}
	
	/**
	 * set student name
	 * @param childName
	 */
	public void setChildName(String childName)
	{
		this.childName = childName;
	}
	
	/**
	 * set addArrow
	 * @param studentName
	 * @param list 
	 * @param position 
	 * @return
	 */
	public boolean setaddArrow(String studentName, List<MSParent> list, int position) 
	{
		// Scans the entries before position, nearest first; the result is true only when none has
		// the same childName, so it marks the first parent of each child. With child names [A, B,
		// A], position 2 and "A" give false, and position 1 and "B" give true.
		for (int i = position - 1; i >= 0; i--) 
		{
			MSParent parent = list.get(i);
			if (parent.childName.equals(studentName)) 
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检验孩子名字是否显示
	 * @param name
	 * @param allParentList
	 * @param index
	 */
	public static boolean checkShowChildName(String name, List<MSParent> allParentList,int index) {
		// Same backward scan as setaddArrow: true only when no earlier entry in the list has this
		// child name, and true at index 0 because the loop does not run.
		for (int i = index - 1; i >= 0; i--) {
			MSParent parent = allParentList.get(i);
			if (parent.childName.equals(name)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 父母列表
	 * @param ctx
	 * @param ms
	 */
	public static void syncParentMessageSessage(Context ctx,MSResponse ms) {
		// 班级ID
		String gradeId = (String) ms.getRequestParam("gradeId", true);
		// The grade id arrives as a string request parameter and is parsed to an int to find the
		// grade that supplies the school.
		MSGrade msGrade = MSGrade.getMSGrade(ctx, Integer.valueOf(gradeId));
		String school = msGrade.school;
		MSPlayer.currentMSPlayer(ctx);
		DBHelper db = DBHelper.getInstance(ctx);
		JSONArray studentList = (JSONArray) ms.getResponseField("studentList");
		// Each student's parents are passed one by one, so the same checkParentMessage path stores
		// every parent in the response.
		for (int i = 0; i < studentList.length(); i++) {
			JSONObject student = studentList.optJSONObject(i);
			try
			{
				JSONArray parentList = student.getJSONArray("parentList");
				for (int j = 0; j < parentList.length(); j++)
				{
					JSONObject parentObject = parentList.optJSONObject(j);
					db.checkParentMessage(school, Integer.valueOf(gradeId), parentObject);
				}
			}
			catch(JSONException e)
			{
				// The JSONException is caught per student, so a student without a parentList is
				// skipped and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 写入数据库
	 * @param ctx
	 * @param ms
	 */
	public static void WirteParentSuccess(Context ctx,MSResponse ms) 
	{
		// 学生编号
		String studentId = (String)ms.getRequestParam("studentId", true);
		// School and grade come from the locally stored student, so that student must already
		// exist.
		MSStudent msStudent = MSStudent.getStudent(studentId, ctx);
		String school = msStudent.school;
		int grade  = msStudent.grade;
		// 家长名字
		String parentName = (String)ms.getRequestParam("parentName", true);
		// 家长手机号
		String parentPhone = (String)ms.getRequestParam("parentPhone", true);
		// 家长类型：0 删除 ； 1 增加；2 修改；
		String type = (String)ms.getRequestParam("type", true);
		// Read from the response body, unlike the other values, which come from the original
		// request parameters.
		String parentId = (String)ms.getResponseField("parentId");
				       
		DBHelper db = DBHelper.getInstance(ctx);
		// 删除
		if("0".equals(type))
		{
			// A delete removes the row by phone number, through a method that takes the phone as
			// its key.
			db.delParentFromId(parentPhone);
		}
		// 新增
		else if("1".equals(type))
		{
			// An add builds the same JSON shape that checkParentMessage gets during a full sync,
			// using keys parentId, studentId, parentName, parentPhone and isActive.
			JSONObject parentObject = new JSONObject();
			try 
			{
				String isActive = (String)ms.getResponseField("isActive");
				parentObject.put("parentId",parentId);
				parentObject.put("studentId",studentId);
				parentObject.put("parentName",parentName);
				parentObject.put("parentPhone",parentPhone);
				parentObject.put("isActive", isActive);
				db.checkParentMessage(school, grade, parentObject);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		// 修改
		else if("2".equals(type))
		{
			// 修改家长名字
			db.updateParentFromId(parentName, parentPhone, parentId);
		}
	}
	
	public List<MSParent> findParentByGradeId(int gradeId) 
	{
		return null;
	}
	
	/**
	 * 删除parent账号
	 * @param ctx
	 * @param mobile
	 */
	public static void delParentByMobile(Context ctx,String mobile) {
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		dbHelper.delParentFromId(mobile);
	}
	
	/**
	 * 加好友
	 * @param mobile
	 * @param ctx
	 */
	public static void addFriendForHX(final String mobile,Context ctx) 
	{
		// Runs on a new thread, so the caller returns at once and a failed contact add is only
		// printed.
		new Thread(new Runnable()
		{
			public void run()
			{
				try 
				{
					// 添加好友
					EMContactManager.getInstance().addContact(
							MD5.GetMD5Code(mobile), "张三");
				} catch (EaseMobException e) 
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns whatever DBHelper finds for the IM id; getRelationship treats null as no matching
	 * parent.
	 */
	public static String getParentNickByIm(Context ctx,String im) 
	{
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		return dbHelper.findParentNickByIM(im);
	}
	
	public static String getTeacherNickByIm(Context ctx,String im) 
	{
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		return dbHelper.findTeacherNickByIm(im);
	}
	
	public static MsTeacher getTeacherByIm(Context ctx,String im) 
	{
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		ContentValues cv = dbHelper.getSingleTeacher(im);
		return new MsTeacher(cv);
	}
	
	public static String splitStudentName(String nameString) 
	{
		// Returns the text before the first "|", or null when there is none; "x|y|z" gives "x".
		String newStr = null;
		int index = nameString.indexOf("|");
		if(index!=-1)
		{
			newStr = nameString.substring(0, index);
		}
		
		return newStr;
	}
	
	public static String splitParentName(String nameString) 
	{
		// Returns the text after the first "|", or null when there is none; "x|y|z" gives "y|z".
		String newStr = null;
		int index = nameString.indexOf("|");
		if(index!=-1)
		{
			newStr = nameString.substring(index + 1);
		}
		
		return newStr;
	}
	
	public static String getRelationship(Context ctx,String im) 
	{
		// Parent nicks are tried first, and only a null result falls back to the teacher nick for
		// the same IM id.
		String name  = getParentNickByIm(ctx, im);
		if(name == null)
		{
			name = getTeacherNickByIm(ctx, im);
		}
		String relationship = null;
		// 孩子名字和父母关系名
		if(name.contains("|"))
		{
			int index = name.indexOf("|");
			if(index!=-1)
			{
				String student = splitStudentName(name);
				String parent = splitParentName(name);
				relationship = student + "的"+ parent;
			}
		}
		else
		{
			relationship = name;
		}
		return relationship;
	}
	
	public static String getRelationship2(Context ctx,String im) 
	{
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		// A null cv yields an MSParent whose fields are all null, so the nick check below then
		// falls back to the teacher nick.
		ContentValues cv = dbHelper.getParentByIm(im);
		MSParent parent = new MSParent(ctx, cv);
		String realName = null;
		if(parent.nick == null)
		{
			realName = getTeacherNickByIm(ctx, im);
		}
		else
		{
			// The child name is the one the constructor loaded from the linked student, not a part
			// of the nick.
			realName = parent.childName + "的"+ parent.nick;
		}
		
		return realName;
	}
	
	/**
	 * 分割名字
	 * @param nameString
	 * @return
	 */
	public static String processSpliteParentName(String nameString) 
	{
		String relationship = null;
		// Same formatting as getRelationship, without any lookup: "A|B" gives "A的B" and other
		// input is returned as is.
		if(nameString.contains("|"))
		{
			int index = nameString.indexOf("|");
			if(index!=-1)
			{
				String student = splitStudentName(nameString);
				String parent = splitParentName(nameString);
				relationship = student + "的"+ parent;
			}
		}
		else
		{
			relationship = nameString;
		}
		return relationship;
	}	
}

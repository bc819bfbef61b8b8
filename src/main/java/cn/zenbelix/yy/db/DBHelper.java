/*
 * Keeps a local SQLite cache of schools, class grades, messages with their comments and favors,
 * players, parents, students, teachers, articles, knowledge items, collections, babies, chat pairs
 * and filter conditions, behind one shared SQLiteOpenHelper instance. Each method gets the
 * database from getWritableDatabase, runs bound rawQuery or execSQL statements, and copies cursor
 * rows into ContentValues keyed by column name. The sync methods named check or insert first
 * select by an id and then either update the row or insert a new one, since no table declares a
 * primary key or unique column. A JSON "status" of "9" becomes deleted = 1, and list reads page
 * ten rows at a time below or at a given id. Many methods close the database when they finish; the
 * next getWritableDatabase call opens it again.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DBHelper extends SQLiteOpenHelper {
	/**
	 * The single helper shared by every caller; it is created lazily inside the synchronized
	 * getInstance, so only one thread can build it.
	 */
	private static DBHelper mInstance = null;
	/**
	 * Replaced on every getInstance call, so it holds the context of the most recent caller rather
	 * than the one the helper was built with.
	 */
	static Context mContext;
	static Cursor mCursor;
	final static String DATABASE_NAME = "yy.db";
	/**
	 * onUpgrade runs only when this value is raised above the version stored in the database file;
	 * because onUpgrade only re-runs the CREATE IF NOT EXISTS statements, a raise adds tables that
	 * are missing but never changes columns of existing ones.
	 */
	final static int DATABASE_VERSION = 1;

	/**
	 * 单例模式实例化
	 */
	static synchronized DBHelper getInstance(Context ctx) {
		// Only the first call builds the helper, and with it the tables; later calls return the
		// same object and their ctx is not used to build anything.
		if (mInstance == null) {
			mInstance = new DBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		}
		// Runs on every call, even when the instance already exists, so mContext always follows
		// the latest caller.
		mContext = ctx;
		return mInstance;
	}

	/**
	 * 以构造函数的方式实例化
	 * 
	 * @param name
	 *            数据库名称
	 */
	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The cursor factory is always null and the version always DATABASE_VERSION, whatever
		// factory and version are passed in; only the context and name come from the arguments.
		super(context, name, null, DATABASE_VERSION);
		// Opening the database here makes SQLiteOpenHelper run onCreate on a new file, or
		// onUpgrade after a version raise, before the statements below run again; every statement
		// uses IF NOT EXISTS, so repeating it leaves existing tables and their rows untouched.
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(DB_CREATE_TABLE_AREA);
		db.execSQL(DB_CREATE_TABLE_SCHOOL);
		db.execSQL(DB_CREATE_TABLE_MESSAGE);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_FAVOR);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_COMMENT);
		db.execSQL(DB_CREATE_TABLE_GRADE);
		db.execSQL(DB_CREATE_TABLE_PLAYER);
		db.execSQL(DB_CREATE_TABLE_PARENT_ROLE);
		db.execSQL(DB_CREATE_TABLE_STUDENT);
		db.execSQL(DB_CREATE_TABLE_PARENT);
		db.execSQL(DB_CREATE_TABLE_SOCIAL_LABEL);
		db.execSQL(DB_CREATE_TABLE_ARTICAL);
		db.execSQL(DB_CREATE_TABLE_KNOWLEDGE);
		db.execSQL(DB_CREATE_TABLE_MY_COLLECTION);
		db.execSQL(DB_CREATE_TABLE_BABY);
		db.execSQL(DB_CREATE_TABLE_TEACHER);
		db.execSQL(DB_CREATAE_TABLE_CHAT);
		db.execSQL(DB_CREATE_TABLE_CONDITION);

	}

	/**
	 * Called once, when the database file is first created; it runs the same eighteen CREATE
	 * statements as the constructor, in the same order.
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_TABLE_AREA);
		db.execSQL(DB_CREATE_TABLE_SCHOOL);
		db.execSQL(DB_CREATE_TABLE_MESSAGE);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_FAVOR);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_COMMENT);
		db.execSQL(DB_CREATE_TABLE_GRADE);
		db.execSQL(DB_CREATE_TABLE_PLAYER);
		db.execSQL(DB_CREATE_TABLE_PARENT_ROLE);
		db.execSQL(DB_CREATE_TABLE_STUDENT);
		db.execSQL(DB_CREATE_TABLE_PARENT);
		db.execSQL(DB_CREATE_TABLE_SOCIAL_LABEL);
		db.execSQL(DB_CREATE_TABLE_ARTICAL);
		db.execSQL(DB_CREATE_TABLE_KNOWLEDGE);
		db.execSQL(DB_CREATE_TABLE_MY_COLLECTION);
		db.execSQL(DB_CREATE_TABLE_BABY);
		db.execSQL(DB_CREATE_TABLE_TEACHER);
		db.execSQL(DB_CREATAE_TABLE_CHAT);
		db.execSQL(DB_CREATE_TABLE_CONDITION);

	}

	/**
	 * oldVersion and newVersion are not consulted: every CREATE statement runs again, tables that
	 * already exist keep their rows and columns, and only tables absent from the file are added.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL(DB_CREATE_TABLE_AREA);
		db.execSQL(DB_CREATE_TABLE_SCHOOL);
		db.execSQL(DB_CREATE_TABLE_MESSAGE);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_FAVOR);
		db.execSQL(DB_CREATE_TABLE_MESSAGE_COMMENT);
		db.execSQL(DB_CREATE_TABLE_GRADE);
		db.execSQL(DB_CREATE_TABLE_PLAYER);
		db.execSQL(DB_CREATE_TABLE_PARENT_ROLE);
		db.execSQL(DB_CREATE_TABLE_STUDENT);
		db.execSQL(DB_CREATE_TABLE_PARENT);
		db.execSQL(DB_CREATE_TABLE_SOCIAL_LABEL);
		db.execSQL(DB_CREATE_TABLE_ARTICAL);
		db.execSQL(DB_CREATE_TABLE_KNOWLEDGE);
		db.execSQL(DB_CREATE_TABLE_MY_COLLECTION);
		db.execSQL(DB_CREATE_TABLE_BABY);
		db.execSQL(DB_CREATE_TABLE_TEACHER);
		db.execSQL(DB_CREATAE_TABLE_CHAT);
		db.execSQL(DB_CREATE_TABLE_CONDITION);

	}

	/**
	 * Writes one device row of fixed starting values stamped with Util.time() and returns true
	 * when no exception was thrown; SQLiteDatabase.insert reports a failed insert by returning -1
	 * rather than throwing, so true does not by itself prove a row was stored.
	 */
	public final boolean insertDeviceInfo() {
		SQLiteDatabase db;
		db = getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("recordTime", Util.time());
			cv.put("sleepDays", 2);
			cv.put("betteryLimit", 30);
			cv.put("silenceTime", 1);
			cv.put("lastTaskTime", 0);
			cv.put("taskCount", 0);
			cv.put("currentTask", 0);
			cv.put("dList", "");
			cv.put("appName", "");
			cv.put("reportTime", 0);
			cv.put("mastered", 0);
			// The "ID" null-column hack only matters for an empty ContentValues, and cv always
			// holds eleven values here.
			db.insert("device", "ID", cv);
			db.close();
			Util.log("insert into db");

			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * Stores a player keyed by mobile. Returns false when a row with that mobile already existed
	 * and was overwritten, and true when a new row was inserted or when an exception was caught
	 * and swallowed.
	 */
	protected final boolean insertNewPlayer(String aId, String aMobile,
			int isTeacher, int isParent, int currentRole, String defaultGrade,
			String nickName, String headUrl, String groupName) {
		SQLiteDatabase db = null;
		ContentValues cv = null;
		Cursor c = null;
		db = getWritableDatabase();
		try {
			c = db.rawQuery("select * from player where mobile = ?",
					new String[] { aMobile });

			// For a known mobile only id, the role flags, currentRole, defaultGrade and the three
			// profile columns are rewritten; school, grade, pschool, pgrade, area, province and
			// token keep their stored values.
			if (c.moveToFirst()) {
				MyLogger.XLog("用户已存在，更新");
				db.execSQL(
						"update player set id = ?, mobile = ? , isTeacher = ?, isParent = ?, currentRole = ?, defaultGrade = ?, profileName = ?, profilePic = ?, groupChat = ? where mobile = ?",
						new String[] { aId, aMobile,
								String.valueOf(isTeacher),
								String.valueOf(isParent),
								String.valueOf(currentRole), defaultGrade,
								nickName, headUrl, groupName, aMobile });
				return false;
			} else {
				// A new player starts with school and pschool "0" and both grades 0;
				// updatePlayerPrantInfoByMobile depends on pschool or pgrade still being 0 before
				// it will write parent class data.
				cv = new ContentValues();

				cv.put("id", aId);
				cv.put("mobile", aMobile);
				cv.put("nick", "");
				cv.put("header", "");
				cv.put("isTeacher", isTeacher);
				cv.put("isParent", isParent);
				cv.put("currentRole", currentRole);
				cv.put("school", "0");
				cv.put("grade", 0);
				cv.put("tname", "");
				cv.put("pname", "");
				cv.put("pschool", "0");
				cv.put("pgrade", 0);
				cv.put("area", 0);
				cv.put("areaName", "");
				cv.put("province", 0);
				cv.put("provinceName", "");
				cv.put("token", "");
				cv.put("defaultGrade", defaultGrade);
				cv.put("profileName", nickName);
				cv.put("profilePic", headUrl);
				cv.put("groupChat", groupName);
				// The table is created as "Player" and queried as "player"; SQLite table names are
				// case-insensitive, so both refer to the same table.
				db.insert("Player", "", cv);
			}
		} catch (Exception e) {
		}
		db.close();
		return true;
	}

	/**
	 * Writes province and area for the player with this id; the ints are bound as strings, and the
	 * integer affinity of those columns stores them back as integers.
	 */
	protected final void updateProvinceArea(int province, String name,
			int areaId, String areaName, String player) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"update Player set province =?, provinceName =?, area =?, areaName =? where id =?",
				new String[] { String.valueOf(province), name,
						String.valueOf(areaId), areaName, player });
	}

	/**
	 * Only profileName is changed, matched by player id.
	 */
	protected final void updatePlayerName(String aId, String aName, int role) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update Player set profileName = ? where id = ?",
				new String[] { aName, aId });
		db.close();
	}

	/**
	 * Replaces the stored profile picture url of the player with this id.
	 */
	protected final void updateHead(String aId, String aUrl) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update Player set profilePic =? where id =?", new String[] {
				aUrl, aId });
		db.close();
	}

	/**
	 * Same columns as updateProvinceArea but with all values already strings; note the argument
	 * order, where name is written to areaName and provinceName to provinceName, as the binding
	 * array shows.
	 */
	protected final void updateArea(String area, String province, String name,
			String provinceName, String aId) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(
					"update Player set area =? , areaName =? , province =? , provinceName =? where id =?",
					new String[] { area, name, province, provinceName, aId });
			db.close();
		} catch (SQLException e) {

			e.printStackTrace();
			db.close();

		}
	}

	/**
	 * Writes the parent-side school and grade (pschool, pgrade), not the teacher-side school and
	 * grade columns; an SQLException is printed and swallowed.
	 */
	protected final void updatePlayerGrade(final int aGrade,
			final String aSchool, final String aId) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("update Player set pschool = ?, pgrade = ? where id =?",
					new String[] { String.valueOf(aSchool),
							String.valueOf(aGrade), aId });
			db.close();
		} catch (SQLException e) {

			e.printStackTrace();
			db.close();

		}
	}

	/**
	 * Returns a copy of the first player row with this mobile, one entry per column, or null when
	 * there is no such row or any exception occurs; callers must check for null before reading
	 * keys.
	 */
	protected final ContentValues findPlayerByMobile(String mobile) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues cv = new ContentValues();
		try {
			c = db.rawQuery("select * from player where mobile = ?",
					new String[] { mobile });
			if (c.moveToFirst()) {
				cv.put("id", c.getString(c.getColumnIndex("id")));
				cv.put("mobile", c.getString(c.getColumnIndex("mobile")));
				cv.put("nick", c.getString(c.getColumnIndex("nick")));
				cv.put("header", c.getString(c.getColumnIndex("header")));
				cv.put("isTeacher", c.getInt(c.getColumnIndex("isTeacher")));
				cv.put("isParent", c.getInt(c.getColumnIndex("isParent")));
				// currentRole is read as a string even though the column is declared integer, so
				// callers get text such as "1" under this key.
				cv.put("currentRole",
						c.getString(c.getColumnIndex("currentRole")));
				cv.put("school", c.getString(c.getColumnIndex("school")));
				cv.put("grade", c.getInt(c.getColumnIndex("grade")));
				cv.put("tname", c.getString(c.getColumnIndex("tname")));
				cv.put("pname", c.getString(c.getColumnIndex("pname")));
				cv.put("pschool", c.getString(c.getColumnIndex("pschool")));
				cv.put("pgrade", c.getInt(c.getColumnIndex("pgrade")));
				cv.put("area", c.getInt(c.getColumnIndex("area")));
				cv.put("areaName", c.getString(c.getColumnIndex("areaName")));
				cv.put("province", c.getInt(c.getColumnIndex("province")));
				cv.put("provinceName",
						c.getString(c.getColumnIndex("provinceName")));
				cv.put("token", c.getString(c.getColumnIndex("token")));
				cv.put("defaultGrade",
						c.getInt(c.getColumnIndex("defaultGrade")));
				cv.put("profileName",
						c.getString(c.getColumnIndex("profileName")));
				cv.put("profilePic", c.getString(c.getColumnIndex("profilePic")));
				cv.put("groupChat", c.getString(c.getColumnIndex("groupChat")));

			} else {
				Util.log("can not find player in db");
				cv = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cv = null;
		}
		return cv;
	}

	/**
	 * Returns the school row with this id as ContentValues, or null when it is missing or the read
	 * throws.
	 */
	protected final ContentValues findSchoolById(String schoolId) {
		SQLiteDatabase db = getWritableDatabase();

		ContentValues cv = new ContentValues();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from School where id = ?",
					new String[] { String.valueOf(schoolId) });
			if (c.moveToFirst()) {

				cv.put("id", c.getString(c.getColumnIndex("id")));
				cv.put("area", c.getInt(c.getColumnIndex("area")));
				cv.put("name", c.getString(c.getColumnIndex("name")));
				cv.put("logo", c.getString(c.getColumnIndex("logo")));
				cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
				cv.put("openComment",
						c.getInt(c.getColumnIndex("openComment")));
				cv.put("desc", c.getString(c.getColumnIndex("desc")));
				cv.put("recruitment",
						c.getString(c.getColumnIndex("recruitment")));
				cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));

			} else {
				Util.log("can not find player in db");
				cv = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cv = null;
		}
		return cv;
	}

	/**
	 * Returns one page of at most ten non-deleted messages, newest first by numeric id: type 1
	 * filters school-wide messages by school, and any other type filters class messages (type 2)
	 * by grade. The list is empty, never null, when nothing matches or an exception occurs.
	 */
	protected final List<ContentValues> getMessageList(Object id, String minId,
			int type, boolean isAddmore) {
		SQLiteDatabase db = getWritableDatabase();
		List<ContentValues> lastMessage = new ArrayList<ContentValues>();
		ContentValues cv = null;
		Cursor c = null;
		try {
			String sql = null;
			// isAddmore picks a strict "<" so the id already shown is skipped; otherwise "<="
			// includes it, which lets a first page start at the maximum id. With stored ids 5 to
			// 20 and minId "15", isAddmore true returns 14 down to 5, and false returns 15 down to
			// 6.
			if (type == 1) {
				if (isAddmore) {
					// Message.id is declared varchar, so the cast makes ordering and comparison
					// numeric; as text, "9" would sort after "10".
					sql = "select * from Message where type=1 and school=? and cast(id as integer)<? and deleted = 0 order by cast(id as integer) desc limit ?";
				} else {
					sql = "select * from Message where type=1 and school=? and cast(id as integer)<=? and deleted = 0 order by cast(id as integer) desc limit ?";
				}
			} else {
				if (isAddmore) {
					sql = "select * from Message where type=2 and grade=? and cast(id as integer)<? and deleted = 0 order by cast(id as integer) desc limit ?";
				} else {
					sql = "select * from Message where type=2 and grade=? and cast(id as integer)<=? and deleted = 0 order by cast(id as integer) desc limit ?";
				}
			}
			Util.log(sql);
			// The page size of ten is bound as the string "10", which SQLite accepts for LIMIT; id
			// is an Object and is turned into text with String.valueOf.
			c = db.rawQuery(sql, new String[] { String.valueOf(id),
					String.valueOf(minId), String.valueOf(10) });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", c.getInt(c.getColumnIndex("grade")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("content", c.getString(c.getColumnIndex("content")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("favorNum", c.getInt(c.getColumnIndex("favorNum")));
					cv.put("commentNum",
							c.getInt(c.getColumnIndex("commentNum")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("imgUrl1", c.getString(c.getColumnIndex("imgUrl1")));
					cv.put("imgPath1",
							c.getString(c.getColumnIndex("imgPath1")));
					cv.put("imgUrl2", c.getString(c.getColumnIndex("imgUrl2")));
					cv.put("imgPath2",
							c.getString(c.getColumnIndex("imgPath2")));
					cv.put("imgUrl3", c.getString(c.getColumnIndex("imgUrl3")));
					cv.put("imgPath3",
							c.getString(c.getColumnIndex("imgPath3")));
					cv.put("imgUrl4", c.getString(c.getColumnIndex("imgUrl4")));
					cv.put("imgPath4",
							c.getString(c.getColumnIndex("imgPath4")));
					cv.put("imgUrl5", c.getString(c.getColumnIndex("imgUrl5")));
					cv.put("imgPath5",
							c.getString(c.getColumnIndex("imgPath5")));
					cv.put("imgUrl6", c.getString(c.getColumnIndex("imgUrl6")));
					cv.put("imgPath6",
							c.getString(c.getColumnIndex("imgPath6")));
					cv.put("imgUrl7", c.getString(c.getColumnIndex("imgUrl7")));
					cv.put("imgPath7",
							c.getString(c.getColumnIndex("imgPath7")));
					cv.put("imgUrl8", c.getString(c.getColumnIndex("imgUrl8")));
					cv.put("imgPath8",
							c.getString(c.getColumnIndex("imgPath8")));
					cv.put("imgUrl9", c.getString(c.getColumnIndex("imgUrl9")));
					cv.put("imgPath9",
							c.getString(c.getColumnIndex("imgPath9")));
					cv.put("attachmentTitle",
							c.getString(c.getColumnIndex("attachmentTitle")));
					cv.put("attachmentUrl",
							c.getString(c.getColumnIndex("attachmentUrl")));
					cv.put("type", c.getInt(c.getColumnIndex("type")));
					lastMessage.add(cv);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastMessage;
	}

	/**
	 * Returns the message with this id with every stored column copied, or null when it is missing
	 * or the read throws; the database is closed on both paths.
	 */
	protected final ContentValues getMessageById(String messageId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Message where id =?",
					new String[] { messageId });
			if (c.moveToFirst()) {
				cv = new ContentValues();
				cv.put("id", c.getString(c.getColumnIndex("id")));
				cv.put("school", c.getString(c.getColumnIndex("school")));
				cv.put("grade", c.getInt(c.getColumnIndex("grade")));
				cv.put("title", c.getString(c.getColumnIndex("title")));
				cv.put("content", c.getString(c.getColumnIndex("content")));
				cv.put("publishTime", c.getInt(c.getColumnIndex("publishTime")));
				cv.put("favorNum", c.getInt(c.getColumnIndex("favorNum")));
				cv.put("commentNum", c.getInt(c.getColumnIndex("commentNum")));
				cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
				cv.put("imgUrl1", c.getString(c.getColumnIndex("imgUrl1")));
				cv.put("imgPath1", c.getString(c.getColumnIndex("imgPath1")));
				cv.put("imgUrl2", c.getString(c.getColumnIndex("imgUrl2")));
				cv.put("imgPath2", c.getString(c.getColumnIndex("imgPath2")));
				cv.put("imgUrl3", c.getString(c.getColumnIndex("imgUrl3")));
				cv.put("imgPath3", c.getString(c.getColumnIndex("imgPath3")));
				cv.put("imgUrl4", c.getString(c.getColumnIndex("imgUrl4")));
				cv.put("imgPath4", c.getString(c.getColumnIndex("imgPath4")));
				cv.put("imgUrl5", c.getString(c.getColumnIndex("imgUrl5")));
				cv.put("imgPath5", c.getString(c.getColumnIndex("imgPath5")));
				cv.put("imgUrl6", c.getString(c.getColumnIndex("imgUrl6")));
				cv.put("imgPath6", c.getString(c.getColumnIndex("imgPath6")));
				cv.put("imgUrl7", c.getString(c.getColumnIndex("imgUrl7")));
				cv.put("imgPath7", c.getString(c.getColumnIndex("imgPath7")));
				cv.put("imgUrl8", c.getString(c.getColumnIndex("imgUrl8")));
				cv.put("imgPath8", c.getString(c.getColumnIndex("imgPath8")));
				cv.put("imgUrl9", c.getString(c.getColumnIndex("imgUrl9")));
				cv.put("imgPath9", c.getString(c.getColumnIndex("imgPath9")));
				cv.put("attachmentTitle",
						c.getString(c.getColumnIndex("attachmentTitle")));
				cv.put("attachmentUrl",
						c.getString(c.getColumnIndex("attachmentUrl")));
				cv.put("type", c.getInt(c.getColumnIndex("type")));
			}
			db.close();
		} catch (Exception e) {
			db.close();
		}
		return cv;
	}

	/**
	 * Writes the teacher-side flag, school, grade and teacher name for the player with this
	 * mobile; true becomes "1" and false "0".
	 */
	protected final void updatePlayerTeacherInfoByMobile(String mobile,
			boolean isTeacher, String schoolID, int grade, String tname) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"update Player set isTeacher=?,school=?,grade=?,tname=? where mobile=?",
				new String[] { isTeacher ? String.valueOf(1) : String.valueOf(0),
						String.valueOf(schoolID), String.valueOf(grade), tname, mobile });
		db.close();
	}

	/**
	 * Writes parent class data only when the stored player row does not already have both pschool
	 * and pgrade set. For example, pschool "12" with pgrade 0 makes the select find nothing, so
	 * the update runs; pschool "12" with pgrade 3 matches and nothing is written.
	 */
	protected final void updatePlayerPrantInfoByMobile(String mobile,
			boolean isParent, String schoolID, int grade, String pname) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db
					.rawQuery(
							"select * from Player where pschool != 0 and pgrade != 0 and mobile = ?",
							new String[] { mobile });
			if (!c.moveToFirst()) {

				// When no player row has this mobile the update simply matches no rows; any
				// exception in this method is swallowed.
				db.execSQL(
						"update Player set isParent=?,pschool=?,pgrade=?,pname=? where mobile=?",
						new String[] { isParent ? String.valueOf(1) : String.valueOf(0),
								String.valueOf(schoolID), String.valueOf(grade), pname, mobile });
			}
			c.close();
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Despite taking no id, the row is found by mobile; currentRole is written as given.
	 */
	protected final void updatePlayerCurrentRoleFromId(String currentRole,
			String aMobile) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update Player set currentRole = ? where mobile = ?",
				new String[] { currentRole, aMobile });
		db.close();
	}

	/**
	 * Stores a school keyed by id and returns false only when an exception is thrown. On update,
	 * an aAreaId of 0 or an empty aName, aLogoUrl, aDesc or phone keeps the stored value, while
	 * openComment is always overwritten; a null string argument throws on equals and makes the
	 * method return false.
	 */
	protected final boolean checkSchool(String jsonID, int aAreaId, String aName,
			String aLogoUrl, int aIsOpen, String aDesc, String phone) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("select * from School where id = ?",
					new String[] { String.valueOf(jsonID) });
			if (c.moveToFirst()) {
				db.execSQL(
						"update School set area=?,name=?,logoUrl=?,openComment=?,desc=?,recruitment=? where id=?",
						new String[] {

				aAreaId != 0 ? String.valueOf(aAreaId) : String.valueOf(c
						.getInt(c.getColumnIndex("area"))),
								aName.equals("") ? c.getString(c
										.getColumnIndex("name")) : aName,

								aLogoUrl.equals("") ? c.getString(c
										.getColumnIndex("logoUrl")) : aLogoUrl,
								String.valueOf(aIsOpen),
								aDesc.equals("") ? c.getString(c
										.getColumnIndex("desc")) : aDesc,
								phone.equals("") ? c.getString(c
										.getColumnIndex("recruitment"))
										: phone, String.valueOf(jsonID) });
			} else {

				// A new school starts with an empty logo and deleted 0; logo is not filled in
				// anywhere in this class.
				ContentValues cv = new ContentValues();
				cv.put("id", jsonID);
				cv.put("area", aAreaId);
				cv.put("name", aName);
				cv.put("logo", "");
				cv.put("logoUrl", aLogoUrl);
				cv.put("openComment", aIsOpen);
				cv.put("desc", aDesc);
				cv.put("recruitment", phone);
				cv.put("deleted", 0);
				db.insert("School", "", cv);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores a grade keyed by its numeric id. On update, school is always overwritten, while an
	 * empty name, logoUrl or playerId keeps the stored value; returns false only on an exception.
	 */
	protected final boolean checkGrade(int jsonID, String aSchoolId,
			String aName, String aLogoUrl, String playerId) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("select * from Grade where id = ?",
					new String[] { String.valueOf(jsonID) });
			if (c.moveToFirst()) {
				db.execSQL(
						"update Grade set school=?,name=?,logoUrl=?, player =? where id=?",
						new String[] { String.valueOf(aSchoolId),
								aName.equals("") ? c.getString(c
										.getColumnIndex("name")) : aName,
								aLogoUrl.equals("") ? c.getString(c
										.getColumnIndex("logoUrl")) : aLogoUrl,
								playerId.equals("") ? c.getString(c
										.getColumnIndex("player")) : playerId,
								String.valueOf(jsonID) });
			} else {

				// The id goes in as an int, matching the integer type of Grade.id.
				ContentValues cv = new ContentValues();
				cv.put("id", jsonID);
				cv.put("school", aSchoolId);
				cv.put("name", aName);
				cv.put("logoUrl", aLogoUrl);
				cv.put("player", playerId);
				db.insert("Grade", "", cv);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores a server message in JSON form, keyed by its "id". An existing row is rewritten only
	 * when isNeedUpdateContent sees a different updateTime; otherwise it is left alone. A new
	 * message takes its school, grade and type from the arguments. Returns false only when an
	 * exception is thrown, for example a missing required JSON key.
	 */
	protected final boolean checkMessage(int grade, String school, int isClass,
			JSONObject message) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("select * from Message where id = ?",
					new String[] { message.getString("id") });
			if (c.moveToFirst()) {

				if (isNeedUpdateContent(message, c)) {
					// For each image slot N the url becomes the JSON "picN" when it differs from
					// the stored one. The path is kept when the stored url is empty or unchanged,
					// and is cleared when the url changes. Example: stored imgUrl1 "a" and
					// imgPath1 "p" with pic1 "b" gives url "b" and path ""; pic1 "a" keeps "a" and
					// "p". school, grade and publishTime are never rewritten here, and status "9"
					// sets deleted to "1".
					db.execSQL(
							"update Message set title=?,content=?,favorNum=?,commentNum=?,deleted=?, updateTime=?,imgUrl1=?,imgPath1=?,imgUrl2=?,imgPath2=?,imgUrl3=?,imgPath3=?,imgUrl4=?,imgPath4=?,imgUrl5=?,imgPath5=?,imgUrl6=?,imgPath6=?,imgUrl7=?,imgPath7=?,imgUrl8=?,imgPath8=?,imgUrl9=?,imgPath9=?,attachmentTitle=?,attachmentUrl=?, type=? where id=?",
							new String[] {

							message.getString("title"),
									message.getString("content"),
									String.valueOf(message.getInt("favorNum")),
									String.valueOf(message
											.getInt("commentNum")),
									"9".equals((String) MSHelper.readFromJson(
											message, "status")) ? "1" : "0",
									String.valueOf(XTimeUtils.str2time(message
											.getString("updateTime"))),

									c.getString(c.getColumnIndex("imgUrl1"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic1")) ? c.getString(c
											.getColumnIndex("imgUrl1"))
											: (String) MSHelper.readFromJson(
													message, "pic1"),
									!c.getString(c.getColumnIndex("imgUrl1"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl1")).equals(
											(String) MSHelper.readFromJson(
													message, "pic1")) ? c
											.getString(c
													.getColumnIndex("imgPath1"))
											: "" : c.getString(c
											.getColumnIndex("imgPath1")),

									c.getString(c.getColumnIndex("imgUrl2"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic2")) ? c.getString(c
											.getColumnIndex("imgUrl2"))
											: (String) MSHelper.readFromJson(
													message, "pic2"),
									!c.getString(c.getColumnIndex("imgUrl2"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl2")).equals(
											(String) MSHelper.readFromJson(
													message, "pic2")) ? c
											.getString(c
													.getColumnIndex("imgPath2"))
											: "" : c.getString(c
											.getColumnIndex("imgPath2")),

									c.getString(c.getColumnIndex("imgUrl3"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic3")) ? c.getString(c
											.getColumnIndex("imgUrl3"))
											: (String) MSHelper.readFromJson(
													message, "pic3"),
									!c.getString(c.getColumnIndex("imgUrl3"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl3")).equals(
											(String) MSHelper.readFromJson(
													message, "pic3")) ? c
											.getString(c
													.getColumnIndex("imgPath3"))
											: "" : c.getString(c
											.getColumnIndex("imgPath3")),

									c.getString(c.getColumnIndex("imgUrl4"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic4")) ? c.getString(c
											.getColumnIndex("imgUrl4"))
											: (String) MSHelper.readFromJson(
													message, "pic4"),
									!c.getString(c.getColumnIndex("imgUrl4"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl4")).equals(
											(String) MSHelper.readFromJson(
													message, "pic4")) ? c
											.getString(c
													.getColumnIndex("imgPath4"))
											: "" : c.getString(c
											.getColumnIndex("imgPath4")),

									c.getString(c.getColumnIndex("imgUrl5"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic5")) ? c.getString(c
											.getColumnIndex("imgUrl5"))
											: (String) MSHelper.readFromJson(
													message, "pic5"),
									!c.getString(c.getColumnIndex("imgUrl5"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl5")).equals(
											(String) MSHelper.readFromJson(
													message, "pic5")) ? c
											.getString(c
													.getColumnIndex("imgPath5"))
											: "" : c.getString(c
											.getColumnIndex("imgPath5")),

									c.getString(c.getColumnIndex("imgUrl6"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic6")) ? c.getString(c
											.getColumnIndex("imgUrl6"))
											: (String) MSHelper.readFromJson(
													message, "pic6"),
									!c.getString(c.getColumnIndex("imgUrl6"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl6")).equals(
											(String) MSHelper.readFromJson(
													message, "pic6")) ? c
											.getString(c
													.getColumnIndex("imgPath6"))
											: "" : c.getString(c
											.getColumnIndex("imgPath6")),

									c.getString(c.getColumnIndex("imgUrl7"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic7")) ? c.getString(c
											.getColumnIndex("imgUrl7"))
											: (String) MSHelper.readFromJson(
													message, "pic7"),
									!c.getString(c.getColumnIndex("imgUrl7"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl7")).equals(
											(String) MSHelper.readFromJson(
													message, "pic7")) ? c
											.getString(c
													.getColumnIndex("imgPath7"))
											: "" : c.getString(c
											.getColumnIndex("imgPath7")),

									c.getString(c.getColumnIndex("imgUrl8"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic8")) ? c.getString(c
											.getColumnIndex("imgUrl8"))
											: (String) MSHelper.readFromJson(
													message, "pic8"),
									!c.getString(c.getColumnIndex("imgUrl8"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl8")).equals(
											(String) MSHelper.readFromJson(
													message, "pic8")) ? c
											.getString(c
													.getColumnIndex("imgPath8"))
											: "" : c.getString(c
											.getColumnIndex("imgPath8")),

									c.getString(c.getColumnIndex("imgUrl9"))
											.equals((String) MSHelper
													.readFromJson(message,
															"pic9")) ? c.getString(c
											.getColumnIndex("imgUrl9"))
											: (String) MSHelper.readFromJson(
													message, "pic9"),
									!c.getString(c.getColumnIndex("imgUrl9"))
											.equals("") ? c.getString(
											c.getColumnIndex("imgUrl9")).equals(
											(String) MSHelper.readFromJson(
													message, "pic9")) ? c
											.getString(c
													.getColumnIndex("imgPath9"))
											: "" : c.getString(c
											.getColumnIndex("imgPath9")),

									(String) MSHelper.readFromJson(message,
											"attachedName"),
									(String) MSHelper.readFromJson(message,
											"attachedFile"),
									String.valueOf(isClass), message.getString("id") });

				}
			} else {

				// A new message starts with all nine imgPathN empty; the paths are filled later
				// through UpdateImgPath.
				ContentValues cv = new ContentValues();
				cv.put("id", message.getString("id"));
				cv.put("school", school);
				cv.put("grade", grade);
				cv.put("title", message.getString("title"));
				cv.put("content", message.getString("content"));
				cv.put("publishTime",
						Util.str2time(message.getString("publishTime")));
				cv.put("updateTime",
						XTimeUtils.str2time(message.getString("updateTime")));
				cv.put("favorNum", message.getInt("favorNum"));
				cv.put("commentNum", message.getInt("commentNum"));
				// isDeleted maps status "9" to 1 and every other status, or a missing one, to 0.
				cv.put("deleted", isDeleted(message));

				cv.put("imgUrl1", (String) MSHelper.readFromJson(message,
						"pic1"));
				cv.put("imgPath1", "");
				cv.put("imgUrl2", (String) MSHelper.readFromJson(message,
						"pic2"));
				cv.put("imgPath2", "");
				cv.put("imgUrl3", (String) MSHelper.readFromJson(message,
						"pic3"));
				cv.put("imgPath3", "");
				cv.put("imgUrl4", (String) MSHelper.readFromJson(message,
						"pic4"));
				cv.put("imgPath4", "");
				cv.put("imgUrl5", (String) MSHelper.readFromJson(message,
						"pic5"));
				cv.put("imgPath5", "");
				cv.put("imgUrl6", (String) MSHelper.readFromJson(message,
						"pic6"));
				cv.put("imgPath6", "");
				cv.put("imgUrl7", (String) MSHelper.readFromJson(message,
						"pic7"));
				cv.put("imgPath7", "");
				cv.put("imgUrl8", (String) MSHelper.readFromJson(message,
						"pic8"));
				cv.put("imgPath8", "");
				cv.put("imgUrl9", (String) MSHelper.readFromJson(message,
						"pic9"));
				cv.put("imgPath9", "");
				cv.put("attachmentTitle", (String) MSHelper.readFromJson(
						message, "attachedName"));
				cv.put("attachmentUrl", (String) MSHelper.readFromJson(message,
						"attachedFile"));
				cv.put("type", isClass);
				db.insert("Message", "", cv);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only content and title change; updateTime is left as it was, so a later checkMessage that
	 * brings a different server updateTime replaces both fields again.
	 */
	protected void editClassMessageText(String msgId, String content, String title) {
		SQLiteDatabase sql = getWritableDatabase();
		sql.execSQL("update Message set content = ? , title = ? where id = ?",
				new String[] { content, title, msgId });
		sql.close();
	}

	/**
	 * Clears the url and path of one image slot; position must be 1 to 9, because only those
	 * numbers form imgUrlN and imgPathN column names, and any other value makes execSQL throw.
	 */
	protected final void delMessagePic(String msgId, int position) {
		SQLiteDatabase sql = getWritableDatabase();
		String pisPath = "imgPath"
				+ String.valueOf(position);
		String pisUrl = "imgUrl"
				+ String.valueOf(position);

		sql.execSQL("update Message set " + pisPath + "=''," + pisUrl
				+ "='' where id = ?", new String[] { msgId });
		sql.close();
	}

	/**
	 * An aggregate query always returns one row, so moveToFirst succeeds even when nothing
	 * matches, and getString then yields null; "" is returned only when an exception is caught.
	 */
	protected final String getMaxMessageIdForSchool(String id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Covers only non-deleted school-wide (type 1) messages of this school, compared
			// numerically because id is stored as text.
			String sql = "select max(cast(id as integer)) as maxId from Message where type=1 and school=? and deleted=0";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				return c.getString(c.getColumnIndex("maxId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Smallest numeric id among non-deleted school-wide messages of this school; the result is
	 * null both when no message matches and when an exception is caught.
	 */
	protected final String getMinMsgIdForSchool(String id) {
		String minId = null;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			String sql = "select min(cast(id as integer)) as minId from Message where type = 1 and school = ? and deleted = 0";
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				minId = c.getString(c.getColumnIndex("minId"));
			}
			c.close();
			db.close();

		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();

		}
		return minId;
	}

	/**
	 * Grade counterpart of getMaxMessageIdForSchool over type 2 messages: null when no message
	 * matches, "" only on an exception.
	 */
	protected final String getMaxMessageIdForGrade(int id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql = "select max(cast(id as integer)) as maxId from Message where type=2 and grade=? and deleted=0";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				return c.getString(c.getColumnIndex("maxId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Grade counterpart of getMinMsgIdForSchool: null when nothing matches or on an exception.
	 */
	protected final String getMinMsgIdForGrade(int id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		String minId = null;
		try {
			String sql = "select min(cast(id as integer)) as minId from Message where type=2 and grade=? and deleted=0";
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });
			if (c.moveToFirst()) {
				minId = c.getString(c.getColumnIndex("minId"));
			}
			c.close();
			db.close();

		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();

		}
		return minId;
	}

	/**
	 * Returns the grade with this id, with id read as an int, or null when it is missing or the
	 * read throws.
	 */
	protected final ContentValues findGradeById(int gradeId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Grade where id = ?",
					new String[] { String.valueOf(gradeId) });
			if (c.moveToFirst()) {

				cv.put("id", c.getInt(c.getColumnIndex("id")));
				cv.put("school", c.getString(c.getColumnIndex("school")));
				cv.put("name", c.getString(c.getColumnIndex("name")));
				cv.put("logo", c.getString(c.getColumnIndex("logo")));
				cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
				cv.put("player", c.getString(c.getColumnIndex("player")));

			} else {
				Util.log("can not find grade in db");
				cv = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cv = null;
		}
		return cv;
	}

	/**
	 * Writes wbType and both margins for packageName: the update changes any matching nameList
	 * rows, and the insert that follows adds another row stamped with Util.time(). The update runs
	 * outside the try, so an SQLException from it reaches the caller instead of producing false.
	 */
	protected final boolean updateWB(String packageName, int wbType,
			int marginTop, int marginBottom) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(
				"update nameList set wbType=?,marginTop=?,marginBottom=? where packageName=?",
				new String[] { String.valueOf(wbType),
						String.valueOf(marginTop),
						String.valueOf(marginBottom), packageName });
		try {
			ContentValues cv = new ContentValues();
			cv.put("marginTop", marginTop);
			cv.put("marginBottom", marginBottom);
			cv.put("wbType", wbType);
			cv.put("packageName", packageName);
			cv.put("recordTime", Util.time());
			db.insert("nameList", "ID", cv);
			db.close();

			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * A null playerId lists every grade of schoolId; a non-null playerId lists the grades whose
	 * player column equals it and ignores schoolId. Unlike most list readers here, it returns
	 * null, not an empty list, when no row matches or an exception occurs.
	 */
	protected final List<ContentValues> getGradeIdList(String playerId,
			String schoolId) {
		List<ContentValues> gradeList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues cv = null;
			Cursor c;
			if (playerId == null) {
				c = db.rawQuery("select * from Grade where school = ?",
						new String[] { String.valueOf(schoolId) });
			} else {
				c = db.rawQuery("select * from Grade where player = ?",
						new String[] { playerId });
			}

			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getInt(c.getColumnIndex("id")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("player", c.getString(c.getColumnIndex("player")));
					gradeList.add(cv);
				} while (c.moveToNext());

			} else {
				Util.log("can not find grade in db");
				gradeList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return gradeList;
	}

	/**
	 * Stores a social label keyed by id. Returns false when an existing label was updated or when
	 * an exception was caught, and true only when a new row was inserted, so false alone does not
	 * mean failure.
	 */
	protected final Boolean insertCommumity(String jsonID, JSONObject jobj) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from SocialLabel where id =?",
					new String[] { jsonID });
			if (c.moveToFirst()) {
				Util.log("栏目已存在");
				// On update, logoUrl always takes "typeImage", and logo is set to the stored
				// logoUrl when the image is unchanged, otherwise to ""; status "9" sets deleted to
				// "1". These reads use getString, which throws when a key is missing, while the
				// insert branch reads through MSHelper.readFromJson.
				db.execSQL(
						"update SocialLabel set name = ?, logoUrl = ?, logo = ?, articleNum = ?,deleted =?, typOrder = ? where id =?",
						new String[] { jobj.getString("name"),
								jobj.getString("typeImage"),
								jobj.getString("typeImage").equals(
										c.getString(c
												.getColumnIndex("logoUrl"))) ? c
										.getString(c.getColumnIndex("logoUrl"))
										: "", jobj.getString("articleNum"),

								"9".equals(jobj.getString("status")) ? "1" : "0",

								jobj.getString("typOrder"), jsonID });

				c.close();
				db.close();
				return false;
			} else {

				// A new label starts with readTime and unreadNum 0; unreadNum is later set by
				// updateCommumityUnRead.
				ContentValues cv = new ContentValues();
				cv.put("id", jsonID);
				cv.put("name", (String) MSHelper.readFromJson(jobj, "name"));
				cv.put("logo", "");
				cv.put("logoUrl",
						(String) MSHelper.readFromJson(jobj, "typeImage"));
				cv.put("articleNum",
						(String) MSHelper.readFromJson(jobj, "articleNum"));
				cv.put("readTime", 0);
				cv.put("unreadNum", 0);
				cv.put("deleted", isDeleted(jobj));
				cv.put("typOrder",
						(String) MSHelper.readFromJson(jobj, "typOrder"));

				db.insert("SocialLabel", "", cv);
				c.close();
				db.close();
			}
			return true;
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();
			return false;
		}
	}

	/**
	 * Sets the unread count of one label; the count arrives as a string and is stored under the
	 * integer affinity of unreadNum.
	 */
	protected final void updateCommumityUnRead(String unRead, String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update socialLabel set unreadNum  = ?where id = ?",
				new String[] { unRead, id });
		db.close();
	}

	/**
	 * Returns the label with this numeric id, or null when it is missing or the read throws.
	 */
	protected final ContentValues findCommumity(int labelId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from socialLabel where id =?",
					new String[] { String.valueOf(labelId) });
			if (c.moveToFirst()) {
				cv.put("id", c.getInt(c.getColumnIndex("id")));
				cv.put("name", c.getString(c.getColumnIndex("name")));
				cv.put("logo", c.getString(c.getColumnIndex("logo")));
				cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
				cv.put("articleNum", c.getInt(c.getColumnIndex("articleNum")));
				cv.put("updateTime", c.getInt(c.getColumnIndex("updateTime")));
				cv.put("unreadNum", c.getInt(c.getColumnIndex("unreadNum")));
				cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
				cv.put("typOrder", c.getString(c.getColumnIndex("typOrder")));

			} else {
				cv = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			cv = null;
		}
		return cv;
	}

	/**
	 * Lists non-deleted labels by typOrder. That column is declared "interger", which SQLite still
	 * treats as integer affinity because the type name contains "INT", so numeric orders sort as
	 * numbers. Returns null when no label exists or on an exception.
	 */
	protected final List<ContentValues> findAllCommumityId() {
		List<ContentValues> codeList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues cv = null;
		try {
			c = db.rawQuery(
					"select * from SocialLabel where deleted = 0 order by typOrder",
					new String[] {});
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getInt(c.getColumnIndex("id")));
					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("articleNum",
							c.getInt(c.getColumnIndex("articleNum")));
					cv.put("updateTime",
							c.getInt(c.getColumnIndex("updateTime")));
					cv.put("unreadNum",
							c.getInt(c.getColumnIndex("unreadNum")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("typOrder",
							c.getString(c.getColumnIndex("typOrder")));
					codeList.add(cv);
					cv = null;
				} while (c.moveToNext());
			} else {
				Util.log("can not find Commumity in db");
				codeList = null;
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (c != null) {
				c.close();
			}
			db.close();
			codeList = null;
		}
		return codeList;
	}

	/**
	 * Stores an article keyed by id and returns false only when an exception is thrown. An
	 * existing article is rewritten only when its updateTime changed, and type is written to
	 * typeId in both branches.
	 */
	protected final Boolean checkArticle(String jsonID, JSONObject jobject,
			int type) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Article where id =?",
					new String[] { jsonID });
			if (c.moveToFirst()) { // 是否存在

				Util.log("文章已存在");
				if (isNeedUpdateContent(jobject, c)) {

					// The new logo url goes to logoUrl; logo keeps that url only when it equals
					// the stored logoUrl and becomes "" otherwise. desc comes from "desp", href
					// from "articleUrl" and source from "articleSource".
					db.execSQL(
							"update Article set title =?, updateTime =?, logo =? , logoUrl = ?, desc = ?, href = ?, deleted = ?, typeId = ?, source = ? where id = ?",
							new String[] { jobject.getString("title"),
									String.valueOf(XTimeUtils.str2time(jobject.getString("updateTime"))),

									jobject.getString("logo").equals(
											c.getString(c
													.getColumnIndex("logoUrl"))) ? jobject
											.getString("logo") : "",
									jobject.getString("logo"),
									jobject.getString("desp"),
									jobject.getString("articleUrl"),
									"9".equals(jobject.getString("status")) ? "1"
											: "0", String.valueOf(type),
									jobject.getString("articleSource"), jsonID });
				}

			} else {

				ContentValues cv = new ContentValues();
				cv.put("id", jsonID);
				cv.put("title", (String) MSHelper.readFromJson(jobject, "title"));
				cv.put("publishTime", XTimeUtils
						.str2time((String) MSHelper.readFromJson(jobject,
								"publishTime")));
				cv.put("updateTime", XTimeUtils.str2time(jobject
						.getString("updateTime")));
				cv.put("logo", "");
				cv.put("logoUrl",
						(String) MSHelper.readFromJson(jobject, "logo"));
				cv.put("desc", (String) MSHelper.readFromJson(jobject, "desp"));
				cv.put("href",
						(String) MSHelper.readFromJson(jobject, "articleUrl"));
				cv.put("deleted", isDeleted(jobject));
				cv.put("typeId", type);
				cv.put("source", jobject.getString("articleSource"));
				db.insert("Article", "", cv);
			}
			c.close();
			db.close();
			return true;
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

			return false;
		}
	}

	/**
	 * Returns a page of at most ten non-deleted articles of one type, highest id first. Article.id
	 * has integer affinity, so the text MaxId is turned into a number for the comparison and no
	 * cast is needed. isAddMore uses "<" to skip MaxId and otherwise "<=" to include it; a null
	 * MaxId makes the bind throw, and the caught exception gives an empty list.
	 */
	protected final List<ContentValues> getArticleFromTypeId(int typeId,
			String MaxId, boolean isAddMore) {
		List<ContentValues> articleList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues cv = null;
		try {
			if (isAddMore) {
				c = db.rawQuery(
						"select * from Article where typeId = ? and id < ? and deleted = 0 order by id desc limit ?",
						new String[] { String.valueOf(typeId), MaxId,
								String.valueOf(10) });
			} else {
				c = db.rawQuery(
						"select * from Article where typeId = ? and id <= ? and deleted = 0 order by id desc limit ?",
						new String[] { String.valueOf(typeId), MaxId,
								String.valueOf(10) });
			}

			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("desc", c.getString(c.getColumnIndex("desc")));
					cv.put("href", c.getString(c.getColumnIndex("href")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("typeId", c.getInt(c.getColumnIndex("typeId")));
					cv.put("source", c.getString(c.getColumnIndex("source")));
					articleList.add(cv);
				} while (c.moveToNext());
			}
			return articleList;
		} catch (Exception e) {

			db.close();
			if (c != null) {
				c.close();
			}
			return articleList;
		}
	}

	/**
	 * Returns the article with this id, or an empty ContentValues, not null, when none matches; if
	 * several rows share the id, each one overwrites the keys and the last row read wins.
	 */
	protected final ContentValues getArticleFromArticleId(String id) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Article where id =?",
					new String[] { id });
			if (c.moveToFirst()) {
				do {
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("desc", c.getString(c.getColumnIndex("desc")));
					cv.put("href", c.getString(c.getColumnIndex("href")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("typeId", c.getInt(c.getColumnIndex("typeId")));
					cv.put("source", c.getString(c.getColumnIndex("source")));

				} while (c.moveToNext());
			}
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();
		}
		return cv;
	}

	/**
	 * Highest article id of this type, including deleted rows; null when the type has no articles,
	 * "" only on an exception.
	 */
	protected final String getMaxIdArticleId(int typeId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select max(id) as maxId from Article where typeId = ?",
					new String[] { String.valueOf(typeId) });
			if (c.moveToFirst()) {
				return c.getString(c.getColumnIndex("maxId"));
			}
			c.close();
			db.close();
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();

		}
		return "";
	}

	/**
	 * Removes the message row outright, unlike comments, which delCommentById only marks as
	 * deleted; returns false when execSQL throws.
	 */
	protected final Boolean DelMessageFromId(String Id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("delete from Message where id =?", new String[] { Id });
			db.close();
			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * Clears the url and path of all nine image slots of one message, leaving its other columns
	 * unchanged.
	 */
	protected final void updateAllImgPath(String MessageId) {
		SQLiteDatabase sql = getWritableDatabase();
		sql.execSQL(
				"update Message set imgPath1 = '' ,imgUrl1 = '', imgPath2 = '',imgUrl2 = '', imgPath3 = '' ,imgUrl3 = '',imgPath4 = '' ,imgUrl4 = '',imgPath5 = '' ,imgUrl5 = '',imgPath6 = '' ,imgUrl6 = '',imgPath7 = '' ,imgUrl7 = '',imgPath8 = '' ,imgUrl8 = '',imgPath9 = '',imgUrl9 = '' where id = ?",
				new String[] { MessageId });
		sql.close();
	}

	/**
	 * key is placed into the statement as a column name, so it must be an existing Message column
	 * such as "imgPath3"; only value and id are bound. Returns false when execSQL throws.
	 */
	protected final Boolean UpdateImgPath(String id, String key, String value) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("update Message set " + key + "= ? where id = ?",
					new String[] { value, id });
			db.close();
			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * Runs the same statement as UpdateImgPath; the caller chooses an imgUrlN column through key.
	 */
	protected final Boolean UpdateImgUrl(String id, String key, String value) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("update Message set " + key + "= ? where id = ?",
					new String[] { value, id });
			db.close();
			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * Inserts a comment only when no comment with its id exists; an existing comment is never
	 * updated. The grade argument is stored as schoolPostID, player is fixed at 0, and the method
	 * returns false in every case.
	 */
	protected final Boolean checkComment(JSONObject jObj, int grade,
			String school, String messageId) {

		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from MessageComment where id =?",
					new String[] { jObj.getString("id") });
			if (!c.moveToFirst()) { // 不存在时插入
				ContentValues cv = new ContentValues();
				cv.put("id", jObj.getString("id"));
				cv.put("messageId", messageId);
				cv.put("schoolPostID", grade);
				cv.put("school", school);
				cv.put("player", 0);
				cv.put("playerMobile", jObj.getString("mobile"));
				cv.put("content", jObj.getString("content"));
				cv.put("playerNick", jObj.getString("name"));
				cv.put("recordTime",
						Util.str2time(jObj.getString("publishTime")));
				cv.put("deleted", 0);
				db.insert("MessageComment", "", cv);
				db.close();
			}
		} catch (Exception e) {
			db.close();
		}
		return false;
	}

	/**
	 * Lists the non-deleted comments of one message, oldest recordTime first; the list is empty
	 * when none exist or when an exception occurs.
	 */
	protected final List<ContentValues> getCommentsByMsgId(String messageId) {
		List<ContentValues> codeList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = null;
		try {
			Cursor cursor = db
					.rawQuery(
							"select * from MessageComment where messageId =? and deleted = 0 order by recordTime ",
							new String[] { messageId });
			if (cursor.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", cursor.getString(cursor.getColumnIndex("id")));
					cv.put("messageId",
							cursor.getString(cursor.getColumnIndex("messageId")));
					cv.put("schoolPostID", cursor.getInt(cursor
							.getColumnIndex("schoolPostID")));
					cv.put("school",
							cursor.getString(cursor.getColumnIndex("school")));
					cv.put("player",
							cursor.getInt(cursor.getColumnIndex("player")));
					cv.put("playerNick", cursor.getString(cursor
							.getColumnIndex("playerNick")));
					cv.put("playerMobile", cursor.getString(cursor
							.getColumnIndex("playerMobile")));
					cv.put("content",
							cursor.getString(cursor.getColumnIndex("content")));
					cv.put("recordTime",
							cursor.getInt(cursor.getColumnIndex("recordTime")));
					cv.put("deleted",
							cursor.getInt(cursor.getColumnIndex("deleted")));

					codeList.add(cv);
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			db.close();

		}
		return codeList;
	}

	/**
	 * Inserts without checking for an existing id, so inserting the same comment twice produces
	 * two rows; a missing JSON key is printed and nothing is inserted.
	 */
	protected final void insetComment(JSONObject message) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		try {
			cv.put("id", message.getString("id"));
			cv.put("messageId", message.getString("messageId"));
			cv.put("schoolPostID", message.getInt("schoolPostID"));
			cv.put("school", message.getString("school"));
			cv.put("player", message.getString("player"));
			cv.put("playerNick", message.getString("playerNick"));
			cv.put("playerMobile", message.getString("mobile"));
			cv.put("content", message.getString("content"));
			cv.put("recordTime", message.getString("recordTime"));
			cv.put("deleted", 0);
			db.insert("MessageComment", "", cv);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft delete: the row stays but deleted = 1 hides it from getCommentsByMsgId.
	 */
	protected final void delCommentById(String CommentId) {
		SQLiteDatabase sql = getWritableDatabase();
		sql.execSQL("update MessageComment set deleted = 1 where id =?",
				new String[] { CommentId });
		sql.close();
	}

	/**
	 * Syncs one student keyed by its id. When the student exists, status "9" deletes the row and
	 * any other status rewrites school, grade, name and teacherMobile. When it is absent, only
	 * status "0" inserts it, so an unknown student arriving with status "9" or another status is
	 * ignored.
	 */
	protected final void checkStudutsMessage(String mobile, String school,
			int sGrade, JSONObject msg) {
		ContentValues cv;
		SQLiteDatabase sql = getWritableDatabase();
		try {
			Cursor c = sql.rawQuery("select * from Student where id = ?",
					new String[] { msg.getString("id") });
			if (c.moveToFirst()) {
				if (msg.getString("status").equals("9")) {
					sql.execSQL("delete from Student where id = ?",
							new String[] { msg.getString("id") });

				} else {

					sql.execSQL(
							"update Student set school = ?, grade = ?, name = ?, teacherMobile = ? where id = ?",
							new String[] { String.valueOf(school),
									String.valueOf(sGrade),
									msg.getString("name"), mobile,
									msg.getString("id") });
				}

			} else {
				if (msg.getString("status").equals("0")) {
					cv = new ContentValues();
					cv.put("id", msg.getString("id"));
					cv.put("name", msg.getString("name"));
					cv.put("school", school);
					cv.put("grade", sGrade); // gradeNum
					cv.put("teacherMobile", mobile); // teacher Mobile
					sql.insert("Student", "", cv);
				}

			}
			sql.close();
		} catch (Exception e) {
			sql.close();
		}
	}

	/**
	 * Only the name changes; returns false when a JSON key is missing or execSQL throws.
	 */
	protected final boolean updateStudent(JSONObject jsonObject) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("update Student set name =? where id =?", new String[] {
					jsonObject.getString("name"), jsonObject.getString("id") });
		} catch (Exception e) {
			db.close();
			return false;
		}
		db.close();
		return true;
	}

	/**
	 * Returns the player ids of the Parent rows linked to this student; the list is empty when
	 * there are none.
	 */
	protected final List<String> getParentsFromStudentId(String studentId) {
		List<String> parentList = new ArrayList<String>();
		SQLiteDatabase db = getWritableDatabase();

		try {
			Cursor c = db.rawQuery("select * from Parent where student = ?",
					new String[] { studentId });
			if (c.moveToFirst()) {
				do {
					String parentId = c.getString(c.getColumnIndex("player"));

					parentList.add(parentId);
				} while (c.moveToNext());

			}
			db.close();
		} catch (Exception e) {
			db.close();

		}
		return parentList;
	}

	/**
	 * Rows are filtered by grade only and ordered by id, highest first; no teacher mobile takes
	 * part in the query.
	 */
	protected final List<ContentValues> getStudentFromTeacherMobile(int grade) {
		SQLiteDatabase sql = getWritableDatabase();
		List<ContentValues> studentList = new ArrayList<ContentValues>();
		ContentValues cv = null;
		Cursor c = null;
		try {
			c = sql.rawQuery(
					"select * from Student where grade = ? order by id desc",
					new String[] { String.valueOf(grade) });

			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", c.getInt(c.getColumnIndex("grade")));
					cv.put("teacherMobile",
							c.getString(c.getColumnIndex("teacherMobile")));
					studentList.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			sql.close();
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			sql.close();

		}
		return studentList;
	}

	/**
	 * Removes the student row outright.
	 */
	protected final void delStudentFromId(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from Student where id = ?", new String[] { id });
		db.close();
	}

	/**
	 * Returns the student row, an empty ContentValues when no student has this id, or null when
	 * the read throws.
	 */
	protected final ContentValues findStudentById(String studentId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Student where id =?",
					new String[] { studentId });
			if (c.moveToFirst()) {
				cv.put("id", c.getString(c.getColumnIndex("id")));
				cv.put("school", c.getString(c.getColumnIndex("school")));
				cv.put("grade", c.getInt(c.getColumnIndex("grade")));
				cv.put("teacherMobile",
						c.getString(c.getColumnIndex("teacherMobile")));
				cv.put("name", c.getString(c.getColumnIndex("name")));
			}
			db.close();
		} catch (Exception e) {
			db.close();
			cv = null;
		}
		return cv;
	}

	/**
	 * Looks up a parent by player id. The relationship column is returned under "nick" and mobile
	 * under "phone", the same key mapping used by the other Parent readers. Returns null when no
	 * row matches or on an exception.
	 */
	protected final ContentValues selectParentFromId(String parentId) {
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;

		try {
			c = db.rawQuery("select * from Parent where player =?",
					new String[] { parentId });
			if (c.moveToFirst()) {

				cv.put("nick", c.getString(c.getColumnIndex("relationship")));
				cv.put("player", c.getString(c.getColumnIndex("player")));
				cv.put("student", c.getString(c.getColumnIndex("student")));
				cv.put("phone", c.getString(c.getColumnIndex("mobile")));
				cv.put("school", c.getString(c.getColumnIndex("school")));
				cv.put("grade", c.getInt(c.getColumnIndex("grade")));
				cv.put("isActive", c.getInt(c.getColumnIndex("isActive")));
			} else {
				cv = null;
			}

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();
			cv = null;
		}
		db.close();
		return cv;
	}

	/**
	 * Syncs one parent keyed by "parentPhone", with the same status rule as students: "9" deletes
	 * an existing row, any other status rewrites it, and a missing row is inserted only for status
	 * "0".
	 */
	protected final void checkParentMessage(String school, int grade,
			JSONObject msg) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("select * from Parent where mobile = ?",
					new String[] { msg.getString("parentPhone") });
			if (c.moveToFirst()) {
				if (msg.getString("status").equals("9")) {
					db.execSQL("delete from Parent where mobile = ?",
							new String[] { msg.getString("parentPhone") });
				} else {

					db.execSQL(
							"update Parent set player =?, school =? ,grade =?, student =?, relationship = ?, isActive =? where mobile = ?",
							new String[] { msg.getString("parentId"),
									String.valueOf(school),
									String.valueOf(grade),
									msg.getString("studentId"),
									msg.getString("parentName"),
									msg.getString("isActive"),
									msg.getString("parentPhone") });
				}

			} else {
				if (msg.getString("status").equals("0")) {
					ContentValues cv = new ContentValues();
					cv.put("player", msg.getString("parentId"));
					cv.put("school", school);
					cv.put("grade", grade);
					cv.put("student", msg.getString("studentId"));
					cv.put("relationship", msg.getString("parentName"));
					cv.put("mobile", msg.getString("parentPhone"));
					cv.put("isActive", msg.getString("isActive"));
					db.insert("Parent", "", cv);
				}

			}
			db.close();
		} catch (Exception e) {
			db.close();

		}
	}

	/**
	 * Lists every parent of a grade; "grade" comes from the argument instead of the cursor, and
	 * the list is empty on no rows or an exception.
	 */
	protected final List<ContentValues> findParentByGradeId(int gradeId) {
		List<ContentValues> listData = new ArrayList<ContentValues>();
		ContentValues cv = null;
		SQLiteDatabase db = getWritableDatabase();
		try {
			Cursor c = db.rawQuery("select * from Parent where grade = ?",
					new String[] { String.valueOf(gradeId) });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("nick",
							c.getString(c.getColumnIndex("relationship")));
					cv.put("player", c.getString(c.getColumnIndex("player")));
					cv.put("student", c.getString(c.getColumnIndex("student")));
					cv.put("phone", c.getString(c.getColumnIndex("mobile")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", gradeId);
					cv.put("isActive", c.getInt(c.getColumnIndex("isActive")));
					listData.add(cv);
				} while (c.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			db.close();

		}
		return listData;
	}

	/**
	 * Lists full parent records of one student with the same "nick" and "phone" mapping; the list
	 * is empty on no rows or an exception.
	 */
	protected final List<ContentValues> getParentsFromStudentid2(
			String studentId) {
		List<ContentValues> parentList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Parent where student =?",
					new String[] { studentId });
			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					cv.put("nick",
							c.getString(c.getColumnIndex("relationship")));
					cv.put("player", c.getString(c.getColumnIndex("player")));
					cv.put("student", c.getString(c.getColumnIndex("student")));
					cv.put("phone", c.getString(c.getColumnIndex("mobile")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", c.getInt(c.getColumnIndex("grade")));
					cv.put("isActive", c.getInt(c.getColumnIndex("isActive")));
					parentList.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
		return parentList;
	}

	/**
	 * Builds "studentName的relationship" from the first ParentRole row matching school, grade and
	 * pname; for student "Tom" and relationship "Mother" the result is "Tom的Mother". Returns null
	 * when no row matches.
	 */
	protected final String getParentRelationship(String schoolId, int gradeId,
			String parentGName) {
		String parentsStr = null;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select *from ParentRole where school = ? and grade = ? and pname = ?",
					new String[] { String.valueOf(schoolId),
							String.valueOf(gradeId), parentGName });
			if (c.moveToFirst()) {
				String relationship = c.getString(c.getColumnIndex("relationship"));
				String studentName = c.getString(c
						.getColumnIndex("studentName"));
				parentsStr = new StringBuilder(String.valueOf(studentName))
						.append("的").append(relationship).toString();
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
		return parentsStr;
	}

	/**
	 * Syncs a parent role keyed by "studentId". On update, player and student stay as stored while
	 * mobile, school, grade (taken from JSON "id"), studentName, relationship and pname are
	 * rewritten. pname holds MD5.GetMD5Code(aName), so pname lookups must pass that same derived
	 * value.
	 */
	protected final void checkParentRole2(JSONObject jsonObject, String aName) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {

			c = db.rawQuery("select * from ParentRole where student = ?",
					new String[] { jsonObject.getString("studentId") });
			ContentValues cv;
			if (c.moveToFirst()) {
				cv = new ContentValues();

				cv.put("mobile", aName);
				cv.put("school", jsonObject.getString("schoolId"));
				cv.put("grade", jsonObject.getInt("id"));
				cv.put("studentName", jsonObject.getString("studentName"));
				cv.put("relationship", jsonObject.getString("parentName"));
				cv.put("pname", MD5.GetMD5Code(aName));
				db.update("ParentRole", cv, "student = ?",
						new String[] { jsonObject.getString("studentId") });
			} else {
				cv = new ContentValues();
				cv.put("player", jsonObject.getString("parentId"));
				cv.put("mobile", aName);
				cv.put("school", jsonObject.getString("schoolId"));
				cv.put("grade", jsonObject.getInt("id"));
				cv.put("student", jsonObject.getString("studentId"));
				cv.put("studentName", jsonObject.getString("studentName"));
				cv.put("relationship", jsonObject.getString("parentName"));
				cv.put("pname", MD5.GetMD5Code(aName));
				db.insert("ParentRole", "", cv);
			}
			c.close();
			db.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
	}

	/**
	 * Returns the relationship of the first ParentRole whose pname equals IMName, or null when
	 * there is none.
	 */
	protected final String findParentNickByIM(String IMName) {
		// PName ==== IMname
		String relationship = null;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from ParentRole where pname = ?",
					new String[] { IMName });
			if (c.moveToFirst()) {
				relationship = c.getString(c.getColumnIndex("relationship"));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
				db.close();
			}
		}
		return relationship;
	}

	/**
	 * Returns a parent record found by pname; school "0", grade 0 and isActive 0 are fixed values,
	 * not read from ParentRole, which has no isActive column. Null when no row matches.
	 */
	protected final ContentValues getParentByIm(String pname) {
		SQLiteDatabase sql = getWritableDatabase();
		ContentValues cv = null;
		Cursor c = null;
		try {
			c = sql.rawQuery("select * from ParentRole where pname = ?",
					new String[] { pname });
			if (c.moveToFirst()) {
				cv = new ContentValues();
				cv.put("nick", c.getString(c.getColumnIndex("relationship")));
				cv.put("player", c.getString(c.getColumnIndex("player")));
				cv.put("student", c.getString(c.getColumnIndex("student")));
				cv.put("phone", c.getString(c.getColumnIndex("mobile")));
				cv.put("school", "0");
				cv.put("grade", 0);
				cv.put("isActive", 0);

			}
			c.close();
			sql.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			sql.close();
		}
		return cv;
	}

	/**
	 * The argument is matched against the mobile column, so a phone number is expected here.
	 */
	protected void delParentFromId(String id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("delete from Parent where mobile =?",
					new String[] { id });
			db.close();
		} catch (Exception e) {
			db.close();

		}
	}

	/**
	 * Rewrites relationship and mobile of every Parent row with this player id.
	 */
	protected void updateParentFromId(String newName, String newNum,
			String playerId) {
		SQLiteDatabase db = getWritableDatabase();
		try {

			db.execSQL(
					"update Parent set relationship = ?, mobile = ? where player = ?",
					new String[] { newName, newNum, playerId });
			db.close();
		} catch (Exception e) {

			db.close();
		}
	}

	/**
	 * tableName is placed into the statement, so it must name a table with a grade column.
	 * count(*) always returns one row, so the count is 0 for an empty grade and also 0 after an
	 * exception.
	 */
	protected final int getSumFromId(int id, String tableName) {
		int sum = 0;
		SQLiteDatabase sql = getWritableDatabase();
		try {
			Cursor c = sql.rawQuery("select count(*) from " + tableName
					+ " where grade = ?", new String[] { String.valueOf(id) });
			c.moveToFirst();

			sum = c.getInt(0);
			c.close();
			sql.close();
		} catch (Exception e) {
			sql.close();

		}
		return sum;
	}

	protected final void updateParentIM() {
	}

	/**
	 * Stores a knowledge item keyed by id and returns false only when an exception is thrown. An
	 * existing item is rewritten only when its updateTime changed. The update reads "logoUrl" with
	 * optString, which returns "" for a missing key, and the insert stores both logo and logoUrl
	 * as empty.
	 */
	protected final Boolean insertKnowledge(int type, String jsonID,
			JSONObject jobject) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from knowledge where id =?",
					new String[] { jsonID });
			if (c.moveToFirst()) { // 是否存在
				if (isNeedUpdateContent(jobject, c)) {

					// Same logo rule as checkArticle: logo keeps the new url only when it equals
					// the stored logoUrl; href comes from "knowledgeUrl" and source from
					// "knowledgeSource".
					db.execSQL(
							"update knowledge set title =?, updateTime =?, logo =? , logoUrl = ?, desc = ?, href = ?, deleted = ?, type = ?, source = ? where id = ?",
							new String[] { jobject.getString("title"),
									String.valueOf(XTimeUtils.str2time(jobject.getString("updateTime"))),

									jobject.optString("logoUrl").equals(
											c.getString(c
													.getColumnIndex("logoUrl"))) ? jobject
											.optString("logoUrl") : "",
									jobject.optString("logoUrl"),
									jobject.getString("desp"),
									jobject.getString("knowledgeUrl"),
									"9".equals(jobject.getString("status")) ? "1"
											: "0", String.valueOf(type),
									jobject.getString("knowledgeSource"), jsonID });
				}
			} else {

				ContentValues cv = new ContentValues();
				cv.put("id", jsonID);
				cv.put("title", (String) MSHelper.readFromJson(jobject, "title"));
				cv.put("publishTime",
						XTimeUtils.str2time(jobject.getString("publishTime")));
				cv.put("updateTime",
						XTimeUtils.str2time(jobject.getString("updateTime")));
				cv.put("logo", "");
				cv.put("logoUrl", "");
				cv.put("desc", (String) MSHelper.readFromJson(jobject, "desp"));
				cv.put("type ", type);
				cv.put("href", jobject.getString("knowledgeUrl"));
				cv.put("deleted", isDeleted(jobject));
				cv.put("source", jobject.getString("knowledgeSource"));

				db.insert("knowledge", "", cv);
			}
			db.close();
			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}

	}

	/**
	 * Returns every non-deleted knowledge item, highest id first, with no paging; the list is
	 * empty when none exist or when an exception occurs.
	 */
	protected final List<ContentValues> getAllKnowlege() {
		ContentValues cv;
		List<ContentValues> knowList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			// 传入查询的“sql条件语句”， 返回Cursor句柄
			c = db.rawQuery(
					"select * from knowledge where deleted = 0 order by id desc",
					new String[] {});
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("desc", c.getString(c.getColumnIndex("desc")));
					cv.put("type", c.getInt(c.getColumnIndex("type")));
					cv.put("href", c.getString(c.getColumnIndex("href")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("source", c.getString(c.getColumnIndex("source")));
					knowList.add(cv);
					cv = null;
				} while (c.moveToNext()); // 移动到下一游标

			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();

			}
			db.close();
		}

		return knowList;
	}

	/**
	 * Highest non-deleted knowledge id of this type: null when none match, "" when an exception is
	 * caught.
	 */
	protected final String getMaxKnowledeIdFromType(String aType) {
		String id = "";
		SQLiteDatabase sql = getWritableDatabase();
		Cursor c = null;
		try {

			c = sql.rawQuery(
					"select max(id) as maxId from knowledge where type = ? and deleted = 0",

					new String[] { aType });
			if (c.moveToFirst()) {
				id = c.getString(c.getColumnIndex("maxId"));
			}

			c.close();
			sql.close();
		} catch (Exception e) {

			id = "";
			if (c != null) {
				c.close();
			}
			sql.close();
		}
		return id;
	}

	/**
	 * Lowest non-deleted knowledge id of this type, or null when none match or on an exception.
	 */
	protected final String getMinKnowIdFromType(String typeId) {
		String knowId = null;
		SQLiteDatabase sql = getWritableDatabase();
		Cursor c = null;
		try {
			c = sql.rawQuery(
					"select min(id) as minId from knowledge where type = ? and deleted = 0",
					new String[] { typeId });
			if (c.moveToFirst()) {
				knowId = c.getString(c.getColumnIndex("minId"));
			}
			c.close();
			sql.close();
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			sql.close();

		}
		return knowId;
	}

	/**
	 * Returns at most ten knowledge items of one type with ids strictly below MaxID, highest
	 * first; the text MaxID is compared numerically because knowledge.id has integer affinity.
	 */
	protected final List<ContentValues> getKnowledgeFromType(int Type,
			String MaxID) {

		SQLiteDatabase db = getWritableDatabase();
		List<ContentValues> listCv = new ArrayList<ContentValues>();
		try {
			Cursor c = db.rawQuery(
					"select *from knowledge where type = ? and id < ? order by id desc limit ?",
					new String[] { String.valueOf(Type), MaxID,
							String.valueOf(10) });
			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("desc", c.getString(c.getColumnIndex("desc")));
					cv.put("type", c.getInt(c.getColumnIndex("type")));
					cv.put("href", c.getString(c.getColumnIndex("href")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("source", c.getString(c.getColumnIndex("source")));
					listCv.add(cv);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			db.close();

		}
		db.close();
		return listCv;

	}

	/**
	 * Syncs one favorite keyed by "favoriteId". An existing favorite is rewritten only when
	 * updateTime changed, with status "9" setting deleted; a new one is stored for playerId with
	 * typeId and articleDeleted "0".
	 */
	protected final void checkCollection(JSONObject jObject, String playerId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from MyCollection where favoriteId = ?",
					new String[] { jObject.getString("favoriteId") });
			if (c.moveToFirst()) {
				if (isNeedUpdateContent(jObject, c)) {

					db.execSQL(
							"update MyCollection set article = ?, deleted = ?, title = ?, logo = ?, logoUrl = ?, desc = ?, href = ?, source = ? where favoriteId = ?",
							new String[] { jObject.getString("id"),
									"9".equals(jObject.getString("status")) ? "1"
											: "0",

									jObject.getString("title"),
									jObject.getString("logo").equals(
											c.getString(c
													.getColumnIndex("logoUrl"))) ? jObject
											.getString("logo") : "",
									jObject.getString("logo"),
									jObject.getString("desp"),
									jObject.getString("articleUrl"),
									jObject.getString("articleSource"),
									jObject.getString("favoriteId") });
				}
			} else {
				ContentValues cv = new ContentValues();
				cv.put("player", playerId);
				cv.put("article", jObject.getString("id"));
				cv.put("title", jObject.getString("title"));
				cv.put("publishTime",
						XTimeUtils.str2time(jObject.getString("publishTime")));
				cv.put("favoriteId", jObject.getString("favoriteId"));
				cv.put("logoUrl", jObject.getString("logo"));
				cv.put("deleted", isDeleted(jObject));
				cv.put("updateTime",
						XTimeUtils.str2time(jObject.getString("updateTime")));
				cv.put("desc", jObject.getString("desp"));
				cv.put("articleDeleted", "0");
				cv.put("href", jObject.getString("articleUrl"));
				cv.put("source", jObject.getString("articleSource"));
				cv.put("typeId", "0");
				db.insert("MyCollection", "", cv);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
				db.close();
			}

		}
	}

	/**
	 * Inserts a collection row built from an MSArticle without checking for an existing favorite;
	 * updateTime is set to the article's publishTime, and nowTime becomes recordTime.
	 */
	protected void insertCollect(MSArticle msArticle, String playerId,
			int nowTime, String favoriateId) {
		SQLiteDatabase db = getWritableDatabase();
		try {

			ContentValues cv = new ContentValues();
			cv.put("player", playerId);
			cv.put("article", msArticle.id);
			cv.put("recordTime", String.valueOf(nowTime));
			cv.put("deleted", 0);

			cv.put("title", msArticle.title);
			cv.put("publishTime", String.valueOf(msArticle.publishTime));
			cv.put("updateTime", String.valueOf(msArticle.publishTime));
			cv.put("logo", msArticle.logo);
			cv.put("logoUrl", msArticle.logoUrl);
			cv.put("desc", msArticle.desc);
			cv.put("href", msArticle.href);
			cv.put("articleDeleted", msArticle.delete);
			cv.put("source", msArticle.source);
			cv.put("typeId", msArticle.type);
			
			cv.put("favoriteId", favoriateId);
			db.insert("MyCollection", "", cv);
			db.close();

		} catch (Exception e) {
			db.close();

		}
	}

	/**
	 * Walks every non-deleted collection row of this article and returns the favoriteId of the
	 * last one the cursor reaches, or null when there is none.
	 */
	protected final String selectFavoriteIdByArticleId(String id) {
		SQLiteDatabase sql = getWritableDatabase();
		String FavoriteId = null;
		Cursor c = null;
		try {
			c = sql.rawQuery(
					"select * from MyCollection where article = ? and deleted = 0",
					new String[] { id });
			if (c.moveToFirst()) {

				do {
					FavoriteId = c
							.getString(c.getColumnIndex("favoriteId"));
				} while (c.moveToNext());
			}
			c.close();
			sql.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
				sql.close();
			}

		}
		return FavoriteId;
	}

	/**
	 * Removes the collection rows of this article for this player outright, whatever their deleted
	 * flags.
	 */
	protected void delCollectFromArticleId(String id, String playerId) {
		SQLiteDatabase sql = getWritableDatabase();
		sql.execSQL(
				"delete from MyCollection where article = ? and player =?",
				new String[] { id, playerId });
		sql.close();
	}

	/**
	 * True only when a collection row exists for this article and player with both deleted and
	 * articleDeleted equal to 0; false when none does or on an exception.
	 */
	protected boolean isCollected(String id, String playerId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from MyCollection where article = ? and player = ? and deleted = 0 and articleDeleted = 0",
					new String[] { id, playerId });
			if (c.moveToFirst()) {
				return true;
			}
			c.close();
			db.close();
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();

		}
		return false;
	}

	/**
	 * Highest numeric favoriteId of this player, including deleted rows; null when the player has
	 * none.
	 */
	protected final String getMaxFavIdByPlayer(String playerId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		String favoId = null;
		try {
			c = db.rawQuery(
					"select max(cast(favoriteId as integer)) as maxId from MyCollection where player = ?",
					new String[] { playerId });
			if (c.moveToFirst()) {
				favoId = c.getString(c.getColumnIndex("maxId"));
			}
			c.close();
			db.close();
		} catch (Exception e) {

			if (c != null) {
				c.close();
				db.close();
			}
		}
		return favoId;
	}

	/**
	 * Pages a player's live collection like getMessageList, ten rows at a time by numeric
	 * favoriteId: "<" skips maxId when isAddmore is true, "<=" keeps it otherwise. The returned
	 * "id" key carries the article id, not the favoriteId.
	 */
	protected List<ContentValues> getCollectByPlayer(String playerId,
			String maxId, boolean isAddmore) {
		List<ContentValues> collectList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			if (isAddmore) {
				c = db.rawQuery(
						"select * from MyCollection where player=? and cast(favoriteId as integer) < ? and articleDeleted = 0 and deleted = 0 order by cast(favoriteId as integer) desc limit ?",
						new String[] { playerId, maxId, String.valueOf(10) });
			} else {
				c = db.rawQuery(
						"select * from MyCollection where player=? and cast(favoriteId as integer) <= ? and articleDeleted = 0 and deleted = 0 order by cast(favoriteId as integer) desc limit ?",
						new String[] { playerId, maxId, String.valueOf(10) });
			}

			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("article")));
					cv.put("title", c.getString(c.getColumnIndex("title")));
					cv.put("publishTime",
							c.getInt(c.getColumnIndex("publishTime")));
					cv.put("logo", c.getString(c.getColumnIndex("logo")));
					cv.put("logoUrl", c.getString(c.getColumnIndex("logoUrl")));
					cv.put("desc", c.getString(c.getColumnIndex("desc")));
					cv.put("href", c.getString(c.getColumnIndex("href")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					cv.put("source", c.getString(c.getColumnIndex("source")));
					cv.put("typeId", c.getString(c.getColumnIndex("typeId")));
					collectList.add(cv);
				} while (c.moveToNext());
			}
		} catch (Exception e) {

			if (c != null) {
				c.close();
			}
			db.close();

		}
		return collectList;
	}

	/**
	 * Lists the babies of one player; the list is empty when none exist or when an exception
	 * occurs.
	 */
	protected final List<ContentValues> getChildsById(String playerId) {
		List<ContentValues> babyList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from baby where player = ?",
					new String[] { playerId });
			String id, player, name, relationship, birthday;
			int gender;
			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();

					id = c.getString(c.getColumnIndex("id"));
					player = c.getString(c.getColumnIndex("player"));
					name = c.getString(c.getColumnIndex("name"));
					relationship = c.getString(c
							.getColumnIndex("relationship"));
					birthday = c.getString(c.getColumnIndex("birthday"));
					gender = c.getInt(c.getColumnIndex("gender"));

					cv.put("id", id);
					cv.put("player", player);
					cv.put("name", name);
					cv.put("gender", gender);
					cv.put("birthday", birthday);
					cv.put("relationship", relationship);
					babyList.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			db.close();

		} catch (Exception e) {

			if (c != null) {
				c.close();

			}
			db.close();
		}
		return babyList;
	}

	/**
	 * Stores a baby keyed by id. The update also requires the stored player to equal the JSON
	 * "player", so an existing id owned by another player is neither updated nor inserted again.
	 */
	protected final void insertBabyInfo(String jsId, JSONObject jsonObject) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from Baby where id =?",
					new String[] { jsId });
			if (c.moveToFirst()) { // 是否存在
				ContentValues cv = new ContentValues();

				cv.put("name", jsonObject.getString("name"));
				cv.put("gender", jsonObject.getInt("gender"));
				cv.put("birthday", jsonObject.getString("birthday"));
				cv.put("relationship", jsonObject.getString("relationship"));
				db.update("Baby", cv, "id =? and player =?", new String[] { jsId,
						jsonObject.getString("player") });

			} else {
				ContentValues cv = new ContentValues();
				cv.put("id", jsId);
				cv.put("player", jsonObject.getString("player"));
				cv.put("name", jsonObject.getString("name"));
				cv.put("gender", jsonObject.getInt("gender"));
				cv.put("birthday", jsonObject.getString("birthday"));
				cv.put("relationship", jsonObject.getString("relationship"));
				db.insert("Baby", "", cv);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
	}

	/**
	 * Removes the baby row outright.
	 */
	protected final void delBaby(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("delete from Baby where id =?", new String[] { id });
		db.close();
	}

	/**
	 * Same rows as getChildsById, but returns null instead of an empty list when an exception
	 * occurs.
	 */
	protected final List<ContentValues> findBabyFromPlayerId(
			String playerId) {

		List<ContentValues> dataList = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues cv = null;
		try {
			c = db.rawQuery("select * from Baby where player =?",
					new String[] { playerId });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("player", c.getString(c.getColumnIndex("player")));
					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("birthday",
							c.getString(c.getColumnIndex("birthday")));
					cv.put("relationship",
							c.getString(c.getColumnIndex("relationship")));
					cv.put("gender", c.getInt(c.getColumnIndex("gender")));
					dataList.add(cv);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();
			dataList = null;
		}

		return dataList;
	}

	/**
	 * Lists the teachers stored for a school and grade; grade is read back as a string.
	 */
	protected final List<ContentValues> getTeacherInfo(String schoolId,
			int gradeId) {
		List<ContentValues> listData = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		ContentValues cv = null;
		try {
			c = db.rawQuery(
					"select * from teacher where school = ? and grade = ?",
					new String[] { String.valueOf(schoolId),
							String.valueOf(gradeId) });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();

					cv.put("mobile", c.getString(c.getColumnIndex("mobile")));
					cv.put("tname", c.getString(c.getColumnIndex("tname")));
					cv.put("ImName", c.getString(c.getColumnIndex("ImName")));
					cv.put("studentId",
							c.getString(c.getColumnIndex("studentId")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", c.getString(c.getColumnIndex("grade")));
					listData.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
		return listData;
	}

	/**
	 * The first query only logs when no teacher has this studentId; the update runs either way and
	 * changes nothing when no row matches.
	 */
	protected final void updateTeacherInfo(String schoolId, String grade,
			String studentId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c;
		try {
			c = db.rawQuery("select * from teacher where studentId = ?",
					new String[] { studentId });
			if (!c.moveToFirst()) {
				MyLogger.XLog("不存在~~~~~~~~~");
			}
		} catch (Exception e) {

		}

		try {
			db.execSQL(
					"update teacher set school = ? , grade = ? where studentId = ?",
					new String[] { schoolId, grade, studentId });
		} catch (Exception e) {

		}
		db.close();
	}

	/**
	 * Inserts a teacher only when the mobile is new; an existing teacher is never updated here.
	 * ImName stores MD5.GetMD5Code(mobile), which getSingleTeacher and findTeacherNickByIm later
	 * match against.
	 */
	protected final void checkTeacherInfo(String mobile, String tname,
			String studentId) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from teacher where mobile = ?",
					new String[] { mobile });
			if (!c.moveToFirst()) {
				ContentValues cv = new ContentValues();
				cv.put("mobile", mobile);
				cv.put("tname", tname);
				cv.put("ImName", MD5.GetMD5Code(mobile));
				cv.put("studentId", studentId);
				cv.put("school", "0");
				cv.put("grade", 0);
				db.insert("teacher", "", cv);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
	}

	/**
	 * Returns the last teacher row whose ImName matches, or null when none does.
	 */
	protected final ContentValues getSingleTeacher(String imName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = null;
		Cursor c = null;
		try {

			c = db.rawQuery("select * from teacher where ImName = ?",
					new String[] { String.valueOf(imName) });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();

					cv.put("mobile", c.getString(c.getColumnIndex("mobile")));
					cv.put("tname", c.getString(c.getColumnIndex("tname")));
					cv.put("ImName", c.getString(c.getColumnIndex("ImName")));
					cv.put("studentId",
							c.getString(c.getColumnIndex("studentId")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("grade", c.getString(c.getColumnIndex("grade")));

				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();

		}
		return cv;
	}

	/**
	 * Returns the teacher name for an ImName, or null when it is unknown.
	 */
	protected final String findTeacherNickByIm(String imName) {
		SQLiteDatabase db = getWritableDatabase();
		String tName = null;
		Cursor c = null;
		try {
			c = db.rawQuery("select * from teacher where ImName = ?",
					new String[] { imName });
			if (c.moveToFirst()) {
				tName = c.getString(c.getColumnIndex("tname"));
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return tName;

	}

	/**
	 * This records one favor per mobile and message, so repeated calls for the same pair are
	 * ignored.
	 */
	protected final void insertZaninfo(String id, String messageId,
			int grade, String school, String mobile, String playerNick,
			int recordTime) {
		// Only the MessageFavor table is written; the favorNum of the message is raised separately
		// through updateFavNum.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from MessageFavor where mobile = ? and messageId = ?",
						new String[] { mobile, messageId });
		if (!c.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("messageId", messageId);
			cv.put("grade", grade);
			cv.put("school", school);
			cv.put("mobile", mobile);
			cv.put("playerNick", playerNick);
			cv.put("recordTime", recordTime);
			cv.put("deleted", "0");
			db.insert("MessageFavor", "", cv);
		}

	}

	/**
	 * The increment is done inside SQL on the stored value, so no prior read is needed; a message
	 * with this id must exist for anything to change.
	 */
	protected final void updateFavNum(String id) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("update Message set favorNum = favorNum + 1 where id =?",
				new String[] { id });
		db.close();
	}

	/**
	 * Lists every favor recorded for one mobile; returns null, not an empty list, when an
	 * exception occurs.
	 */
	protected final List<ContentValues> findZaninfoByMobile(String mobile) {
		ContentValues cv = null;
		List<ContentValues> listCv = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from MessageFavor where mobile = ?",
					new String[] { mobile });
			if (c.moveToFirst()) {
				do {
					cv = new ContentValues();
					cv.put("id", c.getString(c.getColumnIndex("id")));
					cv.put("messageId",
							c.getString(c.getColumnIndex("messageId")));
					cv.put("grade", c.getInt(c.getColumnIndex("grade")));
					cv.put("school", c.getString(c.getColumnIndex("school")));
					cv.put("mobile", c.getString(c.getColumnIndex("mobile")));
					cv.put("playerNick",
							c.getString(c.getColumnIndex("playerNick")));
					cv.put("recordTime",
							c.getInt(c.getColumnIndex("recordTime")));
					cv.put("deleted", c.getInt(c.getColumnIndex("deleted")));
					listCv.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			listCv = null;
			if (c != null) {
				c.close();
			}
			db.close();
			
		}
		return listCv;
	}

	/**
	 * Stores one chat pair keyed by sender and receiver ImName, so A to B and B to A are separate
	 * rows. On update each ternary ends with the argument's value, since the stored value is
	 * chosen only when it equals the argument; roles and mobiles stay as first inserted.
	 */
	protected final void checkChat(String senderNick, String senderRole,
			String senderGrade, String senderMobile, String senderImName,
			String receiverNick, String receiverRole, String receiverMobile,
			String receiverImName) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		MyLogger.XLog("~~~~~~~~~~插入对话  senderNick  " + senderNick + "  receiverNick  " + receiverNick);
		try {

			c = db.rawQuery("select * from chat where senderImName = ? and receiverImName = ?",
					new String[] { senderImName, receiverImName });
			if (c.moveToFirst()) {
				db.execSQL(
						"update chat set senderNick = ? , senderGrade = ?, receiverNick = ? where senderImName = ? and receiverImName = ?",
						new String[] {
								senderNick.equals(c.getString(c
										.getColumnIndex("senderNick"))) ? c
										.getString(c
												.getColumnIndex("senderNick"))
										: senderNick,
								senderGrade.equals(c.getString(c
										.getColumnIndex("senderGrade"))) ? c
										.getString(c
												.getColumnIndex("senderGrade"))
										: senderGrade,
								receiverNick.equals(c.getString(c
										.getColumnIndex("receiverNick"))) ? c
										.getString(c
												.getColumnIndex("receiverNick"))
										: receiverNick, senderImName,
								receiverImName });

			} else {
				ContentValues cv = new ContentValues();
				cv.put("senderNick", senderNick);
				cv.put("senderRole", senderRole);
				cv.put("senderMobile", senderMobile);
				cv.put("senderGrade", senderGrade);
				cv.put("senderImName", senderImName);
				cv.put("receiverNick", receiverNick);
				cv.put("receiverRole", receiverRole);
				cv.put("receiverMobile", receiverMobile);
				cv.put("receiverImName", receiverImName);
				db.insert("chat", "", cv);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			if (c != null) {
				db.close();
			}

		}
	}

	/**
	 * Returns the chats where myName is the sender, or null when there are none or the first read
	 * fails.
	 */
	protected List<ContentValues> getAllChat(String myName) {
		ContentValues cv = null;
		List<ContentValues> listCV = null;
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from chat where senderImName = ?",
					new String[] { myName });
			if (c.moveToFirst()) {
				listCV = new ArrayList<ContentValues>();
				do {
					cv = new ContentValues();
					cv.put("senderNick",
							c.getString(c.getColumnIndex("senderNick")));
					cv.put("senderMobile",
							c.getString(c.getColumnIndex("senderMobile")));
					cv.put("senderRole",
							c.getString(c.getColumnIndex("senderRole")));
					cv.put("senderGrade",
							c.getString(c.getColumnIndex("senderGrade")));
					cv.put("senderImName",
							c.getString(c.getColumnIndex("senderImName")));
					cv.put("receiverNick",
							c.getString(c.getColumnIndex("receiverNick")));
					cv.put("receiverMobile",
							c.getString(c.getColumnIndex("receiverMobile")));
					cv.put("receiverRole",
							c.getString(c.getColumnIndex("receiverRole")));
					cv.put("receiverImName",
							c.getString(c.getColumnIndex("receiverImName")));
					listCV.add(cv);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			MyLogger.XLog("报错  ？？？  " + e);
			if (c != null) {
				c.close();
			}
			db.close();
		}
		if (listCV != null) {
			MyLogger.XLog("该用户全部的联系人  " + listCV.size());
		} else {
			MyLogger.XLog("is null~~!!!");
		}

		return listCV;
	}

	/**
	 * True when the JSON updateTime, parsed by XTimeUtils.str2time, differs from the stored one,
	 * whether newer or older; false when they are equal or when the JSON lacks the key. The cursor
	 * must already sit on a row of a table that has an updateTime column.
	 */
	protected boolean isNeedUpdateContent(JSONObject jsonObject, Cursor c) {
		try {
			int currentupdateTime = XTimeUtils.str2time(jsonObject
					.getString("updateTime"));
			int oldupdateTime = c.getInt(c.getColumnIndex("updateTime"));
			if ("".equals(currentupdateTime)
					|| currentupdateTime == oldupdateTime) {
				return false;
			} else {
				return true;
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		return false;

	}

	/**
	 * Returns 1 only for status "9"; any other status, or a missing key, gives 0.
	 */
	protected int isDeleted(JSONObject jsonObject) {
		int isDelete = 0;
		try {
			String status = jsonObject.getString("status");
			if ("9".equals(status)) {
				isDelete = 1;
			} else {
				isDelete = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isDelete;
	}

	/**
	 * When rows for conType already exist, each JSON entry only updates the id of the row with the
	 * same name, so names not yet stored are not added; when none exist, every entry is inserted.
	 * Example: stored "A" and "B", JSON entries "A" and "C" change A's id and leave C out.
	 */
	public final Boolean insertCondition(String conType, JSONArray jArray) {
		SQLiteDatabase db = getWritableDatabase();
		String name = null;
		String id = null;
		try {

			Cursor c = db.rawQuery(
					"select * from Condition where conType =?",
					new String[] { conType });
			if (c.moveToFirst()) {
				for (int i = 0; i < jArray.length(); i++) {
					id = (jArray.getJSONObject(i)).getString("id");
					name = (jArray.getJSONObject(i)).getString("name");

					db.execSQL("update Condition set id = ? where name = ? and conType = ?",
							new String[] { id, name, conType });
				}

			} else {
				for (int i = 0; i < jArray.length(); i++) {
					id = (jArray.getJSONObject(i)).getString("id");
					name = (jArray.getJSONObject(i)).getString("name");
					db.execSQL(
							"INSERT INTO Condition (name, id, conType) values(?, ?, ?)",
							new String[] { name, id, conType });
				}

			}
			db.close();
			return true;
		} catch (Exception e) {
			db.close();
			return false;
		}
	}

	/**
	 * Lists every stored condition of one type; the list is empty when there are none or on an
	 * exception.
	 */
	public List<ContentValues> getConditionByconType(String conType) {
		List<ContentValues> listCV = new ArrayList<ContentValues>();
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from Condition where conType=?",
					new String[] { conType });
			if (c.moveToFirst()) {
				do {
					ContentValues cv = new ContentValues();

					cv.put("name", c.getString(c.getColumnIndex("name")));
					cv.put("conType", c.getString(c.getColumnIndex("conType")));
					cv.put("id", c.getString(c.getColumnIndex("id")));

					listCV.add(cv);
				} while (c.moveToNext());
			}
			c.close();
			db.close();

		} catch (Exception e) {
			if (c != null) {
				c.close();

			}
			db.close();
		}

		return listCV;
	}
	// 数据库创建语句
	private static final String DB_CREATAE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS chat("
			+ "senderNick varchar,"
			+ "senderGrade varchar,"
			+ "senderRole varchar,"
			+ "senderMobile varchar,"
			+ "senderImName varchar,"
			+ "receiverNick varchar,"
			+ "receiverRole varchar,"
			+ "receiverMobile varchar,"
			+ "receiverImName varchar"
			+ ")";

	/**
	 * Every schema below uses IF NOT EXISTS and declares no primary key or unique column, so id
	 * uniqueness relies on the select-then-insert checks in the methods above.
	 */
	private static final String DB_CREATE_TABLE_AREA = "CREATE TABLE IF NOT EXISTS Area ("
			+ " id integer,"
			+ "name varchar default ''," // 地址名
			+ "schoolNum int default 0," // 学校数
			+ "updateTime int default 0" + ");";

	private static final String DB_CREATE_TABLE_SCHOOL = "CREATE TABLE IF NOT EXISTS School( id varchar,area integer,name varchar,logo varchar,logoUrl varchar,openComment integer,desc varchar,recruitment varchar,deleted int);";

	/**
	 * id is varchar, which is why message queries cast it to integer before comparing and
	 * ordering; type is 1 for school-wide and 2 for class messages. "interger" still gets integer
	 * affinity because the type name contains "INT".
	 */
	private static final String DB_CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS Message ("
			+ " id varchar,"
			+ "grade integer default 0,"
			+ "school varchar default 0,"
			+ "title varchar default '',"
			+ "content varchar default '',"
			+ "publishTime integer default 0,"
			+ "updateTime interger default 0,"
			+ "favorNum integer default 0,"
			+ "commentNum integer default 0,"
			+ "imgUrl1 varchar default '',"
			+ "imgPath1 varchar default '',"
			+ "imgUrl2 varchar default '',"
			+ "imgPath2 varchar default '',"
			+ "imgUrl3 varchar default '',"
			+ "imgPath3 varchar default '',"
			+ "imgUrl4 varchar default '',"
			+ "imgPath4 varchar default '',"
			+ "imgUrl5 varchar default '',"
			+ "imgPath5 varchar default '',"
			+ "imgUrl6 varchar default '',"
			+ "imgPath6 varchar default '',"
			+ "imgUrl7 varchar default '',"
			+ "imgPath7 varchar default '',"
			+ "imgUrl8 varchar default '',"
			+ "imgPath8 varchar default '',"
			+ "imgUrl9 varchar default '',"
			+ "imgPath9 varchar default '',"
			+ "attachmentTitle varchar default '',"
			+ "attachmentUrl varchar default '',"
			+ "type int default 1," // 1 or 2
			+ "deleted int default 0);";

	private static final String DB_CREATE_TABLE_GRADE = "CREATE TABLE IF NOT EXISTS Grade( id integer,school varchar,name varchar,logo varchar,logoUrl varchar,deleted int,player varchar);";

	private static final String DB_CREATE_TABLE_MESSAGE_FAVOR = "CREATE TABLE IF NOT EXISTS MessageFavor( id varchar,messageId varchar,school varchar,grade integer,mobile varchar,playerNick varchar,recordTime integer,deleted int);";

	private static final String DB_CREATE_TABLE_MESSAGE_COMMENT = "CREATE TABLE IF NOT EXISTS MessageComment( id integer,messageId varchar,school varchar,schoolPostID integer,player integer,playerNick varchar,playerMobile varchar,content varchar,recordTime integer,deleted int);";

	/**
	 * id is the only NOT NULL column; the defaults give a new player school "0", empty strings and
	 * zero role flags.
	 */
	private static final String DB_CREATE_TABLE_PLAYER = "CREATE TABLE IF NOT EXISTS Player( id varchar NOT NULL,mobile varchar default '',nick varchar default '',header varchar default '',isTeacher integer default 0,isParent integer default 0,currentRole integer default 0,school varchar default 0,grade integer default 0,tname varchar default '',pname varchar default '',pschool integer default 0,pgrade integer default 0,area integer default 0,areaName varchar default '',province integer default 0,provinceName varchar default '',token varchar  default '',defaultGrade int default 0,profilePic varchar default '',profileName varchar default '', groupChat varchar default '');";

	/**
	 * pname holds the MD5.GetMD5Code value written by checkParentRole2 and is what
	 * findParentNickByIM and getParentByIm match on.
	 */
	private static final String DB_CREATE_TABLE_PARENT_ROLE = "CREATE TABLE IF NOT EXISTS ParentRole( player integer,mobile varchar,school varchar,grade integer,student integer,studentName varchar,relationship varchar,pname varchar);";

	private static final String DB_CREATE_TABLE_STUDENT = "CREATE TABLE IF NOT EXISTS Student( id integer,school varchar,grade integer,name varchar,teacherMobile integer);";

	private static final String DB_CREATE_TABLE_PARENT = "CREATE TABLE IF NOT EXISTS Parent( player integer,school varchar,grade integer,student integer,relationship varchar,mobile varchar,isActive integer);";

	private static final String DB_CREATE_TABLE_SOCIAL_LABEL = "CREATE TABLE IF NOT EXISTS SocialLabel( id integer,name varchar,logo varchar,logoUrl varchar,articleNum integer,readTime integer,updateTime interger,unreadNum integer,deleted integer,typOrder interger);";

	private static final String DB_CREATE_TABLE_ARTICAL = "CREATE TABLE IF NOT EXISTS Article( id integer,title varchar,publishTime integer,updateTime interger,logo varchar,logoUrl varchar,desc varchar,href varchar,deleted integer,source varchar,typeId integer);";

	private static final String DB_CREATE_TABLE_KNOWLEDGE = "CREATE TABLE IF NOT EXISTS Knowledge( id integer,title varchar,publishTime integer,updateTime interger,logo varchar,logoUrl varchar,desc varchar,type integer,href varchar,deleted integer,source varchar);";

	/**
	 * favoriteId is varchar, so collection paging and max queries cast it to integer.
	 */
	private static final String DB_CREATE_TABLE_MY_COLLECTION = "CREATE TABLE IF NOT EXISTS MyCollection( favoriteId varchar,player integer,article integer,recordTime integer,deleted integer,title varchar,publishTime integer,updateTime interger,logo varchar,logoUrl varchar,desc varchar,href varchar,source varchar,articleDeleted integer,typeId integer);";

	private static final String DB_CREATE_TABLE_BABY = "CREATE TABLE IF NOT EXISTS Baby( id integer,player integer,name varchar,gender integer,birthday varchar,relationship varchar,deleted integer);";

	/**
	 * ImName holds the MD5.GetMD5Code value of the mobile, as written by checkTeacherInfo.
	 */
	private static final String DB_CREATE_TABLE_TEACHER = "CREATE TABLE IF NOT EXISTS teacher( mobile varchar,tname varchar,ImName varchar,studentId varchar,school varchar,grade integer)";
	/**
	 * Rows are matched by name and conType in insertCondition; nothing stops the same name
	 * appearing twice under one conType.
	 */
	private static final String DB_CREATE_TABLE_CONDITION = "CREATE TABLE IF NOT EXISTS Condition( name varchar,conType varchar,id varchar);";
}

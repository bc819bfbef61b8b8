/*
 * Represents a stored school and drives the fetching of its messages. syncSchollMessage posts a
 * request to the message-list API with the school id and, when loading more, the smallest stored
 * message id; the response is later given to syncMessageForSchoolSuccess, which reads the school
 * id back from the request parameters and stores each message through DBHelper.checkMessage.
 * getMessageList then turns stored rows back into MSMessage objects, and the id helpers give the
 * range of messages already stored for the school.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MSSchool implements Serializable {
	private static final long serialVersionUID = -43105053362506350L;
	public static MSHandler msHandler = null;

	/**
	 * Every database and player lookup in the instance methods uses this context, so it must be
	 * set by the constructor.
	 */
	private Context msCtx;

	public String id;
	public int area;
	public String name;
	public String logo;
	public String logoUrl;
	public int openComment;
	public String desc;
	public String recruitment;
	public int deleted;

	/*
	 * constructor
	 */
	public MSSchool(Context ctx, ContentValues cv) {
		msCtx = ctx;
		// A null cv leaves all fields at their defaults; otherwise each integer column must be
		// present, since unboxing a missing getAsInteger value throws.
		if (cv != null) {
			this.id = cv.getAsString("id");
			this.area = cv.getAsInteger("area");
			this.name = cv.getAsString("name");
			this.logo = cv.getAsString("logo");
			this.logoUrl = cv.getAsString("logoUrl");
			this.openComment = cv.getAsInteger("openComment");
			this.desc = cv.getAsString("desc");
			this.recruitment = cv.getAsString("recruitment");
			this.deleted = cv.getAsInteger("deleted");
		}
	}

	public static MSSchool getMSSchool(Context ctx, String schoolId) {
		MSSchool res = null;
		DBHelper db = DBHelper.getInstance(ctx);
		ContentValues cv = db.findSchoolById(schoolId);
		if (cv != null) {
			res = new MSSchool(ctx, cv);
		}
		return res;
	}
	
	public void syncSchollMessage(Handler myHandler,boolean addMore) {
		try {
			List<NameValuePair> clientParams = MSHelper.genDefaultParams("school.getSchoolMsgsList",
					MSPlayer.getCurrentMobile(msCtx),
					MSPlayer.getToken(msCtx), MSHelper.getUUID(msCtx));

			JSONObject jobj = new JSONObject();
			jobj.put("schoolId", this.id);
			// An empty lastMsgId asks for the newest page; with addMore the smallest stored id is
			// sent so that older messages follow on from it.
			jobj.put("lastMsgId", addMore ? getMinMsgId() : "");

			// The school id sits inside the "params" JSON, which is where
			// syncMessageForSchoolSuccess reads it back.
			clientParams.add(new BasicNameValuePair("params", jobj.toString()));
			AsyncHttpClient client = new AsyncHttpClient(
					myHandler,
					MSHelper.HTTP_REQUEST_SYNC_MESSAGE_FOR_SCHOOL,
					clientParams,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_STRING);
			client.execute("http://y.school-app.example/api/server.php");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean syncMessageForSchoolSuccess(Context ctx, MSResponse msResponse) {
		// The school id is taken from the original request, since the response messages are stored
		// against it.
		String schoolId = (String)msResponse.getRequestParam("schoolId", true);
		try {
			JSONArray messageList = (JSONArray) msResponse.getResponseField("messages");
			// process for empty list
			if (messageList == null || messageList.length() == 0) {
				// The result is false on every path, so callers learn of new messages only from
				// the database.
				return false;
			} else {
				DBHelper db = DBHelper.getInstance(ctx);
				
				for (int i = 0; i < messageList.length(); i++) {
					JSONObject message = messageList.optJSONObject(i);
					// The literal 1 here matches the 1 that getMessageList passes to
					// DBHelper.getMessageList.
					db.checkMessage(0, schoolId, 1, message);
				}

				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	

	public List<MSMessage> getMessageList(String lastId,boolean isAddMore) {
		List<MSMessage> res = new ArrayList<MSMessage>();
		DBHelper db = DBHelper.getInstance(msCtx);
		// Reads one page of this school's stored messages around lastId, older or newer according
		// to isAddMore, and wraps each row in an MSMessage.
		List<ContentValues> cvList = db.getMessageList(this.id, lastId,1,isAddMore);
		if (!cvList.isEmpty()) {
			for (int i = 0; i <cvList.size(); i++) {
				res.add(new MSMessage(msCtx, cvList.get(i)));
			}
		} else {
			Util.log("get no message from db");
		}
		return res;
	}

	public String getMaxMessageId() {
		DBHelper db = DBHelper.getInstance(msCtx);
		String lastMsgId = db.getMaxMessageIdForSchool(id);
		// A school with no stored messages gives null, which becomes "" for callers.
		if (lastMsgId == null) {
			lastMsgId = "";
		}
		return lastMsgId;
	}
	public String getMinMsgId() {
		DBHelper db = DBHelper.getInstance(msCtx);
		// Unlike getMaxMessageId, the database value is returned unchanged, null included.
		return db.getMinMsgIdForSchool(id);
	}
}

/*
 * Holds one stored message row: text, counters and an optional attachment, plus up to nine image
 * slots that each pair a remote URL with a local file path. getMsMessage builds an instance from
 * the row DBHelper returns for an id, or returns null when there is none. The slot accessors map
 * positions 1 to 9 onto the numbered fields, and imgNeedDownload adds a file check that tells a
 * caller when downloadImg should fetch a slot. The static helpers write download results, URL
 * changes and picture removals straight to the database and leave any in-memory instance as it
 * was.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import cn.zenbelix.yy.handler.MSHttpHandler;

import java.io.File;
import java.io.Serializable;

public class MSMessage implements Serializable {
	
	private static final long serialVersionUID = 530399750981503377L;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized message has it as null.
	 */
	public transient MSHandler msHandler = null;
	
	public String id;
	public String school;
	public int grade;
	public String title;
	public String content;
	public int publishTime;
	public int favorNum;
	public int commentNum;
	public int deleted;
	
	public String imgUrl1;
	public String imgPath1;
	public String imgUrl2;
	public String imgPath2;
	public String imgUrl3;
	public String imgPath3;
	public String imgUrl4;
	public String imgPath4;
	public String imgUrl5;
	public String imgPath5;
	public String imgUrl6;
	public String imgPath6;
	public String imgUrl7;
	public String imgPath7;
	public String imgUrl8;
	public String imgPath8;
	public String imgUrl9;
	public String imgPath9;
	
	public String attachmentTitle;
	public String attachmentUrl;
	
	public int type;
	
	/**
	 * Used only by downloadImg to give the HTTP client a context; transient, so it is null after
	 * deserialization.
	 */
	private transient Context msCtx;

	/*
	 * constructor
	 */
	public MSMessage(Context ctx, ContentValues cv) {
		// A null cv leaves every data field at its default and stores only the context.
		msCtx = ctx;
		if (cv != null) {
			this.id = cv.getAsString("id");
			this.school = cv.getAsString("school");
			// cv must hold each integer column: getAsInteger returns null for a missing key, and
			// unboxing that into an int field throws.
			this.grade = cv.getAsInteger("grade");
			this.title = cv.getAsString("title");
			this.content = cv.getAsString("content");
			this.publishTime = cv.getAsInteger("publishTime");
			this.favorNum = cv.getAsInteger("favorNum");
			this.commentNum = cv.getAsInteger("commentNum");
			this.deleted = cv.getAsInteger("deleted");
			
			this.imgUrl1 = cv.getAsString("imgUrl1");
			this.imgPath1 = cv.getAsString("imgPath1");
			this.imgUrl2 = cv.getAsString("imgUrl2");
			this.imgPath2 = cv.getAsString("imgPath2");
			this.imgUrl3 = cv.getAsString("imgUrl3");
			this.imgPath3 = cv.getAsString("imgPath3");
			this.imgUrl4 = cv.getAsString("imgUrl4");
			this.imgPath4 = cv.getAsString("imgPath4");
			this.imgUrl5 = cv.getAsString("imgUrl5");
			this.imgPath5 = cv.getAsString("imgPath5");
			this.imgUrl6 = cv.getAsString("imgUrl6");
			this.imgPath6 = cv.getAsString("imgPath6");
			this.imgUrl7 = cv.getAsString("imgUrl7");
			this.imgPath7 = cv.getAsString("imgPath7");
			this.imgUrl8 = cv.getAsString("imgUrl8");
			this.imgPath8 = cv.getAsString("imgPath8");
			this.imgUrl9 = cv.getAsString("imgUrl9");
			this.imgPath9 = cv.getAsString("imgPath9");
			this.attachmentTitle = cv.getAsString("attachmentTitle");
			this.attachmentUrl = cv.getAsString("attachmentUrl");
			this.type = cv.getAsInteger("type");
		}
	}
	
	public static MSMessage getMsMessage(Context ctx, String msgId) {
		MSMessage res = null;
		DBHelper db = DBHelper.getInstance(ctx);
		ContentValues cv = db.getMessageById(msgId);
		if (cv != null) {
			res = new MSMessage(ctx, cv);
		}
		return res;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public boolean imgExists(int position) {
		// True only when the slot's URL is not the empty string; positions outside 1 to 9 give ""
		// and so false.
		return !getImgUrl(position).equals("");
	}
	
	/**
	 * Maps a slot number to its imgUrl field, with 1 giving imgUrl1 and 9 giving imgUrl9; any
	 * other position falls to the default branch and returns "".
	 */
	public String getImgUrl(int position) {
		String res = "";
		switch (position) {
		case 1:
			res = imgUrl1;
			break;
		case 2:
			res = imgUrl2;
			break;
		case 3:
			res = imgUrl3;
			break;
		case 4:
			res = imgUrl4;
			break;
		case 5:
			res = imgUrl5;
			break;
		case 6:
			res = imgUrl6;
			break;
		case 7:
			res = imgUrl7;
			break;
		case 8:
			res = imgUrl8;
			break;
		case 9:
			res = imgUrl9;
			break;
		default:
			break;
		}
		return res;
	}
	
	public boolean imgNeedDownload(int position)
	{
		// True only when a URL is set and either no local path is recorded or the recorded file is
		// absent; with a URL set and path "/a.jpg" missing from disk the result is true.
		if(imgExists(position))
		{
			String path = getImgPath(position);
			if(path.equals(""))
			{
				return true;
			}
			else
			{
				File imgFile = new File(path);
				if(!imgFile.exists())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean imgPathExists(int position) {
		return !getImgPath(position).equals("");
	}
	
	/**
	 * Same 1 to 9 slot mapping as getImgUrl, over the imgPath fields, with "" for any other
	 * position.
	 */
	public String getImgPath(int position) {
		String res = "";
		switch (position) {
		case 1:
			res = imgPath1;
			break;
		case 2:
			res = imgPath2;
			break;
		case 3:
			res = imgPath3;
			break;
		case 4:
			res = imgPath4;
			break;
		case 5:
			res = imgPath5;
			break;
		case 6:
			res = imgPath6;
			break;
		case 7:
			res = imgPath7;
			break;
		case 8:
			res = imgPath8;
			break;
		case 9:
			res = imgPath9;
			break;
		default:
			break;
		}
		return res;
	}
	
	public void downloadImg(int position,HelperListener myListener,MSHttpHandler httpHandler) {
		String url = getImgUrl(position);
		// An empty URL means the slot has no image, so no request is made.
		if (!url.equals("")) {
			AsyncHttpClient client = new AsyncHttpClient(
					httpHandler,
					MSHelper.HTTP_DOWNLOAD_MESSAGE_IMG,
					null,
					AsyncHttpClient.HTTP_METHOD_POST,
					AsyncHttpClient.HTTP_REQUEST_FOR_FILE);
			// The local name combines message id, slot and the URL's suffix, so id "42" at
			// position 3 gives "msg_img_42_3." followed by whatever MSHelper.parseSuffix returns.
			client.fileName = "msg_img_" + this.id + "_" + position + "." + MSHelper.parseSuffix(url);
			// The listener and context must be attached before execute starts the request.
			client.downloadFileListener = myListener;
			client.ctx = msCtx;
			client.execute(getImgUrl(position));
		}
	}
	
	public static boolean downloadMessageImgSuccess(Context ctx,MSResponse msResponse) {
		return false;
	}
	public static void delMsgPicSuccess(Context ctx,MSResponse response){
		//删除本地数据库图片路径
		DBHelper db = DBHelper.getInstance(ctx);
		// Both values come from the JSON "params" string of the original request, not from the
		// response body.
		String msgId = (String)response.getRequestParam("msgId", true);
		int position = (Integer) response.getRequestParam("position", true);
		// The request's position is raised by one before it reaches delMessagePic, so a request
		// position of 0 is passed as 1.
		db.delMessagePic(msgId, position+1);
	}
	
	/**
	 * 清空imgPath
	 * 
	 */
	public void clearImgPath(Context ctx, String id) {
		// 清空本地数据库图片路径
		DBHelper db = DBHelper.getInstance(ctx);
		// Acts on the id argument, not on this message's own id field.
		db.updateAllImgPath(id);
	}

	public static void updateImgUrl(String id, String imgUrl, String position,String mi,Context ctx){
		DBHelper db = DBHelper.getInstance(ctx);
		db.UpdateImgUrl(mi, position, imgUrl);
	}
	
	/**
	 * 下载图片成功后，更新数据库
	 * @param pos
	 * @param imgPath
	 * @param ctx
	 * @param id
	 */
	public static void downImgSuc(String pos,String imgPath,Context ctx,String id){
		DBHelper db = DBHelper.getInstance(ctx);
		// Builds the column name from the slot, so pos "3" targets "imgPath3", matching the
		// numbered path fields.
		String columnName = "imgPath"+pos;
		db.UpdateImgPath(id, columnName, imgPath);
	}
}

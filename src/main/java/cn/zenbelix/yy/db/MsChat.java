/*
 * Holds one chat pairing between a sender and a receiver, each described by mobile, nickname, role
 * and IM name, and moves these records to and from the shared DBHelper. ChatSuc stores a pairing
 * after a chat succeeds, and getChatByImName reads back the pairings for one receiver IM name as
 * MsChat objects.
 */
package cn.zenbelix.yy.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MsChat {

	public String senderGrade;		//发送消息的年级ID（家长没有 ）
	public String senderMobile;		//发送消息人的手机号
	public String senderNick;		//发送消息人的昵称
	public String senderRole;		//发送消息人的身份
	public String senderImName;		//发送消息人的环信ID
	public String receiverMobile;		//接受消息人的手机
	public String receiverNick;		//接受消息人的昵称
	public String receiverRole;		//接受消息人的身份
	public String receiverImName;		//接受消息人的环信ID
	
	
	
	
	/**
	 * Copies each column into the field of the same name; cv must not be null.
	 */
	public MsChat(ContentValues cv){
		senderGrade = cv.getAsString("senderGrade");
		senderMobile = cv.getAsString("senderMobile");
		senderNick = cv.getAsString("senderNick");
		senderRole = cv.getAsString("senderRole");
		senderImName = cv.getAsString("senderImName");
		receiverMobile = cv.getAsString("receiverMobile");
		receiverNick = cv.getAsString("receiverNick");
		receiverRole = cv.getAsString("receiverRole");
		receiverImName = cv.getAsString("receiverImName");
	}
	
	// 聊天成功后 更新Chat数据
	public static void ChatSuc(Context cxt,String receiverImName,String receiverMobile,String receiveName,String receiverRole,String senderImName,String senderMobile,String senderRole,String senderName,String senderGrade){
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		// checkChat takes all sender fields first and then the receiver fields, which is a
		// different order from this method's own parameters, so keep that mapping when changing
		// either signature.
		dbHelper.checkChat(senderName, senderRole, senderGrade, senderMobile, senderImName, receiveName, receiverRole, receiverMobile, receiverImName);
	}
	
	
	public static List<MsChat> getChatByImName(Context cxt,String receiverImName){
		List<MsChat> chatListall = new ArrayList<MsChat>();
		List<ContentValues> chatList = new ArrayList<ContentValues>();
		DBHelper dbHelper = DBHelper.getInstance(cxt);
		chatList  = dbHelper.getAllChat(receiverImName);
		// A null result from the database yields an empty list, never null.
		if(chatList!=null){
			 chatListall = new ArrayList<MsChat>();
			for(int i = 0 ;i<chatList.size();i++){
				MsChat msChat = new MsChat(chatList.get(i));
				chatListall.add(msChat);
			}
			return chatListall;
			
		}else{
			return chatListall;
		}
	}
	
	
	@Override
	public String toString(){
		return "senderNick  "+senderNick+"~~~~~~  receiverNick"+receiverNick+"~~~  receiverImName  "+receiverImName;
	}
	

}

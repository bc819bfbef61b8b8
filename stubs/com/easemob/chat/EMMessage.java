// Stand-in for the Easemob chat SDK's EMMessage: a text or cmd message with sender, receiver, time and string attributes.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Parcelable {

	public enum Type { TXT, CMD }

	public enum ChatType { Chat, GroupChat }

	private final String msgId;
	private final Type type;
	private final MessageBody body;
	String from;
	final String to;
	private final long msgTime;
	private final Map<String, String> attributes = new HashMap<String, String>();
	public boolean isAcked;

	EMMessage(Type type, MessageBody body, String from, String to) {
		this(UUID.randomUUID().toString(), type, body, from, to, System.currentTimeMillis());
	}

	private EMMessage(String msgId, Type type, MessageBody body, String from, String to, long msgTime) {
		this.msgId = msgId;
		this.type = type;
		this.body = body;
		this.from = from;
		this.to = to;
		this.msgTime = msgTime;
	}

	/** A text message to user to; EMChatManager.sendMessage fills in the sender. */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(Type.TXT, new TextMessageBody(text), null, to);
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	/**
	 * This stub always answers Chat, whatever the message is; the SDK's EMMessage returns the chat
	 * type set on that message, which can be GroupChat.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String def) {
		String v = attributes.get(key);
		return v == null ? def : v;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(msgId);
		out.writeString(type.name());
		out.writeString(type == Type.TXT ? ((TextMessageBody) body).getMessage() : ((CmdMessageBody) body).action);
		out.writeString(from);
		out.writeString(to);
		out.writeLong(msgTime);
		out.writeMap(attributes);
		out.writeInt(isAcked ? 1 : 0);
	}

	public static final Parcelable.Creator<EMMessage> CREATOR = new Parcelable.Creator<EMMessage>() {
		public EMMessage createFromParcel(Parcel in) {
			String id = in.readString();
			Type type = Type.valueOf(in.readString());
			String text = in.readString();
			MessageBody body = type == Type.TXT ? new TextMessageBody(text) : new CmdMessageBody(text);
			EMMessage m = new EMMessage(id, type, body, in.readString(), in.readString(), in.readLong());
			in.readMap(m.attributes, String.class.getClassLoader());
			m.isAcked = in.readInt() == 1;
			return m;
		}

		public EMMessage[] newArray(int size) {
			return new EMMessage[size];
		}
	};
}

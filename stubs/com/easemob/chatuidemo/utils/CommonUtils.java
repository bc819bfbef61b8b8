// Stand-in for the Easemob demo layer's CommonUtils: the short text of a message for a notification.
package com.easemob.chatuidemo.utils;

import android.content.Context;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {

	public static String getMessageDigest(EMMessage message, Context context) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		// Any non-text message is read as a command body here; the demo's version gives a short
		// label for images, voice and other types.
		return ((CmdMessageBody) message.getBody()).action;
	}
}

// Stand-in for the Easemob demo layer's DemoApplication (not the app's Application class): the contact list and chat logout.
package com.easemob.chatuidemo;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class DemoApplication {

	private static final DemoApplication instance = new DemoApplication();
	private Map<String, User> contactList = new HashMap<String, User>();

	public static DemoApplication getInstance() {
		return instance;
	}

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout();
		contactList = new HashMap<String, User>();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess();
			}
		});
	}
}

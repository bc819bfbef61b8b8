// Stand-in for the Easemob chat SDK's EMChatManager: login against ChatService, the logged-in user's
// conversations, sending, and delivery of ChatService's messages as ordered broadcasts on the main thread.
package com.easemob.chat;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String user;
	boolean appInited;
	private Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.chat.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.chat.ackmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.chat.cmdmsg";
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void login(final String username, String password, final EMCallBack callback) {
		final boolean ok = ChatService.checkPassword(username, password);
		if (ok) {
			synchronized (this) {
				user = username;
				conversations = new HashMap<String, EMConversation>();
			}
		}
		handler.post(new Runnable() {
			public void run() {
				if (!ok) {
					callback.onError(-1005, "invalid user or password");
					return;
				}
				callback.onSuccess();
				for (EMConnectionListener l : new ArrayList<EMConnectionListener>(connectionListeners)) {
					l.onConnected();
				}
				deliverPending();
			}
		});
	}

	public synchronized void logout() {
		user = null;
		appInited = false;
		conversations = new HashMap<String, EMConversation>();
	}

	public synchronized String getCurrentUser() {
		return user;
	}

	public synchronized void loadAllConversations() {
		if (user != null) {
			conversations = ChatService.conversationsOf(user);
		}
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public synchronized EMConversation getConversation(String username) {
		return user == null ? null : ChatService.conversation(user, username);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : conversations.values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation c : conversations.values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	/** Sends msg from the logged-in user to msg.getTo(). */
	public void sendMessage(EMMessage msg) throws EaseMobException {
		String me = getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		ChatService.post(me, msg);
	}

	public void activityResumed() {
		EMNotifier.resetCount();
	}

	// Hands the logged-in user's waiting deliveries to the app on the main thread, once the app is ready
	void deliverPending() {
		handler.post(new Runnable() {
			public void run() {
				String to;
				synchronized (EMChatManager.this) {
					if (user == null || !appInited) {
						return;
					}
					to = user;
				}
				Application app = currentApplication();
				for (Object item : ChatService.takePending(to)) {
					if (item instanceof Intent) {
						app.sendOrderedBroadcast(((Intent) item).setPackage(app.getPackageName()), null);
					} else {
						((Runnable) item).run();
					}
				}
			}
		});
	}

	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

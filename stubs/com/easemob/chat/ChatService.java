// Stand-in for the Easemob chat server, run in-process: accounts, every user's conversations for the run,
// and delivery of messages, acks, cmd messages and contact invites to the user logged in through EMChatManager.
package com.easemob.chat;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatService {

	private static final Map<String, String> accounts = new HashMap<String, String>();
	// user -> (peer -> conversation)
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	// user -> deliveries waiting for that user's login
	private static final Map<String, List<Object>> pending = new HashMap<String, List<Object>>();

	public static synchronized void createAccount(String user, String password) {
		accounts.put(user, password);
	}

	static synchronized boolean checkPassword(String user, String password) {
		return password != null && password.equals(accounts.get(user));
	}

	static synchronized Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		return map;
	}

	static synchronized EMConversation conversation(String user, String peer) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation c = map.get(peer);
		if (c == null) {
			c = new EMConversation(peer);
			map.put(peer, c);
		}
		return c;
	}

	/** Sends a text message as user from (tests use it to let another party write). */
	public static EMMessage send(String from, String to, String text, Map<String, String> attrs) {
		EMMessage msg = EMMessage.createTxtSendMessage(text, to);
		if (attrs != null) {
			for (Map.Entry<String, String> e : attrs.entrySet()) {
				msg.setAttribute(e.getKey(), e.getValue());
			}
		}
		post(from, msg);
		return msg;
	}

	/** Sends a cmd (pass-through) message with the given action; it is not kept in a conversation. */
	public static void sendCmd(String from, String to, String action) {
		EMMessage msg = new EMMessage(EMMessage.Type.CMD, new CmdMessageBody(action), from, to);
		Intent intent = new Intent(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("message", msg);
		deliver(to, intent);
	}

	static void post(String from, EMMessage msg) {
		msg.from = from;
		synchronized (ChatService.class) {
			conversation(from, msg.to).add(msg, false);
			conversation(msg.to, from).add(msg, true);
		}
		Intent intent = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intent.putExtra("from", from);
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("type", msg.getType().ordinal());
		deliver(msg.to, intent);
	}

	/** User from has read message msgId that user to sent. */
	public static void ack(String from, String to, String msgId) {
		Intent intent = new Intent(EMChatManager.getInstance().getAckMessageBroadcastAction());
		intent.putExtra("msgid", msgId);
		intent.putExtra("from", from);
		deliver(to, intent);
	}

	static void invite(final String from, String to, final String reason) {
		deliver(to, new Runnable() {
			public void run() {
				EMContactManager.getInstance().invited(from, reason);
			}
		});
	}

	// An Intent (ordered broadcast) or a Runnable, handed on now if to is logged in and the app is ready, else kept
	private static void deliver(String to, Object item) {
		synchronized (ChatService.class) {
			List<Object> list = pending.get(to);
			if (list == null) {
				list = new ArrayList<Object>();
				pending.put(to, list);
			}
			list.add(item);
		}
		EMChatManager.getInstance().deliverPending();
	}

	static synchronized List<Object> takePending(String user) {
		List<Object> list = pending.remove(user);
		return list == null ? new ArrayList<Object>() : list;
	}

	public static void reset() {
		synchronized (ChatService.class) {
			accounts.clear();
			conversations.clear();
			pending.clear();
		}
		EMChatManager.getInstance().logout();
		EMContactManager.getInstance().setContactListener(null);
	}
}

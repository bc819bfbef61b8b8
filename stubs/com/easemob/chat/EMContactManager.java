// Stand-in for the Easemob chat SDK's EMContactManager: contact invites go through ChatService to the invited user's listener.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();
	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	public void addContact(String username, String reason) throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		ChatService.invite(me, username, reason);
	}

	void invited(String from, String reason) {
		if (listener != null) {
			listener.onContactInvited(from, reason);
		}
	}
}

// Stand-in for the Easemob demo layer's InviteMessgeDao: the saved contact invites, kept in memory for the run.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteMessgeDao {

	private static final List<InviteMessage> messages = new ArrayList<InviteMessage>();

	/**
	 * The context is ignored here, and because the list is static every instance shares the same
	 * invites for the whole run.
	 */
	public InviteMessgeDao(Context context) {
	}

	public List<InviteMessage> getMessagesList() {
		synchronized (messages) {
			return new ArrayList<InviteMessage>(messages);
		}
	}

	public void saveMessage(InviteMessage message) {
		synchronized (messages) {
			messages.add(message);
		}
	}

	public void deleteMessage(String from) {
		synchronized (messages) {
			for (Iterator<InviteMessage> it = messages.iterator(); it.hasNext();) {
				if (from.equals(it.next().getFrom())) {
					it.remove();
				}
			}
		}
	}
}

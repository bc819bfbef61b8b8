// Stand-in for the Easemob demo layer's UserDao: the saved chat contacts, kept in memory for the run.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.Map;

public class UserDao {

	private static final Map<String, User> contacts = new HashMap<String, User>();

	/**
	 * The context is unused here; the demo's UserDao writes contacts to its SQLite database
	 * instead.
	 */
	public UserDao(Context context) {
	}

	public void saveContact(User user) {
		synchronized (contacts) {
			contacts.put(user.getUsername(), user);
		}
	}

	public void deleteContact(String username) {
		synchronized (contacts) {
			contacts.remove(username);
		}
	}
}

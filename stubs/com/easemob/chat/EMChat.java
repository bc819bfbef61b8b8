// Stand-in for the Easemob chat SDK's EMChat: the app tells it its receivers are registered, so waiting messages can be handed on.
package com.easemob.chat;

public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	public void setAppInited() {
		EMChatManager.getInstance().appInited = true;
		EMChatManager.getInstance().deliverPending();
	}
}

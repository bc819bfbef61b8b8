// Stand-in for the Umeng update SDK's UmengUpdateAgent: the app-store update check always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check (only wifi: " + updateOnlyWifi + "): no update");
	}
}

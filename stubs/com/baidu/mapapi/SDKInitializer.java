// Stand-in for the Baidu map SDK's SDKInitializer: there is nothing to initialise, the stand-in location client uses Android's LocationManager.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}

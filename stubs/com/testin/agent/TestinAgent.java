// Stand-in for the Testin crash-reporting SDK's TestinAgent: init only notes the call; no reports are sent.
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

	public static void init(Context context, String appKey, String channel) {
		Log.i("TestinAgent", "crash reporting not available, init ignored");
	}
}

// Stand-in for the Easemob chat SDK's EMNotifier: a short vibration for a new message, at most once until an activity resumes.
package com.easemob.chat;

import android.content.Context;
import android.os.Vibrator;

public class EMNotifier {

	private static boolean notified;
	private final Context context;

	private EMNotifier(Context context) {
		this.context = context;
	}

	public static EMNotifier getInstance(Context context) {
		return new EMNotifier(context.getApplicationContext());
	}

	static void resetCount() {
		notified = false;
	}

	public void notifyOnNewMsg() {
		if (notified) {
			return;
		}
		notified = true;
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
	}
}

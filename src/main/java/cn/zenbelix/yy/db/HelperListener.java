/*
 * Callback that receives a finished download's result string and a context.
 */
package cn.zenbelix.yy.db;

import android.content.Context;

public interface HelperListener {
	void onDownloadDone(String result, Context context);
}

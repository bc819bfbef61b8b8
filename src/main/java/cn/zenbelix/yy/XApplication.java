/*
 * Creates the process-wide CookieSyncManager at application start, before components can call its
 * getInstance, and holds two interface-type constants.
 */
package cn.zenbelix.yy;

import android.app.Application;
import android.webkit.CookieSyncManager;

public class XApplication extends Application{
	
	/** 标示接口类型为普通接口 */
	public static final int INTERFACE_TYPE_NORMAL = 333;
	/** 标示接口类型为非标准接口 */
	public static final int INTERFACE_TYPE_OTHER = 444;
	
	public void onCreate() {
		super.onCreate();
		CookieSyncManager.createInstance(this);
		
	}
}

/*
 * Converts between local-time strings and whole seconds, making a new SimpleDateFormat per call so
 * no formatter is shared.
 */
package cn.zenbelix.yy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换：字符串 "yyyy-MM-dd HH:mm:ss" 与秒数（本地时间）
 */
public class XTimeUtils {

	/**
	 * 解析失败（包括空串）返回 0
	 */
	public static int str2time(String str) {
		try {
			return (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str).getTime() / 1000);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String int2time(int time) {
		// 1000L widens to long, since int seconds times 1000 would overflow; the output drops the
		// seconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000L));
	}
}

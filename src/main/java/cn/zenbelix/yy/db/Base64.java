package cn.zenbelix.yy.db;

import java.io.UnsupportedEncodingException;

/**
 * 标准 Base64（UTF-8 字节，不换行）
 */
public class Base64 {

	public static String encodeStringToString(String str) {
		try {
			return android.util.Base64.encodeToString(str.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Single-method callback through which an integer type is passed on.
 */
package cn.zenbelix.yy.fragment;

public interface QiehuanInMine {// 切换角色
	public void showWrite(int type);
}

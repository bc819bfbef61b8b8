/*
 * Single-method callback that hands an integer index to its implementer.
 */
package cn.zenbelix.yy.fragment;

public interface QiehuanListener{
	void showAdd(int index );
}

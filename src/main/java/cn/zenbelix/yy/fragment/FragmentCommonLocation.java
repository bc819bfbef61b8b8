package cn.zenbelix.yy.fragment;

import android.support.v4.app.Fragment;

/**
 * 地区一栏（个人信息页只声明了这个字段，地区由MineEditInfoActivity自己的include_location处理）
 */
public class FragmentCommonLocation extends Fragment {
}

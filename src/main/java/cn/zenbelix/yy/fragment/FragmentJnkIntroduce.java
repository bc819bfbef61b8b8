package cn.zenbelix.yy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.widget.JnkIntroduceLayout;

/**
 * 首页->幼儿园介绍：当前学校的名称、介绍和招生范围
 */
public class FragmentJnkIntroduce extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		JnkIntroduceLayout layout = new JnkIntroduceLayout(getActivity());
		MSSchool msSchool = ((TabMainActivity2) getActivity()).getSchool();
		// 参数顺序：招生范围、介绍、标题
		layout.setTitle(msSchool.recruitment, msSchool.desc, msSchool.name);
		return layout;
	}
}

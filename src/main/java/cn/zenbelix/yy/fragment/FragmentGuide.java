package cn.zenbelix.yy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.LoginActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;

/**
 * 游客欢迎页面
 */
public class FragmentGuide extends Fragment implements TabMainActivity2.gradeMsgEditListener {

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide, container, false);
		view.findViewById(R.id.guide_btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 由Activity发起，请求码321才能原样回到TabMainActivity2（登录成功后关闭游客页）
				getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 321);
			}
		});
		return view;
	}

	@Override
	public void updateData(Intent intent) {

	}
}

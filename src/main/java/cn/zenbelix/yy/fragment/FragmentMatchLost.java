/*
 * Shows a screen with two tappable images and a tip image; tapping either image swaps the tip to
 * its matching drawable, and the back button closes the host activity. Views are looked up in
 * onActivityCreated, after onCreateView has inflated the layout, because initView reads them
 * through getView(). updateData is required by the host's listener interface and does nothing
 * here.
 */
package cn.zenbelix.yy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;

public class FragmentMatchLost extends Fragment implements TabMainActivity2.gradeMsgEditListener {

	private ImageView iv_parent;
	private ImageView iv_teacher;
	private ImageView iv_tips;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.matchlost, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();

	}

	/**
	 * getView() is non-null only after onCreateView returns, so this must not run earlier. Both
	 * image listeners write into the same iv_tips view, so the last tap decides which tip is
	 * shown.
	 */
	private void initView() {
		iv_parent = (ImageView) getView().findViewById(R.id.iv_parent);
		iv_teacher = (ImageView) getView().findViewById(R.id.iv_teacher);
		iv_tips = (ImageView) getView().findViewById(R.id.iv_tips);
		iv_parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_tips.setImageResource(R.drawable.tip_matchlost_p);
			}
		});
		iv_teacher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_tips.setImageResource(R.drawable.tip_matchlost_t);
			}
		});

		TextView tv_title = (TextView) getView().findViewById(R.id.tv_title);
		tv_title.setText("");
		Button btn_back = (Button) getView().findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

	}

	@Override
	public void updateData(Intent intent) {

	}
}

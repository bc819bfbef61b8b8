/*
 * Builds the account tab: it shows the current player's avatar and name, a red dot for unread
 * notices, and buttons that open other activities. onActivityCreated sets up a loading dialog and
 * HTTP handler, then binds views and click handlers, and only after that stores the host as
 * parent, which onClick later uses as the Intent context. refresh reloads the player and redraws
 * name and avatar whenever the fragment resumes or its hidden state changes. The host must
 * implement QiehuanInMine and be a TabMainActivity2, since both casts are unchecked.
 */
package cn.zenbelix.yy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenbelix.yy.AboutActivity;
import cn.zenbelix.yy.BBSFamilyActivity;
import cn.zenbelix.yy.ChangePwdActivity;
import cn.zenbelix.yy.JnkZskWebview;
import cn.zenbelix.yy.MineEditInfoActivity;
import cn.zenbelix.yy.MineNoticeActivity;
import cn.zenbelix.yy.MinePointActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XImageUtils;

public class FragmentMine extends Fragment implements View.OnClickListener,
		TabMainActivity2.gradeMsgEditListener {

	private View view;

	private Button btn_point;
	private LinearLayout ll_gonggao;
	private Button btn_about;
	private Button btn_clause;
	private Button btn_switch;
	private Button btn_notice;
	private Button btn_version;
	private Button btn_collect;
	private Button btn_setting;
	private TextView iv_setting;

	private TextView tv_name;

	private Dialog dialog;
	private MSPlayer msPlayer;// 当前帐号拥有的角色

	private TabMainActivity2 parent;

	/**
	 * Static, so every instance shares it; refresh clears it once a profile picture has been
	 * loaded.
	 */
	public static boolean refresh_header = false;// 更改角色之后再回到我的页面前更新头像
	private ImageView iv_head;// 头像
	/**
	 * Notice flag read from preferences in initView, where "1" means unread notices exist; clicks
	 * do not rewrite it, so it keeps its value until initView runs again.
	 */
	private String hasInfo;
	private ImageView iv_red;
	private MSHttpHandler httpHandler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host does not implement QiehuanInMine.
		this.onQiehuanRole = (QiehuanInMine) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tab_mine, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHttp();
		initView();
		if (parent == null) {
			parent = (TabMainActivity2) getActivity();
		}
	}

	/**
	 * The success callback only dismisses the loading dialog and the error callback does nothing;
	 * the dialog is created here but not shown.
	 */
	private void initHttp() {
		dialog = DialogUtils.createLoadingDialog(getActivity());
		httpHandler = new MSHttpHandler(getActivity(),
				new MSHttpHandler.responseSucAble() {
					@Override
					public void responseSucUpdateUi(Message msg) {
						dialog.dismiss();
					}
				}, new MSHttpHandler.responseErrAble() {
					@Override
					public void responseErr(Message msg) {
					}
				});
	}

	private void initView() {

		// Reads the "hasInfo" entry of the private "gonggao" preferences, defaulting to "0" so the
		// red dot stays hidden when nothing was stored.
		SharedPreferences sp = getActivity().getSharedPreferences("gonggao",
				Activity.MODE_PRIVATE);
		hasInfo = sp.getString("hasInfo", "0");

		btn_point = (Button) getView().findViewById(R.id.mine_btn_point);
		ll_gonggao = (LinearLayout) getView().findViewById(R.id.ll_gonggao);
		btn_about = (Button) getView().findViewById(R.id.mine_btn_about);
		btn_clause = (Button) getView().findViewById(R.id.mine_btn_clause);
		btn_collect = (Button) getView().findViewById(R.id.mine_btn_collect);
		iv_setting = (TextView) getView().findViewById(R.id.mine_iv_setting);
		RelativeLayout layout_editInfo = (RelativeLayout) getView()
				.findViewById(R.id.mine_layout_editInfo);
		iv_red = (ImageView) getView().findViewById(R.id.iv_red);
		btn_point.setOnClickListener(this);
		ll_gonggao.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_clause.setOnClickListener(this);
		btn_collect.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		layout_editInfo.setOnClickListener(this);

		iv_head = (ImageView) getView().findViewById(R.id.mine_iv_icon);

		// 加载头像
		msPlayer = ((TabMainActivity2) getActivity()).getPlayer();
		// The avatar is loaded only when profilePic is non-empty; unlike refresh, no default image
		// is set here.
		if (!"".equals(msPlayer.profilePic)) {
			XImageUtils.LoadImg(msPlayer.profilePic, getActivity(), iv_head);
		}

		tv_name = (TextView) getView().findViewById(R.id.tv_name2);
		String name;
		// A null or empty name shows the placeholder text instead, the same rule refresh applies.
		if (msPlayer.profileName != null && !"".equals(msPlayer.profileName)) {
			name = msPlayer.profileName;
		} else {
			name = "未设置";
		}
		MyLogger.XLog("名字呢  " + name);
		tv_name.setText(name);

		if (hasInfo.equals("1")) {
			iv_red.setVisibility(View.VISIBLE);
		} else {
			iv_red.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_iv_setting:// 设置图标
			Intent setIntent = new Intent(getActivity(),
					ChangePwdActivity.class);
			// The settings screen is started from the host activity with request code 322, so its
			// result goes to the activity's onActivityResult rather than to this fragment's.
			setIntent.putExtra("type", 312);
			getActivity().startActivityForResult(setIntent, 322);
			break;
		case R.id.mine_layout_editInfo:// 编辑个人信息
			Intent intent = new Intent(parent, MineEditInfoActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.mine_btn_point:// 我的积分
			Intent pointIntent = new Intent(parent, MinePointActivity.class);
			getActivity().startActivity(pointIntent);
			break;
		case R.id.ll_gonggao:// 系统公告
			// When unread notices were flagged, the host handler is sent message 2; in both
			// branches the dot is hidden before the notice list opens.
			if (hasInfo.equals("1")) {
				iv_red.setVisibility(View.INVISIBLE);

				TabMainActivity2.mHandler.sendEmptyMessage(2);
			} else {// 没有消息时，点击之
				iv_red.setVisibility(View.INVISIBLE);
			}
			Intent noticeIntent = new Intent(parent, MineNoticeActivity.class);
			getActivity().startActivity(noticeIntent);
			break;
		case R.id.mine_btn_collect:// 群收藏
			Intent collectIntent = new Intent(parent, BBSFamilyActivity.class);
			collectIntent.putExtra("type", 318);
			getActivity().startActivity(collectIntent);
			break;
		case R.id.mine_btn_about:// 关于约约
			Intent intent_about = new Intent(parent, AboutActivity.class);
			getActivity().startActivity(intent_about);
			break;
		case R.id.mine_btn_clause:// 注册协议
			String html = "file:///android_asset/privacy.html";
			Intent intent_href = new Intent(getActivity(), JnkZskWebview.class);
			intent_href.putExtra("href", html);
			// Started through the fragment rather than the host activity, with the bundled privacy
			// page passed as the "href" extra.
			startActivity(intent_href);
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Takes the player from MSPlayer.currentMSPlayer instead of the host's getPlayer, so name and
	 * avatar follow that call rather than the copy read in initView; an empty profilePic falls
	 * back to the default header drawable. It uses tv_name and iv_head, which initView sets, so it
	 * must not run before onActivityCreated.
	 */
	public void refresh() {
		msPlayer = MSPlayer.currentMSPlayer(getActivity());
		String name;
		if (msPlayer.profileName != null && !"".equals(msPlayer.profileName)) {
			name = msPlayer.profileName;
		} else {
			name = "未设置";
		}
		tv_name.setText(name);
		if (!"".equals(msPlayer.profilePic)) {
			XImageUtils.LoadImg(msPlayer.profilePic, getActivity(), iv_head);
			FragmentMine.refresh_header = false;
		} else {
			iv_head.setImageResource(R.drawable.ic_defaultheader);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs the codes; no request is handled here.
		MyLogger.XLog("~~~~   req" + requestCode + "~~~  result  " + resultCode);
	}

	@Override
	public void updateData(Intent intent) {

	}

	private QiehuanInMine onQiehuanRole;
}

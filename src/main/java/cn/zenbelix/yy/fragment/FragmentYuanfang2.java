/*
 * Lists the current school's messages in a refresh and load-more list built on
 * BaseRefreshAddmoreFragment. initHttp shows a loading dialog and asks MSSchool to sync messages;
 * the response callbacks tell a refresh from a load-more by whether the request's lastMsgId was
 * empty. On success, initAdapter builds the adapter the first time, and later either rebuilds the
 * list or appends older messages. msgList, msSchool and adapter2 are shared by all these paths.
 */
package cn.zenbelix.yy.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.adapter.NineImgAdapter2;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页->院方
 * 
 * 
 */
public class FragmentYuanfang2 extends BaseRefreshAddmoreFragment implements
		BaseRefreshAddmoreFragment.refreshListener,
		BaseRefreshAddmoreFragment.addMoreListener {

	private NineImgAdapter2 adapter2;
	private MSSchool msSchool;// 当前就读学校
	private List<MSMessage> msgList;
	private Dialog dialog;
	private MSHttpHandler httpHandler;
	private MSPlayer msPlayer;// 当前帐号拥有的角色

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHttp();
	}

	private void initHttp() {
		httpHandler = new MSHttpHandler(getActivity(),
				new MSHttpHandler.responseSucAble() {
					@Override
					public void responseSucUpdateUi(Message msg) {
						// The dialog is shown only in initHttp, so later responses skip the
						// dismiss.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						MSResponse msResponse = new MSResponse(msg);
						String lastMsgId = (String) msResponse
								.getRequestParam("lastMsgId", true);
						// An empty lastMsgId marks a refresh; any other value marks a load-more
						// request.
						if ("".equals(lastMsgId)) {
							initAdapter(false);
						} else {
							initAdapter(true);
						}
					}
				}, new MSHttpHandler.responseErrAble() {
					@Override
					public void responseErr(Message msg) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						MSResponse msResponse = new MSResponse(msg);
						String lastMsgId = (String) msResponse
								.getRequestParam("lastMsgId", true);
						if ("".equals(lastMsgId)) {
							ProcessMsgRefreshLater();
						} else {
							ProcessAddMoreResult();
						}
					}
				});
		// The dialog must exist before the sync starts, because both callbacks use it.
		dialog = DialogUtils.createLoadingDialog(getActivity());
		dialog.show();

		msSchool = ((TabMainActivity2) getActivity()).getSchool();// 获取当前就读学校
		msSchool.syncSchollMessage(httpHandler, false);
		setRefreshListener(this);
		setAddMoreListener(this);
	}

	public void ChangeSchool(String school) {
		// The list is always cleared, but the school is switched and resynced only if one was
		// already loaded.
		MSSchool currentSchool = MSSchool.getMSSchool(getActivity(), school);
		msgList.clear();
		if (msSchool != null) {
			msSchool = currentSchool;
			msSchool.syncSchollMessage(httpHandler, false);
		}
	}

	private void initAdapter(boolean addMore) {
		// On the first success it reads messages, adds the school logo header and builds the
		// adapter with type 302.
		if (adapter2 == null) {
			initData(addMore);
			addListViewHead(msSchool.logoUrl);
			adapter2 = new NineImgAdapter2(getActivity());
			adapter2.setData(msgList);
			adapter2.setListener(getActivity());
			adapter2.setType(302);
			setMsg(adapter2);
		} else {
			if (addMore) {
				ProcessAddMoreResult();
				// Appends messages after the last item's id, e.g. with 20 items the 20th item's id
				// is passed; lists of one item or none fetch nothing.
				if (msgList.size() > 1) {
					tempList = new ArrayList<MSMessage>();
					tempList = msSchool.getMessageList(
							msgList.get(msgList.size() - 1).id, addMore);
					msgList.addAll(tempList);
					adapter2.notifyDataSetChanged();
				}
			} else {
				initData(addMore);
				// The header is re-added only after a role change, and the flag is cleared so the
				// next refresh does not add it again.
				if (((TabMainActivity2) getActivity()).getIsChangeRole()) {// 角色改变
					addListViewHead(msSchool.logoUrl);
					((TabMainActivity2) getActivity()).setIsChangeRole(false);
				}
				adapter2.setData(msgList);
				adapter2.notifyDataSetChanged();
				ProcessMsgRefreshLater();
			}
		}
	}

	private List<MSMessage> tempList;

	private void initData(boolean isAddmore) {// 第一次加载
		msPlayer = ((TabMainActivity2) getActivity()).getPlayer();
		// Without a player msgList keeps its previous value, which is null before the first load.
		if (msPlayer != null) {// 一定要判断不为空
			String maxMessageId = msSchool.getMaxMessageId();
			msgList = msSchool.getMessageList(maxMessageId, isAddmore);
		}

	}

	/**
	 * Empties the list and resyncs, as a refresh, from the school the host now reports.
	 */
	public void processChangeRole() {
		msgList.clear();
		msSchool = ((TabMainActivity2) getActivity()).getSchool();
		msSchool.syncSchollMessage(httpHandler, false);
	}

	@Override
	public void mRefresh() {
		msSchool.syncSchollMessage(httpHandler, false);
	}

	@Override
	public void addMore() {
		msSchool.syncSchollMessage(httpHandler, true);
	}

}

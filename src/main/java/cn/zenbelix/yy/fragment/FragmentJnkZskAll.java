/*
 * Shows knowledge items of three types, numbered 1 to 3, in one list loaded from local storage
 * through MSPlayer and MsKnowledge. Replies come in batches of three, and sucNum counts them. When
 * the third arrives, whether it succeeded or failed, the loading dialog closes and initadapter
 * runs. The lastKnowledgeId request parameter of that third reply picks the mode: empty reloads
 * everything, and any other value appends the next page of each type. The per-type lists act as
 * cursors for the next page, while data_all is what the adapter shows.
 */
package cn.zenbelix.yy.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.adapter.KnowLedgeAdapter;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MsKnowledge;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

public class FragmentJnkZskAll extends BaseRefreshAddmoreFragment implements
		BaseRefreshAddmoreFragment.refreshListener,BaseRefreshAddmoreFragment.addMoreListener {
	/**
	 * The list given to the adapter; initdata loads it separately from the three per-type lists.
	 */
	private List<MsKnowledge> data_all;
	private List<MsKnowledge> data_huanchuang;
	private List<MsKnowledge> data_jiaoan;
	private List<MsKnowledge> data_game;
	/**
	 * Holds the page fetched for each type during one load-more.
	 */
	private List<MsKnowledge> temp_huanchuang;
	private List<MsKnowledge> temp_jiaoan;
	private List<MsKnowledge> temp_game;
	private MSHttpHandler httpHandler;// 请求的HTTPHandler
	private Dialog dialog=null;
	private KnowLedgeAdapter adapter;
	/**
	 * Replies received in the current batch of three; reset to 0 once the batch is handled.
	 */
	private int sucNum = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRefreshListener(this);
		setAddMoreListener(this);
		inithttp();
	}
	private void initadapter(boolean isAddmore) {
		
		// The first completed batch builds the adapter whatever its mode.
		if (adapter == null) {
			initdata();
			adapter = new KnowLedgeAdapter(getActivity());
			adapter.setData(data_all);
			setKnowLedge(adapter);
		} else if(isAddmore){
			temp_huanchuang = new ArrayList<MsKnowledge>();
			temp_game = new ArrayList<MsKnowledge>();
			temp_jiaoan = new ArrayList<MsKnowledge>();
			
			// An empty type list has no last id; the empty cursor reads that type's first page.
			temp_huanchuang = MSPlayer.getKnowLedgeFromType(1, getActivity(), data_huanchuang.isEmpty() ? "" : data_huanchuang.get(data_huanchuang.size()-1).id);
			temp_game = MSPlayer.getKnowLedgeFromType(2, getActivity(), data_game.isEmpty() ? "" : data_game.get(data_game.size()-1).id);
			temp_jiaoan = MSPlayer.getKnowLedgeFromType(3, getActivity(), data_jiaoan.isEmpty() ? "" : data_jiaoan.get(data_jiaoan.size()-1).id);
			
			// Each page is added to its own type list so the next load-more starts after it, and
			// to data_all in the order type 2, type 1, type 3.
			data_game.addAll(temp_game);
			data_huanchuang.addAll(temp_huanchuang);
			data_jiaoan.addAll(temp_jiaoan);
			
			data_all.addAll(temp_game);
			data_all.addAll(temp_huanchuang);
			data_all.addAll(temp_jiaoan);
			
			adapter.setData(data_all);
			adapter.notifyDataSetChanged();
			ProcessAddMoreResult();
		}else {
			// A refresh rebuilds every list from the newest stored ids, then ends the refresh
			// indicator.
			data_all.clear();
			initdata();
			adapter.setData(data_all);
			adapter.notifyDataSetChanged();
			ProcessMsgRefreshLater();
		}
	}

	private void postToService() {
	}

	private void inithttp() {
		// The dialog is shown before any reply and is closed when a batch completes.
		dialog = DialogUtils.createLoadingDialog(getActivity());
		dialog.show();
		httpHandler = new MSHttpHandler(getActivity(),
				new MSHttpHandler.responseSucAble() {
					@Override
					public void responseSucUpdateUi(Message msg) {
						MSResponse res=new MSResponse(msg);
						String type=(String) res.getRequestParam("type", true);
						String lastMsgId=(String) res.getRequestParam("lastKnowledgeId", true);
						sucNum++;
						MyLogger.XLog("成功次数  "+sucNum);
						// Only the third reply acts. For example, replies for types 1, 2 and 3
						// raise sucNum to 1, 2 and 3, and only the last one builds the list, using
						// its own lastKnowledgeId.
						if (sucNum == 3) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							if(lastMsgId.equals("")){
								initadapter(false);
							}else {
								initadapter(true);
							}
							sucNum = 0;
						}
						if(type.equals("3")){
						}
					}
				}, new MSHttpHandler.responseErrAble() {

					@Override
					public void responseErr(Message msg) {
						// A failed request still counts as one of the batch's three replies, so the
						// batch ends as usual with what the other replies stored.
						sucNum++;
						if (sucNum == 3) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							initadapter(!"".equals(new MSResponse(msg).getRequestParam("lastKnowledgeId", true)));
							sucNum = 0;
						}
					}
				});
		postToService();
	}


	@Override
	public void mRefresh() {
		postToService();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void addMore() {
	}

	private void initdata() {
		data_all = new ArrayList<MsKnowledge>();
		// Each type list starts from that type's highest stored id, while data_all is read on its
		// own with every stored item.
		data_huanchuang = MSPlayer.getKnowLedgeFromType(1, getActivity(), MsKnowledge.getMaxId("1", getActivity()));
		data_game = MSPlayer.getKnowLedgeFromType(2, getActivity(), MsKnowledge.getMaxId("2", getActivity()));
		data_jiaoan = MSPlayer.getKnowLedgeFromType(3, getActivity(), MsKnowledge.getMaxId("3", getActivity()));
		data_all = MsKnowledge.getAllKnowlege(getActivity());
	}
}

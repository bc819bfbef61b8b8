package cn.zenbelix.yy.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbelix.yy.BBSFamilyActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MSCommumity;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.handler.MSHttpHandler;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区：同步社区栏目和未读数，列出本地栏目，点击进入栏目文章列表
 */
public class FragmentBBS extends Fragment implements TabMainActivity2.gradeMsgEditListener {

	private View view;
	private List<MSCommumity> list = new ArrayList<MSCommumity>();
	private BBSTypeAdapter adapter;
	private MSHttpHandler httpHandler;
	private SharedPreferences readTimes;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bbs_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readTimes = getActivity().getSharedPreferences("bbs_readTime", Context.MODE_PRIVATE);
		ListView lv = (ListView) view.findViewById(R.id.bbs_type_lv);
		lv.setEmptyView(view.findViewById(R.id.bbs_type_empty));
		adapter = new BBSTypeAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MSCommumity commumity = list.get(position);
				// 进入栏目即视为已读，记下阅读时间（秒），之后发表的文章才算未读
				readTimes.edit().putLong("readTime" + commumity.id, System.currentTimeMillis() / 1000).commit();
				MSCommumity.updateUnReadNum(getActivity(), "0", String.valueOf(commumity.id));
				Intent intent = new Intent(getActivity(), BBSFamilyActivity.class);
				intent.putExtra("type", 317);
				intent.putExtra("typeId", commumity.id);
				intent.putExtra("title", commumity.name);
				startActivity(intent);
			}
		});
		httpHandler = new MSHttpHandler(getActivity(), new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				if (msg.what == 17) {// 栏目已写入本地，再取各栏目的未读数
					initData();
					// typeStr: "栏目id:阅读时间,栏目id:阅读时间"
					StringBuilder typeStr = new StringBuilder();
					for (int i = 0; i < list.size(); i++) {
						int id = list.get(i).id;
						typeStr.append(i == 0 ? "" : ",").append(id).append(":")
								.append(readTimes.getLong("readTime" + id, 0));
					}
					MSPlayer.syncCommunityUnreadNum(getActivity(), httpHandler, typeStr.toString());
				} else if (msg.what == 18) {// typeNews: [{typeId, unreadNum}]
					JSONArray news = (JSONArray) new MSResponse(msg).getResponseField("typeNews");
					for (int i = 0; news != null && i < news.length(); i++) {
						JSONObject jobj = news.optJSONObject(i);
						MSCommumity.updateUnReadNum(getActivity(), jobj.optString("unreadNum", "0"),
								jobj.optString("typeId"));
					}
					initData();
				}
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {

			}
		});
		MSPlayer.syncCommunity(getActivity(), httpHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从栏目文章返回时刷新未读数
		initData();
	}

	private void initData() {
		list.clear();
		List<MSCommumity> all = MSPlayer.getAllCommumity(getActivity());
		if (all != null) {
			list.addAll(all);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void updateData(Intent intent) {

	}

	private class BBSTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_bbs, parent, false);
			}
			MSCommumity commumity = list.get(position);
			ImageView iv_logo = (ImageView) convertView.findViewById(R.id.bbs_type_iv_logo);
			TextView tv_unread = (TextView) convertView.findViewById(R.id.bbs_type_tv_unread);
			((TextView) convertView.findViewById(R.id.bbs_type_tv_name)).setText(commumity.name);
			((TextView) convertView.findViewById(R.id.bbs_type_tv_num))
					.setText(getString(R.string.str_bbs_article_num, commumity.articleNum));
			// Picasso不接受空地址
			if (TextUtils.isEmpty(commumity.logoUrl)) {
				iv_logo.setImageResource(R.drawable.icon);
			} else {
				Picasso.with(getActivity()).load(commumity.logoUrl).placeholder(R.drawable.icon).into(iv_logo);
			}
			tv_unread.setText(String.valueOf(commumity.unreadNum));
			tv_unread.setVisibility(commumity.unreadNum > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}

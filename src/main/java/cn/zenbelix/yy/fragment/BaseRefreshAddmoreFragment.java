package cn.zenbelix.yy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.adapter.KnowLedgeAdapter;
import cn.zenbelix.yy.adapter.NineImgAdapter2;
import cn.zenbelix.yy.widget.ListViewHeadLayout;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 下拉刷新、上拉加载更多的列表基类
 * 子类在onActivityCreated里设置两个监听，自己发出第一次请求，数据到了以后调用
 * setMsg/setKnowLedge，再调用ProcessMsgRefreshLater或ProcessAddMoreResult结束刷新或加载状态。
 */
public class BaseRefreshAddmoreFragment extends Fragment implements OnRefreshListener {

	public interface refreshListener {
		void mRefresh();
	}

	public interface addMoreListener {
		void addMore();
	}

	private refreshListener mRefreshListener;
	private addMoreListener mAddMoreListener;
	private PullToRefreshLayout mPullToRefreshLayout;
	private ListView lv;
	private Button btn_addmore;
	private ListViewHeadLayout headLayout;
	private boolean islastRow = false;
	private boolean isAddingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_refresh_addmore, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.base_ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);
		lv = (ListView) view.findViewById(R.id.base_refresh_lv);
		View bottomView = inflater.inflate(R.layout.foot_addmore, null);
		btn_addmore = (Button) bottomView.findViewById(R.id.btn_addmore);
		btn_addmore.setVisibility(View.INVISIBLE);
		lv.addFooterView(bottomView);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停在最底部时加载下一页，结果回来之前不再请求
				if (islastRow && scrollState == SCROLL_STATE_IDLE && !isAddingMore
						&& mAddMoreListener != null) {
					islastRow = false;
					isAddingMore = true;
					btn_addmore.setVisibility(View.VISIBLE);
					btn_addmore.setText("数据加载中。。。");
					mAddMoreListener.addMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 只有头和尾时没有可以接着加载的内容
				islastRow = firstVisibleItem + visibleItemCount == totalItemCount
						&& totalItemCount > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
			}
		});
		return view;
	}

	@Override
	public void onRefreshStarted(View view) {
		if (mRefreshListener != null) {
			mRefreshListener.mRefresh();
		} else {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	public void setRefreshListener(refreshListener listener) {
		mRefreshListener = listener;
	}

	public void setAddMoreListener(addMoreListener listener) {
		mAddMoreListener = listener;
	}

	/**
	 * 列表头：学校或班级的logo，再次调用时只更换图片
	 */
	public void addListViewHead(String logoUrl) {
		if (headLayout == null) {
			headLayout = new ListViewHeadLayout(getActivity());
			lv.addHeaderView(headLayout);
		}
		headLayout.addImage(logoUrl);
	}

	public void setMsg(NineImgAdapter2 adapter) {
		lv.setAdapter(adapter);
	}

	public void setKnowLedge(KnowLedgeAdapter adapter) {
		lv.setAdapter(adapter);
	}

	/**
	 * 刷新结束
	 */
	public void ProcessMsgRefreshLater() {
		mPullToRefreshLayout.setRefreshComplete();
	}

	/**
	 * 加载更多结束
	 */
	public void ProcessAddMoreResult() {
		isAddingMore = false;
		btn_addmore.setVisibility(View.INVISIBLE);
	}

	public void backToTop() {
		lv.setSelection(0);
	}
}

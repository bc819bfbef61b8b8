/*
 * Lists articles either for one community category or for the current player's collection (type
 * 318), and lets the user open, collect, delete and search them. Rows come from local storage into
 * the shared articles list, which the adapter, the scroll listener and the HTTP callback all read
 * and replace. Remote syncs, searches and collect actions go through one MSHttpHandler. Its
 * success callback switches on msg.what to rebuild the list, append a page, update collections or
 * replace the list with search results. The first adapter is only built once a response or a local
 * load calls initAdapter.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSArticle;
import cn.zenbelix.yy.db.MSCommumity;
import cn.zenbelix.yy.db.MSHelper;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MsCollect;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XTimeUtils;
import cn.zenbelix.yy.utils.XToastUtls;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BBSFamilyActivity extends BaseActivity implements
		OnRefreshListener {
	private TextView tv_search;
	private EditText et_search;
	private String currentSearch; // 当前进行搜索的字符串
	/**
	 * Category id from the intent, used both in local queries and as the search type in community
	 * mode.
	 */
	private int typeId;
	/**
	 * 317 shows a community list with collect buttons; 318 shows the collection with delete
	 * buttons. Any other value gets neither behaviour.
	 */
	private int type;
	private Dialog dialog;
	private ListView lv;
	private List<MSArticle> articles;
	private PullToRefreshLayout mPullToRefreshLayout;
	private int pageId;
	private MSHttpHandler httpHandler;
	private boolean isColletActivity = false;
	private Button btn_addmore;
	private FamilyAdapter adapter;
	/**
	 * Set by onScroll when the last row, including the footer, is visible. Consumed once by
	 * onScrollStateChanged.
	 */
	private boolean islastRow = false;
	private List<MSArticle> tempData;
	/**
	 * Article whose collect request is in flight, so response 20 can store it locally.
	 */
	private MSArticle currentArticle;
	private MSPlayer player;
	/**
	 * Row to drop when a delete response (message 20, type "0") arrives; set in the delete
	 * confirmation.
	 */
	private int currentPos = 0;
	/**
	 * The collect button's text must equal this for a tap to send a collect request; any other
	 * text only hides the button.
	 */
	public static final String COLLECT = "收藏";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.bbs_family);
		player = MSPlayer.currentMSPlayer(BBSFamilyActivity.this);
		// Must run before the title, view and HTTP setup, because those read isColletActivity and
		// typeId set here.
		initIntent();
		if (isColletActivity)
			setBaseTitleById(R.string.str_collect1);
		initView2();
		initHttp();
	}

	// 回到页面时重新加载列表
	@Override
	protected void onResume() {
		super.onResume();
		// Only community lists reload on return; getView re-checks each article's collected state,
		// so collect buttons reflect changes made elsewhere.
		if (adapter != null && type == 317)
		{
			articles.clear();
			// initData assigns a new list to the field, and the adapter reads the field, so the
			// notify below picks it up.
			initData(false);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 初始化列表数据
	 * 
	 * @param isAddMore
	 */
	private void initAdapter(boolean isAddMore) {
		// The first call creates the adapter and attaches it, even to an empty list, so a later
		// load shows its rows.
		if (adapter == null) {
			if (!isColletActivity) {
				initData(isAddMore);
			} else {
				// 得到最大本地favoriteId
				String maxFavId = MsCollect.getMaxFavId(BBSFamilyActivity.this,
						player.id);
				// Collection mode starts from the newest local favorite id and reads only local
				// rows.
				articles = MSPlayer.getCollectionByPlayer(
						BBSFamilyActivity.this, maxFavId, false);
			}
			adapter = new FamilyAdapter(BBSFamilyActivity.this);
			lv.setAdapter(adapter);
		} else {
			if (isAddMore) {
				if (isColletActivity) {
					// The last loaded article is the paging cursor, so this needs a non-empty
					// list, which the scroll listener ensures. In collection mode the cursor is
					// translated to its favorite id.
					String articleId = articles.get(articles.size() - 1).id;
					// 通过articleId得到对应的FavoriteId
					String favId = MsCollect.getFavoriteId(
							BBSFamilyActivity.this, articleId);
					tempData = MSPlayer.getCollectionByPlayer(
							BBSFamilyActivity.this, favId, true);
				} else {
					tempData = MSCommumity.findArticleByTypeId(
							BBSFamilyActivity.this, typeId,
							articles.get(articles.size() - 1).id, isAddMore);
				}
				// The page is appended, not replacing rows already shown; the footer's loading
				// text is then hidden.
				articles.addAll(tempData);
				adapter.notifyDataSetChanged();
				btn_addmore.setVisibility(View.INVISIBLE);
			} else

			{
				// Refresh path: the list is rebuilt from local storage and the pull-to-refresh
				// spinner is stopped.
				articles.clear();
				initData(isAddMore);
				mPullToRefreshLayout.setRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void initView2() {
		tv_search = (TextView) findViewById(R.id.tv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				currentSearch = et_search.getText().toString().trim();

				// Clearing the search box reloads the unfiltered list, creating the adapter if no
				// sync response has done so yet.
				if ("".equals(currentSearch) || currentSearch == null) {
					initAdapter(false);
				}
			}
		});

		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty query only shows a toast. Otherwise the collection is searched with
				// type "6" and flag "1", and a category with typeId and flag "0". Results arrive
				// as message 22.
				if (TextUtils.isEmpty(currentSearch)) {
					XToastUtls.showShort(BBSFamilyActivity.this,
							R.string.error_content_null);
				} else {
					dialog.show();
					MSPlayer.remoteSearchArticle(
							BBSFamilyActivity.this.getApplicationContext(),
							isColletActivity ?
							// 我的收藏
							6 + ""
									:
									// 社区文章
									+typeId + "", currentSearch, "",
							isColletActivity ?
							// 我的收藏
							"1"
									:
									// 社区文章
									"0", httpHandler);
				}
			}
		});

		lv = (ListView) findViewById(R.id.bbs_family_lv);
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// Now setup the PullToRefreshLayout
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(BBSFamilyActivity.this)
				.setup(mPullToRefreshLayout);
		// The footer is added here, before initAdapter ever calls setAdapter, which older ListView
		// versions require.
		View bottomView = getLayoutInflater().inflate(R.layout.foot_addmore,
				null);
		btn_addmore = (Button) bottomView.findViewById(R.id.btn_addmore);
		lv.addFooterView(bottomView);
		// Scrolling to the end drives paging; see onScrollListener.
		lv.setOnScrollListener(new onScrollListener());
	}

	private void initData(boolean isAddMore) {
		// Reloads the collections in collection mode, else the community list for typeId, from
		// local storage.
		articles = isColletActivity ? MSPlayer.getCollectionByPlayer(BBSFamilyActivity.this,
				MsCollect.getMaxFavId(BBSFamilyActivity.this, player.id), false) : MSCommumity.findArticleByTypeId(BBSFamilyActivity.this,
				typeId,
				MSArticle.getMaxArticleId(typeId, BBSFamilyActivity.this),
				isAddMore);
		// An empty result still leaves an empty list, so adapter code can safely read its size.
		if (articles.size() == 0)
			XToastUtls.showShort(BBSFamilyActivity.this, "没有数据");
	}

	/**
	 * 处理上个页面传递过来的值
	 */
	private void initIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras, type and typeId stay 0 and no mode-specific behaviour applies.
		if (bundle != null) {
			typeId = bundle.getInt("typeId");
			pageId = bundle.getInt("pageId");
			type = bundle.getInt("type");
			if (type == 318)
			{
				isColletActivity = true;
			}
			String title = bundle.getString("title");
			if (title != null)
				setBaseTitle(title);
		}

	}

	/**
	 * 初始化http网络请求
	 */
	private void initHttp() {
		dialog = DialogUtils.createLoadingDialog(BBSFamilyActivity.this);

		// Every success first closes the loading dialog, then branches on the request kind.
		httpHandler = new MSHttpHandler(BBSFamilyActivity.this,
				new MSHttpHandler.responseSucAble() {

					@Override
					public void responseSucUpdateUi(Message msg) {
						MSResponse msResponse = new MSResponse(msg);
						// The cursor echoed from the request tells the two sync cases apart. Empty
						// means a first-page sync or refresh, which rebuilds the list; any other
						// value means a page to append.
						String lastArticleId = (String) msResponse
								.getRequestParam("lastArticleId", true);
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						switch (msg.what) {
						case 19:
							if (lastArticleId.equals(""))
								initAdapter(false);
							else
								initAdapter(true);
							break;
						case 21:
							if (lastArticleId.equals(""))
								initAdapter(false);
							else
								initAdapter(true);
							break;
						case 20: // 收藏(取消收藏)
							// Type "0" is a delete. The local record is removed, and in collection
							// mode the row at currentPos is dropped. Type "1" is a collect, stored
							// locally from currentArticle.
							String collectType = (String) msResponse
									.getRequestParam("type", true);
							if ("0".equals(collectType)) {
								String articleId = (String) msResponse
										.getRequestParam("articleId", true);
								MSArticle.processDelCollect(articleId,
										player.id, BBSFamilyActivity.this,
										httpHandler);
								if (type != 317) {
									articles.remove(currentPos);
									adapter.notifyDataSetChanged();
								}
							} else// 收藏
							{
								MsCollect.insertCollect(
										BBSFamilyActivity.this,
										currentArticle,
										player, msg);
							}
							break;
						case 22:// 搜索文章
							// Search results replace the current list instead of being appended to
							// it. The list and adapter are made first if no sync response made them.
							if (adapter == null)
								initAdapter(false);
							articles.clear(); // 要清空文章
							processSeacherResult(msg);
							break;
						}
					}

				}, new MSHttpHandler.responseErrAble() {

					@Override
					public void responseErr(Message msg) {
						// On error only the dialog is closed; the list is left as it was.
						dialog.dismiss();
					}
				});
		// In collection mode, local favorites are shown at once if there are any, otherwise they
		// are synced with an empty cursor. Community mode always syncs first and builds the
		// adapter when the response arrives.
		if (isColletActivity) {
			// 得到最大本地favoriteId
			String maxFavId = MsCollect.getMaxFavId(BBSFamilyActivity.this,
					player.id);
			articles = MSPlayer.getCollectionByPlayer(BBSFamilyActivity.this,
					maxFavId, false);
			if (articles.size() > 0)
				initAdapter(false);
			else {
				dialog.show();
				MSPlayer.syncFavor(BBSFamilyActivity.this, "", httpHandler);
			}
		} else {
			dialog.show();
			MSPlayer.syncCommunityArticles(BBSFamilyActivity.this, typeId, "",
					httpHandler);
		}
	}

	/**
	 * 搜索文章的json解析
	 * 
	 * @param msg
	 */
	private void processSeacherResult(Message msg) {
		// Turns each search hit into an MSArticle. Response fields map onto local names: desp to
		// desc, logo to logoUrl, articleUrl to href. The local logo is left empty, deleted is 0,
		// and typeId is the searched type.
		MSResponse msResponse = new MSResponse(msg);
		JSONArray articlesArray = (JSONArray) msResponse
				.getResponseField("articlesList");
		String seacherTypeId = (String) msResponse.getRequestParam("type", true);
		for (int i = 0; i < articlesArray.length(); i++) {
			JSONObject jobject = articlesArray.optJSONObject(i);
			try {
				ContentValues cv = new ContentValues();
				cv.put("id",
						(String) MSHelper.readFromJson(jobject, "id"));
				cv.put("title",
						(String) MSHelper.readFromJson(jobject, "title"));
				cv.put("publishTime", XTimeUtils
						.str2time((String) MSHelper.readFromJson(jobject,
								"publishTime")));
				cv.put("logo", "");
				cv.put("logoUrl",
						(String) MSHelper.readFromJson(jobject, "logo"));
				cv.put("desc",
						(String) MSHelper.readFromJson(jobject, "desp"));
				cv.put("href",
						(String) MSHelper.readFromJson(jobject, "articleUrl"));
				cv.put("deleted", 0);
				cv.put("typeId", seacherTypeId);
				// getString throws when articleSource is absent; the catch skips just that hit and
				// the loop goes on.
				cv.put("source",
						jobject.getString("articleSource"));
				articles.add(new MSArticle(BBSFamilyActivity.this, cv));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// One notify after the loop redraws all appended results together.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Collections have no remote refresh here, so the spinner stops at once. A community
		// refresh syncs with an empty cursor, and the rebuild path stops the spinner.
		if (isColletActivity) {
			mPullToRefreshLayout.setRefreshComplete();
		} else {
			MSPlayer.syncCommunityArticles(BBSFamilyActivity.this, typeId, "",
					httpHandler);
		}
	}

	public class FamilyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public FamilyAdapter(Context context) {

			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			// Reads the activity's field on every call, so reassigning articles elsewhere is seen
			// without a new adapter.
			return articles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Recycled rows reuse the holder stored in the view tag, so findViewById runs only for
			// new rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_knowledge, null);
				vh = new ViewHolder();
				vh.tv_collect = (TextView) convertView
						.findViewById(R.id.tv_collect);
				vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.tv_titleAndTime = (TextView) convertView
						.findViewById(R.id.tv_titleAndTime);
				vh.tv_detail = (TextView) convertView
						.findViewById(R.id.tv_details);
				vh.tv_publishTime = (TextView) convertView
						.findViewById(R.id.tv_publishTime);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}

			// 赋值处理

			MSArticle article = articles.get(pos);
			// 知识
			vh.tv_content.setText(article.desc);
			// Each listener captures this row's article, holder and position for the click
			// handler.
			vh.tv_content.setOnClickListener(new mOnclick(article, vh, pos));
			// 标题
			vh.tv_titleAndTime.setText(article.title);
			// 加载图片
			Picasso.with(BBSFamilyActivity.this).load(article.logoUrl)
					.into(vh.iv_logo);
			// 收藏
			vh.tv_collect.setVisibility(View.VISIBLE);

			// 详情
			vh.tv_detail.setOnClickListener(new mOnclick(article, vh, pos));
			// 时间
			vh.tv_publishTime.setText(XTimeUtils
					.int2time(article.publishTime)
					+ "  "
					+ article.source);

			// The collect button was made visible above because a recycled row may have been
			// hidden. In community mode it is hidden again for articles this player has already
			// collected.
			if (type == 317) {
				vh.tv_collect.setText(R.string.str_collect);
				MSPlayer player = MSPlayer
						.currentMSPlayer(BBSFamilyActivity.this);
				if (player != null) {
					if (MSArticle.isCollectByPlayer(article.id, player.id,
							BBSFamilyActivity.this)) {

						vh.tv_collect.setVisibility(View.GONE);

					} else {
						vh.tv_collect.setText(R.string.str_collect);
					}
				}
			} else if (type == 318) {
				vh.tv_collect.setText(R.string.str_delete);
			}

			vh.tv_collect.setOnClickListener(new mOnclick(article, vh, pos));

			return convertView;
		}

	}

	public class ViewHolder {
		ImageView iv_logo;
		TextView tv_content;
		TextView tv_collect;
		TextView tv_titleAndTime;
		TextView tv_detail;
		TextView tv_publishTime;
	}

	public class mOnclick implements View.OnClickListener {

		MSArticle article;
		ViewHolder vh;
		int position;

		public mOnclick(MSArticle article, ViewHolder vh, int pos) {
			this.article = article;
			this.vh = vh;
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Text and details clicks both open the web page. Collect clicks either collect (317)
			// or ask to confirm a delete (318).
			switch (v.getId()) {
			case R.id.tv_collect: // 收藏
				if (type == 317)
					processCollectBtn(vh);
				else if (type == 318)
					// 删除
					DialogUtils.showQuestionDialog2(BBSFamilyActivity.this,
							"请确认", "是否删除本篇收藏", new DialogUtils.OnClickYesListener() {

								@Override
								public void onClickYes(View view) {
									// Recording the position lets response 20 remove this row.
									currentPos = position;
									dialog.dismiss();
									// Delete requests need the favorite id mapped from the article
									// id, with action "0".
									String favoriteId = MsCollect
											.getFavoriteId(
													BBSFamilyActivity.this,
													article.id);
									// 删除收藏
									MSPlayer.syncFavorAction(
											BBSFamilyActivity.this, article.id,
											favoriteId, "0",
											httpHandler);
								}
							}, new DialogUtils.OnClickNoListener() {

								@Override
								public void onClickNo(View view) {
								}
							}, v);

				break;
			case R.id.tv_content: // 文章处理
				Intent contentIntent = new Intent(BBSFamilyActivity.this,
						JnkZskWebview.class);
				contentIntent.putExtra("href", article.href);
				contentIntent.putExtra("title", article.title);
				// In community mode the page also gets the article and the collect button's
				// visibility (VISIBLE or GONE) as isCollected.
				if (type == 317) {
					contentIntent.putExtra("type", 317);
					contentIntent.putExtra("Article", article);
					contentIntent.putExtra("isCollected", vh.tv_collect.getVisibility());
					MyLogger.XLog("是否显示的状态  "+vh.tv_collect.getVisibility());
				}
				BBSFamilyActivity.this.startActivity(contentIntent);
				break;
			case R.id.tv_details:
				Intent intent = new Intent(BBSFamilyActivity.this,
						JnkZskWebview.class);
				intent.putExtra("href", article.href);
				intent.putExtra("title", article.title);
				// Same extras as a content click, so both entry points open the same page state.
				if (type == 317) {
					intent.putExtra("type", 317);
					intent.putExtra("Article", article);
					intent.putExtra("isCollected", vh.tv_collect.getVisibility());
					MyLogger.XLog("是否显示的状态  "+vh.tv_collect.getVisibility());

				}
				BBSFamilyActivity.this.startActivity(intent);
				break;

			}

		}

		/**
		 * The button text decides the action. Inactive users, with no player or role 0, get a
		 * toast. Otherwise the article is remembered for the response and a collect with empty
		 * favorite id and action "1" is sent.
		 */
		private void processCollectBtn(ViewHolder vh) {
			String btnName = vh.tv_collect.getText().toString();
			player = MSPlayer.currentMSPlayer(BBSFamilyActivity.this);
			if (btnName.equals(COLLECT)) {
				if (player == null || player.currentRole == 0) {
					XToastUtls.showShort(BBSFamilyActivity.this,
							R.string.str_unActive);
				} else {
					currentArticle = article;
					dialog.show();
					// 收藏
					MSPlayer.syncFavorAction(BBSFamilyActivity.this,
							article.id, "", "1", httpHandler);
					// The button is hidden right away, before the response confirms the collect.
					vh.tv_collect.setVisibility(View.GONE);
				}
			} else
				vh.tv_collect.setVisibility(View.GONE);

		}

		/**
		 * 待处理的收藏删除按钮 处理
		 */
		private void processDelCollectBtn() {

		}
	}

	public class onScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging starts only when scrolling stops after the end of the list was reached, and
			// continues from the last article, so an empty list pages nothing. The flag is cleared
			// so each stop requests at most one page.
			if (islastRow && scrollState == SCROLL_STATE_IDLE && articles != null && articles.size() > 0) {
				islastRow = false;
				// The footer shows loading text until initAdapter appends the page and hides it
				// again.
				btn_addmore.setVisibility(View.VISIBLE);
				btn_addmore.setText("数据加载中。。。");
				if (isColletActivity)

					MSPlayer.syncFavor(BBSFamilyActivity.this, articles
							.get(articles.size() - 1).id, httpHandler);
				else

					MSPlayer.syncCommunityArticles(BBSFamilyActivity.this,
							typeId, articles.get(articles.size() - 1).id,
							httpHandler);
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with first visible 10, 5 visible and 15 items in total (footer
			// included), the last row is on screen, so paging is armed.
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0) // 滑动到最低处
			{
				islastRow = true;
			}
		}
	}

}

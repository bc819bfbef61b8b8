/*
 * Shows a web page whose address and title come from the launching intent's extras. For type 317,
 * a logged-in player and an isCollected extra of 0, it also adds a right title button that sends a
 * favor request for the passed article. onCreate calls initHttp before it wires that button, so
 * httpHandler and dialog already exist when a click fires. A success reply with what 20 stores the
 * collect record and shows a toast. The back key walks the page's history before it leaves the
 * activity.
 */
package cn.zenbelix.yy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import cn.zenbelix.yy.db.MSArticle;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MsCollect;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XToastUtls;

public class JnkZskWebview extends BaseActivity{
	private WebView webView;
	private String href=null;
	private String title=null;
	private int type=0;
	private boolean isCollected=false;
	private MSPlayer player;//当前教师；
	private Dialog dialog; //收藏时的加载对话框
	private MSHttpHandler httpHandler;
	private MSArticle msArticle;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.jnk_zsk_webview);
		href=getIntent().getExtras().getString("href");
		MyLogger.XLog("地址地址  "+href);
		webView = (WebView) findViewById(R.id.jnk_storage_webview);
		// A missing or empty href falls back to a fixed default address, so loadUrl never gets an
		// empty URL.
		if(href==null||"".equals(href)){
			href="http://www.baidu.com";
		}
		title=getIntent().getExtras().getString("title");
		// A null title becomes "", so setBaseTitle always gets a non-null string.
		if(title==null||"".equals(title)){
			title="";
		}
		setBaseTitle(title);
		webView.getSettings().setDefaultTextEncodingName("utf-8"); 
		webView.loadUrl(href);
		webView.getSettings().setJavaScriptEnabled(true);
		
		type=getIntent().getExtras().getInt("type");
		if(type==317){//当前界面是新闻界面；需要添加收藏功能
			// This local value, not the isCollected field, decides whether the collect button is
			// added; only 0 adds it.
			final int isCollected=getIntent().getExtras().getInt("isCollected");
			MyLogger.XLog("是否已收藏  "+isCollected);
			player=MSPlayer.currentMSPlayer(this);
			if(player!=null){
				if(isCollected==0){
					// httpHandler must be built here because the button's click passes it to
					// syncFavorAction.
					initHttp();
					msArticle=(MSArticle) getIntent().getExtras().getSerializable("Article");
					setBaseBtnRightByIdView(R.string.str_collect, new btnRightOnclickListenerView() {
						@Override
						public void btnRightOnclick(View mView) {
							// Hiding the button on click keeps the same article from being sent
							// twice from this screen.
							mView.setVisibility(View.INVISIBLE);
							MSPlayer.syncFavorAction(JnkZskWebview.this, msArticle.id,"", "1", httpHandler);
						}
					},0);
					
				}
			}
		}
	}
	private void initHttp() {
		dialog=DialogUtils.createLoadingDialog(JnkZskWebview.this);
		httpHandler=new MSHttpHandler(JnkZskWebview.this, new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				switch (msg.what) {
				case 20:
					// The reply message is handed to insertCollect together with the article and
					// player captured in onCreate.
					MsCollect.insertCollect(JnkZskWebview.this, msArticle, player, msg);
					XToastUtls.showShort(JnkZskWebview.this,R.string.str_collect_suc);
					break;
				default:
					break;
				}
				
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void setBaseContentView(int layoutResId) {
		super.setBaseContentView(layoutResId);
	}
	@Override
	public void setBaseTitle(String mtitle) {
		super.setBaseTitle(mtitle);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first; the activity gets the key only when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { //表示按返回键 时的操作
			webView.goBack();
			return true; //已处理
		} 
		return super.onKeyDown(keyCode, event);
	}
	
}

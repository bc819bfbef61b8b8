/*
 * Hosts a forum page in a WebView: it builds the list URL from the current player, clears cookies
 * and cache, configures the WebView and loads the page. initData must run before initWebView
 * because the load reads URL. Two inner clients drive the views: MyWebViewClient switches between
 * the page and the network-error panel, and MyWebChromeClient reports load progress and hands
 * file-upload requests to the host ShequActivity. Tapping the error panel reloads the same URL
 * with fresh clients.
 */
package cn.zenbelix.yy.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.ShequActivity;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;

/**
 * 首页->BBS
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FragmentParentBBS extends Fragment implements
		TabMainActivity2.gradeMsgEditListener {

	private WebView mWebView;
	private TextView mTextProgress;
	private LinearLayout ll_neterror;
	private ProgressBar neterror_progressBar;
	private String URL;
	private View view;

	/** Web上传图片 */
	private static final int FILECHOOSER_RESULTCODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_bbs, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initWebView();
	}

	private void initData() {
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(getActivity());
		// Without a player the URL carries only the list parameters; otherwise it adds the mobile
		// number and a key, an MD5 of the number followed by a fixed suffix, both also kept in the
		// phone and key fields.
		if (msPlayer == null) {
			URL = "http://bbs-host.example/"
					+ "index.php?m=home&c=bbs&a=lists&pid=1";
		} else {
			phone = msPlayer.mobile;
			key = MD5.GetMD5Code(msPlayer.mobile + "KEY_SALT_PLACEHOLDER");
			URL = "http://bbs-host.example/"
					+ "index.php?m=home&c=bbs&a=lists&phone=" + phone
					+ "&pid=1&key=" + key;
		}
		// the URL carries the phone number and its key, so it is not logged
		Log.i("vicent", "URL initialized");
	}

	@Override
	public void updateData(Intent intent) {

	}

	private void initWebView() {
		mWebView = (WebView) view.findViewById(R.id.web_view);
		mTextProgress = (TextView) view.findViewById(R.id.text_progress);
		ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
		neterror_progressBar = (ProgressBar) view
				.findViewById(R.id.neterror_progressBar);

		ll_neterror.setVisibility(View.GONE);
		mTextProgress.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);

		// Cache and cookies are cleared before any load, so each start begins without a prior
		// session.
		mWebView.clearCache(true);
		removeCookie();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Network images stay blocked until onPageFinished unblocks them for a page that loaded
		// without a host-lookup error.
		webSettings.setBlockNetworkImage(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(false);

		/** 设置上传图片 */
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		// This later call overrides the setBuiltInZoomControls(true) above, so built-in zoom
		// controls end up off.
		webSettings.setBuiltInZoomControls(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAppCacheEnabled(true);

		webSettings.setSaveFormData(false);
		webSettings.setLoadsImagesAutomatically(true);
		mWebView.loadUrl(URL);
		// Installing new client instances resets mErrorCode to 0, so a host-lookup failure from
		// the previous try no longer keeps the page hidden.
		ll_neterror.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl(URL);
				neterror_progressBar.setVisibility(View.VISIBLE);
				mWebView.setWebChromeClient(new MyWebChromeClient());
				mWebView.setWebViewClient(new MyWebViewClient());
			}
		});
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * mErrorCode holds the last error code reported to this instance and is never reset within it;
	 * onPageFinished checks it to decide whether to show the page.
	 */
	private class MyWebViewClient extends WebViewClient {

		int mErrorCode = 0;

		@Override
		public void onFormResubmission(WebView view, Message dontResend,
				Message resend) {
			// Always resends the form data when a page asks to resubmit.
			resend.sendToTarget();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After a host-lookup failure the page stays hidden and the error panel shown by
			// onReceivedError stays up.
			if (mErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {

				mWebView.setVisibility(View.GONE);
			} else {
				ll_neterror.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
				mTextProgress.setVisibility(View.GONE);
				view.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded inside this WebView, and returning true stops the system
			// from handling the URL itself.
			mWebView.setVisibility(View.VISIBLE);
			ll_neterror.setVisibility(View.GONE);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mErrorCode = errorCode;
			mWebView.setVisibility(View.GONE);
			ll_neterror.setVisibility(View.VISIBLE);
			neterror_progressBar.setVisibility(View.INVISIBLE);

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The base implementation cancels the load; the error panel is then shown with its
			// spinner hidden.
			super.onReceivedSslError(view, handler, error);
			mWebView.setVisibility(View.GONE);
			ll_neterror.setVisibility(View.VISIBLE);
			neterror_progressBar.setVisibility(View.INVISIBLE);
		}

	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the progress text is hidden and the page shown; the text is still updated
			// afterwards, for example to "100%".
			if (newProgress == 100) {
				mTextProgress.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
			mTextProgress.setText(String.valueOf(newProgress) + "%");
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * Web上传图片 + 兼容性
		 * 
		 * @param uploadMsg
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Each overload ignores any acceptType or capture and passes the callback to the
			// host's startChooseFile; the cast throws ClassCastException if the host is not a
			// ShequActivity.
			ShequActivity parentActivity = (ShequActivity) FragmentParentBBS.this
					.getActivity();
			parentActivity.startChooseFile(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			ShequActivity parentActivity = (ShequActivity) FragmentParentBBS.this
					.getActivity();
			parentActivity.startChooseFile(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			ShequActivity parentActivity = (ShequActivity) FragmentParentBBS.this
					.getActivity();
			parentActivity.startChooseFile(uploadMsg);
		}

	}

	private void removeCookie() {
		// Removes all cookies and session cookies, then syncs and starts the sync manager so the
		// removal is written out.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Set only by initData when a player exists; otherwise both stay null.
	 */
	String key, phone;
}

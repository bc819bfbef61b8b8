/*
 * Shows a notice board page in a WebView, loaded from a URL that carries the current player's
 * mobile number, device id and token as query parameters. onCreate builds the URL before
 * initWebView, because that method loads it straight away. Two client classes switch between the
 * page, a progress text and an error panel, and tapping the error panel reloads the same URL.
 */
package cn.zenbelix.yy;

import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSHelper;
import cn.zenbelix.yy.db.MSPlayer;

/**
 * @Description 公告界面
 */
public class MineNoticeActivity extends BaseActivity {
	/**
	 * URL is the full address built in initUrl; the other three are its query values.
	 */
	private String URL,device,phone,token;

	private String textUrl="http://203.0.113.10:8081/user/board/?";
	/**
	 * The base ends in "?", so initUrl appends the parameters directly.
	 */
	private String officalUrl="http://board.example/user/board/?";
	private WebView mWebView;
    private TextView mTextProgress;
    private LinearLayout ll_neterror;
    private ProgressBar neterror_progressBar;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_notice);
		setBaseTitleById(R.string.str_notice);
		mWebView= (WebView) findViewById(R.id.web_view);
        mTextProgress= (TextView) findViewById(R.id.text_progress);
        ll_neterror=(LinearLayout)findViewById(R.id.ll_neterror);
        neterror_progressBar=(ProgressBar)findViewById(R.id.neterror_progressBar);
        initUrl();
        initWebView();
	}

	
	private void initUrl(){
		MSPlayer msPlayer = MSPlayer.currentMSPlayer(this);
		phone=msPlayer.mobile;
		device=MSHelper.getUUID(getApplicationContext());
		token= MSPlayer.getToken(getApplicationContext());
		// Gives base + "mobile=M&device=D&token=T"; the values are not encoded, so they are sent
		// as stored.
		URL=officalUrl+"mobile="+phone+"&device="+device+"&token="+token;
		// Only the base address is logged, not the assembled URL.
		Log.i("NoticeLog", "myurl = "+officalUrl);
	}
	
	
	private void initWebView(){
		  // The page starts visible with the error panel and the progress text hidden.
		  ll_neterror.setVisibility(View.GONE);
		  mTextProgress.setVisibility(View.GONE);
          mWebView.setVisibility(View.VISIBLE);
        //获取WebView的设置对象
          WebSettings webSettings = mWebView.getSettings();
          //支持缩放
          webSettings.setSupportZoom(true);
          //载入支持JavaScript代码的网页,默认是不支持的,所以必须设置为true
          webSettings.setJavaScriptEnabled(true);
          //允许JavaScript自动打开窗口
          webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
          //调用以下方法以显示缩放工具
          webSettings.setBuiltInZoomControls(true);

          // 设置可以被显示的屏幕控制
          webSettings.setUseWideViewPort(true);

          // 根据图片的多少和大小，使用合适的view上展示出来.
          webSettings.setLoadWithOverviewMode(true);
          //加载你要显示的网页
          mWebView.loadUrl(URL);
          // A retry reloads the same URL, shows the spinner and installs fresh clients. The new
          // MyWebViewClient starts with mErrorCode 0, so an earlier host-lookup failure no longer
          // keeps the page hidden.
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

	private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Text is updated on every call, but it is hidden at 100.
            if (newProgress == 100) {
                mTextProgress.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            mTextProgress.setText(String.valueOf(newProgress) + "%");
            super.onProgressChanged(view, newProgress);
        }
    }
    private class MyWebViewClient extends WebViewClient {
        /**
         * Last error code seen by this client, checked in onPageFinished; 0 means no error yet.
         */
        int mErrorCode = 0;

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends the form data instead of the default of not resending.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // After a DNS failure the finish callback keeps the page hidden, so the error panel
            // stays. Any other outcome shows the page again.
            if (mErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                mWebView.setVisibility(View.GONE);
            } else {
                ll_neterror.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mTextProgress.setVisibility(View.GONE);
                // Lets the page load network images.
                view.getSettings().setBlockNetworkImage(false);
                super.onPageFinished(view, url);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            ll_neterror.setVisibility(View.GONE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mErrorCode = errorCode;
            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handler cancels the load, and then the error panel is shown as for other
            // errors.
            super.onReceivedSslError(view, handler, error);
            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }
    }
}

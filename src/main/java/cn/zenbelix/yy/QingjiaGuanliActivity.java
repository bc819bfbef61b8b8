/*
 * Shows today's leave management list in a full-screen WebView. The screen has its own header with
 * a back button and a button that opens ConversationActivity. It extends Activity directly and
 * sets activity_qingjia as its content. initUrl builds the address from the current MSPlayer's
 * mobile number and grade, today's date and an MD5 key over the mobile number. initWebView clears
 * the cache and cookies, configures the WebView and loads the address. The inner clients switch
 * between the WebView, the progress text and the error panel, and tapping the panel reloads the
 * same address with new clients.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class QingjiaGuanliActivity extends Activity {

    private WebView mWebView;
    private TextView mTextProgress;
    String phone;
    private ProgressBar neterror_progressBar;
    private String URL;
    private String testUrl = "http://staging.school.example/";
    private String officalUrl = "http://d.school.example/";

    private LinearLayout ll_neterror;

    String key;
    /**
     * Set by initUrl from MSPlayer.grade and sent as the gradeId parameter.
     */
    int gradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; the platform does not accept window features
        // requested after the content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qingjia);
        //WebView加载web资源
        mWebView = (WebView) findViewById(R.id.web_view);
        mTextProgress = (TextView) findViewById(R.id.text_progress);
        ll_neterror = (LinearLayout) findViewById(R.id.ll_neterror);
        neterror_progressBar = (ProgressBar) findViewById(R.id.neterror_progressBar);
        // initView only wires the header buttons. initUrl must come before initWebView, which
        // loads URL immediately.
        initView();
        initUrl();
        initWebView();
    }

    private void initView() {
        Button bt_back = (Button) findViewById(R.id.bt_back);
        ImageView iv_huihua = (ImageView) findViewById(R.id.iv_huihua);
        iv_huihua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ConversationActivity opens on top, and this screen stays underneath it in the
                // back stack.
                Intent intent = new Intent(QingjiaGuanliActivity.this, ConversationActivity.class);
                startActivity(intent);

            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The header back button simply closes this screen.
                finish();
            }
        });
    }

    /**
     * Formats the current time as a four-digit year, a two-digit month and a two-digit day joined
     * by hyphens, in the device's default time zone. Each call reads the clock again.
     */
    public String refFormatNowDate() {
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd");
        return sdFormatter.format(nowTime);
    }

    private void initUrl() {
        MSPlayer msPlayer = MSPlayer.currentMSPlayer(this);
        phone = msPlayer.mobile;
        gradeId = msPlayer.grade;
        key = MD5.GetMD5Code(msPlayer.mobile + "YOUR_SECRET_KEY");
        // For example phone 123 and gradeId 2 give officalUrl +
        // index.php?m=home&c=calendar&a=lists&phone=123&gradeId=2&date= followed by today's
        // formatted date, then &key= and the hash.
        URL = officalUrl + "index.php?m=home&c=calendar&a=lists&phone=" + phone + "&gradeId=" + gradeId + "&date=" + refFormatNowDate() + "&key=" + key;
        // Logs the same query without the key parameter.
        Log.i("tracer", "URL = " + officalUrl + "index.php?m=home&c=calendar&a=lists&phone=" + phone + "&gradeId=" + gradeId + "&date=" + refFormatNowDate());
    }

    private void initWebView() {
        ll_neterror.setVisibility(View.GONE);
        mTextProgress.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        // The cache and cookies are cleared before loading, so the list is fetched fresh with no
        // earlier session cookie.
        mWebView.clearCache(true);
        removeCookie();

        WebSettings webSettings = mWebView.getSettings();

        //设置支持缩放：  
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        // Scripts may run and open windows on their own; the wide viewport with overview mode fits
        // the page to the screen width.
        webSettings.setLoadWithOverviewMode(true);


        mWebView.loadUrl(URL);

        ll_neterror.setOnClickListener(new View.OnClickListener() { //错误页面时，加载原来页面
            @Override
            public void onClick(View v) {
                // A retry reloads the original address, shows the spinner and installs new
                // clients. A new MyWebViewClient starts with mErrorCode 0, so the previous host
                // lookup failure no longer hides the page.
                mWebView.loadUrl(URL);
                neterror_progressBar.setVisibility(View.VISIBLE);
                mWebView.setWebChromeClient(new MyWebChromeClient());
                mWebView.setWebViewClient(new MyWebViewClient());
            }
        });
        // 设置 WebChromeClient 对象
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // 设置 WebViewClient 对象
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Removes stored cookies and session cookies through CookieManager, then has CookieSyncManager
     * sync the change and start syncing.
     */
    private void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        CookieSyncManager.getInstance().startSync();
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The progress text is hidden and the WebView shown once loading reaches 100; each
            // call updates the text, for example 42 becomes "42%".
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
         * Code of the last failed load seen by this client. It is never reset here, so after a
         * host lookup failure every later onPageFinished keeps the page hidden until a new client
         * is installed.
         */
        int mErrorCode = 0;

        /**
         * 在 WebView 上点击表单提交时，它正在请求页面，它会向 WebView 传递重新发送的消息。几乎所有情况下，默认行为都是重新发送结果，
         * 但您可以通过调用 resend() 重写此默认行为，或通过调用 dontResend() 取消重新发送。
         */
        @Override
        public void onFormResubmission(WebView view, Message dontResend,
                                       Message resend) {
            // Always resends the form data without asking.
            resend.sendToTarget();
        }

        /**
         * 在 WebView 中完成页面加载后，调用 此方法。
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            // onPageFinished runs even after a failed load; for a host lookup error the WebView
            // stays hidden so the error panel remains visible.
            if (mErrorCode == WebViewClient.ERROR_HOST_LOOKUP) {

                mWebView.setVisibility(View.GONE);
            } else {

                ll_neterror.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mTextProgress.setVisibility(View.GONE);
                // Lets network images load in case they had been blocked in settings.
                view.getSettings().setBlockNetworkImage(false);

                super.onPageFinished(view, url);
            }
        }

        /**
         * 向 WebViewClient 提供一个应用程序超级控制某个 URL 加载的机会，然后再让 WebView 超级控制它。
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            ll_neterror.setVisibility(View.GONE);
            // Every navigation is loaded in this WebView, and true is returned so the system does
            // not handle it; the error panel is cleared first.
            view.loadUrl(url);
            return true;
        }

        /**
         * WebView 在加载页面遇到错误时会调用这个方法， * * errorCode://网络错误码 * * description://错误信息 * *
         * failingUrl://导致错误位置的URL
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            // Stores the code for onPageFinished, replaces the page with the error panel and hides
            // the panel's spinner until the next tap.
            mErrorCode = errorCode;
            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {

            // The default handling cancels the load, so an SSL error also leaves the user on the
            // error panel with its retry tap.
            super.onReceivedSslError(view, handler, error);

            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }

    }

}

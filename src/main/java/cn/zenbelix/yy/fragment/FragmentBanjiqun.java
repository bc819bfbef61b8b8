/*
 * Shows a remote chat page for the current player's grade inside a WebView, with an error panel
 * that reloads it when tapped and an icon that opens ConversationActivity. onActivityCreated first
 * builds the page URL from the stored player, then wires the WebView and its two clients, then the
 * icon. The chrome client reports load progress. The view client switches between the WebView and
 * the error panel, and each view client instance keeps the last error code it saw, so a retry
 * installs fresh clients that start from zero.
 */
package cn.zenbelix.yy.fragment;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zenbelix.yy.ConversationActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MD5;
import cn.zenbelix.yy.db.MSPlayer;

public class FragmentBanjiqun extends Fragment implements TabMainActivity2.gradeMsgEditListener {
    private View view;

    private WebView mWebView;
    private TextView mTextProgress;
    private LinearLayout ll_neterror;
    private ProgressBar neterror_progressBar;
    /**
     * Copied from the player in initData; they are used only to build URL.
     */
    String key;
    String phone;
    int gradeId;
    private String URL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_banjiqun, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: initWebView loads URL, so initData must fill it first, and both rely
        // on the view inflated in onCreateView.
        super.onActivityCreated(savedInstanceState);
        initData();
        initWebView();
        initView();
    }

    private void initData() {
        MSPlayer msPlayer = MSPlayer.currentMSPlayer(getActivity());
        phone = msPlayer.mobile;

        gradeId = msPlayer.grade;
        // The key is the MD5 of the mobile number, sent as a query parameter beside the plain
        // phone and grade id.
        key = MD5.GetMD5Code(msPlayer.mobile);
        URL = "http://d.example/index.php?m=home&c=bbs&a=chat&pid=2&phone="
                + phone + "&gradeId=" + gradeId + "&key=" +key;
    }

    private void initView() {
        ImageView iv_huihua = (ImageView)view.findViewById(R.id.iv_huihua);
        iv_huihua.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void updateData(Intent data) {

    }

    private void initWebView() {
        mWebView = (WebView) view.findViewById(R.id.web_view);
        mTextProgress = (TextView) view.findViewById(R.id.text_progress);
        ll_neterror = (LinearLayout) view.findViewById(R.id.ll_neterror);
        neterror_progressBar = (ProgressBar) view.findViewById(R.id.neterror_progressBar);

        // The WebView starts out shown, with the error panel and the progress text hidden; the
        // client callbacks below switch them.
        ll_neterror.setVisibility(View.GONE);
        mTextProgress.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        // JavaScript is on, the wide viewport with overview mode fits the page to the screen
        // width, and the zoom controls let the user scale it.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.loadUrl(URL);

        ll_neterror.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A retry reloads the same URL and shows the panel's spinner; the new
                // MyWebViewClient starts with mErrorCode at 0, so an old host lookup failure no
                // longer hides a page that now loads.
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
            // At 100 the progress text is hidden and the WebView shown; the text is still written
            // on every call, for example 45 becomes "45%".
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
         * Last code passed to onReceivedError for this client; it stays 0 until an error arrives.
         */
        int mErrorCode = 0;

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Posts the form data again without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The load still finishes after a host lookup failure, so returning here keeps the
            // WebView hidden and the error panel in view.
            if (mErrorCode == ERROR_HOST_LOOKUP) {
                mWebView.setVisibility(View.GONE);
                return;
            }
            ll_neterror.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mTextProgress.setVisibility(View.GONE);
            // Network images are allowed once the page is done.
            view.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link opens in this same WebView; returning true tells the WebView the URL was
            // handled here.
            mWebView.setVisibility(View.VISIBLE);
            ll_neterror.setVisibility(View.GONE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The code is kept for onPageFinished; the error panel replaces the page with its
            // spinner hidden until the user taps to retry.
            mErrorCode = errorCode;
            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load, and the error panel is then shown just as for
            // other errors.
            super.onReceivedSslError(view, handler, error);
            mWebView.setVisibility(View.GONE);
            ll_neterror.setVisibility(View.VISIBLE);
            neterror_progressBar.setVisibility(View.INVISIBLE);
        }
    }


}

package com.cyrivia.otc;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.cyrivia.otc.view.ProgressWebView;
import com.ok.coin.R;

import java.util.Locale;

/**
 * Generic web page: loads the url of the extra "address" under the title of the extra "name".
 * KYCWebActivity and COWTWebActivity fill url and title themselves in getIntentOnCreate.
 */
public class ActivityWebView extends BaseActivity {
    private NormalTitleBar titleBar;
    private ProgressWebView webView;
    protected String url;
    protected String title;

    @Override
    public int initLayoutID() {
        return R.layout.activity_web_view;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        url = getIntent().getStringExtra(KeyUtil.get().getAddress());
        title = getIntent().getStringExtra(KeyUtil.get().getName());
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        webView = getViewById(R.id.webView);
    }

    @Override
    public void initData() {
        titleBar.setTitle(title);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this page, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        LogUtil.i("web url------>" + url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds the user's openid and language the way ShareWebActivity does for the invite page.
     */
    static String userUrl(String base) {
        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();
        return base + "?openid=" + PreferenceUtil.get().getString(KeyUtil.get().getOpenId()) + "&lang=" + lang;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}

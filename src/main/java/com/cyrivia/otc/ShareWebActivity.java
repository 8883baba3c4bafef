/*
 * Displays a share page in a WebView, addressed with the user's stored open id and the device
 * language. initData builds the URL, enables JavaScript and installs a WebViewClient before
 * loading the page, so the settings and client apply from the first request. A certificate error
 * opens a dialog, and every way of leaving that dialog cancels the load. The title bar's back
 * arrow closes the screen. A static helper, translucentStatusBar, switches the window between a
 * transparent status bar with content drawn beneath it and the system's translucent bar.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.util.Locale;

/**
 * <p>Description: 分享界面</p>
 */
public class ShareWebActivity extends BaseActivity {
    private NormalTitleBar normalTitleBar;
    private WebView shareWebView;
    private StringBuilder shareUrl;
    private String lanCountry;
    private String openId;

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        normalTitleBar = findViewById(R.id.nt_bar);
        normalTitleBar.setLeftVisible(View.VISIBLE);
        normalTitleBar.setTitle(getString(R.string.str_share_friend));
        shareWebView = findViewById(R.id.wv_shareweb);
    }

    @Override
    public void initData() {
        shareUrl = new StringBuilder();
        // Language and lower-cased country joined by a hyphen; a device set to zh_CN gives
        // "zh-cn", and a locale with no country gives "zh-".
        lanCountry = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry().toLowerCase();
        openId = PreferenceUtil.get().getString(KeyUtil.get().getOpenId());
        String url = UrlUtil.get().getShareWebUrl();
        // The result has the form base?openid=<id>&lang=<lang-country>, which assumes the base URL
        // carries no query string of its own, since a second "?" would be added.
        shareUrl.append(url).append("?").append("openid=").append(openId).append("&").append("lang=").append(lanCountry);
        LogUtil.i("OPENID------>", shareUrl.toString());

        WebSettings webSettings = shareWebView.getSettings();
        // Set before loadUrl so that scripts on the share page run from the first load.
        webSettings.setJavaScriptEnabled(true);
        // The page callbacks below only defer to WebViewClient's defaults; because a client is
        // installed, links keep loading inside this WebView instead of leaving the app.
        shareWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog needs the activity's window and theme, not the base context. An untrusted
                // certificate never loads the page: both buttons cancel.
                AlertDialog.Builder builder = new AlertDialog.Builder(ShareWebActivity.this);
                builder.setMessage("ssl证书验证失败");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                // The back key is handled on ACTION_UP only, so one press cancels once; returning
                // true consumes it, while other keys fall through to the dialog's default
                // handling.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Loaded last, after the JavaScript setting and the client are in place.
        shareWebView.loadUrl(shareUrl.toString());
    }

    @Override
    public void initListeners() {
        normalTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_share_web;
    }

    /**
     * [沉浸设置]
     *
     * @param activity    activity
     * @param transparent 是否透明状态栏并让内容延伸到状态栏下
     */
    static void translucentStatusBar(Activity activity, boolean transparent) {
        // Added in both branches because setStatusBarColor only takes effect when the window draws
        // its own system bar backgrounds.
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (transparent) {
            // The translucent flag is cleared first because, while it is set, a colour given to
            // setStatusBarColor is not shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // Layout-fullscreen lets the content extend under the status bar, and layout-stable
            // keeps the reported insets steady when system bars hide or show.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // The other mode uses the system's translucent status bar and resets any earlier
            // layout flags to 0.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(0);
        }
        // The first child of the content frame is the activity's root layout. Turning off
        // fitsSystemWindows stops it padding itself below the status bar, and requestApplyInsets
        // makes the change apply now. Before a content view is set there is no child, and this
        // step is skipped.
        ViewGroup contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        View childView = contentView.getChildAt(0);
        if (childView != null) {
            ViewCompat.setFitsSystemWindows(childView, false);
            ViewCompat.requestApplyInsets(childView);
        }
    }

}

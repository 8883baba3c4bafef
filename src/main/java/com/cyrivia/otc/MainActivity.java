/*
 * Hosts the app's bottom tab navigation and runs a one-time update check. initViews builds five
 * tabs (trade, order, ad, wallet, user) on a FragmentTabHost, then a change listener sends users
 * who are not logged in to LoginActivity and back to the trade tab when they pick order, wallet or
 * ad. The same setup starts an asynchronous version request whose callback, running off the UI
 * thread, posts a dialog back to the UI thread when the server reports a different version.
 * onResume records network availability in the App object, and onDestroy releases the dialog and
 * any registered close receiver.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.bean.TabInfo;
import com.cyrivia.otc.fragment.ADFragment;
import com.cyrivia.otc.fragment.BaseLazyFragment;
import com.cyrivia.otc.fragment.OrderMainFragment;
import com.cyrivia.otc.fragment.TradeTopFragment;
import com.cyrivia.otc.fragment.UserFragment;
import com.cyrivia.otc.fragment.WalletFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.NetworkUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.DialogNormal;
import com.ok.coin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description: 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    //Tag
    private final String TAB_TAG_TRADE = "trade",
            TAB_TAG_ORDER = "order",
            TAB_TAG_WALLET = "wallet",
            TAB_TAG_AD = "ad",
            TAB_TAG_USER = "user";

    /**
     * Host for all five tabs; the tag strings above are the tab ids it reports back to the change
     * listener.
     */
    private FragmentTabHost tabHost;
    /**
     * Filled once by initTabs in the order trade, order, ad, wallet, user, which is also the tab
     * index order, so index 0 is trade.
     */
    private List<TabInfo> tabInfoList = new ArrayList<>();

    private BaseLazyFragment.NetWorkStateReceiver netWorkStateReceiver;
    private CloseReceiver closeReceiver;
    /**
     * Created after checkNewVersion is started and cleared in onDestroy; the version callback
     * checks it for null before showing it.
     */
    private DialogNormal dialogVersion;

    private int[] colors=new int[]{R.color.text_black,R.color.fallback_text_color,R.color.article_attachment_list_divider_color};





    private Locale locale;

    private TextView centerBigTv;
    private ImageView centerBigIv;
    @Override
    protected void onResume() {

        // Only logs the state; the decision below calls isAvailable again rather than reusing this
        // value.
        LogUtil.i("第一次获取网络状态：是否可用" + NetworkUtil.isAvailable(mBaseContext));
        LogUtil.i("第一次获取网络状态：是否连接" + NetworkUtil.isConnected(mBaseContext));



        // Refreshes the App-wide availability flag on every return to the foreground, before
        // super.onResume, so code in super.onResume already sees the current value.
        if (NetworkUtil.isAvailable(mBaseContext)) {
            App.getApp().setNetIsAvailable(true);
        } else {
            App.getApp().setNetIsAvailable(false);
        }
        System.out.println("注册");

        super.onResume();
    }



    @Override
    public void getIntentOnCreate(Bundle extras) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initViews() {
        // Must run before initTabs, which calls setup on this host.
        tabHost = findViewById(android.R.id.tabhost);
        initTabs();

    }

    @Override
    public void initListeners() {

    }



    @Override
    public void initData() {
    }



    @Override
    public int initLayoutID() {
        return R.layout.activity_host;
    }

    private void initTabs() {
        // setup binds the host to this activity's fragment manager and the realTabContent
        // container; addTab cannot be called before it.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);
        LayoutInflater inflater = getLayoutInflater();
        TabInfo tradeTab = new TabInfo(TAB_TAG_TRADE, getString(R.string.trade), R.drawable.selector_tab_btn_trade,
                TradeTopFragment.class);
        TabInfo orderTab = new TabInfo(TAB_TAG_ORDER, getString(R.string.order), R.drawable.selector_tab_btn_order, OrderMainFragment.class);
        TabInfo adTab = new TabInfo(TAB_TAG_AD, getString(R.string.str_tab_ad), R.drawable.selector_tab_btn_ad, ADFragment.class);
        TabInfo walletTab = new TabInfo(TAB_TAG_WALLET, getString(R.string.wallet), R.drawable.selector_tab_btn_wallet, WalletFragment.class);
        TabInfo userTab = new TabInfo(TAB_TAG_USER, getString(R.string.my), R.drawable.selector_tab_btn_me, UserFragment.class);

        tabInfoList.add(tradeTab);
        tabInfoList.add(orderTab);
        tabInfoList.add(adTab);
        tabInfoList.add(walletTab);
        tabInfoList.add(userTab);

        // Each tab gets its own inflated indicator view holding its icon and title, and TabHost
        // creates the fragment class for a tab only when that tab is shown.
        for (TabInfo tabInfo : tabInfoList) {
            //调用tabHost的newTabSpec传入布局文件设置选项卡的名称和图片
            View indicator = inflater.inflate(R.layout.item_tab_bottom, null);
            ImageView tabImage = indicator.findViewById(R.id.tabImage);
            TextView tabText = indicator.findViewById(R.id.tabTitle);
            tabImage.setImageResource(tabInfo.getIcon());
            tabText.setText(tabInfo.getTitle());
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabInfo.getTabTag()).setIndicator(indicator);
            tabHost.addTab(tabSpec, tabInfo.getFragment(), null);
        }
        // Opens on the trade tab, which needs no login, so start-up never leads to the login
        // screen.
        tabHost.setCurrentTab(0);

        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                Log.i("bin.wang", "tabid -- " + tabId);
                // One intent aimed at LoginActivity is built up front and reused by all three
                // gated tabs below.
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), LoginActivity.class);
                // Trade and user tabs are always allowed; order, wallet and ad check the stored
                // login flag first.
                switch (tabId) {
                    case TAB_TAG_TRADE:
                        tabHost.setCurrentTabByTag(TAB_TAG_TRADE);
                        break;
                    case TAB_TAG_ORDER:
                        boolean isLoginOrder = PreferenceUtil.get().getIsLogin();
                        // Not logged in: open the login screen and switch the visible tab back to
                        // trade so a gated fragment stays hidden.
                        if (!isLoginOrder) {
                            //登录
                            MainActivity.this.startActivity(intent);
                            tabHost.setCurrentTabByTag(TAB_TAG_TRADE);
                            return;
                        }
                        tabHost.setCurrentTabByTag(TAB_TAG_ORDER);
                        break;
                    case TAB_TAG_WALLET:
                        boolean isLoginWallet = PreferenceUtil.get().getIsLogin();
                        if (!isLoginWallet) {
                            //登录
                            MainActivity.this.startActivity(intent);
                            tabHost.setCurrentTabByTag(TAB_TAG_TRADE);
                            return;
                        }
                        tabHost.setCurrentTabByTag(TAB_TAG_WALLET);
                        break;
                    case TAB_TAG_USER:
                        tabHost.setCurrentTabByTag(TAB_TAG_USER);
                        break;

                    case TAB_TAG_AD:
                        boolean isLoginAd = PreferenceUtil.get().getIsLogin();
                        if (!isLoginAd) {
                            //登录
                            MainActivity.this.startActivity(intent);
                            tabHost.setCurrentTabByTag(TAB_TAG_TRADE);
                            return;
                        }
                        tabHost.setCurrentTabByTag(TAB_TAG_AD);
                        break;
                }
            }
        });


        // Started here so the check runs once, when the tabs are first built, not on every resume.
        checkNewVersion();

        dialogVersion = new DialogNormal(this);
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("main activity onActivityResult -" + resultCode + "  request code -" + requestCode);
    }



    /**
     * Fetches version data and shows an update dialog only when the response clears every gate:
     * non-empty body, non-zero code, a data object, an android object, non-empty url and update
     * text, and a last-version string unlike the installed one. Network failures are ignored.
     */
    private void checkNewVersion() {
        NetRequestUtil.getInstance().get(UrlUtil.get().getNewVersion(), new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's worker thread, so nothing in this callback may
                // touch views until runOnUiThread below.
                String json = response.body().string();
                if ("".equals(json)) {
                    return;
                }

                JSONObject obj = JSONObject.parseObject(json);
                int code = obj.getIntValue(KeyUtil.get().getCode());
                obj.getString(KeyUtil.get().getMsg());
                LogUtil.i("version check " + json);
                // A code of 0 counts as no update, so only non-zero codes go on to the data
                // checks.
                if (code == 0) {
                    return;
                }

                JSONObject dataObj = obj.getJSONObject(KeyUtil.get().getData());
                if (dataObj == null) {
                    return;
                }
                JSONObject android = dataObj.getJSONObject(KeyUtil.get().getAndroid());
                if (android == null) {
                    return;
                }
                String url = android.getString(KeyUtil.get().getUrl());
                String updateInfo = android.getString(KeyUtil.get().getUpdateInfo());
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(updateInfo)) {
                    return;
                }

                String lastVersion = android.getString(KeyUtil.get().getLastVersion());
                String currentVersion = Utils.getVerName();

                // Case-insensitive equality, not ordering: server "1.3" against installed "1.3"
                // stops here, while "1.2" against "1.3" shows the dialog, as does any other
                // difference.
                if (lastVersion.equalsIgnoreCase(currentVersion)) {
                    return;
                }

                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed and the dialog nulled between the
                        // request and this UI post.
                        if (dialogVersion == null) {
                            return;
                        }
                        dialogVersion.show();
                        dialogVersion.setMessage(android.getString(KeyUtil.get().getUpdateInfo()));
                        dialogVersion.setTipTitle(getString(R.string.str_new_version_title));
                        dialogVersion.setOkText(getString(R.string.str_new_version_update));

                        dialogVersion.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //开始下载
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The server's url is put into the template from UrlUtil with
                                // String.format, and the result is opened with ACTION_VIEW so
                                // another app handles the download.
                                Uri contentUrl = Uri.parse(String.format(UrlUtil.get().getNewApkUrl(), url));
                                intent.setData(contentUrl);
                                MainActivity.this.startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Dismissing before dropping the reference keeps the dialog's window from outliving this
        // activity.
        if (null != dialogVersion) {
            dialogVersion.dismiss();
            dialogVersion = null;
        }




        // Only unregisters when a receiver was actually set; unregistering one that was never
        // registered throws.
        if (null != closeReceiver) {
            unregisterReceiver(closeReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this activity, so the
        // tabs and their state survive.
        moveTaskToBack(true);
    }
}

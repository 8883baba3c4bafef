/*
 * Shows the logged-in user's coin wallets as tabs, one WalletOptionFragment per coin.
 * getWalletList posts the open id and token to the account URL. Its callback parses the data array
 * and, on the handler, either rebuilds the pages or writes each wallet into the page at the same
 * index. Requests come from onResume, pull-to-refresh and a local broadcast, and the broadcast
 * also forces a rebuild. If the login flag is false, initData sets up neither the refresh listener
 * nor the receiver, and onResume skips the request.
 */
package com.cyrivia.otc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.WalletDetailActivity;
import com.cyrivia.otc.bean.BeanCoinWallet;
import com.cyrivia.otc.dao.IRefresh;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.NoScrollViewPager;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WalletFragment extends BaseLazyFragment implements IRefresh {

    private NormalTitleBar normalTitleBar;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private PageAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Pages in the order of the response array; PageAdapter holds this same list object.
     */
    private List<WalletOptionFragment> list = new ArrayList<>();
    /**
     * Registered with LocalBroadcastManager in initData, then unregistered and set to null in
     * onDestroy.
     */
    private RefreshBroadCast refreshBroadCast;
    /**
     * True means the next response rebuilds the fragment list. False means the existing fragments
     * are updated in place by index, as long as the response has one entry per page.
     */
    private boolean needInitFragments = true;

    @Override
    int getLayoutID() {
        return R.layout.host_main_page_wallet;
    }

    @Override
    void initViews() {
        normalTitleBar = findViewById(R.id.titleBar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
    }

    @Override
    void initData() {

        // The title bar and its detail link are set up before the login check, so they appear even
        // when logged out.
        normalTitleBar.setLeftVisible(View.GONE);
        normalTitleBar.setTitle(R.string.wallet);

        normalTitleBar.setRightText(R.string.str_wallet_detail);
        normalTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mBaseFragmentCtx, WalletDetailActivity.class);
                startActivity(intent);
            }
        });

        if (!PreferenceUtil.get().getIsLogin()) {
            return;
        }

        smartRefreshLayout.setEnableNestedScroll(true);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getWalletList();
                // finishRefresh(1000) ends the refresh indicator after a one-second delay instead
                // of waiting for the response.
                smartRefreshLayout.finishRefresh(1000);
            }
        });

        // The null check stops repeated initData calls from registering a second receiver.
        if (refreshBroadCast == null) {
            refreshBroadCast = new RefreshBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction(KeyUtil.get().getRefreshWallet());
            LocalBroadcastManager.getInstance(mBaseFragmentCtx).registerReceiver(refreshBroadCast, filter);
        }

    }

    @Override
    void loadData() {

    }

    @Override
    public void refreshUI() {

    }


    /**
     * Each call makes a new adapter over the shared list and links the tabs to it. Scrollable tab
     * mode keeps many coin titles reachable.
     */
    private void initFragments() {
        adapter = new PageAdapter(getChildFragmentManager(), list);
        viewPager.setNoScroll(true);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.i(" onResume wallet fragment start");

        if (!PreferenceUtil.get().getIsLogin()) {
            return;
        }
        getWalletList();

        LogUtil.i(" onResume wallet fragment end");

    }

    private void getWalletList() {
        Map<String, Object> params = new HashMap<>();
        // The open id and token saved in preferences are sent as a JSON body.
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().post(
                UrlUtil.get().getUserAccount(),
                JsonUtils.toJsonStr(params),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The progress dismissal runs before parsing, so it also happens when the
                        // body is empty or has no data.
                        dismissProgressSync();

                        String body = response.body().string();

                        if(TextUtils.isEmpty(body)) {
                            return;
                        }

                        JSONObject jsonObject = JSONObject.parseObject(body);

                        JSONArray array = jsonObject.getJSONArray(KeyUtil.get().getData());
                        // A missing or empty data array keeps the current pages unchanged.
                        if (array == null || array.size() < 1) {
                            return;
                        }
                        int arraySize = array.size();

                        // The flag, the page list the adapter holds and the pages are read and
                        // changed only on the handler's thread, one response after another. A
                        // different number of entries than pages (a coin added or removed) also
                        // rebuilds the pages.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (needInitFragments || arraySize != list.size()) {
                                    list.clear();
                                    needInitFragments = false;
                                    LogUtil.i("wallet test init fragments");
                                    for (int i = 0; i < arraySize; i++) {
                                        BeanCoinWallet wallet = JSONObject.parseObject(
                                                array.getJSONObject(i).toJSONString(),
                                                BeanCoinWallet.class
                                        );
                                        WalletOptionFragment walletOptionFragment = new WalletOptionFragment();
                                        walletOptionFragment.setTitle(wallet.getCoinname().toUpperCase());
                                        walletOptionFragment.setWallet(wallet);
                                        list.add(walletOptionFragment);

                                    }
                                    initFragments();
                                } else {
                                    LogUtil.i("wallet test force refresh");
                                    // In-place update assumes the array keeps the same coin
                                    // order, because entry i is written into list.get(i).
                                    for (int i = 0; i < arraySize; i++) {
                                        BeanCoinWallet wallet = JSONObject.parseObject(
                                                array.getJSONObject(i).toJSONString(),
                                                BeanCoinWallet.class
                                        );
                                        // Index i always stays below list.size(), because this
                                        // branch runs only when arraySize equals it.
                                        list.get(i).setTitle(wallet.getCoinname().toUpperCase());
                                        list.get(i).setWallet(wallet);
                                        // Only the visible page redraws now, and the others get
                                        // setForceLoad(true). Example: with three coins and
                                        // current item 1, page 1 calls refreshUI while pages 0 and
                                        // 2 are flagged.
                                        if (i == viewPager.getCurrentItem()) {
                                            list.get(i).refreshUI();
                                        } else {
                                            list.get(i).setForceLoad(true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // Setting the field to null lets a later initData register a new receiver, because of the
        // null check there.
        if (refreshBroadCast != null) {
            LogUtil.i("----RefreshBroadCast----unregisterReceiver--- onDestroy  ----");
            LocalBroadcastManager.getInstance(mBaseFragmentCtx).unregisterReceiver(refreshBroadCast);
            refreshBroadCast = null;
        }
        super.onDestroy();
    }

    /**
     * Titles come from each fragment's getTitle, which the response handler sets before the pages
     * are built or updated.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        private List<WalletOptionFragment> list;

        public PageAdapter(FragmentManager fm, List<WalletOptionFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).getTitle();
        }

        /**
         * Returning null means this adapter saves no fragment states with the pager's instance
         * state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * Reacts only to the action from getRefreshWallet. Its work is posted to the handler, where
     * needInitFragments is read and changed.
     */
    private class RefreshBroadCast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.i("----RefreshBroadCast------on onReceive ----");

            if (intent == null) {
                return;
            }

            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals(KeyUtil.get().getRefreshWallet())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A null context here makes the callback return without touching the flag
                        // or sending a request.
                        if (mBaseFragmentCtx == null) {
                            LogUtil.i("----RefreshBroadCast------fragment destory  ----");
                            return;
                        }

                        LogUtil.i("----RefreshBroadCast------refresh  ----");
                        // Setting the flag before the request makes the next response rebuild
                        // every page, even when the coin count is unchanged.
                        needInitFragments = true;
                        getWalletList();
                    }
                });
            }
        }
    }


}

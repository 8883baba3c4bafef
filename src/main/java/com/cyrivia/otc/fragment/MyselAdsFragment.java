/*
 * Shows the signed-in user's own ads of one status in a pull-to-refresh list, and lets each row be
 * deleted, have its status toggled, or be opened for editing. initData picks the status from the
 * tab title. loadData, onResume and the refresh and load-more gestures all call getMyAd, which
 * posts status, token, openId and paging fields and then fills adList. Row buttons call deleteAd,
 * which reloads the first page on success, or updateAdStatus, which drops the row locally. Network
 * callbacks arrive off the UI thread, so every change they make to adList or the adapter is posted
 * through mBaseActivity.runOnUiThread.
 */
package com.cyrivia.otc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.App;
import com.cyrivia.otc.UserADEditActivity;
import com.cyrivia.otc.adapter.UserAdAdapter;
import com.cyrivia.otc.bean.UserADItem;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyselAdsFragment extends BaseLazyFragment {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with adAdapter. It is changed in place with clear, addAll and remove
     * rather than replaced, so the adapter and this fragment always hold the same instance.
     */
    private List<UserADItem> adList = new ArrayList<>();
    private UserAdAdapter adAdapter;

    private LinearLayoutManager linearLayoutManager;
    private String title;
    /**
     * Status sent to the server, set from the title in initData: 1 for the going tab, 0 for the
     * ended tab. It stays at the default 0 if the title matches neither.
     */
    private int adType;

    protected Context mBaseContext;
    protected Activity mBaseActivity;
    /**
     * Page size sent with every list request; initData sets it to 10.
     */
    private int length;
    /**
     * Offset sent on load-more. It is reset to 0 after each successful load, so load-more requests
     * send start 0 together with the createTime cursor.
     */
    private int start;
    /**
     * create_time of the last row in adList after the latest successful load, sent as the cursor
     * on load-more.
     */
    private long createTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    int getLayoutID() {
        return R.layout.layout_mysel_ads;
    }

    @Override
    void initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);

        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        adAdapter = new UserAdAdapter(R.layout.item_list_user_ad, adList);
        // setEmptyView with a layout id inflates into the bound RecyclerView, so binding has to
        // come first.
        adAdapter.bindToRecyclerView(mRecyclerView);
        // Loading placeholder until the first answer; showEmptyData later swaps it for the empty
        // layout.
        adAdapter.setEmptyView(R.layout.view_loading);

        mRecyclerView.setAdapter(adAdapter);

        adAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes adList directly, because the adapter shows that same list.
                final UserADItem item = adList.get(position);
                switch (view.getId()) {
                    case R.id.tvItemDelete:
                        deleteAd(item.getId());
                        break;
                    // Toggles the status: a running ad (1) is sent 0, and any other status is sent
                    // 1.
                    case R.id.tvItemCommit:
                        // 此时广告是开始状态，点击完成终止广告。
                        if (item.getStatus() == 1) {
                            updateAdStatus(item.getId(), 0, position);
                        } else {
                            updateAdStatus(item.getId(), 1, position);
                        }
                        break;
                    case R.id.tvItemEdit:
                        Intent intent = new Intent();
                        intent.setClass(mBaseActivity, UserADEditActivity.class);
                        // The whole item goes into the extra, so putExtra only compiles if
                        // UserADItem is Serializable or Parcelable.
                        intent.putExtra(KeyUtil.get().getUserADItem(), item);
                        startActivity(intent);
                        break;
                }
            }
        });
        // Load-more runs only on an explicit pull-up, and not at all while the rows do not fill
        // the screen.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getMyAd(adType, true);
                // Closes the footer animation after one second, whether or not the response has
                // arrived.
                smartRefreshLayout.finishLoadMore(1000);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getMyAd(adType, false);
                smartRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    void initData() {
        // The network callbacks use mBaseActivity to post work to the UI thread.
        mBaseActivity = getActivity();
        length = 10;
        // setTitle must be called before initData for the type to be chosen. For example, a title
        // equal to str_ad_end gives adType 0.
        if (getString(R.string.str_going).equals(getTitle())) {
            adType = 1;
        } else if (getString(R.string.str_ad_end).equals(getTitle())) {
            adType = 0;
        }
    }

    @Override
    void loadData() {
        LogUtil.i("MyAdFragmentloadDatasheaf：");
        getMyAd(adType, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page only when the app-wide refresh flag is set. The flag is not
        // cleared here.
        if (App.getApp().isNeedRefresh()) {
            getMyAd(adType, false);
        }
        LogUtil.i("MyAdFragmentonResumeSheaf:");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * With more false, this requests the first page (start 0, no cursor) and replaces adList. With
     * more true, it adds start and createTime and appends to adList. An empty result clears the
     * list only on a first-page request, so a load-more that runs out of data leaves the rows as
     * they are.
     */
    private void getMyAd(int type, final boolean more) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getStatus(), type);
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getLength(), length);
        if (more) {
            map.put(KeyUtil.get().getStart(), start);
            map.put(KeyUtil.get().getCreateTime(), createTime);
        } else {
            map.put(KeyUtil.get().getStart(), 0);
        }

        NetRequestUtil.getInstance().post(UrlUtil.get().getADByUser(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                // An empty body shows the empty view even on load-more, unlike the empty-array
                // case below.
                String str = response.body().string();
                if ("".equals(str)) {
                    showEmptyData();
                    return;
                }
                JSONObject data = JSON.parseObject(str);
                int code = data.getIntValue(KeyUtil.get().getCode());
                // Any non-zero code is treated as success and the data array is read. Code 0
                // clears the list only on a first-page request.
                if (code != 0) {

                    JSONArray jsonArray = data.getJSONArray(KeyUtil.get().getData());
                    LogUtil.i("dataUserAdListSheaf--->:" + jsonArray);

                    if (jsonArray == null || jsonArray.size() < 1) {
                        if (!more) {
                            showEmptyData();
                        }
                        return;
                    }

                    mBaseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) {
                                return;
                            }
                            // adList is changed here on the UI thread, where the adapter reads it.
                            if (more) {
                                adList.addAll(JSONObject.parseArray(jsonArray.toString(), UserADItem.class));
                                start = 0;
                            } else {
                                start = 0;
                                adList.clear();
                                adList.addAll(JSONObject.parseArray(jsonArray.toString(), UserADItem.class));
                            }

                            // The array was checked to be non-empty, so the last index is valid.
                            // For example, after 10 rows are appended to 10, createTime comes from
                            // index 19.
                            createTime = adList.get(adList.size() - 1).getCreate_time();
                            // Appending keeps the same list instance, so a notify is enough. A
                            // first-page load re-binds the adapter through setNewData.
                            if (more) {
                                adAdapter.notifyDataSetChanged();
                            } else {
                                adAdapter.setNewData(adList);
                            }
                        }
                    });
                } else {
                    if (!more) {
                        showEmptyData();
                    }
                }
            }
        });
    }

    /**
     * @param adID
     * @param adStatus
     * @param position 修改广告状态
     */
    private void updateAdStatus(final int adID, int adStatus, final int position) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), adID);
        // Maps any non-zero value to 1 and leaves 0 as 0. For example, 2 becomes 1.
        map.put(KeyUtil.get().getStatus(), (adStatus != 0) ? 1 : adStatus);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().post(UrlUtil.get().getChangeADStatus(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String str = response.body().string();
                if ("".equals(str)) {
                    return;
                }
                JSONObject data = JSON.parseObject(str);
                int code = data.getIntValue(KeyUtil.get().getCode());
                // Only code 1 counts as success. The row is then removed locally, because the ad's
                // status no longer matches the status this list was loaded with.
                if (code == 1) {
                    mBaseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) {
                                return;
                            }
                            // Removes the ad only if position still points to it. If a refresh has
                            // shifted or shortened the rows in between, the list is left unchanged.
                            if (position < adList.size() && adList.get(position).getId() == adID) {
                                adList.remove(position);
                                // Removing the last row shows the empty view instead of just
                                // notifying the adapter.
                                if (adList.size() < 1) {
                                    showEmptyData();
                                } else {
                                    adAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * On code 1, the progress dialog is left for getMyAd to dismiss, since it reloads the first
     * page. On any other code, the server message is toasted if it is present, and the dialog is
     * dismissed.
     */
    private void deleteAd(int id) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), id);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().post(UrlUtil.get().getDeleteAdUrl(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                if ("".equals(str)) {
                    return;
                }
                JSONObject data = JSON.parseObject(str);
                int code = data.getIntValue(KeyUtil.get().getCode());
                String msg = data.getString(KeyUtil.get().getMsg());
                if (code == 1) {
                    getMyAd(adType, false);
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                        showToastShortSync(msg);
                    }
                    dismissProgressSync();
                }
            }
        });
    }

    /**
     * Called from network callbacks, so the work is posted to the UI thread. It clears adList and
     * replaces the loading placeholder with the empty layout.
     */
    private void showEmptyData() {
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) {
                    return;
                }
                adList.clear();
                adAdapter.setEmptyView(R.layout.view_empty);
                adAdapter.setNewData(adList);
            }
        });
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Sets the force-load flag before the base class handles the visibility change, on every
        // call whether the fragment is visible or not.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

}

/*
 * Lists users returned by the block-list endpoint in a RecyclerView, with pull-to-refresh and
 * load-more from SmartRefreshLayout. initData wires the adapter, the two tab titles, the item
 * click and the refresh listeners. onResume and those listeners call getBlockList, which posts a
 * paged request and applies the result to userList on the main thread. Tapping a row opens
 * UserDetailActivity with that user's fields, and the trade volume is formatted by getHistory into
 * a half-unit range. showEmptyData switches the adapter to its empty layout when nothing comes
 * back.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.adapter.UserTrustAdapter;
import com.cyrivia.otc.bean.TrustUserBean;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.EasyTabView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserBlockActivity extends BaseActivity implements View.OnClickListener {

    private NormalTitleBar titleBar;
    private RecyclerView mRecyclerView;
    private UserTrustAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Page offset and size. length is 10 and start is reset to 0 after every non-empty page, so
     * load-more relies on createTime as the cursor.
     */
    private int start, length;
    /**
     * create_time of the last user in userList, sent with load-more requests.
     */
    private long createTime;
    private EasyTabView easyTab;
    /**
     * Shared with the adapter. getBlockList replaces or appends to it on the main thread, and
     * showEmptyData clears it.
     */
    private List<TrustUserBean> userList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    private boolean isEmpty;

    @Override
    public int initLayoutID() {
        return R.layout.activity_user_trust;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        mRecyclerView = findViewById(R.id.recyclerView);
        easyTab = findViewById(R.id.easyTab);
        smartRefreshLayout = getViewById(R.id.smartRefreshLayout);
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

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_block));
        titleBar.setRightVisible(View.GONE);
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new UserTrustAdapter(R.layout.item_list_user_trust, userList);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        // The adapter is bound to the RecyclerView first because the layout-id form of
        // setEmptyView inflates against the bound view. The loading layout shows until the first
        // response replaces it.
        adapter.bindToRecyclerView(mRecyclerView);
        adapter.setEmptyView(R.layout.view_loading);
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.str_trust_by_your));
        list.add(getString(R.string.str_trust_your));
        easyTab.setTitles(list);
        easyTab.setSelectedPos(0);
        length = 10;
        start = 0;
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards taps while no users are loaded, for example while the empty or loading
                // layout is shown.
                if (userList.size() <= 0) {
                    return;
                }
                TrustUserBean tub = userList.get(position);
                Intent intent = new Intent();
                intent.putExtra(KeyUtil.get().getUserName(), tub.getNickname());
                intent.putExtra(KeyUtil.get().getUserOpenId(), tub.getUser_openid());
                // Trades together and trust status are always passed as 0 from this screen.
                intent.putExtra(KeyUtil.get().getTradeTimeTogether(), 0);
                intent.putExtra(KeyUtil.get().getTrustStatus(), 0);
                intent.putExtra(KeyUtil.get().getBlockStatus(), tub.getBlock_this_one());
                intent.putExtra(KeyUtil.get().getTotalTradeTimes(), tub.getTotal_trade_times());
                intent.putExtra(KeyUtil.get().getTotalTrustedPeople(), tub.getTotal_trusted_people());
                intent.putExtra(KeyUtil.get().getTotalPraiseRate(), tub.getTotal_praise_rate());
                // For example, a volume of "3.7" is sent as "3.5", the KeyUtil blank separator,
                // then "4BTC".
                intent.putExtra(KeyUtil.get().getTotalTradeVolume(), getHistory(tub.getTotal_trade_volume()) + "BTC");
                intent.putExtra(KeyUtil.get().getPortrait(), tub.getPortrait());
                intent.setClass(mBaseContext, UserDetailActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 上拉加载下拉刷新
         */
        smartRefreshLayout.setEnableAutoLoadMore(false);
        // Load-more fires only on a manual pull, because auto load-more is off, and only when the
        // list fills the screen.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getBlockList(true);
                // The indicators close after 1000 ms whether or not the request has finished.
                smartRefreshLayout.finishLoadMore(1000);
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getBlockList(false);
                smartRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    /**
     * Turns a numeric string into a range of two neighbouring half-unit steps joined by the
     * KeyUtil blank separator. An empty or unparseable input gives "0".
     */
    private String getHistory(String data) {
        if (TextUtils.isEmpty(data)) {
            return "0";
        }
        try {
            // value is twice the number, truncated toward zero. For example, "3.7" becomes 7.4,
            // then 7.
            int value = (int) (Float.valueOf(data) * 10 / 5);
            DecimalFormat format = new DecimalFormat("0.0");
            StringBuffer sb = new StringBuffer();
            // An even value gives a whole lower bound and a one-decimal upper bound: 6 gives "3"
            // and "3.5". An odd value gives a one-decimal lower bound and a whole upper bound: 7
            // gives "3.5" and "4".
            if (value % 2 == 0) {
                sb.append((int) (value * 0.5));
                sb.append(KeyUtil.get().getBlank());
                sb.append(format.format(++value * 0.5));
            } else {
                sb.append(format.format(value * 0.5));
                sb.append(KeyUtil.get().getBlank());
                sb.append((int) (++value * 0.5));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        // Reached only when Float.valueOf throws, as for non-numeric text.
        return "0";
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page each time the screen returns to the front, for example after
        // coming back from UserDetailActivity.
        getBlockList(false);
    }

    @Override
    public void onClick(View v) {

    }

    private void getBlockList(final boolean isLoadMore) {

        // The request carries the stored openid and token plus the page length. A first page sends
        // start 0, and a load-more adds start and the createTime cursor.
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getLength(), length);
        if (isLoadMore) {
            map.put(KeyUtil.get().getStart(), start);
            map.put(KeyUtil.get().getCreateTime(), createTime);
        } else {//false查最初的数据
            map.put(KeyUtil.get().getStart(), 0);
        }
        NetRequestUtil.getInstance().post(UrlUtil.get().getBlockList(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String dataSource = response.body().string();
                // An empty body clears the list and shows the empty layout, even on a load-more.
                if ("".equals(dataSource)) {
                    showEmptyData();
                    return;
                }
                JSONObject object = JSONObject.parseObject(dataSource);
                int code = object.getIntValue(KeyUtil.get().getCode());
                object.getString(KeyUtil.get().getMsg());
                // A code of 0 counts as no data. Only a first-page request clears the list, and a
                // load-more keeps what is shown.
                if (code == 0) {
                    if (isLoadMore == false) {//只有最初始才要显示为空
                        showEmptyData();
                    }
                    return;
                }
                JSONArray dataArray = object.getJSONArray(KeyUtil.get().getData());
                if (dataArray != null && dataArray.size() >= 1) {
                    //需要回到主线程才可以做刷新ui
                    // The adapter's list is changed there too, next to its notify.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) //标记是否销毁
                                return;
                            if (isLoadMore) {
                                userList.addAll(JSONObject.parseArray(dataArray.toJSONString(), TrustUserBean.class));
                                start = 0;
                            } else {
                                userList.clear();
                                userList.addAll(JSONObject.parseArray(dataArray.toJSONString(), TrustUserBean.class));
                                start = 0;
                            }
                            // userList holds at least the users just added, so its last index is
                            // valid.
                            createTime = userList.get(userList.size() - 1).getCreate_time();
                            // A load-more only notifies, because the adapter already holds
                            // userList. A first page hands userList again through setNewData.
                            if (isLoadMore) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.setNewData(userList);
                            }
                        }
                    });

                } else {
                    if (isLoadMore == false) {//只有最初始才要显示为空
                        showEmptyData();
                    }

                }

            }
        });
    }

    /**
     * Runs on the main thread. It clears userList, swaps the loading layout for the empty one and
     * refreshes the adapter.
     */
    private void showEmptyData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) //标记是否销毁
                    return;
                userList.clear();
                adapter.setEmptyView(R.layout.view_empty);
                adapter.notifyDataSetChanged();
            }
        });
    }
}

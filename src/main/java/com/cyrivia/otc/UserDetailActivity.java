/*
 * Shows another trader's profile. The name, portrait and trade statistics arrive as intent extras
 * and are drawn once, while the trust and block toggles are posted to the server and redrawn only
 * after it answers with code 1. Below them, one RecyclerView switches between two paged lists, the
 * user's ads and the orders traded with this user, chosen by loadAd. handleClickLabel swaps the
 * adapter and tab styling, and the refresh layout's pull gestures go to whichever list loadAd
 * names. Server replies arrive on OkHttp threads, so list and view changes are posted back with
 * runOnUiThread, and initData must run before initListeners because the item click listener is
 * attached to the ad adapter that initData creates.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.adapter.TradeItemUserDetailAdapter;
import com.cyrivia.otc.adapter.UserTradeItemAdapter;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.NormalTitleBar;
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

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the click listener for the two list tabs and the trust and block labels; the title
 * bar's back button has its own listener.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {


    private NormalTitleBar titleBar;
    private ImageView ivUser;
    private TextView tvName;
    private TextView tvTradeTimesTogether;
    private TextView tvTradeTimes;
    private TextView tvTradeTrustPeople;
    private TextView tvPraiseRate;
    private TextView tvTradeCountHistory;
    private TextView tvAdHis;
    private TextView tvTradeTogether;
    private TextView tvTrust;
    private TextView tvIgnore;
    private View vLeftLine;
    private View vRightLine;
    private RecyclerView recyclerView;
    /**
     * Open id of the user whose profile is shown; both list loaders return without sending a
     * request when it is empty, so the loading view stays in place.
     */
    private String userOpenId;
    private String userName;
    private String headUrl;
    /**
     * Block and trust status start from the intent and are overwritten only when a toggle request
     * succeeds; onClick reads them to choose the opposite status to send.
     */
    private int blockStatus;
    private int trustStatus;
    private int times;
    private int trustedPeople;
    private int timesWithHim;
    private float praiseRate;
    private String history;
    private SmartRefreshLayout smartRefreshLayout;


    /**
     * Both adapters are bound to the same RecyclerView in initData; the one handleClickLabel sets
     * is the one displayed.
     */
    private TradeItemUserDetailAdapter tradeItemAdapter;
    private UserTradeItemAdapter orderItemAdapter;


    /**
     * These lists are handed to the adapters as their data, so they are changed only inside
     * runOnUiThread blocks, each followed by a notify or setNewData.
     */
    private List<TradeItemBean> allAD = new ArrayList<>();
    private List<OrderBeanServer> allOrder = new ArrayList<>();

    /**
     * Page size and paging state per list. A load-more request sends the start value and the
     * create time of the last item loaded; start is set back to 0 after every successful load, so
     * in practice load-more sends start 0 with that create time.
     */
    private int adLength;
    private long createTimeAd;
    private int orderLength;
    private long createTimeOrder;
    private int startAd;
    private int startOrder;
    /**
     * True while the ads tab is shown; onClick, pull-to-refresh and load-more read it to pick
     * which loader to call.
     */
    private boolean loadAd = true;
    private boolean isEmpty = false;
    private LinearLayoutManager linearLayoutManager;




    @Override
    public int initLayoutID() {
        return R.layout.activity_trade_user_detail;
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        ivUser = getViewById(R.id.ivUser);
        tvName = getViewById(R.id.tvName);
        tvTradeTimesTogether = getViewById(R.id.tvTradeTimesTogether);
        tvTradeTimes = getViewById(R.id.tvTradeTimes);
        tvTradeTrustPeople = getViewById(R.id.tvTradeTrustPeople);
        tvPraiseRate = getViewById(R.id.tvPraiseRate);
        tvTradeCountHistory = getViewById(R.id.tvTradeCountHistory);
        tvAdHis = getViewById(R.id.tvAdHis);
        tvTradeTogether = getViewById(R.id.tvTradeTogether);
        tvTrust = getViewById(R.id.tvTrust);
        tvIgnore = getViewById(R.id.tvIgnore);
        vLeftLine = getViewById(R.id.vLeftLine);
        vRightLine = getViewById(R.id.vRightLine);
        smartRefreshLayout = getViewById(R.id.smartRefreshLayout);
        recyclerView = getViewById(R.id.recyclerView);
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Extra keys come from KeyUtil and must match those the launching screen used; missing int
        // extras default to 0, which the label setters treat as not blocked and not trusted.
        userOpenId = intent.getStringExtra(KeyUtil.get().getUserOpenId());
        userName = intent.getStringExtra(KeyUtil.get().getUserName());// 用户姓名
        headUrl = intent.getStringExtra(KeyUtil.get().getPortrait());// 用户头像
        blockStatus = intent.getIntExtra(KeyUtil.get().getBlockStatus(), 0);// 0:没有屏蔽，1：屏蔽
        trustStatus = intent.getIntExtra(KeyUtil.get().getTrustStatus(), 0);// 0:没有信任，1：信任
        times = intent.getIntExtra(KeyUtil.get().getTotalTradeTimes(), 0);// 交易总次数
        trustedPeople = intent.getIntExtra(KeyUtil.get().getTotalTrustedPeople(), 0);// 信任用户总人数
        timesWithHim = intent.getIntExtra(KeyUtil.get().getTradeTimeTogether(), 0);// 跟他做的交易次数
        praiseRate = intent.getFloatExtra(KeyUtil.get().getTotalPraiseRate(), 0);// 全部交易好评率
        history = intent.getStringExtra(KeyUtil.get().getTotalTradeVolume());// 全部交易历史记录
    }


    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAdHis.setOnClickListener(this);
        tvTradeTogether.setOnClickListener(this);
        tvTrust.setOnClickListener(this);
        tvIgnore.setOnClickListener(this);
        // Tapping an ad opens the trade screen for it and closes this profile.
        tradeItemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click can arrive while the list is empty and only the loading or empty view is
                // shown; allAD.get(position) would throw on an empty list.
                if (allAD.size() <= 0) {
                    return;
                }
                TradeItemBean tradeItemBean = allAD.get(position);
                Intent intent = new Intent();
                // Type 0 is passed as the buy flag: an ad of type 0 opens the trade screen with
                // true, any other type with false. The ad id and the whole bean travel with it,
                // and finish() means back from the trade screen skips this profile.
                intent.putExtra(KeyUtil.get().getIsBuyCoin(), tradeItemBean.getType() == 0);
                intent.putExtra(KeyUtil.get().getID(), tradeItemBean.getId());
                intent.putExtra(KeyUtil.get().getTradeADItem(), tradeItemBean);
                intent.setClass(mBaseContext, TradeCoinActivity.class);
                startActivity(intent);
                finish();
            }
        });
        smartRefreshLayout.setEnableAutoLoadMore(false);// 关闭列表滚动到底部时自动加载更多
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);// 列表不满一页时不开启上拉加载功能
        // 上拉加载
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more continues whichever list is active, appending with more set to true.
                if (loadAd) {
                    getUserAdList(true);
                } else {
                    getUserOrderList(true);
                }
                // The footer animation is stopped after 1000 ms regardless of the request, whose
                // reply updates the list on its own schedule.
                smartRefreshLayout.finishLoadMore(1000);
            }
        });
        // 下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (loadAd) {
                    // A pull-down reloads the active list from the first page, replacing its
                    // contents.
                    getUserAdList(false);
                } else {
                    getUserOrderList(false);
                }
                smartRefreshLayout.finishRefresh(1000);
            }
        });


    }

    @Override
    public void initData() {
        // Each list asks for 10 items per request and starts at offset 0.
        adLength = 10;
        orderLength = 10;
        startAd = 0;
        startOrder = 0;
        titleBar.setTitle(userName);
        orderItemAdapter = new UserTradeItemAdapter(R.layout.item_list_user_trade, allOrder);
        tradeItemAdapter = new TradeItemUserDetailAdapter(R.layout.item_list_user_detail, allAD);
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Binding both adapters to the one RecyclerView gives each the loading view as its empty
        // view until the first reply; handleClickLabel then sets the ad adapter as the shown one,
        // since loadAd starts true.
        orderItemAdapter.bindToRecyclerView(recyclerView);
        orderItemAdapter.setEmptyView(R.layout.view_loading);
        tradeItemAdapter.bindToRecyclerView(recyclerView);
        tradeItemAdapter.setEmptyView(R.layout.view_loading);
        setUserInfo();
        handleClickLabel();// 显示左边广告
        // Only the ad list is fetched at start; the order list is fetched the first time its tab
        // is clicked.
        getUserAdList(false);
    }


    private void setUserInfo() {
        tvName.setText(userName);
        if (!TextUtils.isEmpty(headUrl)) {
            // Portraits skip Glide's disk cache, so each opening fetches the image again; the
            // default user icon shows while loading and on error.
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
            // The portrait value is inserted into the UrlUtil URL template with String.format, and
            // the result is cropped to a circle.
            Glide.with(mBaseActivity).load(String.format(UrlUtil.get().getLoadPortrait(), headUrl)).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(ivUser);
        } else {
            ivUser.setImageResource(R.mipmap.icon_user);
        }
        trustUser(trustStatus);// 设置信任标签的ui
        ignoreUser(blockStatus);// 设置屏蔽标签的ui
        // Only the count of trades with this user goes through a format string; the other stats
        // are shown as plain numbers.
        tvTradeTimesTogether.setText(String.format(getString(R.string.str_trade_with_user_format), String.valueOf(timesWithHim)));
        tvTradeTimes.setText(String.valueOf(times));
        tvTradeTrustPeople.setText(String.valueOf(trustedPeople));
        // The rate is shown as the float's string form plus a percent sign, for example 98.5
        // becomes "98.5%", and a missing extra shows "0.0%".
        tvPraiseRate.setText(new StringBuffer().append(praiseRate).append("%").toString());
        tvTradeCountHistory.setText(history);
    }

    /**
     * 设置屏蔽标签的ui
     */
    private void ignoreUser(int status) {
        // Any status other than 0 counts as blocked; the selected state drives the label's
        // selected styling.
        if (status == 0) {
            tvIgnore.setSelected(false);
            tvIgnore.setText(R.string.str_trust_detail_ignore_no);
        } else {
            tvIgnore.setSelected(true);
            tvIgnore.setText(R.string.str_trust_detail_ignore_has);
        }
    }

    /**
     * 设置信任标签的ui
     */
    private void trustUser(int status) {
        // Any status other than 0 counts as trusted, matching the block label's rule.
        if (status == 0) {
            tvTrust.setSelected(false);
            tvTrust.setText(R.string.str_trust_detail_trust_no);
        } else {
            tvTrust.setSelected(true);
            tvTrust.setText(R.string.str_trust_detail_truste_has);
        }
    }

    /**
     * Posts the wanted block status for userOpenId with the signed-in user's stored open id and
     * token; onClick made tvIgnore unclickable, and the callbacks below make it clickable again.
     */
    private void requestBlockUser(int status) {
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getUserOpenId(), userOpenId);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        // Any status other than 1 is sent as 0.
        map.put(KeyUtil.get().getStatus(), status == 1 ? 1 : 0);

        NetRequestUtil.getInstance().post(UrlUtil.get().getBlockUserUrl(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The progress dialog is dismissed first in both callbacks so a failed or finished
                // request does not leave it on screen.
                dismissProgressSync();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvIgnore.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                // Reading the body happens on OkHttp's background thread, so view changes below
                // are posted with runOnUiThread.
                String result = response.body().string();
                if (TextUtils.isEmpty(result))
                    return;
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                // Only code 1 counts as success: then the new status is stored and the label
                // redrawn. Any other code only re-enables the label, leaving the shown state
                // unchanged.
                if (code == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            blockStatus = status;
                            ignoreUser(blockStatus);
                            tvIgnore.setClickable(true);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvIgnore.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like requestBlockUser but for the trust label and trust endpoint, and shows no
     * progress dialog.
     */
    private void requestTrustUser(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getUserOpenId(), userOpenId);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getStatus(), status == 1 ? 1 : 0);
        NetRequestUtil.getInstance().post(UrlUtil.get().getTrustUserUrl(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTrust.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (TextUtils.isEmpty(result))
                    return;
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                // On success the status captured from onClick becomes the stored trust status, so
                // the next tap sends its opposite.
                if (code == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trustStatus = status;
                            trustUser(trustStatus);
                            tvTrust.setClickable(true);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTrust.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab clicks restyle the tabs, swap the adapter and reload that list from its first page.
        switch (v.getId()) {
            case R.id.tvAdHis: // 买卖历史
                loadAd = true;
                handleClickLabel();
                getUserAdList(false);
                break;
            case R.id.tvTradeTogether: // 历史交易
                loadAd = false;
                handleClickLabel();
                getUserOrderList(false);
                break;
            case R.id.tvTrust: // 信任
                // The label is disabled before the request so repeated taps cannot send
                // overlapping toggles while one is pending.
                tvTrust.setClickable(false);
                // Sends the opposite of the current status: 1 becomes a request for 0, and
                // anything else becomes a request for 1.
                if (trustStatus == 1) {
                    requestTrustUser(0);
                } else {
                    requestTrustUser(1);
                }
                break;
            case R.id.tvIgnore: // 屏蔽
                tvIgnore.setClickable(false);
                // Same toggle rule as for trust: a stored 1 requests 0, anything else requests 1.
                if (blockStatus == 1) {
                    requestBlockUser(0);
                } else {
                    requestBlockUser(1);
                }
                break;
        }
    }

    /**
     * Posts one page request for this user's ads. With more false it asks from start 0 with no
     * create time and replaces the list; with more true it also sends startAd and createTimeAd and
     * appends to the list.
     */
    private void getUserAdList(boolean more) {
        if (TextUtils.isEmpty(userOpenId)) {
            return;
        }
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getUserOpenId(), userOpenId);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getLength(), adLength);
        if (more) {
            map.put(KeyUtil.get().getStart(), startAd);
            map.put(KeyUtil.get().getCreateTime(), createTimeAd);
        } else {
            map.put(KeyUtil.get().getStart(), 0);
        }
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllAd(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String result = response.body().string();
                // An empty body empties the list and shows the empty view even when loading more,
                // whereas code 0 or an empty data array does so only on a refresh, keeping the
                // items already shown when a later page is empty.
                if (TextUtils.isEmpty(result)) {
                    showEmptyAd();
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                jsonObject.getString(KeyUtil.get().getMsg());
                if (code == 0) {// 数据不存在
                    if (!more) {
                        showEmptyAd();
                    }
                    return;
                }
                JSONArray data = jsonObject.getJSONArray(KeyUtil.get().getData());
                // A missing or empty data array is treated like code 0.
                if (data == null || data.size() < 1) {
                    if (!more) {
                        showEmptyAd();
                    }
                    return;
                }
                // The list the adapter holds is changed on the UI thread, next to its notify.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (more) {
                            // Example: a refresh returns 10 ads and a load-more returns 4, so
                            // allAD holds 14 and createTimeAd becomes the create time of the 14th.
                            allAD.addAll(JSONObject.parseArray(data.toString(), TradeItemBean.class));
                            startAd = 0;
                        } else {
                            allAD.clear();
                            allAD.addAll(JSONObject.parseArray(data.toString(), TradeItemBean.class));
                            startAd = 0;
                        }

                        // allAD cannot be empty here because data held at least one item, so the
                        // last index is in range; its create time is what the next load-more
                        // sends.
                        createTimeAd = allAD.get(allAD.size() - 1).getCreate_time();
                        if (more) {
                            // Appends only need a notify because the adapter already holds allAD;
                            // a refresh passes allAD to setNewData instead.
                            tradeItemAdapter.notifyDataSetChanged();
                        } else {
                            tradeItemAdapter.setNewData(allAD);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posted to the UI thread: clears the ads and replaces the loading view with the empty layout.
     */
    private void showEmptyAd() {
        LogUtil.i("UserDetailAvtivity:showEmptyAd:sheaf");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The post may run after the reply arrives late, so it returns when the base
                // activity reference is null.
                if (mBaseActivity == null) {
                    return;
                }
                allAD.clear();
                tradeItemAdapter.notifyDataSetChanged();
                tradeItemAdapter.setEmptyView(R.layout.view_empty);
            }
        });
    }

    /**
     * Mirrors getUserAdList for orders traded with this user, using startOrder, createTimeOrder,
     * orderItemAdapter and showEmptyOrder in their place.
     */
    private void getUserOrderList(boolean more) {
        if (TextUtils.isEmpty(userOpenId)) {
            return;
        }
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getUserOpenId(), userOpenId);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getLength(), orderLength);
        if (more) {
            map.put(KeyUtil.get().getStart(), startOrder);
            map.put(KeyUtil.get().getCreateTime(), createTimeOrder);
        } else {
            map.put(KeyUtil.get().getStart(), 0);
        }
        NetRequestUtil.getInstance().post(UrlUtil.get().getOrderWithHis(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String result = response.body().string();
                // As for ads, an empty body empties the order list even on load-more, while code 0
                // or no data does so only on a refresh.
                if (TextUtils.isEmpty(result)) {
                    showEmptyOrder();
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                jsonObject.getString(KeyUtil.get().getMsg());
                if (code == 0) {// 数据不存在
                    if (!more) {
                        showEmptyOrder();
                    }
                    return;
                }
                JSONArray data = jsonObject.getJSONArray(KeyUtil.get().getData());
                if (data == null || data.size() < 1) {
                    if (!more) {
                        showEmptyOrder();
                    }
                    return;
                }
                LogUtil.i("data.toStringSheaf--->:" + data.toString());
                // The list the adapter holds is changed on the UI thread, next to its notify.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the ad loader, this post returns when the base activity reference
                        // is null before touching the list.
                        if (mBaseActivity == null) {
                            return;
                        }
                        if (more) {
                            allOrder.addAll(JSONObject.parseArray(data.toString(), OrderBeanServer.class));
                            startOrder = 0;
                        } else {
                            allOrder.clear();
                            allOrder.addAll(JSONObject.parseArray(data.toString(), OrderBeanServer.class));
                            startOrder = 0;
                        }

                        LogUtil.i("allAD.size()sheaf--->" + allOrder.size());
                        // The list holds at least the items just parsed, so the last element
                        // exists; its create time is what the next load-more sends.
                        createTimeOrder = allOrder.get(allOrder.size() - 1).getCreate_time();
                        if (more) {
                            // Load-more notifies the adapter that already holds allOrder; a
                            // refresh passes allOrder to setNewData.
                            orderItemAdapter.notifyDataSetChanged();
                        } else {
                            orderItemAdapter.setNewData(allOrder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Order counterpart of showEmptyAd: clears the orders on the UI thread and shows the empty
     * layout in place of the loading view.
     */
    private void showEmptyOrder() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) {
                    return;
                }
                allOrder.clear();
                orderItemAdapter.notifyDataSetChanged();
                orderItemAdapter.setEmptyView(R.layout.view_empty);
            }
        });
    }

    /**
     * Switches the displayed tab: highlights the chosen label and its underline, dims the other
     * and puts the matching adapter on the RecyclerView. It fetches nothing itself; callers load
     * the list afterwards.
     */
    private void handleClickLabel() {
        if (loadAd) {
            tvAdHis.setSelected(true);
            tvTradeTogether.setSelected(false);
            vLeftLine.setBackgroundResource(R.color.text_login_selected);
            vRightLine.setBackgroundResource(R.color.text_login_normal);
            recyclerView.setAdapter(tradeItemAdapter);
        } else {
            tvAdHis.setSelected(false);
            tvTradeTogether.setSelected(true);
            vLeftLine.setBackgroundResource(R.color.text_login_normal);
            vRightLine.setBackgroundResource(R.color.text_login_selected);
            recyclerView.setAdapter(orderItemAdapter);
        }
    }


}

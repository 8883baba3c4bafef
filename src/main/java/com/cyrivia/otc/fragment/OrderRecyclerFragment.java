/*
 * Shows the signed-in user's orders for one status in a pull-to-refresh list, fetches them page by
 * page from the server, and opens a trade detail screen when a row is tapped. initData maps the
 * title to orderStatus and registers the fragment as its own RefreshUiByNet callback. Every fetch
 * goes through getOrderByStatus: onResume, pull-to-refresh, load-more, refreshUI and refreshData
 * all call it. It builds the request, posts it, and parses the reply on the OkHttp callback
 * thread. It then hands list changes to the main thread, either through handler or through
 * showEmptyData. orderList, start and createTime are shared between these calls, and the adapter
 * displays orderList.
 */
package com.cyrivia.otc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.TradeDetailActivity;
import com.cyrivia.otc.adapter.OrderItemAdapter;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.NetworkUtil;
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

public class OrderRecyclerFragment extends BaseLazyFragment implements BaseLazyFragment.RefreshUiByNet {
    private SmartRefreshLayout smartRefreshLayout; //下拉加载使用
    /**
     * Sent as the order-status parameter: 1 when the title is "进行中", otherwise 0.
     */
    private int orderStatus;   //订单状态
    protected Activity mBaseActivity;
    protected Context mBaseContext;
    /**
     * Set after each successful load to the create_time of the last row in orderList, and sent
     * only with load-more requests.
     */
    private long createTime;  //创建时间 加载更多使用
    private RecyclerView mRecyclerView;
    /**
     * Page size sent with every request; initData sets it to 10.
     */
    private int length;
    private int start;
    private String title;
    private final int REQUEST_ORDER_DETAIL_CODE = 10;
    private LinearLayoutManager linearLayoutManager;
    private OrderItemAdapter orderAdapter;
    /**
     * The same list object is given to the adapter and to setNewData, so the fragment changes it
     * directly and then notifies the adapter.
     */
    private List<OrderBeanServer> orderList = new ArrayList<>();


    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void refreshUI() {
        LogUtil.i("OrderRecyclerFragment:sheaf：网络恢复时自动刷新订单");
        orderList.clear();
        orderAdapter.notifyDataSetChanged();
        getOrderByStatus(orderStatus, false);
    }

    @Override
    void initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        //设置布局管理器(垂直排布)
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The loading layout stays as the empty view until a reply swaps it for the empty or
        // no-network layout.
        orderAdapter = new OrderItemAdapter(R.layout.item_list_order, orderList);

        orderAdapter.bindToRecyclerView(mRecyclerView);
        orderAdapter.setEmptyView(R.layout.view_loading);
        mRecyclerView.setAdapter(orderAdapter);
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final OrderBeanServer order = orderList.get(position);
                Intent intent = new Intent();
                // Works out whether the detail screen is a buy or a sell from the user's side.
                // Example: the user's own ad with ad_type 1 opens as a sell (false), while another
                // user's ad with ad_type 1 opens as a buy (true).
                if (PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equals(order.getAd_user_id())) {
                    //自己的广告
                    if (order.getAd_type() == 1) {
                        //我自己发布了购买广告， 这里就是卖币(出售)
                        intent.putExtra(KeyUtil.get().getIsBuyCoin(), false);
                    } else {
                        // 我自己发布了出售广告，这里就是买币(购买)
                        intent.putExtra(KeyUtil.get().getIsBuyCoin(), true);
                    }

                } else {
                    //别人发布的广告
                    if (order.getAd_type() == 1) {
                        //别人发布了购买广告， 下单列表上显示买
                        intent.putExtra(KeyUtil.get().getIsBuyCoin(), true);
                    } else {
                        //别人发布了出售广告， 下单列表上显示卖
                        intent.putExtra(KeyUtil.get().getIsBuyCoin(), false);
                    }
                }
                // Marks the screen as opened from an order rather than from an ad, and passes both
                // the id and the whole order.
                intent.putExtra(KeyUtil.get().getFromAD(), false);
                intent.putExtra(KeyUtil.get().getID(), order.getId());
                intent.putExtra(KeyUtil.get().getOrder(), order);
                intent.setClass(mBaseFragmentCtx, TradeDetailActivity.class);
                startActivityForResult(intent, REQUEST_ORDER_DETAIL_CODE);
            }
        });
        //禁用加载到底自动加载更多的功能
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The request runs asynchronously, so the spinner closes after a fixed 1000 ms
                // whatever the reply. With no network it closes at once as failed, and
                // getOrderByStatus shows the no-network view.
                getOrderByStatus(orderStatus, true);
                if (NetworkUtil.isAvailable(mBaseFragmentCtx)) {
                    smartRefreshLayout.finishLoadMore(1000);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
            }

        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Same pattern as load-more, but always asks for the first page.
                getOrderByStatus(orderStatus, false);
                if (NetworkUtil.isAvailable(mBaseFragmentCtx)) {
                    smartRefreshLayout.finishRefresh(1000);
                } else {
                    smartRefreshLayout.finishRefresh(false);
                }
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    void initData() {
        // showEmptyData and showNoNet post to this activity, so it must be set before any fetch.
        mBaseActivity = getActivity();
        length = 10;

        // Any other title leaves orderStatus at its default 0, the same as "已完成"; setTitle must run
        // before initData.
        if ("进行中".equals(getTitle())) {
            orderStatus = 1;
        } else if ("已完成".equals(getTitle())) {
            orderStatus = 0;
        }
        setRefreshUiByNet(this);

    }

    @Override
    void loadData() {
        if(!PreferenceUtil.get().getIsLogin()){
            return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pause flag is cleared before the login check, so it resets even when logged out.
        // Otherwise every resume, including the return from the detail screen, reloads the first
        // page.
        setPause(false);
        if(!PreferenceUtil.get().getIsLogin()){
            return;
        }
        LogUtil.i("OrderFragmentonResumeSheaf:");
        getOrderByStatus(orderStatus, false);

    }

    /**
     * 按照订单状态获取订单
     *
     * @param orderStatus
     */
    private void getOrderByStatus(int orderStatus, final boolean isLoadMore) {
        LogUtil.i("orderStatus------ " + orderStatus);
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(KeyUtil.get().getOrderStatus(), orderStatus);
        paramsMap.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        paramsMap.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        paramsMap.put(KeyUtil.get().getLength(), this.length);
        // Load-more sends the stored start and createTime. A first-page request sends start 0 and
        // no createTime.
        if (isLoadMore) {
            paramsMap.put(KeyUtil.get().getStart(), this.start);
            paramsMap.put(KeyUtil.get().getCreateTime(), this.createTime);
        } else {
            paramsMap.put(KeyUtil.get().getStart(), 0);
        }

        // The network check comes after the parameters are built. When offline, no request is sent
        // and the list switches to the no-network view.
        if (!NetworkUtil.isAvailable(mBaseFragmentCtx)) {
            showNoNet();
            return;
        }
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllOrder(), JsonUtils.toJsonStr(paramsMap), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure only the progress dialog is dismissed, and the current
                // rows stay.
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                // This runs on OkHttp's background thread, so no view is touched here.
                String result = response.body().string();
                if (result.isEmpty()) {
                    showEmptyData();
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                //解析结果
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                // A code of 0 counts as nothing to show. A first-page request shows the empty
                // view, while a load-more request keeps the rows already loaded.
                if (code == 0) {
                    if(!isLoadMore) {
                        showEmptyData();
                    }
                    return;
                }
                //成功
                JSONArray jsonArray = jsonObject.getJSONArray(KeyUtil.get().getData());
                // A missing or empty data array is handled the same way as code 0.
                if (jsonArray == null || jsonArray.size() < 1) {

                    if(!isLoadMore) {
                        showEmptyData();
                    }
                    return;
                }
                // The list the adapter holds is changed on the main thread, next to its notify.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //检查Fragment 是否关闭
                        if (mBaseFragmentCtx == null) {
                            return;
                        }
                        //加载订单Model
                        if (isLoadMore){
                            // Load-more appends the new page after the existing rows, and start is
                            // reset to 0 after every load.
                            orderList.addAll(JSONObject.parseArray(jsonArray.toJSONString(), OrderBeanServer.class));
                            start = 0;
                        }
                        else{
                            orderList.clear();
                            //更新数据
                            orderList.addAll(JSONObject.parseArray(jsonArray.toJSONString(), OrderBeanServer.class));
                            //设置分页加载开始位置
                            start = 0;
                        }
                        // The reply array had at least one element, so orderList is not empty and
                        // index size-1 exists.
                        createTime = orderList.get(orderList.size() - 1).getCreate_time();
                        if(isLoadMore){
                            // The appended rows are already in the shared list, so a notify is
                            // enough.
                            orderAdapter.notifyDataSetChanged();
                        }
                        else{
                            // The same list is passed back in, so the adapter's data is replaced
                            // and the list redraws.
                            orderAdapter.setNewData(orderList);
                        }
                    }
                });

            }
        });

    }

    private void showEmptyData(){
        // Called from the OkHttp callback, so the list and adapter are changed on the UI thread.
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //检查Fragment 是否关闭
                if (mBaseActivity == null) {
                    return;
                }

                orderList.clear();
                // The empty layout replaces the loading layout, and setNewData makes the adapter
                // show it.
                orderAdapter.setEmptyView(R.layout.view_empty);
                orderAdapter.setNewData(orderList);
            }
        });

    }

    private void showNoNet(){
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //检查Fragment 是否关闭
                if (mBaseActivity == null) {
                    return;
                }

                orderList.clear();
                // The rows are cleared and the no-network layout becomes the empty view, while the
                // adapter is not passed new data here.
                orderAdapter.setEmptyView(R.layout.view_net_invailable);
            }
        });

    }

    @Override
    public void refreshData() {
        orderList.clear();
        orderAdapter.notifyDataSetChanged();
        getOrderByStatus(orderStatus, false);
    }

    @Override
    int getLayoutID() {
        return R.layout.layout_mysel_orders;
    }
}

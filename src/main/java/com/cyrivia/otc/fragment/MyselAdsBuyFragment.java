/*
 * Lists the user's orders of one trade type and status in a pull-to-refresh RecyclerView, fetched
 * page by page from the all-orders endpoint. A refresh, or a resume while the list is empty,
 * requests from index 0. Load more sends the current start index and the last order's create time.
 * The response callback parses the JSON reply and passes the rows to the UI thread, where
 * orderList, which the adapter shares, is replaced or extended and start is reset to the list
 * size. An empty body always shows the empty view; a zero code or no rows does so only for a
 * refresh.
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
import com.cyrivia.otc.adapter.UserTradeItemAdapter;
import com.cyrivia.otc.bean.OrderBeanServer;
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

public class MyselAdsBuyFragment extends BaseLazyFragment {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    private UserTradeItemAdapter tradeAdapter;
    /**
     * The same list instance is handed to the adapter and to setNewData, and it is changed only
     * inside runOnUiThread blocks.
     */
    private List<OrderBeanServer> orderList = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    /**
     * Sent unchanged as the order-type request parameter; this class never assigns it itself.
     */
    private int tradeType;  //交易类型买或卖
    /**
     * initData sets it to 1 when the title equals str_going and to 0 for str_over. Otherwise it
     * keeps whatever setTradeStatus stored.
     */
    private int tradeStatus; //交易状态
    /**
     * Create time of the last order in orderList. It is sent only with load-more requests.
     */
    private long createTime;
    /**
     * Offset for the next load more; after every response that adds rows, it equals
     * orderList.size().
     */
    private int start;//数据开始索引
    protected Context mBaseContext;

    private String title;

    public Context getmBaseContext() {
        return mBaseContext;
    }

    public void setmBaseContext(Context mBaseContext) {
        this.mBaseContext = mBaseContext;
    }

    /**
     * Page size, set to 10 by initData.
     */
    private int length; //每次请求的条数
    /**
     * Set in initData. The response callback uses it to reach the UI thread.
     */
    protected Activity mBaseActivity;

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public void setTradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onStart() {
        LogUtil.i("MyselAdsBuyFragmentonStartSheaf:");
        super.onStart();
    }

    /**
     * Does nothing here. Reloading goes through onResume and the refresh and load-more listeners.
     */
    @Override
    public void refreshUI() {
    }

    @Override
    int getLayoutID() {
        return R.layout.layout_mysel_ads_buy;
    }

    @Override
    void initViews() {
        // Uses the base class findViewById, which needs rootView; onCreateView inflates it before
        // calling initViews.
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //initialize the adapter for recyclerview
        tradeAdapter = new UserTradeItemAdapter(R.layout.item_list_user_trade, orderList);
        tradeAdapter.bindToRecyclerView(mRecyclerView);
        // view_loading shows while the list is empty, until showEmptyData swaps in view_empty or
        // rows arrive.
        tradeAdapter.setEmptyView(R.layout.view_loading);
        mRecyclerView.setAdapter(tradeAdapter);
        tradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores clicks on an empty list or on a null entry.
                if( orderList.size() < 1 || orderList.get(position) == null  ) return;
                OrderBeanServer order = orderList.get(position);
                Intent intent = new Intent();
                // The detail screen is told that the order was not opened from an ad, and it
                // receives both the id and the whole order.
                intent.putExtra(KeyUtil.get().getFromAD(), Boolean.FALSE);
                intent.putExtra(KeyUtil.get().getID(), order.getId());
                intent.putExtra(KeyUtil.get().getOrder(), order);
                intent.setClass(mBaseContext, TradeDetailActivity.class);
                startActivity(intent);
            }
        });
        //关闭加载更多自动触发
        smartRefreshLayout.setEnableAutoLoadMore(false);
        //关闭内容不足充满自动加载更多功能
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // Load more passes the current tradeStatus and true, so the request carries start and
        // createTime from the last response.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //请求参数
                getOrderByStatus(MyselAdsBuyFragment.this.tradeStatus, true);
                // Stops the spinner after one second whatever the request does; the response is
                // handled separately.
                smartRefreshLayout.finishLoadMore(1000);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //请求参数
                getOrderByStatus(MyselAdsBuyFragment.this.tradeStatus, false);
                // Same fixed one-second finish as load more; it is not tied to the response.
                smartRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    void initData() {
        // Runs on every onCreateView, so start goes back to 0 and the status is worked out again
        // from the title each time the view is created.
        mBaseActivity = getActivity();
        mBaseContext = getContext();
        this.start = 0;
        this.length = 10;
        // Example: a title equal to str_going sends status 1, and str_over sends 0. Any other
        // title keeps the value from setTradeStatus.
        if(getString(R.string.str_going).equals(getTitle())) {
            this.tradeStatus = 1;
        }
        if(getString(R.string.str_over).equals(getTitle())) {
            this.tradeStatus = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when nothing is loaded, so coming back to the screen does not reload an
        // existing list; pull-to-refresh does that.
        if(orderList.size() > 0) {
            return;
        }
        //列表为空时请求数据
        getOrderByStatus(this.getTradeStatus(), false);
    }

    /**
     * 获取所有订单的信息
     */
    private void getOrderByStatus(int tradeStatus, boolean isLoadMore) {
        // Returns at once if the dialog is already up, so overlapping requests share one dialog.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getOrderType(), this.getTradeType());
        params.put(KeyUtil.get().getOrderStatus(), tradeStatus);
        // openId and token are read from stored preferences and sent in the JSON body with every
        // request.
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        params.put(KeyUtil.get().getLength(), this.length);
        // Example: after a first page of 10, load more sends start 10 and the create time of the
        // tenth order. A refresh sends start 0 and no create time.
        if (isLoadMore) {
            params.put(KeyUtil.get().getStart(), this.start);
            params.put(KeyUtil.get().getCreateTime(), this.createTime);
        } else {
            params.put(KeyUtil.get().getStart(), 0);
        }
        // The callbacks do not touch views directly; they hand UI work over through
        // dismissProgressSync and runOnUiThread.
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllOrder(), JsonUtils.toJsonStr(params), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request only hides the dialog; the list and its loading or empty view
                // stay as they were.
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                // The body is read once as a string. An empty reply clears the list, even for load
                // more.
                String body = response.body().string();
                if ("".equals(body)) {
                    showEmptyData();
                    return;
                }
                JSONObject json = JSONObject.parseObject(body);
                // A code of 0 ends handling: a refresh shows the empty view, and a load more
                // leaves the list untouched.
                int code = json.getIntValue(KeyUtil.get().getCode());
                if (code == 0) {
                    if (!isLoadMore) {
                        showEmptyData();
                    }
                    return;
                }
                JSONArray array = json.getJSONArray(KeyUtil.get().getData());
                // Only a non-empty data array changes the list; a null or empty one goes on to the
                // empty-view step below.
                if (array != null && array.size() >= 1) {
                    mBaseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) {
                                return;
                            }
                            //add the return object
                            if (isLoadMore) {
                                // New rows are appended after the existing ones, so positions of
                                // rows already shown do not change.
                                orderList.addAll(JSONObject.parseArray(array.toString(), OrderBeanServer.class));
                                // start becomes the total count. Example: a refresh of 10 sets
                                // start 10, then a load more returning 10 sets start 20.
                                start = orderList.size();
                            } else {
                                // The list is changed on the UI thread, where the adapter reads it.
                                orderList.clear();
                                orderList.addAll(JSONObject.parseArray(array.toString(), OrderBeanServer.class));
                                start = orderList.size();
                            }
                            //记录最后一条的创建时间，供加载更多使用
                            createTime = orderList.get(orderList.size() - 1).getCreate_time();
                            // This step runs only after at least one row was added, so the last
                            // index read for createTime is valid. Load more keeps the adapter's
                            // list and only notifies it; a refresh passes the same refilled list
                            // to setNewData.
                            if (isLoadMore) {
                                tradeAdapter.notifyDataSetChanged();
                            } else {
                                tradeAdapter.setNewData(orderList);
                            }
                        }
                    });
                    return;
                }
                //展示空数据提示
                if (!isLoadMore) {
                    // Reached when the data array is null or empty; for load more, the existing
                    // rows stay.
                    showEmptyData();
                }
            }
        });
    }

    /**
     * Clears the shared list on the UI thread and switches the placeholder from the loading layout
     * to the empty one. A later successful refresh replaces it with rows.
     */
    private void showEmptyData() {
        mBaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) {
                    return;
                }
                orderList.clear();
                tradeAdapter.setEmptyView(R.layout.view_empty);
                tradeAdapter.setNewData(orderList);
            }
        });
    }

    /**
     * Left empty: data is fetched from onResume and the refresh listeners, not through lazyLoad.
     */
    @Override
    void loadData() {

    }

}

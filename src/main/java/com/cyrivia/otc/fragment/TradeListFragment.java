/*
 * Shows one coin's trade ads in a pull-to-refresh list, fetched by POST and paged by offset.
 * initViews, initData and loadData override BaseLazyFragment. loadData fetches the first page only
 * when dataList is empty or when the buy/sell side or filter flag in App has changed. loadNetData
 * builds each request from several sources: the static filterMap or the stored currency, the login
 * tokens, the trade side, the paging values, and the tab title as coin name. Its OkHttp callback
 * posts results to handler, which updates dataList, pageNum, start and ts and then refreshes the
 * adapter or shows an empty or no-network view.
 */
package com.cyrivia.otc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.App;
import com.cyrivia.otc.TradeCoinActivity;
import com.cyrivia.otc.adapter.TradeItemAdapter;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.NetworkUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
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

import org.greenrobot.eventbus.Subscribe;

/**
 * 交易列表
 */

@SuppressLint("ValidFragment")
public class TradeListFragment extends BaseLazyFragment implements BaseLazyFragment.RefreshUiByNet {
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * One list per coin tab; it outlives the fragment's views. loadData relies on this, skipping
     * the fetch while the list still holds rows.
     */
    private List<TradeItemBean> dataList = new ArrayList<>();

    /**
     * Built in initData over dataList; the refresh paths, click handler and empty/no-network views
     * all use it, so they depend on initData having run.
     */
    private TradeItemAdapter mDataAdapter;
    /**
     * Page size; loadData sets it to 10 before the first fetch, and it is sent with every request,
     * refresh or load-more.
     */
    private int length;//一页纯X条
    private int pageNum;//页号
    private long createTime;
    /**
     * Offset for the next load-more request, recomputed as pageNum * length after each non-empty
     * result; with length 10 and pageNum 2 it is 20.
     */
    private int start;//起始偏移量
    /**
     * Taken from the first row of dataList after each result and sent only with load-more
     * requests.
     */
    private long ts;
    private SkeletonScreen skeletonScreen;
    private List<String> list = new ArrayList<>();
    private boolean isLoadedMore = false;
    private boolean loadedmore = false;
    /**
     * The buy/sell side dataList was last loaded for. Starts true. loadData clears the list when
     * it differs from App.isTradeBuy(), forcing a fresh first page.
     */
    private boolean loadedTradeBuy = true;
    /**
     * Static, so filter criteria from onEvent are shared by every instance of this fragment. When
     * it has entries, they replace the currency parameter in every request.
     */
    private static Map<String, Object> filterMap = new HashMap<>();
    private String title;
    private String titleTest;

    public String getTitleTest() {
        return titleTest;
    }

    public void setTitleTest(String titleTest) {
        this.titleTest = titleTest;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i("TradeListkestrel" + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * EventBus delivery of filter criteria; a null map leaves the previous filters in place. It
     * only stores the map, and onResume and later loads pick it up.
     */
    @Override
    @Subscribe
    public void onEvent(Map<String, Object> filterMap) {
        if (null != filterMap) {
            LogUtil.i("TradeListFragmentOncreate():");
            TradeListFragment.filterMap = filterMap;
        }

    }

    @Override
    public void onResume() {
        // Reloads the first page on every resume while any filter is stored, before the base class
        // resumes.
        if (filterMap.size() > 0) {
            loadNetData(false);
        }
        super.onResume();

    }

    /**
     * Called through the RefreshUiByNet interface registered in initData. Empties the list and
     * redraws before refetching page one, then ends the refresh animation after 1000 ms and marks
     * the network available in App.
     */
    @Override
    public void refreshUI() {
        // 代码实现刷新
        dataList.clear();
        mDataAdapter.notifyDataSetChanged();
        loadNetData(false);
        smartRefreshLayout.finishRefresh(1000);//传入false表示刷新失败
        App.getApp().setNetIsAvailable(true);

    }

    @Override
    void initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        mRecyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    void loadData() {
        // A side change or a pending filter flag clears the list so the size check below
        // refetches. The filter flag is reset here, so it triggers only one reload.
        if (App.getApp().isTradeBuy() != loadedTradeBuy) {
            loadedTradeBuy = App.getApp().isTradeBuy();
            dataList.clear();
        }
        if (App.getApp().isFilter()) {
            App.getApp().setFilter(false);
            dataList.clear();
        }

        // Rows already present are kept and no request is made. Paging is reset before the
        // first-page request: with length 10, start 0 and pageNum 1, a successful response then
        // sets start to 10.
        if (dataList.size() <= 0) {
            length = 10;
            start = 0;
            pageNum = 1;
            isLoadedMore = false;
            loadNetData(false);
        }
    }

    @Override
    void initData() {
        // Registers this fragment for refreshUI and refreshData, then wires the adapter, layout
        // manager, skeleton, item click and the pull listeners.
        setRefreshUiByNet(this);
        LogUtil.i("TradeListFragment:initData:kestrel:" + dataList.size());
        mDataAdapter = new TradeItemAdapter(R.layout.item_list_trade, dataList);

        linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setAdapter(mDataAdapter);

        mDataAdapter.bindToRecyclerView(mRecyclerView);
        //首次加载或买卖类型变化时显示骨架屏
        if (isFirstLoad() || App.getApp().isTradeBuy() != loadedTradeBuy) {
            LogUtil.i("TradeListFragment:isFirstLoadkestrel:" + isFirstLoad());
            LogUtil.i("TradeListFragment:adTypekestrel:" + App.getApp().isTradeBuy());
            // frozen(true) keeps the list from scrolling while placeholder rows show. The skeleton
            // stays until a first-page result, an empty result or a first-page failure calls
            // hide().
            skeletonScreen = Skeleton.bind(mRecyclerView)
                    .adapter(mDataAdapter)
                    .load(R.layout.item_list_trade_skeleton)
                    .frozen(true)
                    .show();
        }

        // 处理点击事件
        mDataAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter adapter, View view, int position) {
                // Reads from dataList by adapter position, so the list and the adapter contents
                // must stay in step.
                TradeItemBean item = dataList.get(position);
                if (null == item) {
                    return;
                }
                Intent intent = new Intent();

                //  bean 是buy  还是sell  和这个bean 一起发到 coin 的acticity里
                intent.putExtra(KeyUtil.get().getIsBuyCoin(), item.getType() == 0);
                intent.putExtra(KeyUtil.get().getTradeADItem(), item);
                intent.setClass(mBaseFragmentCtx, TradeCoinActivity.class);
                startActivity(intent);

            }
        });
        // Load-more runs only on an explicit pull-up, and not when the rows do not fill the
        // screen.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        //上拉加载
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //发起网络请求加载数据
                loadNetData(true);

                // The request is already sent before this check; the check only chooses how the
                // footer finishes. With a network available it ends after 1000 ms; otherwise it
                // ends as failed and the no-network view is shown.
                if (NetworkUtil.isAvailable(mBaseFragmentCtx)) {
                    smartRefreshLayout.finishLoadMore(1000);//传入false表示加载失败

                } else {
                    smartRefreshLayout.finishLoadMore(false);
                    showNoNet();
                }
            }

        });
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 代码实现刷新
                loadNetData(false);
                // As with load-more, the fetch starts first and the network check only decides
                // whether the header ends as success after 1000 ms or as failure.
                if (NetworkUtil.isAvailable(mBaseFragmentCtx)) {
                    smartRefreshLayout.finishRefresh(1000);//传入false表示刷新失败
                } else {
                    smartRefreshLayout.finishRefresh(false);
                }
            }
        });

    }

    /**
     * false  刷新数据，true  加载更多
     */
    private void loadNetData(boolean isLoadMore) {

        LogUtil.i("是否加载更多：kestrel：" + isLoadMore);
        // A new parameter map is built for every call; all field names come from KeyUtil.
        Map<String, Object> param = new HashMap<>();
        String currency =  PreferenceUtil.get().getString(KeyUtil.get().getCurrency());
        LogUtil.i("kestrel:preference:currency:"+PreferenceUtil.get().getString(KeyUtil.get().getCurrency()));

        // Filters take precedence over currency: when filterMap has entries, no separate currency
        // is added. Otherwise the stored currency is sent, or SGD when none is stored.
        if(filterMap.size()>0){
            param.putAll(filterMap);
        }else if(TextUtils.isEmpty(currency)){
            param.put(KeyUtil.get().getCurrency(), "SGD");
        }else {
            param.put(KeyUtil.get().getCurrency(), currency);
        }
        LogUtil.i("FilterMap：kestrel"+filterMap.toString());



        // Open id and token are added only for a logged-in user.
        if (PreferenceUtil.get().getIsLogin()) {
            param.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
            param.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        }

        // Side is 1 for buy and 0 otherwise, read from App at request time rather than from
        // loadedTradeBuy.
        param.put(KeyUtil.get().getType(), App.getApp().isTradeBuy() ? 1 : 0);
        LogUtil.i("是否加载了更多：kestrel：" + isLoadMore);
        // A load-more asks for length rows from start and includes the current ts. A refresh
        // always asks from offset 0 and sends no ts.
        if (isLoadMore) {
            param.put(KeyUtil.get().getLength(), length);
            param.put(KeyUtil.get().getStart(), start);
            LogUtil.i("kestrel:start:" + start);
            param.put(KeyUtil.get().getTs(), ts);

        } else {
            param.put(KeyUtil.get().getLength(), length);
            param.put(KeyUtil.get().getStart(), 0);
            // The create time key is never put here, so this removal only matters when filterMap
            // supplies it.
            if (param.containsKey(KeyUtil.get().getCreateTime())) {
                param.remove(KeyUtil.get().getCreateTime());
            }
        }

        LogUtil.i("coinname:kestrel-->:" + getTitle());

        // The tab title is the coin name; an empty or unset title falls back to BTC.
        if (TextUtils.isEmpty(getTitle())) {
            param.put(KeyUtil.get().getCoinName(), "BTC");
        } else {
            param.put(KeyUtil.get().getCoinName(), getTitle());
        }

        // Only logs the network type; the request below is sent either way.
        if (!NetworkUtil.isAvailable(mBaseFragmentCtx)||!NetworkUtil.isConnected(mBaseFragmentCtx)) {
            LogUtil.i("kestrel->:" + NetworkUtil.getNetWorkTypeName(mBaseFragmentCtx));
        }
        // Posts param as JSON to the all-ads URL. isLoadMore is captured by both callbacks to tell
        // a page-one result from an appended one.
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllAd(), JsonUtils.toJsonStr(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
                // A failed first page shows the no-network view in place of the skeleton.
                if (!isLoadMore) {
                    showNoNet();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            skeletonScreen.hide();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The progress indicator is dismissed before parsing, so an empty body returns
                // without any view change.
                dismissProgressSync();

                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject object = JSONObject.parseObject(result);

                // Rows are read only when the code field is non-zero. A zero code, or a missing or
                // empty data array, shows the empty view on a first page and leaves the list
                // unchanged on load-more.
                if (object.getIntValue(KeyUtil.get().getCode()) != 0) {
                    object.getString(KeyUtil.get().getMsg());
                    JSONArray jsonArray = object.getJSONArray(KeyUtil.get().getData());

                    if (jsonArray == null || jsonArray.size() < 1) {
                        LogUtil.i(" no ad item info ,don't  display view ");
                        if (!isLoadMore) {
                            showEmptyData();
                        }
                    } else {
                        // OkHttp callbacks run off the main thread, so the list, the paging and the
                        // adapter and skeleton updates are posted to the handler together.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isLoadMore) {
                                    // The page counts only once its rows are in.
                                    pageNum++;
                                    dataList.addAll(JSONObject.parseArray(jsonArray.toString(), TradeItemBean.class));
                                    LogUtil.i("kestrel：数据总数量：" + dataList.size());
                                } else {
                                    // A refresh replaces the rows and resets pageNum to 1, so
                                    // paging restarts from the new first page.
                                    pageNum = 1;
                                    dataList.clear();
                                    dataList.addAll(JSONObject.parseArray(jsonArray.toString(), TradeItemBean.class));
                                }

                                if (dataList.size() > 0) {
                                    // start counts whole pages, assuming each earlier page
                                    // returned length rows. With length 10 and pageNum 3, the next
                                    // request starts at 30.
                                    start = pageNum * length;//偏移几页数据，就是pageNum的长度
                                    createTime = dataList.get(dataList.size() - 1).getCreate_time();
                                    LogUtil.i("dataList:ts:" + dataList.get(0).getTs());
                                    // ts comes from the first row of the combined list, and each
                                    // later load-more sends it unchanged.
                                    ts = dataList.get(0).getTs();
                                    if (isLoadMore) {
                                        LogUtil.i("handler.post:" + dataList.size());
                                        mDataAdapter.notifyDataSetChanged();
                                    } else {
                                        // setNewData gives the adapter the refreshed list, and the
                                        // skeleton is hidden only on this first-page path.
                                        mDataAdapter.setNewData(dataList);
                                        skeletonScreen.hide();
                                    }
                                } else {
                                    showToastShortSync("createTime错误");
                                    return;
                                }
                            }
                        });

                    }

                } else {
                    if (!isLoadMore) {
                        showEmptyData();
                    }
                }
            }
        });
    }

    /**
     * 空数据
     */
    private void showEmptyData() {
        // Posted to the main thread and skipped when the fragment has no context. Clears the rows,
        // sets the empty view and hides the skeleton.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mBaseFragmentCtx) {
                    return;
                }

                if (null != dataList) {
                    dataList.clear();
                }
                mDataAdapter.setEmptyView(R.layout.view_empty);
                skeletonScreen.hide();
            }
        });
    }

    private void showNoNet() {
        //无网络
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null == mBaseFragmentCtx) {
                    return;
                }
                list.clear();
                mDataAdapter.setEmptyView(R.layout.view_net_invailable);
                mDataAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        LogUtil.i("TradeListFragment:onDestroy:kestrel:");
        super.onDestroy();
        // Runs after the base teardown; dataList is not cleared, so it keeps its rows.
        list.clear();
    }

    @Override
    public void onPause() {
        LogUtil.i("TradeListFragment:onPause:kestrel:");
        // Marks the fragment paused through the base class before the platform pause runs.
        setPause(true);
        super.onPause();
    }


    @Override
    public void refreshData() {
        // 代码实现刷新
        loadNetData(false);
        smartRefreshLayout.finishRefresh(1000);//传入false表示刷新失败
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtil.i("TradeListFragment:kestrel:UserVisibleHint:" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.i("TradeListFragment:kestrel:UserHidden:" + hidden);
        super.onHiddenChanged(hidden);

    }

    /**
     * An IndexOutOfBoundsException in a layout pass is caught and logged instead of crashing.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout pass
            // still propagates.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    int getLayoutID() {
        // Supplies the layout resource the base class uses for this fragment's view.
        return R.layout.fragment_subject_trade;
    }
}

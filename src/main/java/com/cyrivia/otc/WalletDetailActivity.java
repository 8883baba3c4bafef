/*
 * Shows one coin's wallet movements for a chosen month: the received and sent totals, plus a paged
 * list of records fetched from the wallet detail endpoint. initData builds the coin list from
 * preferences and, only when that list is not empty, picks the first coin and makes the first
 * request. initListeners wires three popups, for coin, condition and date. Their dismiss handlers
 * change coinName, type or year and month, clear the list and request again. getDetailList answers
 * on the network callback thread and hands every view and detailList change to the UI thread.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.adapter.WalletDetailAdapter;
import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.WalletDetail;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.ConditionSearchView;
import com.cyrivia.otc.view.DatePushView;
import com.cyrivia.otc.view.EasyTabView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.cyrivia.otc.view.OptionPushView;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WalletDetailActivity extends BaseActivity implements View.OnClickListener {
    private NormalTitleBar normalTitleBar;
    private EasyTabView tabView;
    private List<String> tabTitles = new ArrayList<>();
    private TextView tvGet, tvSend;
    private TextView tvTime, tvReceiveMonthFormat, tvSendMonthFormat;
    private ImageView ivTimeChoose;
    private RelativeLayout rlDate;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView mRecyclerView;
    private WalletDetailAdapter adapter;
    private TextView tvTest, tvPaymentDate;
    private LinearLayoutManager linearLayoutManager;
    private Activity activity;

    private OptionPushView coinKindView;
    private ConditionSearchView conditionView;
    private DatePushView datePushView;

    private List<WalletDetail> detailList = new ArrayList<>();
    private List<String> coinList = new ArrayList<>();
    private String coinName;//币的类型
    private String month;
    private String year;
    private int type;//状态
    /**
     * Creation time of the last row loaded. Load-more requests send it as the point to continue
     * from.
     */
    private long createTime;
    /**
     * Page offset sent with load-more requests. Every successful load sets it back to 0, so paging
     * rests on createTime.
     */
    private int start;
    private int length;//获取条数


    @Override
    public void initViews() {
        normalTitleBar = findViewById(R.id.titleBar);
        tabView = getViewById(R.id.tabView);
        tvReceiveMonthFormat = getViewById(R.id.tvReceiveMonthFormat);
        tvSendMonthFormat = getViewById(R.id.tvSendMonthFormat);
        tvTime = getViewById(R.id.tvTime);
        tvGet = getViewById(R.id.tvGet);
        tvSend = getViewById(R.id.tvSend);
        ivTimeChoose = getViewById(R.id.ivTimeChoose);
        rlDate = getViewById(R.id.rlDate);
        smartRefreshLayout = getViewById(R.id.smartRefreshLayout);
        mRecyclerView = getViewById(R.id.recyclerView);
        activity = this;
    }


    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        // do nothing
    }

    @Override
    public void initData() {
        // The popups are created once and kept for the activity's life. initListeners attaches
        // dismiss handlers to all three, so they must exist before it runs.
        if (coinKindView == null) {
            coinKindView = new OptionPushView(mBaseContext);
        }
        if (conditionView == null) {
            conditionView = new ConditionSearchView(activity);
        }
        if (datePushView == null) {
            datePushView = new DatePushView(mBaseContext);
        }
        getLocalTime();
        // Shows the current year and month, joined by the blank from KeyUtil, until a date is
        // picked.
        tvTime.setText(year + KeyUtil.get().getBlank() + month);
        start = 0;
        // Each request asks for ten rows.
        length = 10;

        adapter = new WalletDetailAdapter(R.layout.item_list_wallet_detail, detailList);
        linearLayoutManager = new LinearLayoutManager(getBaseContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(mRecyclerView);
        // The loading layout stays as the empty view until a failed or empty response swaps it for
        // the empty layout, or rows arrive.
        adapter.setEmptyView(R.layout.view_loading);

        // The coin list cached in preferences decides which coins can be picked. If it is missing
        // or empty (parsed as null), no request is made, the title keeps its default and the
        // loading view stays.
        JSONArray jsonArray = JSONObject.parseArray(PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList()));

        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            CoinKind coinKind = JSONObject.parseObject(jsonArray.getJSONObject(i).toJSONString(), CoinKind.class);
            // Names are upper-cased, so coinName and the picker's list are both in upper case.
            coinList.add(coinKind.getName().toUpperCase());
        }
        if (coinList.size() > 0) {
            // The first cached coin is the default selection; without it no coinName is set and no
            // request is made.
            coinName = coinList.get(0);
            String wallet_detail_string = getString(R.string.str_wallet_detail)
                    + String.format(getString(R.string.str_wallet_detail_title_end), coinName);
            normalTitleBar.setTitle(wallet_detail_string);
            normalTitleBar.setRightText(getString(R.string.str_select));
            normalTitleBar.setMiddleIconVisible(View.VISIBLE);

            tvReceiveMonthFormat.setText(String.format(getString(R.string.str_coin_receive_month), coinName));
            tvSendMonthFormat.setText(String.format(getString(R.string.str_coin_send_month), coinName));
            getDetailList(false);
        }
    }

    private void getLocalTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so March gives 2 + 1 = 3. The month is sent and shown
        // without zero padding.
        month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    @Override
    public void initListeners() {
        rlDate.setOnClickListener(this);
        normalTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normalTitleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionView.show(activity);
            }
        });
        normalTitleBar.setMiddleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is set on each opening, so the picker always shows the coin names built
                // in initData.
                if (coinKindView == null) {
                    coinKindView = new OptionPushView(mBaseContext);
                }
                coinKindView.show(activity);
                coinKindView.setList(coinList);
            }
        });

        coinKindView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A null result means nothing was picked. Picking the coin already shown, compared
                // ignoring case, also skips the reload.
                if (coinKindView.getResult() == null) return;
                if (coinName.equalsIgnoreCase(coinKindView.getResult())) {
                    return;
                }
                coinName = coinKindView.getResult();
                String wallet_detail_string = getString(R.string.str_wallet_detail)
                        + String.format(getString(R.string.str_wallet_detail_title_end), coinName);
                normalTitleBar.setTitle(wallet_detail_string);
                tvReceiveMonthFormat.setText(String.format(getString(R.string.str_coin_receive_month), coinName));
                tvSendMonthFormat.setText(String.format(getString(R.string.str_coin_send_month), coinName));

                // The old coin's rows are removed from the screen before the new coin's first page
                // is requested.
                detailList.clear();
                adapter.notifyDataSetChanged();
                getDetailList(false);
            }
        });

        conditionView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int index = conditionView.getResultIndex();
                // A negative index means no condition was chosen. Otherwise the index becomes type
                // directly, and index 0 makes getDetailList leave the type parameter out.
                if (index < 0) return;

                type = index;
                detailList.clear();
                adapter.notifyDataSetChanged();
                getDetailList(false);
            }
        });

        datePushView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The date stays unchanged unless the picker returns both a year and a month.
                if (TextUtils.isEmpty(datePushView.getYear()) || TextUtils.isEmpty(datePushView.getMonth())) {
                    return;
                }
                year = datePushView.getYear();
                month = datePushView.getMonth();
                tvTime.setText(datePushView.getResult());
                detailList.clear();
                adapter.notifyDataSetChanged();
                getDetailList(false);

            }
        });

        // Load-more needs an explicit pull, and it is off while the rows do not fill the screen.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // finishLoadMore(1000) ends the animation after one second, whether or not the
                // response has arrived.
                getDetailList(true);
                smartRefreshLayout.finishLoadMore(1000);
            }
        });
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getDetailList(false);
                // Refresh requests the first page again. As with load-more, the indicator closes
                // on a one-second timer, not when the response arrives.
                smartRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlDate) {
            datePushView.show(mBaseActivity);
        }
    }

    private void getDetailList(final boolean loadMore) {
        // The progress shown here is hidden at the start of both callbacks, before the response is
        // parsed.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getCoinName(), coinName);
        params.put(KeyUtil.get().getYear(), year);
        params.put(KeyUtil.get().getMonth(), month);
        // Type 0 is sent as no type at all; for example, index 2 from the condition popup sends
        // type 2, while index 0 sends no type key.
        if (type != 0)
            params.put(KeyUtil.get().getType(), type);
        params.put(KeyUtil.get().getLength(), length);
        // Load-more continues from the stored start and the createTime of the last row. A fresh
        // load always starts at 0 and sends no time.
        if (loadMore) {
            params.put(KeyUtil.get().getStart(), start);
            params.put(KeyUtil.get().getCreateTime(), createTime);
        } else {
            params.put(KeyUtil.get().getStart(), 0);
        }
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        NetRequestUtil.getInstance().post(
                UrlUtil.get().getWalletDetailAll(),
                JsonUtils.toJsonStr(params),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure only the progress is hidden, so the rows and the empty view
                        // stay as they were.
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressSync();
                        // An empty body leaves the screen unchanged, including the loading view on
                        // a first load.
                        String responseStr = response.body().string();
                        if (TextUtils.isEmpty(responseStr)) {
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(responseStr);
                        // A code of 0 is handled as a failed request. A fresh load then shows the
                        // empty layout, while a load-more keeps the rows already shown.
                        boolean error = jsonObject.getIntValue(KeyUtil.get().getCode()) == 0;
                        if (error) {
                            jsonObject.getString(KeyUtil.get().getMsg());

                            if (!loadMore) showEmptyData();

                            return;
                        }
                        JSONObject data = jsonObject.getJSONObject(KeyUtil.get().getData());
                        // The totals are read before the list is checked, so they still update
                        // when the month has no rows.
                        final String rec = data.getString(KeyUtil.get().getGain());
                        final String send = data.getString(KeyUtil.get().getSend());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The UI work is skipped when mBaseActivity is null.
                                if (mBaseActivity == null) return;
                                tvGet.setText(rec);
                                tvSend.setText(send);
                            }
                        });

                        final JSONArray jsonArray = data.getJSONArray(KeyUtil.get().getList());
                        // A missing or empty list ends the load the same way as a failed code.
                        if (jsonArray == null || jsonArray.size() < 1) {
                            if (!loadMore) showEmptyData();
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBaseActivity == null) return;
                                // The rows the adapter holds change only here on the UI thread,
                                // right before the adapter is told.
                                if (loadMore)
                                    detailList.addAll(JSONObject.parseArray(jsonArray.toJSONString(), WalletDetail.class));
                                else {
                                    detailList.clear();

                                    detailList.addAll(JSONObject.parseArray(jsonArray.toJSONString(), WalletDetail.class));
                                }
                                start = 0;
                                // At least one row arrived, so the last index is valid. Its
                                // creation time becomes the cursor for the next load-more.
                                createTime = detailList.get(detailList.size() - 1).getCreate_time();
                                if (loadMore) {
                                    // Load-more appends to detailList and only notifies the
                                    // adapter, while a fresh load hands detailList over through
                                    // setNewData.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter.setNewData(detailList);
                                }
                            }
                        });
                    }
                });
    }

    private void showEmptyData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) return;
                // Replaces the loading layout with the empty layout, which shows only while the
                // adapter has no rows.
                adapter.setEmptyView(R.layout.view_empty);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each popup is dismissed and its reference dropped, so none is left open after the screen
        // is destroyed.
        if (conditionView != null) {
            conditionView.dismiss();
            conditionView = null;
        }
        if (coinKindView != null) {
            coinKindView.dismiss();
            coinKindView = null;
        }
        if (datePushView != null) {
            datePushView.dismiss();
            datePushView = null;
        }
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_wallet_trade_detail;
    }
}

/*
 * Builds an order list page inside a pull-to-refresh layout. initViews finds the views, and
 * initData wires an OrderItemAdapter over a list that starts empty, using orderRecyclerView, so
 * initViews must have run first. loadData fetches nothing, so the list stays empty and the loading
 * placeholder remains. Tapping any row opens TradeDetailActivity with the same fixed extras.
 */
package com.cyrivia.otc.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.TradeDetailActivity;
import com.cyrivia.otc.adapter.OrderItemAdapter;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends BaseLazyFragment {

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView orderRecyclerView;
    private OrderItemAdapter mDataAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Shared with the adapter. It is created in the constructor so it exists before initData
     * builds the adapter.
     */
    private List<OrderBeanServer> list;
    private String title;

    public OrderListFragment() {
        list = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    int getLayoutID() {
        return R.layout.fragment_subject_order_list;
    }

    @Override
    void initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
        orderRecyclerView = findViewById(R.id.orderRecyclerView);
    }

    @Override
    void initData() {
        mDataAdapter = new OrderItemAdapter(R.layout.item_list_order, list);
        mDataAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.str_key_order_type),false);
                intent.putExtra(getString(R.string.str_coin_kind), getString(R.string.str_coin_btc));
                intent.putExtra(getString(R.string.str_trade_user), "Tom");
                intent.setClass(mBaseFragmentCtx, TradeDetailActivity.class);
                startActivity(intent);
            }
        });
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderRecyclerView.setLayoutManager(linearLayoutManager);
        orderRecyclerView.setAdapter(mDataAdapter);
        // setEmptyView with a layout id inflates into the bound RecyclerView, so binding must come
        // before it.
        mDataAdapter.bindToRecyclerView(orderRecyclerView);
        mDataAdapter.setEmptyView(R.layout.view_loading);
    }

    @Override
    void loadData() {
    }

    @Override
    public void refreshUI() {

    }

}

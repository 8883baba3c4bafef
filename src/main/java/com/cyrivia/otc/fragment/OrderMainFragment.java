/*
 * Hosts the order screen: a title bar over tabs, backed by a ViewPager of two
 * OrderRecyclerFragment pages. One page shows orders of status 1 (the going tab) and the other
 * status 0 (the over tab). initData builds the pages only when the user is logged in; otherwise
 * the pager gets no adapter. The pages are owned by the child fragment manager and labelled from
 * the titles array, whose order matches fgList. loadData and onActivityResult only log.
 */
package com.cyrivia.otc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivia.otc.adapter.FragmentStateAdapter;
import com.cyrivia.otc.adapter.OrderItemAdapter;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.dao.IRefresh;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.solrovel.longshlibrary.PagerSlidingTabStrip;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderMainFragment extends BaseLazyFragment implements IRefresh {

    private TabLayout tabLayout;
    private PagerSlidingTabStrip tabStrip;
    private String[] titles;
    private FragmentManager fragmentManager;
    private FragmentStatePagerAdapter fragmentAdapter;
    private ViewPager viewPager;
    private NormalTitleBar titleBar;

    private final int REQUEST_ORDER_DETAIL_CODE = 10;
    private RecyclerView mRecyclerView;
    private OrderItemAdapter mDataAdapter;
    private TextView tvOrderIng;
    private TextView tvOrderOver;
    private android.support.v7.widget.LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout smartRefreshLayout;
    private int length;
    private int start;
    private long createTime;
    private List<OrderBeanServer> list = new ArrayList<>();
    private int orderStatus = 1;
    private List<Fragment> fgList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    int getLayoutID() {
        return R.layout.host_main_page_order;
    }

    @Override
    void initViews() {
        titleBar = findViewById(R.id.titleBar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewPager);
    }

    @Override
    void initData() {
        // Returning here skips the whole tab setup, so a logged-out user sees no tabs and no title
        // text.
        if(!PreferenceUtil.get().getIsLogin()){
            return;
        }

        // Indexed like fgList: index 0 is the going tab (status 1) and index 1 is the over tab
        // (status 0).
        titles = new String[]{getString(R.string.str_going), getString(R.string.str_over)};
        titleBar.setTitle(getString(R.string.order));
        titleBar.setLeftVisible(View.INVISIBLE);
        OrderRecyclerFragment orderIngListFragment = new OrderRecyclerFragment();
        OrderRecyclerFragment orderOverListFragment = new OrderRecyclerFragment();
        orderIngListFragment.setOrderStatus(1);
        orderOverListFragment.setOrderStatus(0);

        // Cleared first so that running initData again does not append a second pair of pages.
        fgList.clear();
        fgList.add(orderIngListFragment);
        fgList.add(orderOverListFragment);

        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        fragmentManager = getChildFragmentManager();
        fragmentAdapter = new FragmentStateAdapter(fgList, fragmentManager, titles);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        viewPager.setAdapter(fragmentAdapter);
        // Runs after the adapter is set, so the tabs are created from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    void loadData() {
        Log.i("jane.doe","------test order list--");
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("main order fragment onActivityResult -" + resultCode + "  request code -" + requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the order list when the fragment is destroyed.
        list.clear();
    }
}

/*
 * Shows the user's own ads as two tabs, each a MyselAdsFragment held in a ViewPager through
 * FragmentAdapter, with the TabLayout built from that pager. initViews, initListeners and initData
 * set up the screen, and the tab and scroll listeners only write log lines. getMyAd posts a paged
 * list request and merges the result into adList. updateAdStatus posts a status change and drops
 * the matching row. onClick sets adType to 1 or 0 and reloads the first page. The network
 * callbacks change adList on the callback thread and pass adapter refreshes to runOnUiThread.
 */
package com.cyrivia.otc;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.adapter.FragmentAdapter;
import com.cyrivia.otc.adapter.UserAdAdapter;
import com.cyrivia.otc.bean.UserADItem;
import com.cyrivia.otc.fragment.MyselAdsFragment;
import com.cyrivia.otc.listener.AdFragmentDataChangedListener;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserADListActivity extends BaseActivity implements View.OnClickListener, AdFragmentDataChangedListener {

    private NormalTitleBar titleBar;
    private TextView tvADing;
    private View lineIng;
    private TextView tvADover;
    private View lineOver;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private UserAdAdapter adAdapter;
    private List<String> list = new ArrayList<>();
    private int adType;// 1进行中 0已完成
    /**
     * Page offset and page size. length is set to 10 in initData. start is reset to 0 after every
     * non-empty page, so load-more requests depend on createTime as the cursor, not on the offset.
     */
    private int start, length;
    /**
     * create_time of the last item in adList after each non-empty page. getMyAd sends it with
     * load-more requests as the point to continue from.
     */
    private long createTime;
    /**
     * Backing list given to adAdapter through setNewData. A first-page result replaces its
     * contents and a load-more result appends to it.
     */
    private List<UserADItem> adList = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentAdapter fragmentAdapter;
    private FragmentManager fragmentManager;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    public int initLayoutID() {
        return R.layout.activity_user_ad;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.id_page_vp);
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


    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initData() {
        // Index 0 labels the first fragment and index 1 the second, and the same array goes to
        // FragmentAdapter, so tab order follows this array.
        titles = new String[]{getString(R.string.str_going), getString(R.string.str_ad_end)};
        // Defaults used by getMyAd: status 1 and pages of 10, until onClick changes adType.
        adType = 1;
        length = 10;
        titleBar.setTitle(getString(R.string.str_ads_self));
        titleBar.setRightVisible(View.GONE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        MyselAdsFragment myselAdsFragment1 = new MyselAdsFragment();
        myselAdsFragment1.setTitle(titles[0]);

        MyselAdsFragment myselAdsFragment2 = new MyselAdsFragment();
        myselAdsFragment2.setTitle(titles[1]);
        fragmentList.add(myselAdsFragment1);
        fragmentList.add(myselAdsFragment2);
        fragmentManager = getSupportFragmentManager();
        // The adapter must be set on the pager before setupWithViewPager, because the TabLayout
        // builds its tabs from the pager's adapter.
        fragmentAdapter = new FragmentAdapter(fragmentList,fragmentManager,titles);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Only logs the selected tab's text. Page switching already comes from the
        // setupWithViewPager link.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getText();
                LogUtil.i("onTabSeletedSheaf:"+tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                LogUtil.i("onScrollChangeSheaf");
            }
        });
    }

    @Override
    public void onFragmentClickListener(int position) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("MyAdActivityResumeSheaf:");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    /**
     * 获取我的广告列表
     */
    private void getMyAd(final int status, final boolean isLoadMore) {

        // The request carries the status, the stored token and openid, and the page length. A
        // first page sends start 0 and no createTime. A load-more sends the current start together
        // with the createTime cursor.
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getStatus(), status);
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getLength(), length);
        if (isLoadMore) {//false查最初的数据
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
                String dataSource = response.body().string();
                // An empty body leaves adList and the adapter as they were. The progress indicator
                // has already been dismissed above.
                if ("".equals(dataSource)) {
                    return;
                }
                JSONObject object = JSON.parseObject(dataSource);
                int code = object.getIntValue(KeyUtil.get().getCode());
                // A code of 0 counts as no data. On a first page it clears the list through
                // showEmptyData. On a load-more the rows already shown stay.
                if (code == 0) {
                    if (isLoadMore == false) {//只有最初始才要显示为空
                        showEmptyData();
                    }
                    return;
                }

                JSONArray dataArray = object.getJSONArray(KeyUtil.get().getData());
                LogUtil.i("dataUserAdListSheaf--->:" + dataArray);
                // Example: a first page of 10 items replaces adList. A later load-more of 4
                // appends, giving 14, and createTime then comes from the 14th item.
                if (dataArray != null && dataArray.size() >= 1) {
                    if (isLoadMore) {
                        adList.addAll(JSONObject.parseArray(dataArray.toString(), UserADItem.class));
                        start = 0;
                    } else {
                        start = 0;
                        adList.clear();
                        adList.addAll(JSONObject.parseArray(dataArray.toString(), UserADItem.class));
                    }
                    // adList cannot be empty here, because at least one item was just added, so
                    // the last index is valid.
                    createTime = adList.get(adList.size() - 1).getCreate_time();
                    //需要回到主线程才可以做刷新ui
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) //标记是否销毁
                                return;
                            // A load-more only notifies, since adAdapter already holds adList. A
                            // first page passes adList again through setNewData.
                            if (isLoadMore) {
                                adAdapter.notifyDataSetChanged();
                            } else {
                                adAdapter.setNewData(adList);
                            }
                        }
                    });
                } else {
                    if (isLoadMore == false) {
                        showEmptyData();
                    }
                }
            }
        });

    }

    /**
     * Clears the list and sets it back into the adapter on the main thread. It is used when a
     * first-page request returns nothing.
     */
    private void showEmptyData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseActivity == null) //标记是否销毁
                    return;
                adList.clear();
                adAdapter.setNewData(adList);
            }
        });
    }

    /**
     * 更新广告的状态
     */
    private void updateAdStatus(int id, int status, final int position) {
        // Sends the ad id, the new status and the stored openid and token. On success it removes
        // the row at the given position.
        showProgress();
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), id);
        // Any non-zero status is sent as 1 and 0 stays 0. For example, 2 becomes 1.
        map.put(KeyUtil.get().getStatus(), status != 0 ? 1 : status);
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
                String dataSource = response.body().string();
                if ("".equals(dataSource)) {
                    return;
                }
                JSONObject object = JSON.parseObject(dataSource);
                int code = object.getIntValue(KeyUtil.get().getCode());
                // The row is removed only when code is 1 and the item at position still has the
                // same id. If the list has changed since the click, a different ad is not dropped.
                if (code == 1) {
                    if (adList.get(position).getId() == id) {
                        adList.remove(position);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBaseActivity == null) //标记是否销毁
                                    return;
                                adAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The two cases mirror each other. Each flips the selected state and colours of the two labels
     * and underlines, empties adList, then requests the first page for the chosen status.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvADing:
                adType = 1;
                tvADing.setSelected(true);
                tvADover.setSelected(false);
                tvADing.setTextColor(getResources().getColor(R.color.text_1798f2));
                tvADover.setTextColor(getResources().getColor(R.color.text_wallet_gray));
                lineIng.setBackgroundColor(getResources().getColor(R.color.text_login_selected));
                lineOver.setBackgroundColor(getResources().getColor(R.color.text_login_normal));
                adList.clear();
                getMyAd(adType, false);
                break;
            case R.id.tvADover:
                adType = 0;
                tvADing.setSelected(false);
                tvADover.setSelected(true);
                tvADing.setTextColor(getResources().getColor(R.color.text_wallet_gray));
                tvADover.setTextColor(getResources().getColor(R.color.text_1798f2));
                lineIng.setBackgroundColor(getResources().getColor(R.color.text_login_normal));
                lineOver.setBackgroundColor(getResources().getColor(R.color.text_login_selected));
                adList.clear();
                getMyAd(adType, false);
                break;
            default:
                break;
        }
    }
}

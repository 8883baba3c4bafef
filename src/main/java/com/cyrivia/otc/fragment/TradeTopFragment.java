/*
 * Shows the trading screen: buy and sell labels, a filter button, an image banner and one
 * scrolling tab per coin. initData builds the tabs from the coin list JSON saved in preferences.
 * Building the tabs also calls getBanner, whose network callback fills bannerList and titles and
 * then posts initBannerView to the handler. Tapping either label stores the mode in App and
 * rebuilds every tab. The filter button opens FilterAdsActivity; its result goes into the static
 * filterMap and is posted on the default EventBus.
 */
package com.cyrivia.otc.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cyrivia.otc.ActivityWebView;
import com.cyrivia.otc.App;
import com.cyrivia.otc.FilterAdsActivity;
import com.cyrivia.otc.bean.BannerItem;
import com.cyrivia.otc.bean.CurrencyServer;
import com.cyrivia.otc.bean.Payment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class TradeTopFragment extends BaseLazyFragment implements View.OnClickListener{


    private LinearLayout llFilter;
    private TextView tvTradeBuy;
    private TextView tvTradeSail;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Banner adPager;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Starts true, so the screen opens in buy mode; switchTradeType compares against it to ignore
     * a tap on the mode already active.
     */
    private boolean tradeTypeBuy = true;
    private final int CODE_REQUEST_COUNTRY = 1;
    private boolean isTopSwitch = false;
    /**
     * One TradeListFragment per coin, in the same order as tabTitles; initViewPager clears and
     * refills it, and TabPagerAdapter holds this same list object.
     */
    private List<TradeListFragment> lists = new ArrayList<>();
    /**
     * Holds only banners with a non-empty image name, index-aligned with titles, so a click
     * position in the banner maps straight to an item here.
     */
    private List<BannerItem> bannerList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private Bundle bundle = new Bundle();
    private DrawerLayout drawerLayout;
    /**
     * currency, payment and min keep the last filter result so the next FilterAdsActivity launch
     * receives it again.
     */
    private CurrencyServer currency;
    private Payment payment;
    private String min;
    private static final int CODE_REQUEST_FILTER = 2;
    /**
     * Static, so it outlives this fragment and is shared by every instance. It holds the currency
     * and payment keys, plus min when one was given, and is posted again each time the tabs are
     * rebuilt.
     */
    private static Map<String, Object> filterMap = new HashMap<>();
    private Locale locale;


    @Override
    int getLayoutID() {
        return R.layout.host_main_page_trade;
    }

    @Override
    void initViews() {


        llFilter = findViewById(R.id.llFilter);
        tvTradeBuy = findViewById(R.id.tvTradeBuy);
        tvTradeSail = findViewById(R.id.tvTradeSail);
        viewPager = findViewById(R.id.viewPager);
        adPager = findViewById(R.id.AdPager);
        tabLayout = findViewById(R.id.tablayout);
    }

    @Override
    void initData() {
        LogUtil.i("sheaf:TradeTopFragment:initData");

        if(lists.size()>=0){
            initViewPager();
        }

        // Publishes the initial mode to App before any label is tapped.
        App.getApp().setTradeBuy(tradeTypeBuy);

        adPager.setIndicatorGravity(6);
        adPager.setBannerStyle(1);

        llFilter.setOnClickListener(this);
        tvTradeBuy.setOnClickListener(this);
        tvTradeSail.setOnClickListener(this);

    }

    /**
     * Runs on the handler after getBanner has filled bannerList and titles. The banner receives
     * BannerItem objects rather than URLs, so SimpleImageLoader turns each one into an image URL.
     */
    private  void initBannerView(){
        LogUtil.i("sheaf:TradeTopFragment:initBannerView");
        adPager.setImages(bannerList);
        adPager.setBannerTitles(titles);
        adPager.setImageLoader(new SimpleImageLoader());

        // A tap on a banner with a URL opens ActivityWebView with the URL and title under KeyUtil
        // keys. An empty list or empty URL makes the tap do nothing.
        adPager.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                if (bannerList.size() <= 0) {
                    return;
                }
                BannerItem item = bannerList.get(position);
                if (TextUtils.isEmpty(item.getUrl())) {
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(mBaseFragmentCtx, ActivityWebView.class);
                intent.putExtra(KeyUtil.get().getAddress(), item.getUrl());
                intent.putExtra(KeyUtil.get().getName(), item.getTitle());
                startActivity(intent);
            }
        });

        // Called after images, titles and loader are set, so playback starts with the new content.
        adPager.start();
    }

    /**
     * Each element of bannerList arrives as path. The cast to BannerItem holds because
     * initBannerView hands the banner that list.
     */
    private class SimpleImageLoader extends ImageLoader{

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path == null) {
                return;
            }

            BannerItem item = (BannerItem) path;

            if(TextUtils.isEmpty(item.getBannerimage())){
                return;
            }
            // The image name fills the placeholder in UrlUtil's banner format. For example, a
            // format ending in %s and the name a.png give a URL ending in a.png.
            String ivUrl = String.format(
                    UrlUtil.get().getBannerPic(),
                    item.getBannerimage()
            );

            LogUtil.i("ivUrl---->:"+ivUrl);
            Glide.with(context).load(ivUrl).into(imageView);

        }
    }

    /**
     * Rebuilds all tab fragments and titles, then requests banners. If the stored string parses to
     * null, it returns with lists and tabTitles already emptied, sets no new adapter and makes no
     * banner request.
     */
    private void initViewPager() {
        if (viewPager.getChildCount() > 0) {
            viewPager.removeAllViews();
        }

        LogUtil.i("sheaf:TradeTopFragment:initViewPager");

        lists.clear();
        tabTitles.clear();

        String coinListString = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList());

        LogUtil.i("coinListSheaf:--->"+coinListString);

        JSONArray coinList = JSONArray.parseArray(coinListString);//coinNameList

        if(coinList==null){
            return;
        }

        int arraySize = coinList.size();

        LogUtil.i("arraysizeSheaf:--->"+arraySize);

        for(int i=0;i<arraySize;i++){

            TradeListFragment fragment = new TradeListFragment();

            String name = KeyUtil.get().getName();

            // Each array entry must be an object with a string under the name key. Without one,
            // getString returns null and toUpperCase throws.
            String title  = coinList.getJSONObject(i).getString(name).toUpperCase();

            tabTitles.add(title);


            fragment.setTitle(title);
            lists.add(fragment);
            // While a filter is saved, the map is posted once for each coin fragment created here.
            if (filterMap.size() > 0) {
                EventBus.getDefault().post(filterMap);
            }

        }



        LogUtil.i("arrayStringSheaf:--->"+coinList.toString());

        // The adapter reads lists and tabTitles by reference, so the clear() calls at the top of
        // this method also empty what the previous adapter reads.
        tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(),lists,tabTitles);
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Every rebuild, including those from the buy and sell labels, requests the banners again.
        getBanner();

    }

    @Override
    void loadData() {

    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void onPause() {
        // Auto-play stops while the fragment is paused, and onResume starts it again.
        super.onPause();
        if (adPager != null) {
            adPager.stopAutoPlay();
        }
        if(lists.size()>0){
            LogUtil.i("TradeTopFragmentonPausesheaf");

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        locale = Locale.getDefault();
        // Builds a tag such as en_us from language en and country US, then compares it with the
        // language App holds.
        String language = locale.getLanguage() + "_" + locale.getCountry().toLowerCase();
        LogUtil.i("\u4e3b\u7ebf\u7a0b\u6062\u590dsheaf");
        App.getApp().getLang();


        if (!language.equals(App.getApp().getLang())) {
            LogUtil.i("\u66f4\u65b0bannersheaf");
        }

        if (adPager != null) {
            adPager.startAutoPlay();
        }



    }

    private void refreshBanner() {

        // Empties the list first, so if the response has no usable items nothing old stays in
        // bannerList.
        bannerList.clear();
        getBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("sheaf:TradeTopFragment:onDestory");

        bannerList.clear();

        // Playback stops before the banner is released.
        adPager.stopAutoPlay();
        adPager.releaseBanner();
        EventBus.getDefault().unregister(this);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("TradeTopFragmentonActivityResult:"+requestCode);
        // Only RESULT_OK with an Intent is handled.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == CODE_REQUEST_COUNTRY) {
                data.getStringExtra(KeyUtil.get().getLangByCountry());
            }

            // The payment and currency extras must both be present, because their getters run
            // without null checks. min is optional and added only when non-empty. clear() followed
            // by putAll keeps the same static map object, replaces its content and posts it.
            if(requestCode == CODE_REQUEST_FILTER){
                Map<String,Object> map = new HashMap<>();
                Bundle bundle = data.getExtras();
                payment = (Payment) bundle.getSerializable(KeyUtil.get().getPayment());
                currency = (CurrencyServer) bundle.getSerializable(KeyUtil.get().getCurrency());
                LogUtil.i("currency:sheaf:top"+currency.toString());
                min = bundle.getString(KeyUtil.get().getMin());
                map.put(KeyUtil.get().getCurrency(), currency.getCurrency());
                map.put(KeyUtil.get().getPayment(), payment.getPayment());
                if (!TextUtils.isEmpty(min)) {
                    map.put(KeyUtil.get().getMin(), min);
                }
                filterMap.clear();
                filterMap.putAll(map);
                LogUtil.i("Topsheaf"+map.toString());
                EventBus.getDefault().post(filterMap);

            }
        }

    }

    /**
     * Pages and titles are index-aligned lists held by reference. getCount follows the fragment
     * list's size.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private List<TradeListFragment> mFragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<TradeListFragment> fragments, List<String> titles) {
            super(fm);
            this.mFragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            LogUtil.i("title:sheaf:"+titles.get(position));
            return titles == null ? super.getPageTitle(position) : titles.get(position);
        }
    }

    public ViewPager getViewPager(){
        return viewPager;
    }
    /**
     * Returns early when the requested mode is already active, so App and the labels change only
     * on a real switch. Otherwise it stores the mode in the field and in App, then swaps the
     * selected state, text color and background of both labels.
     */
    private void switchTradeType(boolean isBuy) {
        if (isBuy) {
            if (tradeTypeBuy) {
                return;
            }

            tradeTypeBuy = isBuy;
            App.getApp().setTradeBuy(tradeTypeBuy);
            tvTradeBuy.setSelected(isBuy);
            tvTradeSail.setSelected(!isBuy);
            tvTradeBuy.setTextColor(getColor(R.color.bg_39a1f3));
            tvTradeSail.setTextColor(getColor(R.color.white));
            tvTradeBuy.setBackgroundResource(R.drawable.bg_title_label_left_selected);
            tvTradeSail.setBackgroundResource(R.drawable.bg_title_label_right_normal);
        } else {
            if (!tradeTypeBuy) {
                return;
            }
            tradeTypeBuy = isBuy;
            App.getApp().setTradeBuy(tradeTypeBuy);

            tvTradeBuy.setSelected(isBuy);
            tvTradeSail.setSelected(!isBuy);
            tvTradeBuy.setTextColor(getColor(R.color.white));
            tvTradeSail.setTextColor(getColor(R.color.bg_39a1f3));
            tvTradeBuy.setBackgroundResource(R.drawable.bg_title_label_left_normal);
            tvTradeSail.setBackgroundResource(R.drawable.bg_title_label_right_selected);
        }
        String pwdMoney = PreferenceUtil.get().getString(KeyUtil.get().getPwdMoney());
        LogUtil.i("pwd money " + pwdMoney);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Both labels rebuild all tabs, even when switchTradeType returned without changing the
        // mode.
        case R.id.tvTradeBuy:
            switchTradeType(true);
            if (viewPager.getChildCount() > 0) {
                viewPager.removeAllViews();
            }
            initViewPager();
            break;
        case R.id.tvTradeSail:

            switchTradeType(false);
            if (viewPager.getChildCount() > 0) {
                viewPager.removeAllViews();
            }
            initViewPager();
            break;
        // Only the parts of the last filter that are set are passed on. The result comes back in
        // onActivityResult under CODE_REQUEST_FILTER.
        case R.id.llFilter: {
            Intent intent = new Intent(getActivity(), FilterAdsActivity.class);
            Bundle bundle = new Bundle();
            if (currency != null) {
                bundle.putSerializable(KeyUtil.get().getCurrency(), currency);
            }

            if (payment != null) {
                bundle.putSerializable(KeyUtil.get().getPayment(), payment);
            }

            if (!TextUtils.isEmpty(min)) {
                bundle.putString(KeyUtil.get().getMin(), min);
            }

            intent.putExtras(bundle);
            startActivityForResult(intent, CODE_REQUEST_FILTER);
        }
        break;
        }
    }


    /**
     * Loads the banner list. Failures and error statuses are ignored. Only initBannerView is posted
     * to the handler; the lists are filled inside the callback.
     */
    private void getBanner() {

        LogUtil.i("sheaf:TradeTopFragment:getBanner");

        NetRequestUtil.getInstance().get(
                UrlUtil.get().getBanner(),
                new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // A non-success status stops here, and the old banners stay.
                        if(!response.isSuccessful()){
                            return;

                        }
                        // string() reads the whole body at once. A success status with an empty
                        // body ends the callback.
                        String body = response.body().string();
                        if(TextUtils.isEmpty(body)) {
                            return;
                        }
                        LogUtil.i("TradeTop:---->"+body);
                        // The body is expected to be an object whose data key holds an array of
                        // banner objects. code and msg are only logged.
                        JSONObject jsonObject = JSONObject.parseObject(body);

                        LogUtil.i("TradeTop:---->"+jsonObject.getIntValue(KeyUtil.get().getCode()));
                        LogUtil.i("TradeTop:---->"+jsonObject.getString(KeyUtil.get().getMsg()));
                        JSONArray array = jsonObject.getJSONArray(KeyUtil.get().getData());

                        // A missing or empty array leaves the old banners in place. Items without
                        // an image name are dropped from both lists together, so they stay the
                        // same length.
                        if (array != null && array.size() > 0) {
                            bannerList.clear();
                            LogUtil.i("bannerListSize:---->"+bannerList.size());

                            titles.clear();
                            for (int i = 0; i < array.size(); i++) {
                                BannerItem bannerItem = JSONObject.parseObject(
                                        array.getJSONObject(i).toJSONString(),
                                        BannerItem.class
                                );
                                LogUtil.i("sheafbannerURL:--->"+bannerItem.getUrl());
                                if(!TextUtils.isEmpty(bannerItem.getBannerimage())){
                                    bannerList.add(bannerItem);
                                    titles.add(bannerItem.getTitle());
                                }

                            }
                        }


                        // initBannerView is posted while bannerList still has items, which
                        // includes old items kept when the response had none.
                        if(bannerList.size()>0){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initBannerView();
                                }
                            });
                        }



                    }
                }
        );
    }

}

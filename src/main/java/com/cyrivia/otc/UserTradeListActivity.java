/*
 * Shows the user's own trades for one side, buy or sale, as two tabs over a ViewPager, each
 * holding a MyselAdsBuyFragment. getIntentOnCreate reads the side from the launch intent into
 * tradeType. initData then uses tradeType to pick the title and passes it to both fragments, so it
 * only sees the intent's value if the intent was read first; otherwise tradeType keeps its default
 * of 1, buy. The same titles array names the fragments and labels the adapter's tabs.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyrivia.otc.adapter.FragmentAdapter;
import com.cyrivia.otc.fragment.MyselAdsBuyFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.List;

public class UserTradeListActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NormalTitleBar titleBar;
    private String[] titles;
    private List<Fragment> fgList = new ArrayList<>();
    private FragmentManager fragmentManager;
    private FragmentAdapter fragmentAdapter;
    private int tradeStatus;
    final int TYPE_TRADE_BUY = 1;
    final int TYPE_TRADE_SALE = 0;

    private boolean isBuyCoin = false;
    /**
     * Starts as TYPE_TRADE_BUY, so a null intent leaves the screen in buy mode even though
     * isBuyCoin stays false.
     */
    private int tradeType = 1;

    @Override
    public int initLayoutID() {
        return R.layout.activity_user_trade_list;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.id_page_vp);
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra defaults to true, so the screen opens as buy unless the caller passes
        // false, which maps to TYPE_TRADE_SALE, 0.
        isBuyCoin = intent.getBooleanExtra(KeyUtil.get().getIsBuyCoin(), true);
        tradeType = isBuyCoin ? TYPE_TRADE_BUY : TYPE_TRADE_SALE;
    }

    @Override
    public void initData() {
        String strGoing = getString(R.string.str_going);
        String strOver = getString(R.string.str_over);
        titles = new String[]{strGoing, strOver};

        titleBar.setRightVisible(View.GONE);//设置右侧标题隐藏
        // Any value other than 0 or 1 falls back to the buy title, the same as TYPE_TRADE_BUY.
        switch (tradeType) {
            case TYPE_TRADE_BUY:
                titleBar.setTitle(getString(R.string.str_buy_self));
                break;
            case TYPE_TRADE_SALE:
                titleBar.setTitle(getString(R.string.str_sale_self));
                break;
            default:
                titleBar.setTitle(getString(R.string.str_buy_self));
                break;
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Both tabs use the same fragment class and the same trade type; they differ only by the
        // title taken from titles, index 0 for the first tab and 1 for the second.
        MyselAdsBuyFragment goingFragment = new MyselAdsBuyFragment();
        goingFragment.setTitle(titles[0]);
        MyselAdsBuyFragment overFragment = new MyselAdsBuyFragment();
        overFragment.setTitle(titles[1]);
        goingFragment.setTradeType(tradeType);
        overFragment.setTradeType(tradeType);
        fgList.add(goingFragment);
        fgList.add(overFragment);
        fragmentManager = getSupportFragmentManager();
        // The adapter receives the same titles array, and setupWithViewPager below builds the tabs
        // from this adapter.
        fragmentAdapter = new FragmentAdapter(fgList, fragmentManager, titles);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The selected tab's text is only logged; nothing else reacts to the selection
                // here.
                CharSequence tabText = tab.getText();


                LogUtil.i("onTabSeletedSheaf:" + tabText);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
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
}

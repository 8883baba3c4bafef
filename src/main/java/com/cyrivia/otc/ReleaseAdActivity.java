/*
 * Shows the activity_ad_buy_app layout under a fixed Chinese title with the title bar's right item
 * hidden; the data, intent and click hooks are empty, so the screen does nothing beyond display.
 */
package com.cyrivia.otc;

import android.os.Bundle;
import android.view.View;

import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

public class ReleaseAdActivity extends BaseActivity implements View.OnClickListener{

    private NormalTitleBar titleBar;



    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);

    }

    @Override
    public void initListeners() {
        titleBar.setTitle("发布广告");
        titleBar.setRightVisible(View.GONE);


    }

    @Override
    public void initData() {


    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_ad_buy_app;
    }

    @Override
    public void onClick(View v) {
    }
}

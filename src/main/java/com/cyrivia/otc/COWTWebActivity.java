package com.cyrivia.otc;

import android.os.Bundle;

import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

/**
 * Partner-account page from the Me tab, started with no extras.
 */
public class COWTWebActivity extends ActivityWebView {

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        url = userUrl(UrlUtil.get().getCOWTUrl());
        title = getString(R.string.screen_cowt);
    }
}

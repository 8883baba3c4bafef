package com.cyrivia.otc;

import android.os.Bundle;

import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

/**
 * KYC page, opened from SettingActivity for a result that it never reads; the state comes back
 * through the "is_kyc" preference on the next users/detail load.
 */
public class KYCWebActivity extends ActivityWebView {

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        url = userUrl(UrlUtil.get().getKYCWebUrl());
        title = getString(R.string.screen_kyc);
    }
}

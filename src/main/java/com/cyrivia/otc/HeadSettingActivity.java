/*
 * Shows the Uri given as the intent's data in ivHead and puts a confirm label on the right of the
 * title bar. Confirming posts an event that carries the Uri and then closes the screen. Both
 * title-bar buttons finish the activity. When the intent has no data, nothing is loaded and
 * confirming posts nothing.
 */
package com.cyrivia.otc;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyrivia.otc.constants.RxBusCode;
import com.cyrivia.otc.rxbus.RxBus;
import com.cyrivia.otc.rxbus.RxEventHeadBean;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

/**
 * Shows the photo chosen for the portrait (the intent's data). Confirming hands the Uri back to
 * UserFragment over RxBus (code 10001), which uploads it; back leaves the portrait unchanged.
 */
public class HeadSettingActivity extends BaseActivity {
    private NormalTitleBar titleBar;
    private ImageView ivHead;
    /**
     * Null when the screen is started without data. initData and the confirm handler both check
     * for that.
     */
    private Uri imgUri;

    @Override
    public int initLayoutID() {
        return R.layout.activity_head_setting;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        imgUri = getIntent().getData();
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        ivHead = getViewById(R.id.ivHead);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.screen_head_setting));
        titleBar.setRightText(getString(R.string.screen_confirm));
        if (imgUri != null) {
            Glide.with(mBaseActivity).load(imgUri).into(ivHead);
        }
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgUri != null) {
                    // Posted before finish() so the event goes out while the screen is still open.
                    // With a null Uri, confirming just closes the screen.
                    RxBus.get().post(RxBusCode.RX_BUS_CODE_HEAD_IMAGE_URI, new RxEventHeadBean(imgUri));
                }
                finish();
            }
        });
    }
}

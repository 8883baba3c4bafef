/*
 * Shows the account's phone, real-name, KYC, payment-password and email status, read from stored
 * preferences, and opens the matching editor screen when a row is tapped. The labels are reloaded
 * in every onResume, so values written to preferences while another screen was open appear on
 * return. Rows for completed real-name, KYC and email checks are made non-clickable. Every tap
 * first checks login, and a logged-out user is sent to LoginActivity instead of an editor.
 */
package com.cyrivia.otc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    NormalTitleBar titleBar;
    private RelativeLayout rlRealName, rlPwdMoney, rlPwdLogin, rlEmailBind, rlKYC;
    /**
     * Request codes for the editor screens. Each one is distinct.
     */
    private final int CODE_AUTH = 1;
    private final int CODE_PASSWORD_MONEY = 2;
    private final int CODE_BIND_EMAIL = 3;
    private final int CODE_PASSWORD_LOGIN = 4;
    private final int CODE_KYC = 5;
    private TextView tvAuthState, tvMoneyState, tvPhoneState, tvEmailState, tvAuthKYC;
    private ReLoginBroadcast broadcastReceiver;

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.titleBar);
        rlRealName = findViewById(R.id.rlRealName);
        rlKYC = findViewById(R.id.rlKYC);
        rlPwdMoney = findViewById(R.id.rlPwdMoney);
        rlPwdLogin = findViewById(R.id.rlPwdLogin);
        rlEmailBind = findViewById(R.id.rlEmailBind);
        tvAuthState = findViewById(R.id.tvAuthState);
        tvMoneyState = findViewById(R.id.tvMoneyState);
        tvPhoneState = findViewById(R.id.tvPhoneState);
        tvEmailState = findViewById(R.id.tvEmailState);
        tvAuthKYC = findViewById(R.id.tvAuthKYC);
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rlRealName.setOnClickListener(this);
        rlPwdMoney.setOnClickListener(this);
        rlPwdLogin.setOnClickListener(this);
        rlEmailBind.setOnClickListener(this);
        rlKYC.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.str_set));
        // The row starts clickable. loadData in onResume then sets it from the stored real-name
        // state.
        rlRealName.setClickable(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(KeyUtil.get().getReLogin());

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        // Each flag is read as an int, and 1 means done. KYC also uses 2 and 3.
        int isMobile = PreferenceUtil.get().getInt(KeyUtil.get().getMobileVerified());
        int isAuth = PreferenceUtil.get().getInt(KeyUtil.get().getIsCertficated());
        int kycState = PreferenceUtil.get().getInt(KeyUtil.get().getKYCState());
        LogUtil.i("cardStatus:------->" + isAuth);
        int isMoney = PreferenceUtil.get().getInt(KeyUtil.get().getMoneyPasswordStatus());
        int isEmail = PreferenceUtil.get().getInt(KeyUtil.get().getEmailVerified());
        if (isMobile == 1) {
            tvPhoneState.setText(getString(R.string.str_state_bind_ok));
        } else {
            tvPhoneState.setText(getString(R.string.str_state_bind_no));
        }

        // A completed real-name check locks the row so the form cannot be reopened. Otherwise the
        // row is made clickable again.
        if (isAuth == 1) {
            tvAuthState.setText(getString(R.string.str_state_auto_ok));
            rlRealName.setClickable(false);
        } else {
            tvAuthState.setText(getString(R.string.str_state_auto_no));
            rlRealName.setClickable(true);
        }
        // KYC state 1 means verified and locks the row, 2 means in progress, 3 means failed, and
        // any other value means not started. Only state 1 changes whether the row can be clicked.
        if (kycState == 1) {
            tvAuthKYC.setText(getString(R.string.str_state_auto_ok));
            rlKYC.setClickable(false);
        } else if (kycState == 2) {
            tvAuthKYC.setText(getString(R.string.str_state_auto_ing));
        } else if (kycState == 3) {
            tvAuthKYC.setText(getString(R.string.str_state_auto_fail));
        } else {
            tvAuthKYC.setText(getString(R.string.str_state_auto_no));
        }

        // The payment-password row is never locked, so it always stays open for changes.
        if (isMoney == 1) {
            tvMoneyState.setText(getString(R.string.str_state_set_ok));
        } else {
            tvMoneyState.setText(getString(R.string.str_state_set_no));
        }
        // Email follows the real-name pattern: a bound email locks the row, and an unbound one
        // reopens it.
        if (isEmail == 1) {
            tvEmailState.setText(getString(R.string.str_state_bind_ok));
            rlEmailBind.setClickable(false);
        } else {
            tvEmailState.setText(getString(R.string.str_state_bind_no));
            rlEmailBind.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        if (!PreferenceUtil.get().getIsLogin()) {
            intent.setClass(mBaseContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (view.getId()) {
            case R.id.rlRealName:
                //实名认证
                intent.setClass(mBaseContext, AuthRealNameActivity.class);
                // The request code is passed along, but the labels are refreshed by onResume when
                // this screen returns.
                startActivityForResult(intent, CODE_AUTH);
                break;
            case R.id.rlPwdMoney:
                intent.setClass(mBaseContext, PasswordMoneyActivity.class);
                startActivityForResult(intent, CODE_PASSWORD_MONEY);
                break;
            case R.id.rlPwdLogin:
                intent.setClass(mBaseContext, PasswordLoginActivity.class);
                startActivityForResult(intent, CODE_PASSWORD_LOGIN);
                break;
            case R.id.rlEmailBind:
                intent.setClass(mBaseContext, EmailBindActivity.class);
                startActivityForResult(intent, CODE_BIND_EMAIL);
                break;
            case R.id.rlKYC:
                intent.setClass(mBaseContext, KYCWebActivity.class);
                startActivityForResult(intent, CODE_KYC);
                break;
        }
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_setting;
    }

    private class ReLoginBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that are null or have no action are ignored before the action is compared.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(KeyUtil.get().getReLogin())) {
            }
        }
    }


}

package com.cyrivia.otc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.CurrencyServer;
import com.cyrivia.otc.bean.Payment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.view.ItemChooseView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 功能:广告筛选
 */

public class FilterAdsActivity extends BaseActivity implements View.OnClickListener {

    private NormalTitleBar titleBar;
    private TextView tvCurrency;
    private ItemChooseView itemChooseCoin, itemChooseCurrency, itemChoosePayment;
    private EditText etMinMoney;
    private CoinKind coin;
    private List<CoinKind> coinKindList;
    private List<CurrencyServer> currencyList;
    private List<Payment> paymentList;
    private TextView tvSubmit;
    private LinearLayout llUnitIcon;
    private LinearLayout llPayWay;
    private TextView tvCurrencyNumMin;
    private String strMin;
    private CurrencyServer currency;
    private Payment payment;
    private String strPayment;
    private String langPayment;
    private TextView tvPayment;
    private TextView tvReset;
    private String strCurrency;

    @Override
    public int initLayoutID() {
        return R.layout.activity_filter_ads;
    }

    @Override
    public void getIntentOnCreate(Bundle bundle) {
    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        tvCurrency = getViewById(R.id.tvCurrency);
        llUnitIcon = getViewById(R.id.llUnitIcon);
        llPayWay = getViewById(R.id.llPayWay);
        tvPayment = getViewById(R.id.tvPayment);
        tvSubmit = getViewById(R.id.tvSubmit);
        tvReset = getViewById(R.id.tvReset);
        etMinMoney = getViewById(R.id.edtTradeMoneyMin);
        tvCurrencyNumMin = getViewById(R.id.tvCurrencyNumMin);
    }

    @Override
    public void initData() {
        titleBar.setLeftVisible(View.VISIBLE);
        titleBar.setTitle(R.string.str_ads_filter);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initListeners attaches dismiss listeners to these choosers, so they have to exist before
        // that runs.
        itemChooseCoin = new ItemChooseView<CoinKind>(mBaseContext);
        itemChooseCurrency = new ItemChooseView<CurrencyServer>(mBaseContext);
        itemChoosePayment = new ItemChooseView<Payment>(mBaseContext);
        // The lists load before getIntentFromTop, so currency and payment already hold the first
        // sorted entry. Intent extras or saved preferences may then replace it.
        getCurrencyList();
        getPaymentList();

        getIntentFromTop(); // 从上个界面获取值

    }

    /**
     * 设置默认的值
     ***/
    private void setDefaultTextView() {
        // This runs only when the screen opens without extras. A currency saved by an earlier
        // choice wins over the "SGD" fallback. The loops do not break, so the last matching entry
        // is kept. With no match, currency stays at the first sorted entry from getCurrencyList.
        // Payment is set to the first entry only on the fallback path.
        LogUtil.i("---get--isSetCurrency-- " + PreferenceUtil.get().getBoolean(KeyUtil.get().getIsSetCurrency()));
        if (PreferenceUtil.get().getBoolean(KeyUtil.get().getIsSetCurrency())) { // 用户已选择过币种
            String saveCurrency = PreferenceUtil.get().getString(KeyUtil.get().getCurrency());
            for (CurrencyServer c : currencyList) {
                if (c.getCurrency().equalsIgnoreCase(saveCurrency)) {
                    currency = c;
                    LogUtil.i("---get--current -- " + currency.getCurrency());
                }
            }
        } else {
            for (CurrencyServer c : currencyList) {
                if (c.getCurrency().equalsIgnoreCase("SGD")) {
                    currency = c;
                    LogUtil.i("---get--current -- " + currency.getCurrency());
                }
            }
            payment = paymentList.get(0);
        }
        tvCurrency.setText(currency.getLang());
        tvPayment.setText(payment.getLang());
    }

    /**
     * 从顶部获取要设置的值
     ***/
    private void getIntentFromTop() {
        // Any extras mean the caller passed in an existing filter. Currency and payment are taken
        // from the bundle even when absent, which leaves them null and their labels unchanged.
        // No extras at all (a null bundle) takes the default path too.
        Bundle bundle = getIntent().getExtras();
        LogUtil.i((bundle == null ? 0 : bundle.size()) + "sheaf:bundle");
        if (bundle != null && bundle.size() > 0) {
            // These are the same keys that onClick writes on submit, so a returned result can be
            // passed straight back in here.
            currency = (CurrencyServer) bundle.getSerializable(KeyUtil.get().getCurrency());
            payment = (Payment) bundle.getSerializable(KeyUtil.get().getPayment());
            strMin = bundle.getString(KeyUtil.get().getMin());
            if (null != currency) {
                tvCurrencyNumMin.setText(currency.getCurrency());
                LogUtil.i("currencuy:sheaf:intent" + currency.getLang());
                tvCurrency.setText(currency.getLang());
            }
            if (null != payment) {
                tvPayment.setText(payment.getLang());
            }
            if (!TextUtils.isEmpty(strMin)) {
                etMinMoney.setText(strMin);
            }
        } else {
            setDefaultTextView();
        }

    }

    @Override
    public void initListeners() {
        tvCurrency.setOnClickListener(this);
        tvPayment.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        llUnitIcon.setOnClickListener(this);
        llPayWay.setOnClickListener(this);

        // 2.选择币种之后
        itemChooseCurrency.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A negative index means the popup closed without a choice, so the current
                // currency is kept.
                if (itemChooseCurrency.getResultIndex() < 0) {
                    return;
                }
                // The index points into currencyList because onClick hands that same list to the
                // chooser before showing it.
                CurrencyServer curr = currencyList.get(itemChooseCurrency.getResultIndex());
                if (null != curr) {
                    currency = curr;
                    tvCurrency.setText(curr.getLang());
                    tvCurrencyNumMin.setText(curr.getCurrency());
                    // Saving the code and setting the flag lets setDefaultTextView restore this
                    // currency the next time the screen opens without extras.
                    PreferenceUtil.get().putString(KeyUtil.get().getCurrency(), currency.getCurrency());
                    PreferenceUtil.get().putString(KeyUtil.get().getCurrencyLang(), currency.getLang());
                    PreferenceUtil.get().putBoolean(KeyUtil.get().getIsSetCurrency(), true);
                }
            }
        });
        // 3.选择付款方式
        itemChoosePayment.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (itemChoosePayment.getResultIndex() < 0) {
                    return;
                }
                // This follows the same index rule as the currency chooser. The payment choice is
                // not saved to preferences.
                Payment p = paymentList.get(itemChoosePayment.getResultIndex());
                if (null != p) {
                    tvPayment.setText(p.getLang());
                    payment = p;
                }
            }
        });
    }


    /**
     * 获取币种清单
     */
    private void getCurrencyList() {
        // The list starts empty, so a missing preference leaves an empty list rather than null.
        currencyList = new ArrayList<>();
        String str = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCurrencyList());
        if (TextUtils.isEmpty(str)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(str);
        if (jsonObject != null && jsonObject.size() >= 1) {
            for (Map.Entry<String, Object> entry :
                    jsonObject.getInnerMap().entrySet()) {
                // Each value of the stored JSON object is one currency. Keys are ignored, and
                // order comes only from the sort below.
                CurrencyServer server = JSONObject.parseObject(entry.getValue().toString(), CurrencyServer.class);
                currencyList.add(server);
            }
            // This is a synthetic "all" entry with an empty code and index -1. It sorts ahead of
            // entries with a non-negative index, which is what resetValue relies on with get(0).
            CurrencyServer all = new CurrencyServer();
            all.setLang(getString(R.string.str_condition_all));
            all.setIndex(-1);
            all.setCurrency("");
            currencyList.add(all);

            Collections.sort(currencyList, new Comparator<CurrencyServer>() {
                @Override
                public int compare(CurrencyServer lhs, CurrencyServer rhs) {
                    // Sorts ascending by index, e.g. -1, 0, 3.
                    return lhs.getIndex() - rhs.getIndex();
                }
            });
            //排序后默认取第一个币种
            if (currency == null && currencyList.size() > 0) {
                currency = currencyList.get(0);
            }
        }
    }


    /**
     * 获取支付方式
     */
    private void getPaymentList() {
        paymentList = new ArrayList<>();
        String paymentListStr = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getPaymentList());
        if (TextUtils.isEmpty(paymentListStr)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(paymentListStr);
        if (jsonObject != null && jsonObject.size() >= 1) {
            for (Map.Entry<String, Object> entry :
                    jsonObject.getInnerMap().entrySet()) {
                Payment payment = JSONObject.parseObject(entry.getValue().toString(), Payment.class);
                paymentList.add(payment);
            }
            // This is the same "all" entry as for currencies: index -1 and an empty payment.
            Payment payment = new Payment();
            payment.setIndex(-1);
            payment.setPayment("");
            payment.setLang(getString(R.string.str_condition_all));
            paymentList.add(payment);
            Collections.sort(paymentList, getListComparator());
            //排序后默认取第一个支付方式
            if (this.payment == null && paymentList.size() > 0) {
                this.payment = paymentList.get(0);
            }
        }
    }

    /**
     * 获取比较器
     *
     * @return 对payment自动排序
     */
    @NonNull
    private Comparator<Payment> getListComparator() {
        return new Comparator<Payment>() {
            @Override
            public int compare(Payment lhs, Payment rhs) {
                return lhs.getIndex() - rhs.getIndex();
            }
        };
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPayment:
                //选择付款方式
                itemChoosePayment.setList(paymentList);
                itemChoosePayment.show(mBaseActivity);
                break;
            case R.id.tvCurrency:
                // 选择各种币种
                itemChooseCurrency.setList(currencyList);
                itemChooseCurrency.show(mBaseActivity);
                break;
            case R.id.tvSubmit:
                // 提交返回参数到上一个界面
                tvSubmit.setClickable(false);
                Intent intent = new Intent();
                LogUtil.i("currency:sheaf" + this.currency.toString());
                Bundle bundle = new Bundle();
                bundle.putSerializable(KeyUtil.get().getCurrency(), this.currency);
                bundle.putSerializable(KeyUtil.get().getPayment(), this.payment);
                // This is raw text and may be empty; no number check is done here.
                bundle.putString(KeyUtil.get().getMin(), etMinMoney.getText().toString());
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                // The flag is set whenever a filter is submitted, including one reset to "all".
                App.getApp().setFilter(true);
                finish();
                break;
            case R.id.tvReset:
                // 重置值
                resetValue();
                break;
        }
    }

    /** 重置条件 **/
    private void resetValue() {
        // Labels are set directly. Currency and payment take index 0, which is the "all" entry
        // whenever every loaded entry has a non-negative index.
        tvCurrency.setText(getString(R.string.str_condition_all));
        tvPayment.setText(getString(R.string.str_condition_all));
        currency = currencyList.get(0);
        payment = paymentList.get(0);
        etMinMoney.setText( KeyUtil.get().getEmptyStr());
        tvCurrencyNumMin.setText(KeyUtil.get().getEmptyStr());
        strMin = "";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

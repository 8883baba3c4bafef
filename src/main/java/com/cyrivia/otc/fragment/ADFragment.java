/*
 * Builds and submits the form for publishing a buy or sell trade ad. After login, initData reads
 * the coin, country, currency, payment and rate lists stored in preferences and picks defaults. It
 * then asks the server for current coin prices, the user's wallets and the ad's price rank.
 * Replies arrive on OkHttp's callback thread, so view changes are posted through handler. The
 * shared fields coin, currency, rate, price and isSale drive the price preview (setPriceTip), the
 * rank request (getRank) and the wallet check (checkWallet), and the four picker popups update
 * them when dismissed. Submitting validates the form, refreshes prices with getTicker(true), and
 * only then posts the ad with submitAD, which on success clears the form and opens the user's ad
 * list.
 */
package com.cyrivia.otc.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.UserADListActivity;
import com.cyrivia.otc.bean.BeanCoinWallet;
import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.CountryServer;
import com.cyrivia.otc.bean.CurrencyServer;
import com.cyrivia.otc.bean.Payment;
import com.cyrivia.otc.bean.PriceServer;
import com.cyrivia.otc.bean.RateServer;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.DialogTip;
import com.cyrivia.otc.view.ItemChooseView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as both the form's state holder and its only click listener. onClick dispatches on view
 * id, while the picker popups report choices through dismiss listeners set in setListener.
 */
public class ADFragment extends BaseLazyFragment implements View.OnClickListener {

    // 标题栏
    private NormalTitleBar titleBar;
    // 没币提示
    private LinearLayout llNoCoinTip;
    // 出售
    private LinearLayout llSale;
    // 购买
    private LinearLayout llBuy;
    // 最小
    private RelativeLayout llMin;
    // 最大
    private RelativeLayout llMax;
    // 开户行
    private RelativeLayout rlBank;
    // 最小值分割线
    private View vMinLine;
    // 最大值分割线
    private View vMaxLine;
    // 广告规则
    private RelativeLayout rlADRule;
    // 出售
    private CheckBox cbTypeSale;
    // 购买
    private CheckBox cbTypeBuy;
    // 仅信任用户
    private CheckBox cbOnlyTrusted;
    // 姓名认证
    private CheckBox cbNameAuth;
    // 广告实时排序
    private TextView tv_rank;
    // 币种
    private TextView tvCoinKind;
    // 国家地区
    private TextView tvCountry;
    // 法币单位
    private TextView tvCurrency;
    // 价格
    private TextView tvPrice;
    // 价格换算提示
    private TextView tvRateTip;
    //支付方式
    private TextView tvPayment;
    // 发布广告
    private TextView tvSubmit;
    // 广告广布条件提示
    private TextView tvAdNeedTip;
    // 单位币种
    private TextView tvCurrencyPrice;
    /**
     * Unit labels beside the max price, the min price and the two trade-amount fields.
     * updateCurrency writes the chosen currency code into all of them and into tvCurrencyPrice.
     */
    private TextView tvCurrencyPriceMax;
    private TextView tvCurrencyPriceMin;
    private TextView tvCurrencyNumMin;
    private TextView tvCurrencyNumMax;

    // 价格溢价
    private EditText edtPricePercent;
    // 最大交易价格
    private EditText edtPriceMax;
    // 最小交易价格
    private EditText edtPriceMin;
    // 交易额度最小值
    private EditText edtTradeMoneyMin;
    // 交易额度最大值
    private EditText edtTradeMoneyMax;
    // 广告描述
    private EditText edtAdDesc;
    // 银行名称
    private EditText edtBank;
    // 交易提示
    private TextView tvTipTrade;

    // 各项说明提示按钮
    private LinearLayout llCoinKindIcon, llCountryIcon, llUnitIcon, llTradePrice,
            llPriceMax, llPriceMin, llPayMoneyMin, llPayMoneyMax, llPayWay;

    // 币种/国家/法币/支付方式/提示
    private ItemChooseView<CoinKind> itemChooseCoin;
    /**
     * Picker popups created in initData. Their dismiss listeners copy the chosen item into the
     * matching field, and onDestroy dismisses each one and sets it to null.
     */
    private ItemChooseView<CountryServer> itemChooseCountry;
    private ItemChooseView<CurrencyServer> itemChooseCurrency;
    private ItemChooseView<Payment> itemChoosePayment;
    private DialogTip tipDialog;

    /**
     * Option lists filled from preference JSON by the get*List methods. priceList alone starts
     * non-null, and each successful ticker reply replaces it with a new list.
     */
    private List<CoinKind> coinKindList;
    private List<CountryServer> countryList;
    private List<CurrencyServer> currencyList;
    private List<RateServer> ratesList;
    private List<PriceServer> priceList = new ArrayList<>();
    private List<Payment> paymentList;

    /**
     * watcher recomputes the price preview and rank on each premium edit. watcherCountry has empty
     * callbacks.
     */
    private TextWatcher watcher, watcherCountry, watcherCurrency;

    // 发布广告的各项参数
    // 广告类型
    private boolean isSale = true;
    // 币种
    private CoinKind coin;
    // 国家
    private CountryServer country;
    // 法币单位
    private CurrencyServer currency;
    // 支付方式
    private Payment payment;
    // 系统语言信息
    private Locale locale;
    /**
     * priceScale is the last preview computed by setPriceTip. rate is the fiat rate matched to
     * currency, and price is the ticker price matched to coin; setPriceTip does nothing until both
     * are set.
     */
    private double priceScale = 0;
    private RateServer rate;
    private PriceServer price;

    // 用户钱包列表
    private List<BeanCoinWallet> wallets = new ArrayList<>();

    @Override
    int getLayoutID() {
        return R.layout.activity_ad_buy_app;
    }

    /**
     * Only binds the view fields. initData attaches listeners to these views, so this must have
     * run first.
     */
    @Override
    void initViews() {
        titleBar = findViewById(R.id.titleBar);
        llNoCoinTip = findViewById(R.id.llNoCoinTip);
        llSale = findViewById(R.id.llSale);
        llBuy = findViewById(R.id.llBuy);
        llMin = findViewById(R.id.llMin);
        llMax = findViewById(R.id.llMax);
        rlBank = findViewById(R.id.rlBank);
        vMinLine = findViewById(R.id.vMinLine);
        vMaxLine = findViewById(R.id.vMaxLine);
        rlADRule = findViewById(R.id.rlADRule);
        cbTypeSale = findViewById(R.id.cbTypeSale);
        cbTypeBuy = findViewById(R.id.cbTypeBuy);
        cbOnlyTrusted = findViewById(R.id.cbOnlyTrusted);
        cbNameAuth = findViewById(R.id.cbNameAuth);
        tv_rank = findViewById(R.id.tv_rank);
        tvCoinKind = findViewById(R.id.tvCoinKind);
        tvCountry = findViewById(R.id.tvCountry);
        tvCurrency = findViewById(R.id.tvCurrency);
        tvPrice = findViewById(R.id.tvPrice);
        tvRateTip = findViewById(R.id.tvRateTip);
        tvPayment = findViewById(R.id.tvPayment);
        tvSubmit = findViewById(R.id.tvSubmit);
        tvAdNeedTip = findViewById(R.id.tvAdNeedTip);
        tvCurrencyPrice = findViewById(R.id.tvCurrencyPrice);
        tvCurrencyPriceMax = findViewById(R.id.tvCurrencyPriceMax);
        tvCurrencyPriceMin = findViewById(R.id.tvCurrencyPriceMin);
        tvCurrencyNumMin = findViewById(R.id.tvCurrencyNumMin);
        tvCurrencyNumMax = findViewById(R.id.tvCurrencyNumMax);
        edtPricePercent = findViewById(R.id.edtPricePercent);
        edtPriceMax = findViewById(R.id.edtPriceMax);
        edtPriceMin = findViewById(R.id.edtPriceMin);
        edtTradeMoneyMin = findViewById(R.id.edtTradeMoneyMin);
        edtTradeMoneyMax = findViewById(R.id.edtTradeMoneyMax);
        edtAdDesc = findViewById(R.id.edtAdDesc);
        edtBank = findViewById(R.id.edtBank);
        tvTipTrade = findViewById(R.id.tvTipTrade);
        llCoinKindIcon = findViewById(R.id.llCoinKindIcon);
        llCountryIcon = findViewById(R.id.llCountryIcon);
        llUnitIcon = findViewById(R.id.llUnitIcon);
        llTradePrice = findViewById(R.id.llTradePrice);
        llPriceMax = findViewById(R.id.llPriceMax);
        llPriceMin = findViewById(R.id.llPriceMin);
        llPayMoneyMin = findViewById(R.id.llPayMoneyMin);
        llPayMoneyMax = findViewById(R.id.llPayMoneyMax);
        llPayWay = findViewById(R.id.llPayWay);
    }

    @Override
    void initData() {
        titleBar.setLeftVisible(View.GONE);
        titleBar.setTitle(R.string.str_ad_publish);
        llNoCoinTip.setVisibility(View.GONE);
        // The popups and tip dialog are built before the login check, so they exist even for a
        // logged-out user and onDestroy can dismiss them.
        itemChooseCoin = new ItemChooseView<>(mBaseFragmentCtx);
        itemChooseCountry = new ItemChooseView<>(mBaseFragmentCtx);
        itemChooseCurrency = new ItemChooseView<>(mBaseFragmentCtx);
        itemChoosePayment = new ItemChooseView<>(mBaseFragmentCtx);
        tipDialog = new DialogTip(mBaseFragmentCtx);

        cbTypeSale.setOnClickListener(this);
        cbTypeBuy.setOnClickListener(this);
        tvCoinKind.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        tvCurrency.setOnClickListener(this);
        tvPayment.setOnClickListener(this);
        llSale.setOnClickListener(this);
        llBuy.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        rlADRule.setOnClickListener(this);
        llCoinKindIcon.setOnClickListener(this);
        llCountryIcon.setOnClickListener(this);
        llUnitIcon.setOnClickListener(this);
        llTradePrice.setOnClickListener(this);
        llPriceMax.setOnClickListener(this);
        llPriceMin.setOnClickListener(this);
        llPayMoneyMin.setOnClickListener(this);
        llPayMoneyMax.setOnClickListener(this);
        llPayWay.setOnClickListener(this);
        // A logged-out user gets only the click listeners. The locale, lists, defaults, network
        // requests and text watchers below are all skipped, so the option lists stay null.
        if (!PreferenceUtil.get().getIsLogin()) {
            return;
        }
        // 其它初始化
        locale = Locale.getDefault();
        // Order matters here. setTipInfo needs the default coin from getCoinList, and getRatesList
        // can preselect a rate only after getCurrencyList has chosen CNY. showADType's rank
        // request also needs that currency.
        getCoinList();
        setTipInfo();
        getCountryList();
        getCurrencyList();
        getPaymentList();
        getRatesList();
        updateCurrency();
        showADType(isSale);
        // Fetches prices without submitting. When the reply arrives, price is matched to the
        // default coin and the preview is drawn.
        getTicker(false);//获取当前币价
        // The wallet check compares balances against coin, which getCoinList has already set.
        getWallet();
        // Dismiss listeners index into coinKindList, currencyList and paymentList, which are
        // filled above.
        setListener();
        // 其它监听事件
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setPriceTip();
                getRank();
            }
        };
        // All three callbacks are empty, so this watcher leaves the form unchanged when the
        // country text changes.
        watcherCountry = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        edtPricePercent.addTextChangedListener(watcher);
        tvCountry.addTextChangedListener(watcherCountry);
    }

    /**
     * Fills the rank string resource with the server's ranking value. getRank runs it on the main
     * thread through handler.
     */
    private void setRank(String rank) {
        tv_rank.setText(String.format(getString(R.string.str_sort_price_now), rank));
    }


    /**
     * Sends currency, premium and type (1 sell, 0 buy). An empty premium is sent as "0", and
     * unparseable text becomes 0.0 through getPercent. Each call starts its own request and
     * nothing orders the replies, so the last one to arrive sets the text. Nothing is sent while
     * no currency is chosen.
     */
    private void getRank() {
        if (currency == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getCurrency(), currency.getCurrency());
        params.put(KeyUtil.get().getPremium(), Utils.isNull(edtPricePercent) ? "0" : String.valueOf(getPercent(edtPricePercent.getText().toString())));
        params.put(KeyUtil.get().getType(), isSale ? 1 : 0);
        NetRequestUtil.getInstance().post(UrlUtil.get().getAdRank(), JsonUtils.toJsonStr(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body ends here. Otherwise the body is parsed as JSON and only the data
                // object's ranking field is used; a missing or empty data object leaves the rank
                // text unchanged.
                String r = response.body().string();
                if ("".equals(r)) return;
                JSONObject json = JSONObject.parseObject(r);
                int code = json.getIntValue(KeyUtil.get().getCode());
                final String msg = json.getString(KeyUtil.get().getMsg());
                JSONObject obj = json.getJSONObject(KeyUtil.get().getData());
                if (obj == null || obj.size() < 1) return;
                final String rank = obj.getString(KeyUtil.get().getRanking());
                // The reply comes on OkHttp's callback thread, so the text update is posted to
                // handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setRank(rank);
                    }
                });
            }
        });
    }

    /**
     * 通过国家改变法币单位信息
     */
    private void setCurrencyByCountry(String currencyName) {
        // Chooses the currencyList entry of that code with its rate, as the currency picker does.
        // An empty name, or a code not in the list, changes nothing.
        if (TextUtils.isEmpty(currencyName)) return;
        // The comparison is case-sensitive, so a code differing only in case does not match.
        for (CurrencyServer server : currencyList) {
            if (server.getCurrency().equals(currencyName)) {
                chooseCurrency(server);
                return;
            }
        }
    }

    /** Makes result the ad's currency, with its rate, price tip and unit labels. */
    private void chooseCurrency(CurrencyServer result) {
        currency = result;
        tvCurrency.setText(result.getCurrency());
        // Rate names are matched ignoring case. If none matches, rate keeps its previous value and
        // the preview is not recomputed, while updateCurrency still relabels the units.
        for (RateServer rateServer : ratesList) {
            if (result.getCurrency().equalsIgnoreCase(rateServer.getRateName())) {
                rate = rateServer;
                setPriceTip();
                break;
            }
        }
        updateCurrency();
    }

    /*
     获取用户钱包，并检查是否满足发布广告要求
     */
    private void getWallet() {
        // Sends the stored openId and token. The reply's data array replaces wallets only when it
        // has at least one entry, so an empty reply keeps the old wallets.
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getUserAccount(), JsonUtils.toJsonStr(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String r = response.body().string();
                if ("".equals(r)) return;
                JSONObject json = JSONObject.parseObject(r);
                int code = json.getIntValue(KeyUtil.get().getCode());
                final String msg = json.getString(KeyUtil.get().getMsg());
                JSONArray jArr = json.getJSONArray(KeyUtil.get().getData());
                if (jArr == null || jArr.size() < 1) return;
                wallets.clear();
                for (int i = 0, len = jArr.size(); i < len; i++) {
                    JSONObject obj = jArr.getJSONObject(i);
                    BeanCoinWallet bean = JSONObject.parseObject(obj.toJSONString(), BeanCoinWallet.class);
                    wallets.add(bean);
                }
                // checkWallet changes views, so it is posted to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkWallet();
                    }
                });
            }
        });
    }

    // 判断当前钱包是否满足发布广告要求
    private void checkWallet() {
        // Until both a coin and at least one wallet exist, this returns and leaves the tip as it
        // was.
        if (coin == null || wallets.size() <= 0) return;
        boolean isNeedTip = false;
        // Only the first wallet whose coin name matches, ignoring case, counts. The tip shows when
        // its available balance, parsed from text with Double.valueOf, is below the coin's
        // required amount. Example: available "0.5" against a required 1.0 shows the tip; if no
        // wallet matches, the tip is hidden.
        for (int i = 0, len = wallets.size(); i < len; i++) {
            BeanCoinWallet bean = wallets.get(i);
            if (!coin.getName().equalsIgnoreCase(bean.getCoinname())) continue;
            if (Double.valueOf(bean.getAvailable()) < coin.getAd_need_wallet_amount()) {
                isNeedTip = true;
            }
            break;
        }
        if (isNeedTip) {
            // Shows the required amount through Utils.get8DecimalStr and the coin name in upper
            // case.
            tvAdNeedTip.setText(String.format(getString(R.string.str_ad_display_tip),
                    Utils.get8DecimalStr(coin.getAd_need_wallet_amount()), coin.getName().toUpperCase()));
            llNoCoinTip.setVisibility(View.VISIBLE);
        } else {
            llNoCoinTip.setVisibility(View.GONE);
        }
    }

    /*广告发布条件要求*/
    private void setTipInfo() {
        // With no default coin, this never sets the trade-rule text. The rlADRule dialog builds
        // its own copy on demand.
        if (this.coin == null) return;
        String coinName = coin.getName().toUpperCase();
        String tip = String.format(getString(R.string.str_ad_send_tip_simple),
                coinName, coinName, Utils.get8DecimalStr(coin.getAd_need_wallet_amount()),
                coinName, coin.getTrade_cost());
        tvTipTrade.setText(tip);
    }

    /**
     * Parses the coin JSON array stored in preferences. A missing or empty string leaves
     * coinKindList empty but non-null. The local string coin shadows the field, which is why the
     * field is written as this.coin below.
     */
    private void getCoinList() {
        coinKindList = new ArrayList<>();
        String coin = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList());
        if (TextUtils.isEmpty(coin)) return;
        JSONArray jArr = JSONObject.parseArray(coin);
        if (jArr == null || jArr.size() < 1) return;
        for (int i = 0, len = jArr.size(); i < len; i++) {
            JSONObject json = jArr.getJSONObject(i);
            CoinKind coinKind = JSONObject.parseObject(json.toJSONString(), CoinKind.class);
            coinKindList.add(coinKind);
            // 设置默认币种
            if (coinKind.getName().equals("btc") && this.coin == null) {
                this.coin = coinKind;
                LogUtil.i("---get--current -- " + this.coin.getName());
                tvCoinKind.setText(coinKind.getName().toUpperCase());
            }
        }
    }

    /**
     * The stored country JSON is an object whose values each parse to a CountryServer; keys are
     * ignored. Every entry whose ISO2 equals the locale's country code, ignoring case, becomes the
     * default, so if several match, the last one visited wins.
     */
    private void getCountryList() {
        countryList = new ArrayList<>();
        String country = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCountryList());
        if (TextUtils.isEmpty(country)) return;
        JSONObject json = JSONObject.parseObject(country);
        if (json == null || json.size() < 1) return;
        Map<String, Object> map = json.getInnerMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            CountryServer countryServer = JSONObject.parseObject(entry.getValue().toString(), CountryServer.class);
            // 设置默认国家
            if (this.locale.getCountry().equalsIgnoreCase(countryServer.getISO2())) {
                this.country = countryServer;
                LogUtil.i("---get--current -- " + this.country.getLang());
                tvCountry.setText(countryServer.getLang());
            }
            countryList.add(countryServer);
        }
        // Sorts by index ascending after the default is picked, so the sort does not affect which
        // default was chosen.
        Collections.sort(this.countryList, new Comparator<CountryServer>() {
            @Override
            public int compare(CountryServer o1, CountryServer o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Like the country list, this is an object of CurrencyServer values sorted by index
     * afterwards; keys are ignored.
     */
    private void getCurrencyList() {
        currencyList = new ArrayList<>();
        String currencyKind = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCurrencyList());
        if (TextUtils.isEmpty(currencyKind)) return;
        JSONObject json = JSON.parseObject(currencyKind);
        if (json == null || json.size() < 1) return;
        Map<String, Object> map = json.getInnerMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            CurrencyServer currency = JSONObject.parseObject(entry.getValue().toString(), CurrencyServer.class);
            // 设置默认
            if (currency.getCurrency().equalsIgnoreCase("CNY") && this.currency == null) {
                this.currency = currency;
                LogUtil.i("---get--current -- " + this.currency.getCurrency());
                tvCurrency.setText(currency.getCurrency());
            }
            currencyList.add(currency);
        }
        Collections.sort(currencyList, new Comparator<CurrencyServer>() {
            @Override
            public int compare(CurrencyServer o1, CurrencyServer o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    /**
     * Rates are stored as an object mapping a currency name to a number. Each value is read
     * through String.valueOf and Double.valueOf, so a non-numeric value throws
     * NumberFormatException out of initData.
     */
    private void getRatesList() {
        ratesList = new ArrayList<>();
        String ratesJson = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getRatesList());
        if (TextUtils.isEmpty(ratesJson)) return;
        JSONObject json = JSONObject.parseObject(ratesJson);
        if (json == null || json.size() < 1) return;
        Map<String, Object> map = json.getInnerMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            RateServer rates = new RateServer();
            rates.setRateName(entry.getKey());
            Object value = entry.getValue();
            double rate = Double.valueOf(String.valueOf(value));
            rates.setRates(rate);
            // Preselects only the first rate whose name exactly equals the default currency code.
            // This match is case-sensitive, unlike the one in chooseCurrency.
            if (this.currency != null && this.rate == null) {
                if (rates.getRateName().equals(this.currency.getCurrency())) {
                    this.rate = rates;
                    LogUtil.i("---get--current -- " + this.rate.getRateName() + "  " + this.rate.getRates());
                }
            }
            ratesList.add(rates);
        }
    }

    /**
     * Payments are sorted by index before the default is taken, so the default is the lowest-index
     * payment.
     */
    private void getPaymentList() {
        paymentList = new ArrayList<>();
        String paymentKind = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getPaymentList());
        if (TextUtils.isEmpty(paymentKind)) return;
        JSONObject json = JSON.parseObject(paymentKind);
        if (json == null || json.size() < 1) return;
        Map<String, Object> map = json.getInnerMap();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Payment payment = JSONObject.parseObject(entry.getValue().toString(), Payment.class);
            paymentList.add(payment);
        }
        Collections.sort(paymentList, getListComparator());
        if (this.payment == null && paymentList.size() > 0) {
            this.payment = paymentList.get(0);
            tvPayment.setText(this.payment.getLang());
        }
    }

    /**
     * Both overrides are empty; all loading for this form happens in initData.
     */
    @Override
    void loadData() {
    }

    @Override
    public void refreshUI() {

    }

    private void setListener() {
        itemChooseCountry.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A negative result index means the popup closed without a choice.
                if (itemChooseCountry.getResultIndex() < 0) return;
                CountryServer result = itemChooseCountry.getResult();
                if (result != null) {
                    tvCountry.setText(result.getLang());
                    country = result;
                    // Walks every currency. An entry whose code equals the country's currency
                    // selects it and sets isReset, and each non-matching entry met before that
                    // selects USD instead. The end result is the country's currency when listed,
                    // otherwise USD if USD is listed, and getRank is sent at each of those steps.
                    boolean isReset = false;
                    for (CurrencyServer server : currencyList) {
                        String currencyName = server.getCurrency();
                        LogUtil.i("currencyName:devtag" + currencyName);
                        if (currencyName.equals(country.getCurrency())) {
                            LogUtil.i("devtag:对应currency" + country.getCurrency());
                            setCurrencyByCountry(country.getCurrency());
                            getRank();
                            isReset = true;
                        } else {
                            if (!isReset) {
                                setCurrencyByCountry("USD");
                                getRank();
                            }
                        }
                    }
                    LogUtil.i("选中之后的国家devtag：" + country.getLang() + country.getCurrency());

                }
            }
        });
        // Unlike the country picker, this reads the chosen coin from coinKindList by index. The
        // popup's list must therefore be the same coinKindList that onClick passed in.
        itemChooseCoin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int idx = itemChooseCoin.getResultIndex();
                if (idx < 0) return;
                CoinKind result = coinKindList.get(idx);
                if (result != null) {
                    tvCoinKind.setText(result.getName().toUpperCase());
                    coin = result;
                    // priceList is empty until a successful ticker reply. With no matching coin,
                    // price and the tip keep their old values.
                    for (PriceServer priceServer : priceList) {
                        if (priceServer.getCoinKind().equalsIgnoreCase(coin.getName())) {
                            price = priceServer;
                            setPriceTip();
                            break;
                        }
                    }
                    // Rechecks the balance against the newly chosen coin's required amount.
                    checkWallet();
                }
            }
        });
        itemChooseCurrency.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (itemChooseCurrency.getResultIndex() < 0) return;
                // Indexes into currencyList, which onClick set as this popup's list.
                CurrencyServer result = currencyList.get(itemChooseCurrency.getResultIndex());
                if (result != null) {
                    chooseCurrency(result);
                }
            }
        });
        itemChoosePayment.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (itemChoosePayment.getResultIndex() < 0) return;
                Payment result = paymentList.get(itemChoosePayment.getResultIndex());
                if (result != null) {
                    tvPayment.setText(result.getLang());
                    payment = result;
                }
                // Reads the field payment, so it still holds the previous choice when result is
                // null. The bank-name row appears only for the bank payment type, matching the
                // bank check in checkInput.
                if (payment.getPayment().equals(KeyUtil.get().getBank())) {
                    rlBank.setVisibility(View.VISIBLE);
                } else {
                    rlBank.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the currency code into all five unit labels. With no currency chosen, they keep their
     * old text.
     */
    private void updateCurrency() {
        if (this.currency == null) return;
        tvCurrencyPrice.setText(currency.getCurrency());
        tvCurrencyPriceMax.setText(currency.getCurrency());
        tvCurrencyPriceMin.setText(currency.getCurrency());
        tvCurrencyNumMax.setText(currency.getCurrency());
        tvCurrencyNumMin.setText(currency.getCurrency());
    }

    /**
     * Preview price = ticker price × fiat rate × (1 + premium/100), passed through
     * Utils.getTwoDecimal and kept in priceScale. Example: price 10000, rate 7 and premium 5 give
     * 10000 × 7 × 1.05 = 73500. An empty premium counts as 0.
     */
    private void setPriceTip() {
        if (rate == null || price == null) return;
        double per = Utils.isNull(edtPricePercent) ? 0 : getPercent(edtPricePercent.getText().toString());
        priceScale = Utils.getTwoDecimal(price.getPrice() * rate.getRates() * (1 + per / 100));
        String str = getString(R.string.str_price_scale_set_tip);
        // The rate tip is rewritten only when the premium is exactly 0. For any other premium it
        // keeps its last text, while tvPrice always updates.
        if (per == 0) tvRateTip.setText(String.format(str, priceScale));
        tvPrice.setText(String.valueOf(priceScale));
    }

    /**
     * Any text Double.parseDouble rejects, such as "abc" or "", yields 0.0; "5" yields 5.0 and
     * "-2.5" yields -2.5.
     */
    private double getPercent(String per) {
        double result = 0f;
        try {
            result = Double.parseDouble(per);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * isSubmit marks a call from the submit button. On failure or a code-0 reply the button is
     * made clickable again, and after a code-1 reply submitAD follows.
     */
    private void getTicker(final boolean isSubmit) {
        NetRequestUtil.getInstance().get(UrlUtil.get().getTicker(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (isSubmit)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tvSubmit.setClickable(true);
                        }
                    });
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String r = response.body().string();
                if ("".equals(r)) return;
                JSONObject json = JSONObject.parseObject(r);
                int stat = json.getIntValue(KeyUtil.get().getCode());
                String msg = json.getString(KeyUtil.get().getMsg());
                // Code 0 shows the server message, if any, and stops. Any code other than 0 or 1
                // is ignored.
                if (stat == 0) {
                    if (!TextUtils.isEmpty(msg))
                        showToastShortSync(msg);
                    if (isSubmit)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tvSubmit.setClickable(true);
                            }
                        });
                    return;
                }
                if (stat != 1) return;
                JSONObject data = json.getJSONObject(KeyUtil.get().getData());
                LogUtil.i("data ---" + data.toJSONString());
                // The raw data object is saved in preferences under the price-list key before it
                // is parsed.
                PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), data.toJSONString());
                // A new list is assigned rather than the old one cleared. Each data key is a coin
                // name and each value its price, read through String.valueOf and Double.valueOf.
                priceList = new ArrayList<>();
                for (Map.Entry<String, Object> entry : data.getInnerMap().entrySet()) {
                    PriceServer priceServer = new PriceServer();
                    priceServer.setCoinKind(entry.getKey());
                    Object value = entry.getValue();
                    double coinPrice = Double.valueOf(String.valueOf(value));
                    priceServer.setPrice(coinPrice);
                    priceList.add(priceServer);
                    // With no coin chosen yet, the list is still filled for a later pick.
                    if (ADFragment.this.coin != null && priceServer.getCoinKind().equalsIgnoreCase(ADFragment.this.coin.getName())) {
                        price = priceServer;
                        LogUtil.i("---get--current -- " + price.getCoinKind() + "  price-- " + price.getPrice());
                    }
                }
                // The preview is redrawn on the main thread. submitAD then runs directly from this
                // callback, after price has been matched to the current coin.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPriceTip();
                    }
                });
                if (isSubmit)
                    submitAD();
            }
        });
    }

    @NonNull
    private Comparator<Payment> getListComparator() {
        return new Comparator<Payment>() {
            @Override
            public int compare(Payment obj1, Payment obj2) {
                return obj1.getIndex() - obj2.getIndex();
            }
        };
    }

    /**
     * 重置当前表单信息
     */
    private void resetValue() {
        // Clears the widgets and resets the type to sell. The coin, country, currency and payment
        // fields keep their values, but checkInput reads the emptied texts, so each choice must be
        // made again before the next submit. Clearing edtPricePercent fires watcher, and
        // showADType sends a rank request.
        isSale = true;
        showADType(isSale);
        tvCoinKind.setText(KeyUtil.get().getEmptyStr());
        tvCountry.setText(KeyUtil.get().getEmptyStr());
        tvCurrency.setText(KeyUtil.get().getEmptyStr());
        tvPrice.setText(KeyUtil.get().getEmptyStr());
        edtPricePercent.setText(KeyUtil.get().getEmptyStr());
        edtPriceMax.setText(KeyUtil.get().getEmptyStr());
        edtPriceMin.setText(KeyUtil.get().getEmptyStr());
        edtTradeMoneyMax.setText(KeyUtil.get().getEmptyStr());
        edtTradeMoneyMin.setText(KeyUtil.get().getEmptyStr());
        tvPayment.setText(KeyUtil.get().getEmptyStr());
        edtBank.setText(KeyUtil.get().getEmptyStr());
        edtAdDesc.setText(KeyUtil.get().getEmptyStr());
        cbOnlyTrusted.setChecked(false);
        cbNameAuth.setChecked(false);
    }

    /**
     * getRank reads the isSale field, not this parameter, so callers set the field first. Every
     * caller passes that same field.
     */
    private void showADType(boolean isSale) {
        getRank();
        if (isSale) {
            cbTypeSale.setChecked(true);
            cbTypeBuy.setChecked(false);
        } else {
            cbTypeSale.setChecked(false);
            cbTypeBuy.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Sell and buy can each be chosen through either its check box or its row. Both paths set
        // isSale and refresh the boxes and the rank.
        switch (v.getId()) {
            case R.id.cbTypeSale:
                isSale = true;
                showADType(isSale);
                break;
            case R.id.cbTypeBuy:
                isSale = false;
                showADType(isSale);
                break;
            case R.id.llSale:
                isSale = true;
                showADType(isSale);
                break;
            case R.id.llBuy:
                isSale = false;
                showADType(isSale);
                break;
            case R.id.tvCoinKind:
                // Lists are handed to the picker on every open, so the dismiss listeners' index
                // lookups use the current lists.
                itemChooseCoin.setList(coinKindList);
                itemChooseCoin.show(getActivity());
                break;
            case R.id.tvCountry:
                itemChooseCountry.setList(countryList);
                itemChooseCountry.show(getActivity());
                itemChooseCountry.setTitle(getString(R.string.str_ad_area));
                break;
            case R.id.tvCurrency:
                itemChooseCurrency.setList(currencyList);
                itemChooseCurrency.show(getActivity());
                itemChooseCurrency.setTitle(getString(R.string.str_money_unit));
                break;
            case R.id.tvPayment:
                itemChoosePayment.setList(paymentList);
                itemChoosePayment.show(getActivity());
                itemChoosePayment.setTitle(getString(R.string.str_pay_money_way));
                break;
            // Validates, disables the button to block repeat taps, then refreshes prices. submitAD
            // is called from the ticker reply, not here.
            case R.id.tvSubmit:
                if (!checkInput()) return;
                tvSubmit.setClickable(false);
                getTicker(true);
                break;
            // Each help icon shows the shared tip dialog and then sets its message from a string
            // resource.
            case R.id.llCoinKindIcon:
                tipDialog.show();
                String str = getString(R.string.str_ad_tip_choose_coin);
                tipDialog.setMessage(str);
                break;
            case R.id.llCountryIcon:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_country);
                tipDialog.setMessage(str);
                break;
            case R.id.llUnitIcon:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_currency);
                tipDialog.setMessage(str);
                break;
            case R.id.llTradePrice:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_price);
                tipDialog.setMessage(str);
                break;
            case R.id.llPriceMax:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_max);
                tipDialog.setMessage(str);
                break;
            case R.id.llPriceMin:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_min);
                tipDialog.setMessage(str);
                break;
            case R.id.llPayMoneyMin:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_money_min);
                tipDialog.setMessage(str);
                break;
            case R.id.llPayMoneyMax:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_money_max);
                tipDialog.setMessage(str);
                break;
            case R.id.llPayWay:
                tipDialog.show();
                str = getString(R.string.str_ad_tip_choose_payment);
                tipDialog.setMessage(str);
                break;
            case R.id.rlADRule:
                tipDialog.show();
                // Builds the same rule text as setTipInfo, on demand, for the dialog; with no coin
                // chosen, BTC with the amounts left blank.
                String coinName = coin == null ? "BTC" : coin.getName().toUpperCase();
                String tip = String.format(getString(R.string.str_ad_send_tip_simple),
                        coinName, coinName, coin == null ? "" : Utils.get8DecimalStr(coin.getAd_need_wallet_amount()),
                        coinName, coin == null ? "" : coin.getTrade_cost());
                tipDialog.setMessage(tip);
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows a toast and returns false. Choices are
     * checked by their displayed text through Utils.isNull. A sell ad needs the minimum price and
     * a buy ad the maximum price, and the bank name is required only for the bank payment type.
     */
    private boolean checkInput() {
        if (Utils.isNull(tvCoinKind)) {
            showToast(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_coin_kind_label)));
            return false;
        }
        if (Utils.isNull(tvCountry)) {
            showToast(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_ad_area)));
            return false;
        }
        if (Utils.isNull(tvCurrency)) {
            showToast(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_money_unit)));
            return false;
        }
        if (isSale) {
            if (Utils.isNull(edtPriceMin)) {
                showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_trade_price_min)));
                return false;
            }
        } else {
            if (Utils.isNull(edtPriceMax)) {
                showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_trade_price_max)));
                return false;
            }
        }
        if (Utils.isNull(edtTradeMoneyMin)) {
            showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_pay_money_min)));
            return false;
        }
        if (Utils.isNull(edtTradeMoneyMax)) {
            showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_pay_money_max)));
            return false;
        }
        if (Utils.isNull(tvPayment)) {
            showToast(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_pay_money_way)));
            return false;
        }
        // Reads the payment field, which is checked only after the payment text has passed its
        // check.
        if (payment.getPayment().equals(KeyUtil.get().getBank())) {
            if (Utils.isNull(edtBank)) {
                showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_bank_name)));
                return false;
            }
        }
        return true;
    }

    /*提交广告*/
    private void submitAD() {
        // Dereferences coin, currency, country and payment, so all four must be set when the
        // ticker reply calls this.
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getCoinName(), this.coin.getName());
        params.put(KeyUtil.get().getCurrency(), currency.getCurrency());
        params.put(KeyUtil.get().getHasIdVerified(), cbNameAuth.isChecked() ? 1 : 0);
        // Mobile verification is always sent as 0. The two check boxes give the ID and trust flags
        // as 1 or 0.
        params.put(KeyUtil.get().getHasMobileVerified(), 0);
        params.put(KeyUtil.get().getHasTrusted(), cbOnlyTrusted.isChecked() ? 1 : 0);
        params.put(KeyUtil.get().getLocation(), this.country.getISO2());
        // Only one price bound comes from the form: a sell ad sends its minimum and a buy ad its
        // maximum. The other bound is "0" followed by KeyUtil's empty string.
        if (isSale) {
            params.put(KeyUtil.get().getLowestPrice(), edtPriceMin.getText().toString());
            params.put(KeyUtil.get().getHighestPrice(), "0" + KeyUtil.get().getEmptyStr());
        } else {
            params.put(KeyUtil.get().getLowestPrice(), "0" + KeyUtil.get().getEmptyStr());
            params.put(KeyUtil.get().getHighestPrice(), edtPriceMax.getText().toString());
        }
        // Uses the same coding as getRank: 1 for sell, 0 for buy.
        params.put(KeyUtil.get().getType(), isSale ? 1 : 0);
        params.put(KeyUtil.get().getMax(), edtTradeMoneyMax.getText().toString());
        params.put(KeyUtil.get().getMin(), edtTradeMoneyMin.getText().toString());
        params.put(KeyUtil.get().getMessage(), edtAdDesc.getText().toString());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getPayment(), payment.getPayment());
        // For non-bank payments the bank name is sent as KeyUtil's empty string, even if the
        // hidden bank field holds text.
        if (!payment.getPayment().equals(KeyUtil.get().getBank())) {
            params.put(KeyUtil.get().getBankName(), KeyUtil.get().getEmptyStr());
        } else {
            params.put(KeyUtil.get().getBankName(), edtBank.getText().toString());
        }
        // The premium is encoded as in getRank, through getPercent.
        params.put(KeyUtil.get().getPremium(), Utils.isNull(edtPricePercent) ? "0" : String.valueOf(getPercent(edtPricePercent.getText().toString())));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getSubmitAD(), JsonUtils.toJsonStr(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure re-enables the button and closes the progress dialog without
                // showing a message.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvSubmit.setClickable(true);
                    }
                });
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-empty reply re-enables the button and shows the server message when
                // there is one. Only code 1 resets the form and opens UserADListActivity.
                dismissProgressSync();
                String r = response.body().string();
                if ("".equals(r)) return;
                JSONObject json = JSONObject.parseObject(r);
                final int code = json.getIntValue(KeyUtil.get().getCode());
                String msg = json.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg)) {
                    showToastShortSync(msg);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvSubmit.setClickable(true);
                        if (code == 1) {
                            resetValue();
                            Intent intent = new Intent();
                            intent.setClass(mBaseFragmentCtx, UserADListActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    /**
     * Dismisses each popup and the tip dialog and sets them to null, then detaches the premium
     * watcher from its field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (itemChooseCoin != null) {
            itemChooseCoin.dismiss();
            itemChooseCoin = null;
        }
        if (itemChooseCountry != null) {
            itemChooseCountry.dismiss();
            itemChooseCountry = null;
        }
        if (itemChooseCurrency != null) {
            itemChooseCurrency.dismiss();
            itemChooseCurrency = null;
        }
        if (itemChoosePayment != null) {
            itemChoosePayment.dismiss();
            itemChoosePayment = null;
        }
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (watcher != null)
            edtPricePercent.removeTextChangedListener(watcher);
    }
}

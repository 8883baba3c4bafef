/*
 * Lets the user change one of their existing trading ads and send it back to the server. initData
 * fills the form from the UserADItem passed in the intent and loads the coin, country, currency,
 * payment and rate lists from preferences; it then fetches market prices and wallet balances over
 * the network. Picker pop-ups write the user's choice into the shared coin, country, currency and
 * payment fields, and setPriceTip recomputes the shown price from price, rate and premium whenever
 * any of them changes. Submitting validates the form, disables the button and refetches prices
 * with getTicker(true); only a successful ticker response goes on to submitAD.
 */
package com.cyrivia.otc;

import android.os.Bundle;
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
import com.cyrivia.otc.bean.BeanCoinWallet;
import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.CountryServer;
import com.cyrivia.otc.bean.CurrencyServer;
import com.cyrivia.otc.bean.Payment;
import com.cyrivia.otc.bean.PriceServer;
import com.cyrivia.otc.bean.RateServer;
import com.cyrivia.otc.bean.UserADItem;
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
 * Implements OnClickListener so that a single onClick switch handles every view registered in
 * initListeners.
 */
public class UserADEditActivity extends BaseActivity implements View.OnClickListener {

    private ItemChooseView itemChooseCoin;
    private ItemChooseView itemChooseCountry;
    private ItemChooseView itemChooseCurrency;
    private ItemChooseView itemChoosePayment;

    private NormalTitleBar titleBar;
    private LinearLayout llNoCoinTip;
    private LinearLayout llSale;
    private LinearLayout llBuy;
    private RelativeLayout llMin;
    private RelativeLayout llMax;
    private View vMinLine;
    private View vMaxLine;
    private RelativeLayout rlBank;
    private RelativeLayout rlADRule;
    private CheckBox cbTypeSale;
    private CheckBox cbTypeBuy;
    private CheckBox cbOnlyTrusted;
    private CheckBox cbNameAuth;
    private TextView tvCoinKind;
    private TextView tvCountry;
    private TextView tvCurrency;
    private TextView tvPrice;
    private TextView tvRateTip;
    private TextView tvPayment;
    private TextView tvSubmit;
    private TextView tvAdNeedTip;
    private TextView tvCurrencyPrice;
    private TextView tvCurrencyPriceMax;
    private TextView tvCurrencyPriceMin;
    private TextView tvCurrencyNumMin;
    private TextView tvCurrencyNumMax;
    private EditText edtPricePercent;
    private EditText edtPriceMax;
    private EditText edtPriceMin;
    private EditText edtTradeMoneyMin;
    private EditText edtTradeMoneyMax;
    private EditText edtAdDesc;
    private EditText edtBank;
    private TextView tvTipTrade;


    /**
     * True for a sell ad and false for a buy ad. It decides which price bound is shown, checked
     * and sent: the lowest price for a sale, the highest for a buy. The server's type 1 maps to
     * true.
     */
    private boolean isSale = true;


    /**
     * Selected coin. getCoinList defaults it to "btc", initData replaces it with the ad's coin,
     * and the coin picker replaces it again. While it is null, setTipInfo and checkWallet do
     * nothing.
     */
    private CoinKind coin;
    /**
     * Last price computed by setPriceTip, rounded to two decimals, in the selected currency.
     */
    private double priceScale=0;

    /**
     * These lists are filled from preferences and sorted by index. Each picker's result index
     * refers to the position in the list it was given, so the lists must not be reordered while a
     * picker is open.
     */
    private List<CoinKind> coinKindList;
    private List<CountryServer> countryList;
    private List<CurrencyServer> currencyList;
    private List<Payment> paymentList;
    // 选择的货币单位
    private CurrencyServer currency;
    // 选择的支付方式
    private Payment payment;
    // 选择的国家
    private CountryServer country;
    /**
     * The ad being edited, read from the intent. Its id is sent on submit so the server updates
     * this ad, and chooseCurrency writes the chosen currency back into it.
     */
    private UserADItem userADItem;
    /**
     * Market price of the selected coin from the ticker. setPriceTip multiplies it by rate to
     * convert it into the chosen currency.
     */
    private PriceServer price;
    /**
     * Rebuilt from scratch on every successful ticker response; the coin picker looks the new
     * coin's price up here.
     */
    private List<PriceServer> priceList = new ArrayList<>();
    /**
     * Exchange rate for the selected currency, taken from ratesList by currency name.
     */
    private RateServer rate;

    private List<RateServer> ratesList;

    // 钱包
    private List<BeanCoinWallet> wallets=new ArrayList<>();
    /**
     * One dialog is reused for the trading rules and for every help icon; each click only swaps
     * its message.
     */
    private DialogTip tipDialog;
    /**
     * Device locale. getCountryList compares its country code to preselect a country, so it must
     * be set before that call.
     */
    private Locale locale;
    private TextWatcher watcher;

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            userADItem = (UserADItem) getIntent().getSerializableExtra(KeyUtil.get().getUserADItem());

        }


    }

    /**
     * Help-icon rows. Each one only opens tipDialog with its own explanation text.
     */
    private LinearLayout llCoinKindIcon;
    private LinearLayout llCountryIcon;
    private LinearLayout llUnitIcon;
    private LinearLayout llTradePrice;
    private LinearLayout llPriceMax;
    private LinearLayout llPriceMin;
    private LinearLayout llPayMoneyMin;
    private LinearLayout llPayMoneyMax;
    private LinearLayout llPayWay;

    @Override
    public void initViews() {


        titleBar = getViewById(R.id.titleBar);
        llNoCoinTip = getViewById(R.id.llNoCoinTip);
        llSale = getViewById(R.id.llSale);
        llBuy = getViewById(R.id.llBuy);
        llMin = getViewById(R.id.llMin);
        llMax = getViewById(R.id.llMax);

        rlBank = getViewById(R.id.rlBank);

        vMinLine = getViewById(R.id.vMinLine);
        vMaxLine = getViewById(R.id.vMaxLine);

        rlADRule = getViewById(R.id.rlADRule);
        cbTypeSale = getViewById(R.id.cbTypeSale);
        cbTypeBuy = getViewById(R.id.cbTypeBuy);
        cbOnlyTrusted = getViewById(R.id.cbOnlyTrusted);
        cbNameAuth = getViewById(R.id.cbNameAuth);
        tvCoinKind = getViewById(R.id.tvCoinKind);
        tvCountry = getViewById(R.id.tvCountry);
        tvCurrency = getViewById(R.id.tvCurrency);
        tvPrice = getViewById(R.id.tvPrice);
        tvRateTip = getViewById(R.id.tvRateTip);
        tvPayment = getViewById(R.id.tvPayment);
        tvSubmit = getViewById(R.id.tvSubmit);

        tvAdNeedTip = getViewById(R.id.tvAdNeedTip);
        tvCurrencyPrice = getViewById(R.id.tvCurrencyPrice);
        tvCurrencyPriceMax = getViewById(R.id.tvCurrencyPriceMax);
        tvCurrencyPriceMin = getViewById(R.id.tvCurrencyPriceMin);
        tvCurrencyNumMin = getViewById(R.id.tvCurrencyNumMin);
        tvCurrencyNumMax = getViewById(R.id.tvCurrencyNumMax);
        edtPricePercent = getViewById(R.id.edtPricePercent);
        edtPriceMax = getViewById(R.id.edtPriceMax);
        edtPriceMin = getViewById(R.id.edtPriceMin);
        edtTradeMoneyMin = getViewById(R.id.edtTradeMoneyMin);
        edtTradeMoneyMax = getViewById(R.id.edtTradeMoneyMax);
        edtAdDesc = getViewById(R.id.edtAdDesc);
        edtBank = getViewById(R.id.edtBank);
        tvTipTrade = getViewById(R.id.tvTipTrade);

        llCoinKindIcon = getViewById(R.id.llCoinKindIcon);
        llCountryIcon = getViewById(R.id.llCountryIcon);
        llUnitIcon = getViewById(R.id.llUnitIcon);
        llTradePrice = getViewById(R.id.llTradePrice);
        llPriceMax = getViewById(R.id.llPriceMax);
        llPriceMin = getViewById(R.id.llPriceMin);
        llPayMoneyMin = getViewById(R.id.llPayMoneyMin);
        llPayMoneyMax = getViewById(R.id.llPayMoneyMax);
        llPayWay = getViewById(R.id.llPayWay);
    }

    @Override
    public void initData() {

        titleBar.setLeftVisible(View.VISIBLE);
        titleBar.setTitle(R.string.str_ad_publish);
        llNoCoinTip.setVisibility(View.GONE);

        // Each picker is typed to the element of the list it is later given in onClick, and its
        // dismiss listener reads the choice back out of that same list.
        itemChooseCoin = new ItemChooseView<CoinKind>(mBaseActivity);
        itemChooseCountry = new ItemChooseView<CountryServer>(mBaseActivity);
        itemChooseCurrency = new ItemChooseView<CurrencyServer>(mBaseActivity);
        itemChoosePayment = new ItemChooseView<Payment>(mBaseActivity);
        tipDialog = new DialogTip(mBaseActivity);
        // Must come before getCountryList, which reads locale to pick the default country.
        locale = Locale.getDefault();
        // The order matters. getCoinList sets the default coin that setTipInfo needs, and
        // getCurrencyList picks the currency before getRatesList looks up that currency's rate.
        getCoinList();
        setTipInfo();
        getCountryList();
        getCurrencyList();
        getPaymentList();
        getRatesList();


        // Labels the price and amount fields with the default currency before any ad values are
        // applied.
        updateCurrency();
        if (userADItem != null) {
            // Type 1 is a sale ad, matching the 1/0 type that submitAD sends.
            isSale = (userADItem.getType() == 1);
            showADType(isSale);
            // 币
            tvCoinKind.setText(userADItem.getCoinname().toUpperCase());
            // 国家
            tvCountry.setText(userADItem.getLocation_trans());
            // 货币单位
            tvCurrency.setText(userADItem.getCurrency());
            // 溢价
            edtPricePercent.setText(String.valueOf(userADItem.getPremium()));
            // Shows the ad's stored price until setPriceTip can recompute it once the ticker has
            // delivered a price.
            tvPrice.setText(String.valueOf(Utils.getTwoDecimal(userADItem.getOfferAttr())));
            // 支付方式
            tvPayment.setText(userADItem.getPayment_trans());
            // What submitAD sends is taken from the lists by the ad's own values; a value missing
            // from its list keeps the default.
            for (CoinKind item : coinKindList) {
                if (item.getName().equalsIgnoreCase(userADItem.getCoinname())) coin = item;
            }
            for (CurrencyServer item : currencyList) {
                // chooseCurrency also updates rate, the currency labels and the ad's own currency
                // field, so a plain field assignment would not be enough here.
                if (item.getCurrency().equalsIgnoreCase(userADItem.getCurrency())) chooseCurrency(item);
            }
            for (CountryServer item : countryList) {
                // Countries are matched by their translated display name with an exact,
                // case-sensitive comparison, unlike the case-insensitive matches used for coin and
                // currency.
                if (item.getLang().equals(userADItem.getLocation_trans())) country = item;
            }
            // Called again because the loop above may have replaced the default coin with the ad's
            // coin.
            setTipInfo();
            // The bank-name field is shown and filled only when the ad pays by bank transfer.
            if (payment.getPayment().equals(KeyUtil.get().getBank())) {
                rlBank.setVisibility(View.VISIBLE);
                edtBank.setText(userADItem.getBank_name());
            }

            // Both price bounds are prefilled, even though showADType shows only the one that
            // matches the ad type.
            edtPriceMax.setText(String.valueOf(userADItem.getHighest_price()));
            edtPriceMin.setText(String.valueOf(userADItem.getLowest_price()));
            edtTradeMoneyMax.setText(String.valueOf(userADItem.getMax()));
            edtTradeMoneyMin.setText(String.valueOf(userADItem.getMin()));
            edtAdDesc.setText(String.valueOf(userADItem.getMessage()));


            cbNameAuth.setChecked(userADItem.getHas_id_verified() == 1);
            cbOnlyTrusted.setChecked(userADItem.getHas_trusted() == 1);
            // This does nothing until the ticker response sets price, because setPriceTip needs
            // both price and rate.
            setPriceTip();
        }

        // false means prices are fetched only for display; the submit path calls this with true.
        getTicker(false);
        getWallet();
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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

        // Watches only the premium field. Every edit recomputes the price, so typing "2" gives
        // market price × rate × 1.02.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPriceTip();
            }
        };
        edtPricePercent.addTextChangedListener(watcher);

        itemChooseCoin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int chooseCoinInd = itemChooseCoin.getResultIndex();
                // -1 means the picker was closed without a choice, so the current selection is
                // kept.
                if (chooseCoinInd == -1) {
                    return;
                }
                // The index refers to coinKindList because that is the list onClick passes to this
                // picker.
                CoinKind chooseCoin = coinKindList.get(chooseCoinInd);
                if (chooseCoin != null) {
                    tvCoinKind.setText(chooseCoin.getName().toUpperCase());
                    coin = chooseCoin;
                    // Takes the first ticker entry whose coin name matches case-insensitively; if
                    // none matches, price is left unchanged.
                    for (PriceServer item : priceList) {
                        if (item.getCoinKind().equalsIgnoreCase(chooseCoin.getName())) {
                            price = item;
                            break;
                        }
                    }
                    // The balance tip depends on the coin, so it is re-evaluated against the
                    // wallets already fetched.
                    checkWallet();
                    setPriceTip();



                }
            }
        });
        itemChooseCountry.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                int chooseCountryInd = itemChooseCountry.getResultIndex();
                if (chooseCountryInd == -1) {
                    return;
                }
                // Reads the chosen object directly from the picker rather than indexing
                // countryList as the other pickers do.
                CountryServer chooseCountry = (CountryServer) itemChooseCountry.getResult();
                if (chooseCountry != null) {
                    // 设置国家
                    tvCountry.setText(chooseCountry.getLang());
                    country = chooseCountry;
                }
            }
        });
        itemChooseCurrency.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                int chooseCurrencyInd = itemChooseCurrency.getResultIndex();
                if (chooseCurrencyInd == -1) {
                    return;
                }
                // Goes through chooseCurrency so that rate, price and the unit labels all follow
                // the new currency.
                CurrencyServer chooseCurrency = currencyList.get(itemChooseCurrency.getResultIndex());
                if (chooseCurrency != null) {
                    chooseCurrency(chooseCurrency);
                }

            }
        });
        itemChoosePayment.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                int choosePaymentInd = itemChoosePayment.getResultIndex();
                if (choosePaymentInd == -1) {
                    return;
                }
                // This local variable shadows the field, so the outer-this assignment below is
                // what actually stores the choice.
                Payment payment = paymentList.get(itemChoosePayment.getResultIndex());
                if (payment != null) {
                    tvPayment.setText(payment.getLang());
                    UserADEditActivity.this.payment = payment;
                }
                // 如果是银行
                if (payment.getPayment().equals(KeyUtil.get().getBank())) {

                    rlBank.setVisibility(View.VISIBLE);
                } else {
                    rlBank.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Makes chooseCurrency the ad's currency, with its rate, price and unit labels. */
    private void chooseCurrency(CurrencyServer chooseCurrency) {
        // Updates the field, the ad and the label. The rate is taken from the first entry whose
        // name matches case-insensitively. If no rate matches, rate and the shown price keep their
        // previous values.
        currency = chooseCurrency;
        userADItem.setCurrency(chooseCurrency.getCurrency());
        tvCurrency.setText(chooseCurrency.getCurrency());
        for (RateServer item : ratesList) {
            if (chooseCurrency.getCurrency().equalsIgnoreCase(item.getRateName())) {
                rate = item;
                setPriceTip();
                break;
            }
        }

        // Relabels all five unit texts with the new currency.
        updateCurrency();
    }

    // 获取钱包
    private void getWallet() {
        // Requests the user's balances, authenticated by the open id and token stored in
        // preferences.
        Map map = new HashMap();
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getUserAccount(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the okhttp callback thread, so views are only touched inside
                // runOnUiThread.
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject json = JSONObject.parseObject(result);
                int code = json.getIntValue(KeyUtil.get().getCode());
                String msg = json.getString(KeyUtil.get().getMsg());
                JSONArray data = json.getJSONArray(KeyUtil.get().getData());

                // A missing or empty data array leaves the previously fetched wallets and the tip
                // as they were.
                if (data == null || data.size() < 1) {
                    return;
                }
                // Cleared before refilling, so the list always holds exactly the latest response.
                wallets.clear();
                int size = data.size();
                for (int i = 0; i < size; i++) {
                    JSONObject jsonData = data.getJSONObject(i);
                    BeanCoinWallet coinWallet = JSONObject.parseObject(jsonData.toJSONString(), BeanCoinWallet.class);
                    wallets.add(coinWallet);
                }
                // checkWallet changes view visibility, so it must run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkWallet();
                    }
                });
            }
        });
    }


    /**
     * 设置钱包显示
     */
    private void checkWallet() {
        // Shows the no-balance tip when the wallet for the selected coin holds less than the
        // coin's required ad amount. With no coin chosen, or no wallets loaded yet, visibility is
        // left unchanged.
        if(coin==null){
            return;
        }
        if (wallets.size() > 0) {
            boolean noCoinTip = false;
            for (int i = 0; i < wallets.size(); i++) {
                BeanCoinWallet wallet = wallets.get(i);
                // Only the first wallet with a matching coin name is checked. If no wallet
                // matches, noCoinTip stays false and the tip is hidden.
                if (coin.getName().equalsIgnoreCase(wallet.getCoinname())) {
                    // Example: an available balance of "0.5" against a required amount of 1.0
                    // gives 0.5 < 1.0, so the tip is shown.
                    double sumBalance = Double.valueOf(wallet.getAvailable());
                    noCoinTip = sumBalance < coin.getAd_need_wallet_amount();
                    break;
                }
            }

            if (noCoinTip) {
                String coinName = coin.getName().toUpperCase();
                // The required amount is formatted to eight decimals and the coin name in upper
                // case to fill the tip string.
                String adNeedCoinStr = String.format(getString(R.string.str_ad_display_tip), Utils.get8DecimalStr(coin.getAd_need_wallet_amount()), coinName);
                tvAdNeedTip.setText(adNeedCoinStr);
                llNoCoinTip.setVisibility(View.VISIBLE);
            } else {
                llNoCoinTip.setVisibility(View.GONE);
            }
        }
    }

    /***
     * 设置下面提示的交易信息
     */
    private void setTipInfo() {
        // Fills the rule text under the form from the selected coin; nothing happens while coin is
        // null.
        if (coin == null) {
            return;
        }
        String coinName = coin.getName().toUpperCase();
        // Argument order: name, name, required wallet amount, name, trade cost. It must stay in
        // step with the placeholders of str_ad_send_tip_simple and with the copy in onClick.
        String rules = String.format(getString(R.string.str_ad_send_tip_simple), coinName, coinName, Utils.get8DecimalStr(coin.getAd_need_wallet_amount()), coinName, coin.getTrade_cost());
        LogUtil.i("devtag:trade_cost:");
        tvTipTrade.setText(rules);
    }

    /**
     * 从本地获得币种列表
     */
    private void getCoinList() {
        // The list is always replaced, so missing or empty stored data leaves an empty list rather
        // than null.
        coinKindList = new ArrayList<>();
        String jsonData = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList());
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        JSONArray coinList = JSONObject.parseArray(jsonData);
        if (coinList == null || coinList.size() < 1) {
            return;
        }
        for (int i = 0, size = coinList.size(); i < size; i++) {
            JSONObject item = coinList.getJSONObject(i);
            CoinKind coinKind = JSONObject.parseObject(item.toJSONString(), CoinKind.class);
            coinKindList.add(coinKind);
            // The first entry named exactly "btc" in lower case becomes the default, and only
            // while no coin has been chosen yet.
            if (coinKind.getName().equals("btc") && this.coin == null) {
                this.coin = coinKind;
                LogUtil.i("---get--current -- " + this.coin.getName());
                tvCoinKind.setText(coinKind.getName().toUpperCase());

            }
        }
    }


    /**
     * 从本地获得国家列表
     */

    private void getCountryList() {
        // The stored data is a JSON object whose values are country objects; the keys are ignored.
        countryList = new ArrayList<>();
        String countryJsonData = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCountryList());
        if (TextUtils.isEmpty(countryJsonData)) {
            return;
        }
        JSONObject countryObj = JSONObject.parseObject(countryJsonData);
        if (countryObj == null || countryObj.size() < 1) {
            return;
        }
        for (Map.Entry<String, Object> entry : countryObj.getInnerMap().entrySet()) {
            CountryServer countryServer = JSONObject.parseObject(entry.getValue().toString(), CountryServer.class);

            // There is no break, so when several entries share the device's ISO2 code, the last
            // one read becomes the default country.
            if (locale.getCountry().equalsIgnoreCase(countryServer.getISO2())) {
                this.country = countryServer;
                LogUtil.i("---get--current -- " + this.country.getLang());
                tvCountry.setText(countryServer.getLang());
            }
            countryList.add(countryServer);
        }
        // Sorted by ascending index, which is the order the picker shows and the order its result
        // index refers to.
        Collections.sort(countryList, new Comparator<CountryServer>() {
            @Override
            public int compare(CountryServer o1, CountryServer o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });

    }


    /**
     * 货币单位列表
     */
    private void getCurrencyList() {
        // Like the country list, this is a keyed JSON object whose values are the currency
        // entries.
        currencyList = new ArrayList<>();

        String jsonData = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCurrencyList());
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        JSONObject currencyObj = JSON.parseObject(jsonData);
        if (currencyObj == null || currencyObj.size() < 1) {
            return;
        }
        for (Map.Entry<String, Object> entry : currencyObj.getInnerMap().entrySet()) {
            CurrencyServer currency = JSONObject.parseObject(entry.getValue().toString(), CurrencyServer.class);

            // CNY becomes the default only if no currency was already set.
            if(currency.getCurrency().equalsIgnoreCase("CNY")&&this.currency==null){
                this.currency = currency;
                LogUtil.i("---get--current -- "+this.currency.getCurrency());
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
     * 当前币种的汇率
     */
    private void getRatesList() {
        // Each key is a currency name and each value its rate. For example, a key CNY with value
        // 6.8 becomes a RateServer named CNY with rate 6.8. The value goes through String.valueOf
        // so that both numeric and string values can be parsed.
        ratesList = new ArrayList<>();
        String jsonData = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getRatesList());
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        JSONObject ratesObj = JSONObject.parseObject(jsonData);
        if (ratesObj == null || ratesObj.size() < 1) {
            return;
        }
        for (Map.Entry<String, Object> entry : ratesObj.getInnerMap().entrySet()) {

            RateServer rateServer = new RateServer();
            rateServer.setRateName(entry.getKey());
            rateServer.setRates(Double.valueOf(String.valueOf(entry.getValue())));

            // The rate is preselected only when a currency is already chosen and its name matches
            // exactly, case-sensitively.
            if(this.currency!=null&&this.rate==null&&rateServer.getRateName().equals(this.currency.getCurrency())){
                   this.rate=rateServer;
                LogUtil.i("---get--current -- "+this.rate.getRateName()+"  "+this.rate.getRates());
            }
            ratesList.add(rateServer);
        }
    }


    private void getPaymentList() {
        // Loads the payment methods and preselects the first one matching the ad's payment,
        // compared case-insensitively. Both initData and checkInput read payment.getPayment()
        // afterwards.
        paymentList = new ArrayList<>();
        String jsonData = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getPaymentList());
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        JSONObject payObj = JSON.parseObject(jsonData);
        if (payObj == null || payObj.size() < 1) {
            return;
        }
        for (Map.Entry<String, Object> entry : payObj.getInnerMap().entrySet()) {
            Payment payment = JSONObject.parseObject(entry.getValue().toString(), Payment.class);
            paymentList.add(payment);
            if (this.payment == null && userADItem.getPayment().equalsIgnoreCase(payment.getPayment())) {
                this.payment = payment;
            }
        }

        // Sorted by index, the same way as the country and currency lists.
        Collections.sort(paymentList, getListComparator());
    }

    /**
     * 更新货币单位显示
     */
    private void updateCurrency() {
        // With no currency chosen, the unit labels keep their layout text.
        if (currency == null) {
            return;
        }
        tvCurrencyPrice.setText(currency.getCurrency());
        tvCurrencyPriceMax.setText(currency.getCurrency());
        tvCurrencyPriceMin.setText(currency.getCurrency());
        tvCurrencyNumMax.setText(currency.getCurrency());
        tvCurrencyNumMin.setText(currency.getCurrency());
    }


    /**
     * 面板上更新价格显示
     */
    private void setPriceTip() {
        // Computes the displayed price as market price × exchange rate × (1 + premium/100). It
        // needs both the ticker price and the rate, and returns without changes until both exist.
        if (rate == null || price == null) {
            return;
        }
        double percent = 0;
        if (!Utils.isNull(edtPricePercent)) {
            percent = getPercent(edtPricePercent.getText().toString());
        }
        // Example: price 10000, rate 6.5 and premium 2 give 10000 × 6.5 × 1.02 = 66300.0. A
        // premium of -1.5 gives 64025.0.
        priceScale = Utils.getTwoDecimal(price.getPrice() * rate.getRates() * (1 + percent / 100));

        String priceStr = getString(R.string.str_price_scale_set_tip);
        // The rate tip is rewritten only when the premium is zero, so with a non-zero premium it
        // keeps its last text.
        if (percent == 0) {

            tvRateTip.setText(String.format(priceStr, priceScale));
        }
        tvPrice.setText(String.valueOf(priceScale));
    }


    /**
     * Parses the premium text; anything unparsable, such as "" or "-", counts as 0.
     */
    private double getPercent(String value) {
        double result = 0;
        try {
            result = Double.parseDouble(value);
        } catch (Exception e) {
            result = 0.f;
        }
        return result;
    }

    /**
     * Fetches the current coin prices. When isSubmit is true it runs as the first step of
     * submitting: every failure path re-enables the submit button, and success hands over to
     * submitAD.
     */
    private void getTicker(final boolean isSubmit) {
        showProgress();
        NetRequestUtil.getInstance().get(UrlUtil.get().getTicker(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the progress; the button is released if this fetch
                // came from submit.
                dismissProgressSync();
                if (isSubmit) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvSubmit.setClickable(true);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String result = response.body().string();

                if (TextUtils.isEmpty(result)) {
                    return;
                }
                JSONObject json = JSONObject.parseObject(result);
                int code = json.getIntValue(KeyUtil.get().getCode());
                String msg = json.getString(KeyUtil.get().getMsg());
                // Code 0 is an error reply. Its message is shown and the button is released so the
                // user can retry.
                if (code == 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToastShortSync(msg);
                    }
                    if (isSubmit) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSubmit.setClickable(true);
                            }
                        });
                    }
                }
                JSONObject data;
                // Code 1 is success. The raw data is stored in preferences and priceList is
                // rebuilt from its coin → price entries.
                if (code == 1) {
                    data = json.getJSONObject(KeyUtil.get().getData());
                    LogUtil.i("data ---" + data.toJSONString());
                    PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), data.toJSONString());
                    priceList = new ArrayList<>();
                    for (Map.Entry<String, Object> entry : data.getInnerMap().entrySet()) {
                        PriceServer price = new PriceServer();
                        price.setCoinKind(entry.getKey());
                        price.setPrice(Double.valueOf(String.valueOf(entry.getValue())));
                        priceList.add(price);
                        // The match ignores case, and because the loop does not stop, the last
                        // matching entry wins. With no coin chosen, the list is still filled.
                        if(coin != null && price.getCoinKind().equalsIgnoreCase(coin.getName())){
                            UserADEditActivity.this.price = price;
                        }

                    }
                    // The price fields are views, so the recomputation is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPriceTip();
                        }
                    });

                    // Submission continues only after prices have been refreshed successfully.
                    if (isSubmit) {
                        submitAD();
                    }

                }

            }
        });
    }

    @NonNull
    private Comparator<Payment> getListComparator() {
        return new Comparator<Payment>() {
            @Override
            public int compare(Payment o1, Payment o2) {
                return o1.getIndex() - o2.getIndex();
            }
        };
    }

    /**
     * Makes the two type check boxes act as one choice. A sale shows only the lowest-price row and
     * a buy shows only the highest-price row, each with its divider.
     */
    private void showADType(boolean isSale) {
        if (isSale) {
            cbTypeSale.setChecked(true);
            cbTypeBuy.setChecked(false);
            llMax.setVisibility(View.GONE);
            vMaxLine.setVisibility(View.GONE);
            vMinLine.setVisibility(View.VISIBLE);
            llMin.setVisibility(View.VISIBLE);
        } else {
            cbTypeSale.setChecked(false);
            cbTypeBuy.setChecked(true);
            llMax.setVisibility(View.VISIBLE);
            vMaxLine.setVisibility(View.VISIBLE);
            vMinLine.setVisibility(View.GONE);
            llMin.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Both the check boxes and their surrounding rows switch the type, so tapping either one
        // gives the same result.
        switch (v.getId()) {
            case R.id.cbTypeBuy:
                isSale = false;
                showADType(isSale);
                break;
            case R.id.cbTypeSale:
                isSale = true;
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
            case R.id.rlADRule:
                // 显示交易规则
                tipDialog.show();

                // The rule text uses the same format and arguments as setTipInfo, with BTC as the
                // name and the amounts left blank when no coin is chosen.
                String coinName = coin == null ? "BTC" : coin.getName().toUpperCase();
                String rules = String.format(getString(R.string.str_ad_send_tip_simple), coinName, coinName, coin == null ? "" : Utils.get8DecimalStr(coin.getAd_need_wallet_amount()), coinName, coin == null ? "" : coin.getTrade_cost());

                tipDialog.setMessage(rules);
                break;
            // The list is handed over on every open so the picker shows the current contents; its
            // index is later resolved against that same list.
            case R.id.tvCoinKind:
                itemChooseCoin.setList(coinKindList);
                itemChooseCoin.show(this);
                break;
            case R.id.tvCountry:
                itemChooseCountry.setList(countryList);
                itemChooseCountry.show(this);
                break;
            case R.id.tvCurrency:
                itemChooseCurrency.setList(currencyList);
                itemChooseCurrency.show(this);
                break;
            case R.id.tvPayment:
                itemChoosePayment.setList(paymentList);
                itemChoosePayment.show(this);
                break;
            case R.id.tvSubmit:
                // Validation failures return here, before the button is disabled.
                if (!checkInput()) {
                    return;
                }
                // Disabled so repeated taps cannot start a second submit. The ticker or submit
                // callbacks re-enable it on the failure paths.
                tvSubmit.setClickable(false);
                getTicker(true);

                break;
            // Each help icon opens the shared dialog with the matching explanation.
            case R.id.llCoinKindIcon:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_coin));
                break;
            case R.id.llCountryIcon:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_country));
                break;
            case R.id.llPayMoneyMax:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_money_max));
                break;
            case R.id.llPayMoneyMin:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_money_min));
                break;
            case R.id.llPayWay:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_payment));
                break;
            case R.id.llPriceMax:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_max));
                break;
            case R.id.llPriceMin:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_min));
                break;
            case R.id.llTradePrice:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_price));
                break;
            case R.id.llUnitIcon:
                tipDialog.show();
                tipDialog.setMessage(getString(R.string.str_ad_tip_choose_currency));
                break;

        }
    }

    /**
     * Checks the fields in form order. The first empty one produces a toast naming it, and the
     * method returns false.
     */
    private boolean checkInput() {

        if (Utils.isNull(tvCoinKind)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_coin_kind_label)));
            return false;
        }
        if (Utils.isNull(tvCountry)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_ad_area)));
            return false;
        }
        if (Utils.isNull(tvCurrency)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_money_unit)));
            return false;
        }
        // Only the price bound that is visible for the current type is required.
        if (isSale) {
            if (Utils.isNull(edtPriceMin)) {
                showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_trade_price_min)));
                return false;
            }
        } else {
            if (Utils.isNull(edtPriceMax)) {
                showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_trade_price_max)));
                return false;
            }
        }
        if (Utils.isNull(edtTradeMoneyMin)) {
            showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_pay_money_min)));
            return false;
        }
        if (Utils.isNull(edtTradeMoneyMax)) {
            showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_pay_money_max)));
            return false;
        }
        if (Utils.isNull(tvPayment)) {
            showToastShort(String.format(getString(R.string.str_hint_choose_country_format), getString(R.string.str_pay_money_way)));
            return false;
        }

        // The bank name is required only when the chosen payment is a bank transfer.
        if (payment.getPayment().equals(KeyUtil.get().getBank())) {
            if (Utils.isNull(edtBank)) {
                showToastShort(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_bank_name)));
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the edit request from the current selections and fields and posts it. It relies on
     * coin, currency, country and payment being non-null by this point.
     */
    private void submitAD() {
        showProgress();
        Map<String, Object> adMap = new HashMap<>();
        adMap.put(KeyUtil.get().getCoinName(), coin.getName());
        adMap.put(KeyUtil.get().getCurrency(), currency.getCurrency());
        adMap.put(KeyUtil.get().getHasIdVerified(), cbNameAuth.isChecked() ? 1 : 0);
        // Mobile verification is always sent as 0; trusted follows its box.
        adMap.put(KeyUtil.get().getHasMobileVerified(), 0);
        adMap.put(KeyUtil.get().getHasTrusted(), cbOnlyTrusted.isChecked() ? 1 : 0);
        adMap.put(KeyUtil.get().getLocation(), country.getISO2());

        // The ad's id makes the server edit this ad rather than create a new one.
        adMap.put(KeyUtil.get().getID(), userADItem.getId());

        // The bound that does not apply to the type is sent as "0" joined with KeyUtil's empty
        // string.
        if (isSale) {
            adMap.put(KeyUtil.get().getLowestPrice(), edtPriceMin.getText().toString());
            adMap.put(KeyUtil.get().getHighestPrice(), "0" + KeyUtil.get().getEmptyStr());

        } else {
            adMap.put(KeyUtil.get().getLowestPrice(), "0" + KeyUtil.get().getEmptyStr());
            adMap.put(KeyUtil.get().getHighestPrice(), edtPriceMax.getText().toString());
        }

        // 1 for sale and 0 for buy, the same mapping initData reads back.
        adMap.put(KeyUtil.get().getType(), isSale ? 1 : 0);//adType
        adMap.put(KeyUtil.get().getMax(), edtTradeMoneyMax.getText().toString());
        adMap.put(KeyUtil.get().getMin(), edtTradeMoneyMin.getText().toString());
        adMap.put(KeyUtil.get().getMessage(), edtAdDesc.getText().toString());
        adMap.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        adMap.put(KeyUtil.get().getPayment(), payment.getPayment());
        // The bank name is sent empty unless the payment is a bank transfer.
        if (!payment.getPayment().equals(KeyUtil.get().getBank())) {
            adMap.put(KeyUtil.get().getBankName(), KeyUtil.get().getEmptyStr());
        } else {
            adMap.put(KeyUtil.get().getBankName(), edtBank.getText().toString());
        }
        // An empty premium is sent as "0"; otherwise the parsed value is sent, so "abc" goes out
        // as "0.0".
        adMap.put(KeyUtil.get().getPremium(), Utils.isNull(edtPricePercent) ? "0" : String.valueOf(getPercent(edtPricePercent.getText().toString())));
        adMap.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));


        NetRequestUtil.getInstance().post(UrlUtil.get().getEditUserAD(), JsonUtils.toJsonStr(adMap), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressSync();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvSubmit.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressSync();
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject json = JSONObject.parseObject(result);
                        int code = json.getIntValue(KeyUtil.get().getCode());
                        String msg = json.getString(KeyUtil.get().getMsg());
                        // Any server message is shown, whether the reply is a success or an error.
                        if (!TextUtils.isEmpty(msg)) {
                            showToastShortSync(msg);
                        }
                        // Code 0 releases the button so the user can correct the form and
                        // resubmit.
                        if (code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvSubmit.setClickable(true);
                                }
                            });
                        }

                        // Code 1 sets the app-wide refresh flag and closes this screen.
                        if (code == 1) {

                            // 提交成功
                            App.getApp().setNeedRefresh(true);
                            finish();
                        }

                    }
                }


        );
    }


    @Override
    public int initLayoutID() {
        return R.layout.activity_ad_buy_app;
    }

    @Override
    protected void onDestroy() {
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
    }
}

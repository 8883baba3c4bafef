/*
 * Shows one OTC trade ad, converts between a fiat amount and a coin quantity as the user types,
 * and places an order against the ad after checking the live price. The ad arrives as a
 * TradeItemBean in the intent and is replaced by a fresh copy from the server in getADitemById,
 * after which setTradeInfo fills the views and getTicker(false) loads the coin price. The fields
 * itemBean, coinPrice and coinRates are shared by the text watchers, the price check and the order
 * request, and conversions stay blank until both the price and the rate are known. The trade
 * button opens a confirm dialog whose confirm action calls getTicker(true), which checks the price
 * limit and only then calls requestCreateOrder; on success that opens TradeDetailActivity.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cyrivia.otc.bean.PriceServer;
import com.cyrivia.otc.bean.RateServer;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.DialogTradeConfirmOrder;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;
import com.zendesk.sdk.support.ContactUsButtonVisibility;
import com.zendesk.sdk.support.SupportActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 进行订单交易
 */
public class TradeCoinActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Title bar whose left action closes the screen, whose right action opens the help centre, and
     * whose title setTradeInfo sets to the buy or sell wording for the coin.
     */
    private NormalTitleBar titleBar;

    //用户头像
    private ImageView ivUser;
    //聊天
    private ImageView ivCommunicate;
    //用户在线图标
    private ImageView ivUserOnline;
    //互动
    private TextView tvTalk;
    //交易按钮
    private TextView tvTrade;
    //价格
    private TextView tvCoinAdPrice;
    //名字
    private TextView tvName;
    //支付方式
    private TextView tvTradePayment;
    //交易限额
    private TextView tvTradeLimitTop;
    //交易次数
    private TextView tvTradeTimes;
    //信任人数
    private TextView tvTradeTrustPeople;
    //好评率
    private TextView tvPraiseRate;
    //交易总量
    private TextView tvTradeCountHistory;
    //广告留言
    private TextView tvMessage;
    //买入/卖出数量提示
    private TextView tvTradeCountTip;
    //价格单位
    private TextView tvTradeCurrencyUnit;

    //币种
    private TextView tvTradeCoinBtc;
    //输入要买的货币数量
    private EditText edtCoinBtc;
    /**
     * Fiat amount field; its text is the amount sent when the order is created, and the two
     * watchers keep it in step with edtCoinBtc.
     */
    private EditText edtTradeMoney;

    //是否是买入交易
    private boolean isBuy = true;

    //交易确认框
    DialogTradeConfirmOrder tradeDialog;

    /**
     * Each watcher detaches the other one before the text changes and attaches it again
     * afterwards, so a programmatic setText on the other field does not echo back and loop.
     */
    private TextWatcher moneyWatcher;
    private TextWatcher btcWatcher;

    //广告数据
    private TradeItemBean itemBean;

    //服务器获取的价格
    private PriceServer coinPrice;

    //货币汇率
    private RateServer coinRates;

    //广告的id
    private String adId;

    /**
     * Sets the button label again on every resume, because onNewIntent may have changed isBuy
     * while the activity was kept alive.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (isBuy)
            tvTrade.setText(R.string.str_btn_buy);
        else
            tvTrade.setText(R.string.str_btn_sale);
    }

    /**
     * Runs before the views are built; the rest of the screen dereferences itemBean, so the intent
     * must carry the ad.
     */
    @Override
    public void getIntentOnCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        LogUtil.i("--mycoin   ------getIntentOnCreate--");
        // A missing extra counts as a buy trade.
        isBuy = intent.getBooleanExtra(KeyUtil.get().getIsBuyCoin(), true);
        itemBean = (TradeItemBean) intent.getSerializableExtra(KeyUtil.get().getTradeADItem());
    }

    /**
     * Reuses this instance for a new ad: it re-reads the extras, reloads the cached rate and the
     * server copy of the ad, and repeats the ownership check from initListeners.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        isBuy = intent.getBooleanExtra(KeyUtil.get().getIsBuyCoin(), true);
        itemBean = (TradeItemBean) intent.getSerializableExtra(KeyUtil.get().getTradeADItem());

        // The rate is looked up again because the new ad may use a different currency.
        getCoinRates();
        getADitemById();

        // The ad owner cannot trade on their own ad: the openId stored in preferences is compared,
        // ignoring case, with the ad owner's openid, and on a match the button is made unclickable
        // and greyed out and the avatar gets no click listener.
        if (PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equalsIgnoreCase(itemBean.getUser_openid()))
        {
            tvTrade.setClickable(false);
            tvTrade.setBackgroundColor(getResources().getColor(R.color.text_detail_trust_sel));
        } else
        {
            tvTrade.setOnClickListener(this);
            ivUser.setOnClickListener(this);
        }
    }


    @Override
    public int initLayoutID()
    {
        return R.layout.activity_trade_coin;
    }

    /**
     * Only looks up views; the text and listeners are set later in initData and initListeners.
     */
    @Override
    public void initViews()
    {
        titleBar = getViewById(R.id.titleBar);

        ivUser = getViewById(R.id.ivUser);
        ivCommunicate = getViewById(R.id.ivCommunicate);
        ivUserOnline = getViewById(R.id.ivUserOnline);
        tvTalk = getViewById(R.id.tvTalk);
        tvTrade = getViewById(R.id.tvTrade);

        tvCoinAdPrice = getViewById(R.id.tvCoinAdPrice);
        tvName = getViewById(R.id.tvName);
        tvTradePayment = getViewById(R.id.tvTradePayment);
        tvTradeLimitTop = getViewById(R.id.tvTradeLimitTop);
        tvTradeTimes = getViewById(R.id.tvTradeTimes);
        tvTradeTrustPeople = getViewById(R.id.tvTradeTrustPeople);
        tvPraiseRate = getViewById(R.id.tvPraiseRate);
        tvTradeCountHistory = getViewById(R.id.tvTradeCountHistory);
        tvMessage = getViewById(R.id.tvMessage);

        tvTradeCountTip = getViewById(R.id.tvTradeCountTip);
        tvTradeCurrencyUnit = getViewById(R.id.tvTradeCurrencyUnit);
        tvTradeCoinBtc = getViewById(R.id.tvTradeCoinBtc);
        edtTradeMoney = getViewById(R.id.edtTradeMoney);
        edtCoinBtc = getViewById(R.id.edtCoinBtc);
    }

    /**
     * Detaches both watchers and dismisses a dialog still on screen, since a dialog left showing
     * when its activity is destroyed leaks its window.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        edtCoinBtc.removeTextChangedListener(btcWatcher);
        edtTradeMoney.removeTextChangedListener(moneyWatcher);

        if (tradeDialog != null)
        {
            tradeDialog.dismiss();
            tradeDialog = null;
        }
    }

    /**
     * Builds the dialog and the watchers before initListeners attaches them, and starts the rate
     * lookup and the ad refresh.
     */
    @Override
    public void initData()
    {
        titleBar.setRightText(getString(R.string.str_help));

        if (isBuy)
            tvTrade.setText(R.string.str_btn_buy);
        else
            tvTrade.setText(R.string.str_btn_sale);

        tradeDialog = new DialogTradeConfirmOrder(mBaseContext);
        // Reads the rate synchronously from preferences, so coinRates is already set before the
        // ticker response arrives.
        getCoinRates();
        getADitemById();

        // Fiat to coin: each fiat edit rewrites edtCoinBtc through money2Btc, and empty or
        // unparsable input clears it.
        moneyWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                edtCoinBtc.removeTextChangedListener(btcWatcher);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The second isEmpty check repeats the first on the string form; either way, empty
                // text falls through to the else branch and clears the coin field.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString()))
                {
                    try
                    {
                        // Input such as "." or "1e" throws a NumberFormatException here, which
                        // clears the coin field instead of crashing.
                        double money = Double.valueOf(s.toString());
                        edtCoinBtc.setText(money2Btc(money));
                    } catch (Exception e)
                    {
                        edtCoinBtc.setText(KeyUtil.get().getEmptyStr());
                    }
                } else
                    edtCoinBtc.setText(KeyUtil.get().getEmptyStr());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Re-attaches btcWatcher only after the text change is complete, so the setText
                // above did not trigger it.
                edtCoinBtc.addTextChangedListener(btcWatcher);
            }
        };

        // Coin to fiat, the mirror of moneyWatcher: each coin edit rewrites edtTradeMoney through
        // btc2money, which keeps two decimals, and empty or unparsable input clears it.
        btcWatcher = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                edtTradeMoney.removeTextChangedListener(moneyWatcher);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString()))
                {
                    try
                    {
                        double money = Double.valueOf(s.toString());
                        edtTradeMoney.setText(btc2money(money));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        edtTradeMoney.setText(KeyUtil.get().getEmptyStr());
                    }
                } else
                {
                    edtTradeMoney.setText(KeyUtil.get().getEmptyStr());
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                edtTradeMoney.addTextChangedListener(moneyWatcher);
            }
        };
    }

    /**
     * The ownership check below is the same as in onNewIntent, so the trade button and avatar
     * clicks are only enabled for other users' ads.
     */
    @Override
    public void initListeners()
    {
        titleBar.setLeftClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TradeCoinActivity.this.finish();
            }
        });

        titleBar.setRightClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 打开帮助中心
                new SupportActivity.Builder()
                        .withContactUsButtonVisibility(ContactUsButtonVisibility.OFF)
                        .show(mBaseContext);
            }
        });

        ivCommunicate.setOnClickListener(this);
        tvTalk.setOnClickListener(this);
        // The watchers are attached here, after initData has built them; attaching them earlier
        // would pass null listeners.
        edtTradeMoney.addTextChangedListener(moneyWatcher);
        edtCoinBtc.addTextChangedListener(btcWatcher);

        if (PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equalsIgnoreCase(itemBean.getUser_openid()))
        {
            tvTrade.setClickable(false);
            tvTrade.setBackgroundColor(getResources().getColor(R.color.text_detail_trust_sel));
        } else
        {
            tvTrade.setOnClickListener(this);
            ivUser.setOnClickListener(this);
        }
    }

    //从本地缓存读取广告货币的汇率
    private void getCoinRates()
    {
        // The rates are stored in preferences as a JSON object mapping currency name to rate, for
        // example {"usd": 7.0}; this method makes no network call.
        JSONObject priceObject = JSONObject.parseObject(PreferenceUtil.get().getStrNoSign(KeyUtil.get().getRatesList()));

        // Stops at the first currency that matches the ad's currency, ignoring case; if none
        // matches, coinRates keeps whatever it held before, which is null on first use and turns
        // both conversions into blank results.
        for (Map.Entry<String, Object> entry : priceObject.getInnerMap().entrySet())
        {
            RateServer server = new RateServer();
            server.setRateName(entry.getKey());
            server.setRates(Double.valueOf(String.valueOf(entry.getValue())));
            if (server.getRateName().equalsIgnoreCase(itemBean.getCurrency()))
            {
                coinRates = server;
                break;
            }
        }
    }

    //从服务器获取用户广告信息
    private void getADitemById()
    {
        // Asks the server for this ad by id and coin name, sending the stored openId and token
        // with the request.
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getID(), itemBean.getId());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        params.put(KeyUtil.get().getCoinName(), itemBean.getCoinname());

        // A failed request is ignored; the detail views are only filled after this request
        // succeeds, so until then they keep their layout defaults.
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllAd(), JsonUtils.toJsonStr(params), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String json = response.body().string();

                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = JSONObject.parseObject(json);

                // Only code 1 counts as success here, whereas getTicker treats any non-zero code
                // as success.
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                if (code != 1)
                    return;
                JSONArray jsonArray = jsonObject.getJSONArray(KeyUtil.get().getData());

                if (jsonArray.size() <= 0)
                    return;

                // Replaces the intent copy of the ad with the first entry the server returned;
                // later conversions, price checks and orders use this copy.
                itemBean = JSONObject.parseObject(jsonArray.getJSONObject(0).toJSONString(), TradeItemBean.class);
                // View updates are posted to the UI thread, while getTicker below is started
                // directly from the callback.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setTradeInfo();
                    }
                });
                // Loads the coin price with refresh false, so the price-limit check runs and may
                // show a toast, but no order is created.
                getTicker(false);
            }
        });
    }

    /**
     * Fills every ad view from itemBean; it is only called after the server copy of the ad has
     * arrived.
     */
    private void setTradeInfo()
    {
        if (itemBean == null)   //网络未加载
            return;

        String format;
        if (isBuy)
        {
            format = getString(R.string.str_trade_buy_coin_format);
            tvTradeCountTip.setText(R.string.str_buy_num_tip);
        } else
        {
            format = getString(R.string.str_sale_coin_format);
            tvTradeCountTip.setText(R.string.str_sail_num_tip);
        }
        // For example, with coin name "btc" the buy or sell format string gets "BTC".
        titleBar.setTitle(String.format(format, itemBean.getCoinname().toUpperCase()));


        // Loads the portrait as a circle-cropped image without disk caching, showing icon_user
        // while loading or on error; with no portrait the default icon is shown directly.
        if (!TextUtils.isEmpty(itemBean.getPortrait()))
        {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_user) // resource or drawable
                    .error(R.mipmap.icon_user) // resource or drawable
                    .diskCacheStrategy(DiskCacheStrategy.NONE);  //不做磁盘缓存
            Glide.with(mBaseActivity).load(String.format(UrlUtil.get().getLoadPortrait(), itemBean.getPortrait()))
                    .apply(options)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(ivUser);
        } else
            ivUser.setImageResource(R.mipmap.icon_user);

        tvName.setText(itemBean.getUsername());
        tvTradePayment.setText(itemBean.getPayment_trans());
        // The displayed price is the ad's offer value followed by the upper-case currency.
        tvCoinAdPrice.setText(itemBean.getOfferAttr() + KeyUtil.get().getSpace() + itemBean.getCurrency().toUpperCase());
        tvTradeTimes.setText(itemBean.getTotal_trade_times() + "");
        tvTradeTrustPeople.setText(itemBean.getTotal_trusted_people() + "");
        tvPraiseRate.setText(new StringBuffer().append(itemBean.getTotal_praise_rate()).append("%").toString());
        // The trade volume is shown as the half-unit range from getHistory, followed by the
        // upper-case coin name.
        tvTradeCountHistory.setText(getHistory(itemBean.getTotal_trade_volume()) + " " + itemBean.getCoinname().toUpperCase());

        // An empty ad message is replaced by the space string from KeyUtil.
        tvMessage.setText(TextUtils.isEmpty(itemBean.getMessage()) ? KeyUtil.get().getSpace() : itemBean.getMessage());

        String limitTop = String.format(getString(R.string.str_ad_money_limit_format), itemBean.getMin(), itemBean.getMax(), itemBean.getCurrency().toUpperCase());
        tvTradeLimitTop.setText(limitTop);
        // The fiat field hint shows the ad limits as "min-max", for example "100-5000".
        edtTradeMoney.setHint(itemBean.getMin() + "-" + itemBean.getMax());

        tvTradeCurrencyUnit.setText(itemBean.getCurrency().toUpperCase());

        // Without a portrait there is nothing more to do after the default icon set above.
        if (TextUtils.isEmpty(itemBean.getPortrait()))
            return;

        String urlIcon = String.format(UrlUtil.get().getLoadPortrait(), itemBean.getPortrait());

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_user) // resource or drawable
                .error(R.mipmap.icon_user) // resource or drawable
                .diskCacheStrategy(DiskCacheStrategy.NONE);  //不做磁盘缓存
        Glide.with(mBaseActivity).load(urlIcon)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(ivUser);
    }

    /**
     * 转换output里面的历史交易量
     */
    private String getHistory(String num)
    {
        // Turns a volume into the half-unit range that contains it, written as two bounds joined
        // by KeyUtil's blank string; empty or non-numeric input gives "0".
        if (TextUtils.isEmpty(num))
            return "0";

        try
        {
            float all = Float.valueOf(num);
            // all * 10 / 5 is all * 2, so left counts whole halves; for example 3.2 gives (int)
            // 6.4 = 6 and 3.7 gives (int) 7.4 = 7.
            int left = (int) (all * 10 / 5);
            DecimalFormat format = new DecimalFormat("0.0");

            StringBuffer sbNum = new StringBuffer();

            LogUtil.i("----------test history--left int -- " + left);

            // An even left means the volume lies between a whole number and the next half: 3.2
            // gives pre 3 and postValue 7 * 0.5 = 3.5, so the result is "3" and "3.5" joined by
            // the blank.
            if (left % 2 == 0)
            {
                int pre = (int) (left * 0.5);
                sbNum.append(pre).append(KeyUtil.get().getBlank());
                //left为偶数
                int tail = left + 1;
                double postValue = tail * 0.5;
                sbNum.append(format.format(postValue));
            } else
            {
                // An odd left means the volume lies between a half and the next whole number: 3.7
                // gives post 3.5 and pre (int) (8 * 0.5) = 4, so the result is "3.5" and "4"
                // joined by the blank.
                double post = left * 0.5;
                sbNum.append(format.format(post)).append(KeyUtil.get().getBlank());

                int pre = (int) ((left + 1) * 0.5);
                sbNum.append(pre);
            }
            return sbNum.toString();
        } catch (Exception e)
        {
            // Any parse or format failure is shown as "0" instead of reaching the caller.
            return "0";
        }
    }

    @Override
    public void onClick(View v)
    {
        // The same empty intent is filled by whichever branch handles the click.
        Intent it = new Intent();
        switch (v.getId())
        {
            // The title-bar text and the icon both open the chat with this ad's coin, counterpart,
            // offer and limits, plus the buy or sell side.
            case R.id.tvTalk:
            case R.id.ivCommunicate:
                //打开聊天界面
                //初始化数据

                it.putExtra(KeyUtil.get().getIsBuyCoin(), isBuy);
                it.putExtra(KeyUtil.get().getCoinName(), itemBean.getCoinname().toUpperCase());
                it.putExtra(KeyUtil.get().getUserName(), itemBean.getUsername());
                it.putExtra(KeyUtil.get().getOfferAttr(), itemBean.getOfferAttr());
                it.putExtra(KeyUtil.get().getMax(), itemBean.getMax());
                it.putExtra(KeyUtil.get().getMin(), itemBean.getMin());
                it.putExtra(KeyUtil.get().getOtherUserOpenId(),itemBean.getUser_openid());
                it.setClass(mBaseContext, TradeTalkEasyActivity.class);
                startActivity(it);
                break;

            // Only checks that both fields are filled; the price-limit check runs later, in
            // getTicker(true), when the user confirms.
            case R.id.tvTrade:
                if (!checkInput(true))
                    break;

                // The dialog is shown first and then filled with the offer price, the fiat amount,
                // the coin quantity and the confirm tip.
                tradeDialog.show();
                tradeDialog.setTradePrice(itemBean.getOfferAttr() + KeyUtil.get().getSpace() + itemBean.getCurrency());
                tradeDialog.setTradeMoney(edtTradeMoney.getText().toString() + KeyUtil.get().getSpace() + itemBean.getCurrency());
                tradeDialog.setTradeNumber(edtCoinBtc.getText().toString() + KeyUtil.get().getSpace() + itemBean.getCoinname().toUpperCase());
                tradeDialog.setTradeTip(String.format(getString(R.string.str_dialog_confirm_tip_buy), itemBean.getCoinname().toUpperCase()));

                //确认后下单
                tradeDialog.setConfirmClickListener(new View.OnClickListener()
                {
                    // getTicker(true) is asynchronous, so the dialog is dismissed while the price
                    // check is still running; requestCreateOrder dismisses it again on success.
                    @Override
                    public void onClick(View v)
                    {
                        //检测价格，数量，可行性操作
                        getTicker(true);

                        tradeDialog.dismiss();
                    }
                });

                break;
            // Opens the ad owner's profile; nothing happens before the ad has loaded or when the
            // owner is the current user.
            case R.id.ivUser:
                if (itemBean == null)
                    return;

                if (PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equalsIgnoreCase(itemBean.getUser_openid()))
                    return;

                //打开USer Detail信息
                it.putExtra(KeyUtil.get().getUserName(), itemBean.getUsername());
                it.putExtra(KeyUtil.get().getUserOpenId(), itemBean.getUser_openid());
                it.putExtra(KeyUtil.get().getTradeTimeTogether(), itemBean.getTrade_times_with_him());
                it.putExtra(KeyUtil.get().getTrustStatus(), itemBean.getTrust_this_one());
                it.putExtra(KeyUtil.get().getBlockStatus(), itemBean.getBlock_this_one());
                it.putExtra(KeyUtil.get().getTotalTradeTimes(), itemBean.getTotal_trade_times());
                it.putExtra(KeyUtil.get().getTotalTrustedPeople(), itemBean.getTotal_trusted_people());
                it.putExtra(KeyUtil.get().getTotalPraiseRate(), itemBean.getTotal_praise_rate());
                // Here the coin name follows the volume range directly, without the space used in
                // the on-screen label.
                it.putExtra(KeyUtil.get().getTotalTradeVolume(), getHistory(itemBean.getTotal_trade_volume()) + itemBean.getCoinname().toUpperCase());
                it.putExtra(KeyUtil.get().getPortrait(), itemBean.getPortrait());
                it.setClass(mBaseContext, UserDetailActivity.class);

                startActivity(it);
                break;
        }
    }

    //获取实时价格
    private void getTicker(final boolean refresh)
    {
        // Shows the progress indicator, which both callbacks hide before doing anything else.
        showProgress();
        NetRequestUtil.getInstance().get(UrlUtil.get().getTicker(), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                dismissProgressSync();
                String json = response.body().string();

                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = JSONObject.parseObject(json);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                // Only code 0 is treated as failure here; any other code goes on to read the price
                // data.
                if (code == 0)
                    return;

                JSONObject priceObject = jsonObject.getJSONObject(KeyUtil.get().getData());
                // Caches the whole price map in preferences under the price-list key before
                // picking this ad's coin.
                PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), priceObject.toJSONString());

                for (Map.Entry<String, Object> entry : priceObject.getInnerMap().entrySet())
                {
                    PriceServer server = new PriceServer();
                    server.setCoinKind(entry.getKey());
                    server.setPrice(Double.valueOf(String.valueOf(entry.getValue())));

                    // Picks the entry whose key matches the ad's coin name, ignoring case; without
                    // a match coinPrice keeps its earlier value.
                    if (server.getCoinKind().equalsIgnoreCase(itemBean.getCoinname()))
                    {
                        coinPrice = server;
                        break;
                    }
                }

                // Without a ticker price for the coin or a cached rate for the currency there is
                // nothing to check or convert, as in money2Btc.
                if (coinPrice == null || coinRates == null)
                    return;

                //判断高低价范围
                double current = coinPrice.getPrice() * coinRates.getRates() * (itemBean.getPremium() / 100.0F + 1.0F);
                LogUtil.i("current price -- " + current + "  , lowest -" + itemBean.getLowest_price() + "  ,highest-- " + itemBean.getHighest_price());

                LogUtil.i("test itembean " + itemBean.getType());

                // The live unit price is ticker price times rate times (1 + premium / 100); for
                // example 100 * 7 * 1.05 = 735. Type 1 ads are checked against their highest
                // price, so with a highest price of 700 a toast is shown and no order is made,
                // while other types are checked against their lowest price.
                if (itemBean.getType() == 1)
                {
                    if (current > itemBean.getHighest_price())
                    {
                        String toast = String.format(getString(R.string.str_price_high_tip_format), itemBean.getCoinname(), itemBean.getOfferAttr(), itemBean.getCurrency());
                        showToastShortSync(toast);
                        return;
                    }

                    // Only the confirm path passes refresh true; a price that passes the check
                    // after the ad reload creates nothing.
                    if (refresh)
                        requestCreateOrder();
                } else
                {
                    if (current < itemBean.getLowest_price())
                    {
                        String toast = String.format(getString(R.string.str_price_low_tip_format), itemBean.getCoinname(), itemBean.getOfferAttr(), itemBean.getCurrency());
                        showToastShortSync(toast);
                        return;
                    }
                    if (refresh)
                        requestCreateOrder();
                }
            }
        });
    }

    //创建订单
    private void requestCreateOrder()
    {
        // The order request sends the ad id as a string, the fiat amount typed by the user, and
        // the stored openId and token.
        Map<String, String> params = new HashMap<>();
        params.put(KeyUtil.get().getID(), itemBean.getId() + KeyUtil.get().getEmptyStr());
        params.put(KeyUtil.get().getAmount(), edtTradeMoney.getText().toString());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));

        NetRequestUtil.getInstance().post(UrlUtil.get().getCreateOrder(), JsonUtils.toJsonStr(params), new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String json = response.body().string();

                if (TextUtils.isEmpty(json))
                    return;

                JSONObject jsonObject = JSONObject.parseObject(json);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());

                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                // Code 0 means the order was refused; the server's message is shown as a toast
                // when there is one, and the dialog stays dismissed.
                if (code == 0)
                {
                    if (!TextUtils.isEmpty(msg))
                        showToastShortSync(msg);
                    return;
                }

                // Read on the callback thread and declared final so the UI-thread runnable can
                // take the order id from it.
                final JSONObject data = jsonObject.getJSONObject(KeyUtil.get().getData());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //关闭确认框
                        tradeDialog.dismiss();

                        //打开交易页面，身份是买/卖方
                        final Intent it = new Intent();
                        // The flag tells TradeDetailActivity the order was just created from an
                        // ad, and the order id is passed under the generic id key.
                        it.putExtra(KeyUtil.get().getFromAD(), true);
                        it.putExtra(KeyUtil.get().getIsBuyCoin(), isBuy);
                        it.putExtra(KeyUtil.get().getID(), data.getString(KeyUtil.get().getOrderID()));
                        it.setClass(mBaseContext, TradeDetailActivity.class);
                        startActivity(it);

                    }
                });
            }
        });

    }

    //检测输入
    private boolean checkInput(boolean showToast)
    {
        // Both fields must be non-empty; their values are not range-checked against the ad limits
        // here.
        if (TextUtils.isEmpty(edtTradeMoney.getText()))
            return false;

        if (TextUtils.isEmpty(edtCoinBtc.getText()))
            return false;

        return true;
    }

    /**
     * Fiat to coin: divides the amount by the live unit price; for example 1470 / (100 * 7 * 1.05)
     * = 2. Until the price, ad and rate are all loaded the result is blank, which clears the coin
     * field.
     */
    private String money2Btc(double money)
    {
        if (coinPrice == null || itemBean == null || coinRates == null)
            return KeyUtil.get().getEmptyStr();

        return String.valueOf(Utils.get8DecimalStr(Utils.get8Decimal(money / (coinPrice.getPrice() * coinRates.getRates() * (itemBean.getPremium() / 100.0F + 1.0F)))));
    }

    /**
     * Coin to fiat: multiplies the quantity by the same live unit price, so 2 coins at 735 give
     * 1470, and the result is rounded through Utils.getTwoDecimal.
     */
    private String btc2money(double btc)
    {
        if (coinPrice == null || itemBean == null || coinRates == null)
            return KeyUtil.get().getEmptyStr();

        return String.valueOf(Utils.get8DecimalStr(Utils.getTwoDecimal(btc * (coinPrice.getPrice() * coinRates.getRates() * (itemBean.getPremium() / 100.0F + 1.0F)))));
    }

}

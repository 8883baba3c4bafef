/*
 * A single coin's wallet screen with two tabs: receive, which shows balances, the deposit address,
 * its QR code and deposit tips, and send, a withdrawal form. The caller sets wallet and title
 * through the setters, and initData or refreshUI then draws the screen, with the title replaced by
 * the wallet's coin name in upper case. Fee and tip details come from a coin list cached in
 * preferences and matched against that title. The fee-adjusted amount and the tip dialog work only
 * after a match is found. Incoming records load page by page into a RecyclerView with
 * pull-to-refresh and load-more, and network callbacks post all view changes through handler.
 */
package com.cyrivia.otc.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.adapter.WalletComeAdapter;
import com.cyrivia.otc.bean.BeanCoinWallet;
import com.cyrivia.otc.bean.CoinKind;
import com.cyrivia.otc.bean.WalletCome;
import com.cyrivia.otc.qrcode.QrCodeActivity;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.DialogQrCode;
import com.cyrivia.otc.view.DialogTip;
import com.ok.coin.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Every tappable view routes to onClick through the OnClickListener interface, and the
 * PermissionCallbacks interface receives the camera permission result.
 */
public class WalletOptionFragment extends BaseLazyFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * True shows the receive tab and false shows the send tab. The two tab titles flip it, and
     * ivMoneySendAsk reads it to choose which tip to show.
     */
    private boolean isReceive = true;

    /**
     * Assigned only by setTipInfo when a cached coin entry's name matches title. It stays null
     * until then, and while it is null the fee calculation and the tip dialog do nothing.
     */
    private CoinKind coinKind;
    private LinearLayoutManager linearLayoutManager;
    private WalletComeAdapter adapter;

    /**
     * The same list instance is handed to the adapter, so every change to it must be followed by a
     * notify or setNewData call on the adapter.
     */
    private List<WalletCome> walletList = new ArrayList<>();

    private String[] titles = {"\u63a5\u6536BTC", "\u53d1\u9001BTC"};

    private DialogTip tipDialog;
    /**
     * Offset sent with load-more requests. It is reset to 0 each time a page arrives.
     */
    private int start;
    /**
     * Page size sent with every list request, set to 10 in initData.
     */
    private int length;
    /**
     * Create time of the last row held, sent with load-more requests. It is null until the first
     * page arrives.
     */
    private Long createTime;

    /**
     * Coin label used in every title, hint and tip. When the wallet has a coin name, that name in
     * upper case replaces it.
     */
    public String title;

    /**
     * Balances, address, list requests and withdrawals all read this wallet, so it must be set
     * before initData or refreshUI runs.
     */
    public BeanCoinWallet wallet;

    private ImageView ivMoneyAsk;
    private ImageView ivAddressAsk;
    private ImageView ivMoneyReceiveAsk;
    private ImageView ivWalletScan;
    private ImageView ivMoneySendAsk;

    private EditText etCoinCost;
    private EditText etCoinreal;

    private TextView tvMoneyAll;
    private TextView tvMoneyUse;
    private TextView tvMoneyDisable;
    private TextView tvWalletAddress;
    private TextView tvWalletCopy;
    private TextView tvAddressManage;
    private TextView tvReceiveTip;
    private TextView tvReceiveRefresh;
    private TextView tvWalletForget;

    private TextView tvSendTip;
    private TextView tvWalletSend;
    private TextView tvSendRefresh;

    private TextView tvReceiveTitle;
    private TextView tvSendTitle;
    private TextView tvSendAll;
    private TextView tvCoinNumReal;
    private TextView tvAddressLabel;

    private LinearLayout llQrCode;

    private EditText etAddress;
    private EditText etCoinNum;
    private EditText etMoneyPwd;
    private EditText etDesc;

    private LinearLayout llWalletReceive;
    private LinearLayout llWalletSend;

    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;

    private TextWatcher watcher;

    /**
     * Binds every widget field. setListeners, setCoinInfo and the tab methods dereference these
     * fields, so they must be bound first.
     */
    @Override
    void initViews() {
        ivMoneyAsk = findViewById(R.id.ivMoneyAsk);
        ivAddressAsk = findViewById(R.id.ivAddressAsk);
        ivMoneyReceiveAsk = findViewById(R.id.ivMoneyReceiveAsk);
        ivWalletScan = findViewById(R.id.ivWalletScan);
        ivMoneySendAsk = findViewById(R.id.ivMoneySendAsk);

        etCoinCost = findViewById(R.id.etCoinCost);
        etCoinreal = findViewById(R.id.etCoinreal);
        tvMoneyAll = findViewById(R.id.tvMoneyAll);
        tvMoneyUse = findViewById(R.id.tvMoneyUse);
        tvMoneyDisable = findViewById(R.id.tvMoneyDisable);

        tvWalletAddress = findViewById(R.id.tvWalletAddress);
        tvWalletCopy = findViewById(R.id.tvWalletCopy);
        tvAddressManage = findViewById(R.id.tvAddressManage);
        tvReceiveTip = findViewById(R.id.tvReceiveTip);
        tvReceiveRefresh = findViewById(R.id.tvReceiveRefresh);
        tvWalletForget = findViewById(R.id.tvWalletForget);

        tvSendTip = findViewById(R.id.tvSendTip);
        tvWalletSend = findViewById(R.id.tvWalletSend);
        tvSendRefresh = findViewById(R.id.tvSendRefresh);
        tvReceiveTitle = findViewById(R.id.tvReceiveTitle);
        tvSendTitle = findViewById(R.id.tvSendTitle);
        tvSendAll = findViewById(R.id.tvsendall);
        tvCoinNumReal = findViewById(R.id.tvCoinNumReal);

        etAddress = findViewById(R.id.etAddress);
        etCoinNum = findViewById(R.id.etCoinNum);
        etMoneyPwd = findViewById(R.id.etMoneyPwd);
        etDesc = findViewById(R.id.etDesc);

        llWalletReceive = findViewById(R.id.llWalletReceive);
        llWalletSend = findViewById(R.id.llWalletSend);
        llQrCode = findViewById(R.id.llQrCode);
        tvAddressLabel = findViewById(R.id.tvAddressLabel);

        recyclerView = findViewById(R.id.recyclerView);
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout);
    }

    /**
     * Does nothing here. The first list fetch starts from initData or refreshUI instead.
     */
    @Override
    void loadData() {

    }

    @Override
    void initData() {
        // The adapter is built on walletList itself, so later edits to that list reach the
        // RecyclerView after a notify.
        adapter = new WalletComeAdapter(R.layout.item_list_wallet_coming_detail, walletList);
        linearLayoutManager = new LinearLayoutManager(mBaseFragmentCtx);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
        // The loading layout stays in place until showEmptyData swaps in the empty layout or rows
        // arrive.
        adapter.setEmptyView(R.layout.view_loading);

        tipDialog = new DialogTip(mBaseFragmentCtx);

        length = 10;
        start = 0;

        // Both calls use isReceive, which starts as true, so the receive tab opens first.
        showReceiveTitle(isReceive);
        showReceiveLayout(isReceive);

        setListeners();

        // A blank title falls back to KeyUtil's empty string first. A wallet with a coin name then
        // overrides it, so "btc" becomes "BTC".
        if (TextUtils.isEmpty(title)) {
            title = KeyUtil.get().getEmptyStr();
        }

        if (wallet != null && !TextUtils.isEmpty(wallet.getCoinname())) {
            title = wallet.getCoinname().toUpperCase();
        }

        // Runs after the title is settled, because every label and the coin lookup in setTipInfo
        // use title.
        setCoinInfo();

        // The first page is fetched only while the list is empty, so calling this again does not
        // refetch loaded rows. Without a wallet there is no coin to ask for.
        if (wallet != null && walletList.size() <= 0) {
            requestComingCoin(false);
        }
    }

    private void setListeners() {
        ivMoneyAsk.setOnClickListener(this);
        ivAddressAsk.setOnClickListener(this);
        ivMoneyReceiveAsk.setOnClickListener(this);
        ivWalletScan.setOnClickListener(this);
        ivMoneySendAsk.setOnClickListener(this);
        tvWalletCopy.setOnClickListener(this);
        tvAddressManage.setOnClickListener(this);
        tvReceiveRefresh.setOnClickListener(this);
        tvWalletForget.setOnClickListener(this);
        tvWalletSend.setOnClickListener(this);
        tvSendRefresh.setOnClickListener(this);
        tvReceiveTitle.setOnClickListener(this);
        tvSendTitle.setOnClickListener(this);
        tvSendAll.setOnClickListener(this);
        llQrCode.setOnClickListener(this);

        // Only afterTextChanged does anything. It recomputes the received amount whenever the
        // typed quantity changes, including when tvsendall fills it in.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cleared text, as from resetWalletSendValue, is skipped, so etCoinreal keeps its
                // last value.
                if (!TextUtils.isEmpty(editable.toString())) {
                    double coinNum = Double.valueOf(Utils.getDoubleValue(editable.toString()));
                    // Amounts above zero and up to the available balance get the fee-adjusted
                    // figure. For example, with 1.5 available, typing 0.8 calls setTvCoinNumReal.
                    // Typing 2 or 0 puts the bare available value "1.5" into etCoinreal instead.
                    if (coinNum > 0 && coinNum <= Double.valueOf(wallet.getAvailable().toString())) {
                        setTvCoinNumReal();
                    } else {
                        etCoinreal.setText(wallet.getAvailable().toString());
                    }
                }
            }
        };

        etCoinNum.addTextChangedListener(watcher);

        // Load-more fires only on an explicit pull-up and not when the list is too short to fill
        // the screen.
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The indicator closes after a fixed 1000 ms delay rather than when the request
                // returns, and the list updates whenever the response is posted.
                requestComingCoin(true);
                smartRefreshLayout.finishLoadMore(1000);
            }
        });

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh asks for the first page again. Its response replaces the list rather
                // than appending to it.
                requestComingCoin(false);
                smartRefreshLayout.finishRefresh(1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Fills the tab titles, the password hint, the balances, the address and the send-amount hint
     * from title and wallet. setTipInfo then adds the fee and tip texts.
     */
    private void setCoinInfo() {

        tvReceiveTitle.setText(String.format(getString(R.string.str_coin_receive_format_other), title));
        tvSendTitle.setText(String.format(getString(R.string.str_coin_send_format), title));
        etMoneyPwd.setHint(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_password_money)));

        double allMoney = 0;

        if (wallet != null) {
            // The total is available plus frozen, both parsed from their strings. For example,
            // "1.5" and "0.5" give 2.0, which Utils.get8DecimalStr formats for tvMoneyAll. Without
            // a wallet the total stays 0.
            allMoney = Double.valueOf(wallet.getAvailable()) + Double.valueOf(wallet.getFrozen());
            tvMoneyUse.setText(wallet.getAvailable());
            tvMoneyDisable.setText(wallet.getFrozen());
        }

        tvMoneyAll.setText(Utils.get8DecimalStr(allMoney));

        if (wallet != null) {
            tvAddressLabel.setText(String.format(getString(R.string.str_address_recharge_format), wallet.getCoinname().toUpperCase()));

            tvWalletAddress.setText(wallet.getAddress());

            // The hint joins the available balance and the title directly, so it shows something
            // like "1.5BTC".
            etCoinNum.setHint(String.format(getString(R.string.str_coin_send_max), wallet.getAvailable() + title));
        }

        setTipInfo();
    }

    private void setTipInfo() {

        // The coin list is a JSON array cached in preferences. If it is missing or empty, no tips
        // are shown and coinKind is left unchanged.
        String coinListStr = PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList());
        if (TextUtils.isEmpty(coinListStr)) {
            return;
        }

        JSONArray coinList = JSONObject.parseArray(coinListStr);
        if (coinList == null || coinList.size() <= 0) {
            return;
        }

        // Takes the first entry whose name equals title, ignoring case. If no entry matches,
        // coinKind keeps whatever value it had before.
        for (int i = 0; i < coinList.size(); i++) {
            CoinKind coinKindBean = JSONObject.parseObject(coinList.getJSONObject(i).toJSONString(), CoinKind.class);
            if (coinKindBean.getName().equalsIgnoreCase(title)) {
                coinKind = coinKindBean;
                break;
            }
        }

        if (coinKind == null) {
            return;
        }

        // The arguments fill the resource's placeholders by position, so the string resources and
        // these argument lists must change together. The same lists are repeated in onClick.
        String receiveTip = String.format(getString(R.string.str_wallet_receive_coin_tip),
                title, title, title,
                coinKind.getDeposit_times(), coinKind.getDeposit_delay(),
                title, title, title, title);

        tvReceiveTip.setText(receiveTip);

        String sendTip = String.format(getString(R.string.str_wallet_send_coin_tip),
                title, title, title,
                title, title,
                coinKind.getWithdraw_delay(),
                title, coinKind.getWithdraw_cost(),
                title, title);

        tvSendTip.setText(sendTip);

        // Shows the withdrawal fee followed by the coin label, for example "0.001BTC".
        etCoinCost.setText(coinKind.getWithdraw_cost() + title);
    }

    /**
     * Computes the amount received as the typed quantity minus the matched coin's withdrawal fee
     * and writes it with the title into etCoinreal. The watcher calls it only for amounts within
     * the available balance.
     */
    private void setTvCoinNumReal() {
        // Without a matching coin entry from setTipInfo the fee is unknown, so etCoinreal keeps its
        // text.
        if (coinKind == null) {
            return;
        }
        LogUtil.i("sheaf:total" + etCoinNum.getText().toString());
        LogUtil.i("sheaf:cost" + coinKind.getWithdraw_cost());
        double realnum;
        double cost = 0;
        // The subtraction uses BigDecimal, so 0.8 minus a 0.001 fee gives 0.799 and etCoinreal
        // shows "0.799BTC". An amount below the fee gives a negative figure. When the parsed text
        // is empty, the result is 0.
        if (!TextUtils.isEmpty(Utils.getDoubleValue(etCoinNum.getText().toString()))) {
            BigDecimal coinNum = new BigDecimal(Utils.getDoubleValue(etCoinNum.getText().toString()));
            BigDecimal withCost = new BigDecimal(coinKind.getWithdraw_cost());
            cost = coinNum.subtract(withCost).doubleValue();
        }
        realnum = cost;
        LogUtil.i("sheaf:realnum" + realnum);
        LogUtil.i("sheaf:totalrealnum" + Utils.getDoubleValue(etCoinNum.getText().toString()));

        // The formatted commission text is only logged and is not shown in any view.
        LogUtil.i("sheaf:real" + String.format(getString(R.string.str_coin_send_commission), String.valueOf(realnum), title, title, coinKind.getWithdraw_cost(), title));

        etCoinreal.setText(String.valueOf(realnum) + title);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public BeanCoinWallet getWallet() {
        return wallet;
    }

    /**
     * Only stores the wallet. Nothing on screen changes until initData or refreshUI runs.
     */
    public void setWallet(BeanCoinWallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Redraws the screen on the UI thread after the wallet or title changes. Its title rule is the
     * same as in initData.
     */
    @Override
    public void refreshUI() {
        LogUtil.i("wallet test force refresh   update data");
        LogUtil.i("wallet test load data");

        handler.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment's context is gone by the time this runs, no views are touched.
                if (mBaseFragmentCtx == null) {
                    return;
                }

                if (TextUtils.isEmpty(title)) {
                    title = KeyUtil.get().getEmptyStr();
                }
                if (wallet != null && !TextUtils.isEmpty(wallet.getCoinname())) {
                    title = wallet.getCoinname().toUpperCase();
                }

                setCoinInfo();

                // Refetches only when no rows are loaded, so a redraw keeps the rows already
                // shown.
                if (walletList.size() <= 0) {
                    requestComingCoin(false);
                }
            }
        });
    }

    /**
     * Marks the chosen tab title as selected and colours its underline with the selected colour,
     * and gives the other tab the normal colour.
     */
    private void showReceiveTitle(boolean isReceive) {
        if (isReceive) {
            tvReceiveTitle.setSelected(true);
            tvSendTitle.setSelected(false);
            findViewById(R.id.vReceiveLine).setBackgroundResource(R.color.text_login_selected);
            findViewById(R.id.vSendLine).setBackgroundResource(R.color.text_login_normal);
        } else {
            tvReceiveTitle.setSelected(false);
            tvSendTitle.setSelected(true);
            findViewById(R.id.vReceiveLine).setBackgroundResource(R.color.text_login_normal);
            findViewById(R.id.vSendLine).setBackgroundResource(R.color.text_login_selected);
        }
    }

    /**
     * Shows exactly one of the two panels and removes the other from layout with GONE.
     */
    private void showReceiveLayout(boolean isReceive) {
        if (isReceive) {
            llWalletReceive.setVisibility(View.VISIBLE);
            llWalletSend.setVisibility(View.GONE);
        } else {
            llWalletReceive.setVisibility(View.GONE);
            llWalletSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Request code 5 matches the scanner launch in onClick. The scanned text arrives in the
     * "decode_result" extra, and an empty result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            String decodeResult = data.getStringExtra("decode_result");
            if (TextUtils.isEmpty(decodeResult)) {
                return;
            }

            // Shows the send panel so the scanned text is visible in the address field.
            showReceiveLayout(false);
            etAddress.setText(decodeResult);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMoneyAsk:
                break;
            case R.id.ivAddressAsk:
            // The address icon and the QR area both open a dialog with the wallet's address as a
            // QR code. Nothing opens without a wallet.
            case R.id.llQrCode:
                if (wallet == null) {
                    return;
                }
                DialogQrCode qrCodeDialog = new DialogQrCode(mBaseFragmentCtx);
                qrCodeDialog.show();
                qrCodeDialog.setQrStrInfo(wallet.getAddress());

                break;
            case R.id.ivMoneyReceiveAsk:
                break;
            case R.id.ivWalletScan:
                // Without camera permission, this only requests it with code 1. The permission
                // callbacks below do nothing, so the scanner opens only on a later tap.
                if (!EasyPermissions.hasPermissions(mBaseFragmentCtx, Manifest.permission.CAMERA)) {
                    // Do not have permissions, request them now
                    EasyPermissions.requestPermissions(
                            this, getString(R.string.str_request_permission_title),
                            1, Manifest.permission.CAMERA);
                    return;
                }

                startActivityForResult(new Intent(mBaseFragmentCtx, QrCodeActivity.class), 5);

                break;
            // The dialog is built only after setTipInfo has matched a coin. It shows the deposit
            // tip or the withdrawal tip according to the active tab.
            case R.id.ivMoneySendAsk:
                if (coinKind == null) {
                    return;
                }
                String receiveTip = String.format(getString(R.string.str_wallet_receive_coin_tip),
                        title, title, title,
                        coinKind.getDeposit_times(), coinKind.getDeposit_delay(),
                        title, title, title, title);

                String sendTip = String.format(getString(R.string.str_wallet_send_coin_tip),
                        title, title, title,
                        title, title,
                        coinKind.getWithdraw_delay(),
                        title, coinKind.getWithdraw_cost(),
                        title, title);
                tipDialog.show();
                if (isReceive) {
                    tipDialog.setMessage(receiveTip);
                } else {
                    tipDialog.setMessage(sendTip);
                }
                break;

            case R.id.tvReceiveTitle:
                isReceive = true;
                showReceiveTitle(isReceive);
                showReceiveLayout(isReceive);
                break;
            case R.id.tvWalletCopy:
                copyStr(tvWalletAddress.getText().toString());
                break;
            case R.id.tvAddressManage:
                break;
            case R.id.tvReceiveRefresh:
                break;
            case R.id.tvWalletForget:
                break;
            case R.id.tvWalletSend:
                // The button stays unclickable while the withdrawal request runs, which blocks
                // duplicate submits. Both request callbacks make it clickable again.
                if (!checkInput()) {
                    return;
                }
                tvWalletSend.setClickable(false);
                requestAddCoin();
                break;
            case R.id.tvSendRefresh:
                // The list is emptied and redrawn at once, and then the first page is requested
                // again. The progress indicator is dismissed in either request callback.
                showProgress();
                walletList.clear();
                adapter.notifyDataSetChanged();
                requestComingCoin(false);
                break;

            case R.id.tvSendTitle:
                isReceive = false;
                showReceiveTitle(isReceive);
                showReceiveLayout(isReceive);
                break;
            case R.id.tvsendall:
                // Fills in the whole available balance as a plain number, e.g. "0.5", since the
                // field's text is sent as the quantity. The watcher then runs on that text.
                etCoinNum.setText(wallet.getAvailable());
                break;
            default:
                break;
        }
    }

    /**
     * Checks address, amount and capital password in that order. The first field that Utils.isNull
     * reports as empty gets a toast and stops the send. The description is optional.
     */
    private boolean checkInput() {
        if (Utils.isNull(etAddress)) {
            showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_address_send)));
            return false;
        }

        if (Utils.isNull(etCoinNum)) {
            showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_coin_send_count)));
            return false;
        }

        if (Utils.isNull(etMoneyPwd)) {
            showToast(String.format(getString(R.string.str_hint_input_format), getString(R.string.str_password_money)));
            return false;
        }
        return true;
    }

    /**
     * Posts a withdrawal request built from the form and the stored openId and token. Its
     * callbacks run off the UI thread, so every view change inside them goes through handler.
     */
    private void requestAddCoin() {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getCoinName(), wallet.getCoinname());
        params.put(KeyUtil.get().getAddress(), etAddress.getText().toString());
        // The quantity is sent exactly as typed, for example "0.8", not the fee-adjusted figure
        // shown in etCoinreal.
        params.put(KeyUtil.get().getQuantity(), etCoinNum.getText().toString());
        params.put(KeyUtil.get().getCapitalPassword(), etMoneyPwd.getText().toString());
        // An empty description is sent as KeyUtil's empty string rather than left out.
        params.put(KeyUtil.get().getMessage(), Utils.isNull(etDesc) ? KeyUtil.get().getEmptyStr() : etDesc.getText().toString());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getWithDraw(), JsonUtils.toJsonStr(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvWalletSend.setClickable(true);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Re-enables the send button before the body is read, so it becomes clickable
                // again even when the body is empty or reports an error.
                dismissProgressSync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tvWalletSend.setClickable(true);
                    }
                });

                String bodyStr = response.body().string();
                if (TextUtils.isEmpty(bodyStr)) {
                    return;
                }

                JSONObject bodyJson = JSONObject.parseObject(bodyStr);

                int code = bodyJson.getIntValue(KeyUtil.get().getCode());

                String msg = bodyJson.getString(KeyUtil.get().getMsg());

                // Code 1 means the send succeeded. In that case the form is cleared on the UI
                // thread and a local broadcast with the refresh-wallet action is sent.
                if (code == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            resetWalletSendValue();
                        }
                    });

                    Intent intent = new Intent();
                    intent.setAction(KeyUtil.get().getRefreshWallet());
                    LocalBroadcastManager.getInstance(mBaseFragmentCtx).sendBroadcast(intent);

                } else {
                    // For any other code, the server's msg is shown as a toast when present, and
                    // the form keeps its input.
                    if (!TextUtils.isEmpty(msg)) {
                        showToastShortSync(msg);
                    }
                }
            }
        });
    }

    /**
     * Clearing etCoinNum triggers the watcher, which ignores empty text, so etCoinreal keeps its
     * last value.
     */
    private void resetWalletSendValue() {
        etAddress.setText(KeyUtil.get().getEmptyStr());
        etCoinNum.setText(KeyUtil.get().getEmptyStr());
        etMoneyPwd.setText(KeyUtil.get().getEmptyStr());
        etDesc.setText(KeyUtil.get().getEmptyStr());
    }

    /**
     * Appends nine sample rows, each with the same txid and coin name, to walletList without
     * notifying the adapter.
     */
    private void test() {
        for (int i = 0; i < 9; i++) {
            WalletCome walletCome = new WalletCome();
            walletCome.setAddress("address + " + i);
            walletCome.setTxid("1111111111");
            walletCome.setCoinname("test btc");
            walletCome.setCreate_time(System.currentTimeMillis() - 3 * 1000);
            walletCome.setUpdate_time(System.currentTimeMillis());
            walletList.add(walletCome);
        }
    }

    /**
     * Fetches one page of incoming records for the wallet's coin. A refresh sends start 0 and
     * replaces the list, while a load-more sends start and createTime and appends to it.
     */
    private void requestComingCoin(boolean isLoadMore) {
        Map<String, Object> params = new HashMap<>();
        params.put(KeyUtil.get().getCoinName(), wallet.getCoinname());
        params.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        params.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        params.put(KeyUtil.get().getLength(), length);
        // Only load-more sends createTime, the create time of the last row held, alongside start.
        // A refresh sends start 0 and no createTime.
        if (isLoadMore) {
            params.put(KeyUtil.get().getStart(), start);
            params.put(KeyUtil.get().getCreateTime(), createTime);
        } else {
            params.put(KeyUtil.get().getStart(), 0);
        }
        NetRequestUtil.getInstance().post(UrlUtil.get().getWalletComing(), JsonUtils.toJsonStr(params), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                // An empty body shows the empty layout and clears the list, even during a
                // load-more.
                String bodyStr = response.body().string();
                if (TextUtils.isEmpty(bodyStr)) {
                    showEmptyData();
                    return;
                }

                JSONObject bodyJson = JSONObject.parseObject(bodyStr);

                int code = bodyJson.getIntValue(KeyUtil.get().getCode());
                // Code 0 clears the list to the empty layout only on refresh. On load-more it
                // keeps the rows already shown.
                if (code == 0) {
                    if (!isLoadMore) {
                        showEmptyData();
                    }
                    return;
                }

                JSONArray data = bodyJson.getJSONArray(KeyUtil.get().getData());

                // The rows are parsed on the UI thread because walletList is the adapter's list.
                if (data != null && data.size() > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseFragmentCtx == null) {
                                return;
                            }

                            // walletList, which the adapter holds, changes only here on the UI
                            // thread.
                            if (isLoadMore) {
                                walletList.addAll(JSONObject.parseArray(data.toJSONString(), WalletCome.class));
                                // After each page, start returns to 0.
                                start = 0;
                            } else {
                                walletList.clear();
                                walletList.addAll(JSONObject.parseArray(data.toJSONString(), WalletCome.class));
                                start = 0;
                            }
                            // Remembers the last row's create time as the marker for the next
                            // load-more request. The page is non-empty here, so the list always
                            // has at least one row.
                            createTime = walletList.get(walletList.size() - 1).getCreate_time();

                            // Appended rows need only a notify. A refresh hands walletList back to
                            // the adapter through setNewData.
                            if (isLoadMore) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.setNewData(walletList);
                            }
                        }
                    });

                } else if (!isLoadMore) {
                    // An empty page shows the empty layout only on refresh, so an empty load-more
                    // leaves the list as it is.
                    showEmptyData();
                }
            }
        });
    }

    /**
     * On the UI thread, empties the list and replaces the loading layout with the empty layout. It
     * is skipped if the context is already gone.
     */
    private void showEmptyData() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mBaseFragmentCtx == null) {
                    return;
                }

                walletList.clear();
                adapter.setEmptyView(R.layout.view_empty);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dismisses the tip dialog and drops the reference to it before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        super.onDestroy();
    }

    @Override
    int getLayoutID() {
        return R.layout.fragment_subject_wallet;
    }

    /**
     * Both permission callbacks are empty, so neither granting nor denying the camera permission
     * leads to any action here.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

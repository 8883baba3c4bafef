/*
 * Shows one trade order with its chat, and lets the viewer cancel it, mark it paid, release coin
 * or rate it. The order either arrives serialized in the intent or, when the launch flag is set,
 * is only fetched by id. loadOrder sends the id with the stored token and openId, parses the first
 * element of the reply's data array into order, re-renders on the UI thread and opens the chat
 * socket if none is open. Each order action posts to the server and reloads the order on reply, so
 * the server's status drives which buttons showOrderStatusLayout shows. Chat frames arrive in
 * MsgSocketListener on the socket's thread and are appended to msgList only inside runOnUiThread
 * blocks. The volatile success flag records any accepted change and is turned into the app-wide
 * refresh flag when a dialog or the rating popup closes, and into RESULT_OK in onDestroy.
 */
package com.cyrivia.otc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.adapter.MsgListAdapter;
import com.cyrivia.otc.bean.MultiType;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.util.DesUtil;
import com.cyrivia.otc.util.JsonUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.TimeUtils;
import com.cyrivia.otc.util.UrlUtil;
import com.cyrivia.otc.util.Utils;
import com.cyrivia.otc.view.DialogTradeConfirmCancel;
import com.cyrivia.otc.view.DialogTradeConfirmPay;
import com.cyrivia.otc.view.DialogTradeConfirmRelease;
import com.cyrivia.otc.view.EvaluateView;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * @Desc 交易详情
 */
public class TradeDetailActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, DialogInterface.OnDismissListener {

    /**
     * Written from network and socket callback threads and read on the UI thread, so it is
     * volatile. It becomes true on a code 1 reply to evaluate, cancel, pay or release, or on a
     * notice addressed to this user, and nothing here sets it back to false.
     */
    private volatile boolean success;
    private NormalTitleBar titleBar;

    /**
     * llIng is shown only for status 1 when the viewer buys coin; every other handled status shows
     * llEnd instead. A status outside 0 to 4 leaves both as they were.
     */
    private LinearLayout llIng;
    private LinearLayout llEnd;

    private RelativeLayout llOrderId;
    private TextView tvCancelTrade;
    private TextView tvMarkPay;
    /**
     * Its label and background are set per status in showOrderStatusLayout, and its clicks are
     * routed by status through clickMiddle.
     */
    private TextView tvMiddleOption;

    private RecyclerView msgRecycleView;
    private EditText etInput;
    private RelativeLayout rlTalk;
    private ImageView ivSendPic;
    private TextView tvSendWords;
    private TextView tvTalkOne;
    private TextView tvTalkTwo;
    private TextView tvTalkThree;

    private TextView tvOrderId;
    private TextView tvOrderState;
    private TextView tvOrderPrice;// 单价
    private TextView tvOrderNum;// 数量
    private TextView tvOrderMoney;// 成交金额
    private TextView tvOrderBuyer;// 买家
    private TextView tvOrderSeller;// 卖家
    private TextView tvMessage;// 买家留言
    private TextView tvTradePayment;//付款方式
    private TextView tvOrderTip;

    /**
     * These four are created in initData only when null; initListeners registers listeners on
     * them, so it relies on initData having run first.
     */
    private DialogTradeConfirmPay payDialog;
    private DialogTradeConfirmCancel cancelDialog;
    private DialogTradeConfirmRelease releaseDialog;
    private EvaluateView evaluateView;

    /**
     * True when the viewer is the coin buyer, derived in initOrderData. Example: ad_type 1 with
     * the viewer owning the ad gives false; ad_type 1 with the viewer as the taker gives true.
     */
    private boolean isBuyCoin = true;
    /**
     * When true, the intent carries no order, and every order field stays empty until loadOrder
     * returns.
     */
    private boolean isFromAD = false;
    /**
     * Replaced on each successful loadOrder from the request callback, and read on the UI thread
     * and in socket callbacks.
     */
    private OrderBeanServer order;
    /**
     * The id from the intent, used for loading, reporting and socket login; the action requests
     * send order.getId() instead.
     */
    private String orderId;
    private LinearLayoutManager linearLayoutManager;
    private MsgListAdapter adapter;
    /**
     * Set by startChatSocket and again in onOpen, and null while no socket is open or after a
     * failure or destroy. addTalk sends nothing while it is null.
     */
    private WebSocket mWebSocket;
    private MsgSocketListener listener = new MsgSocketListener();

    /**
     * The adapter's own backing list, so it is only changed inside runOnUiThread blocks, followed
     * by a notify or setNewData.
     */
    private List<MultiType> msgList = new ArrayList<>();
    /**
     * A first-in, first-out queue of texts sent but not yet acknowledged. The next status 200 echo
     * turns the head into a sent bubble, and a non-200 echo drops the head.
     */
    private List<String> tempSend = new ArrayList<>();


    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);

        llIng = getViewById(R.id.llIng);
        llEnd = getViewById(R.id.llEnd);

        llOrderId = getViewById(R.id.llOrderId);
        tvCancelTrade = getViewById(R.id.tvCancelTrade);
        tvMarkPay = getViewById(R.id.tvMarkPay);
        tvMiddleOption = getViewById(R.id.tvMiddleOption);

        msgRecycleView = getViewById(R.id.msgRecycleView);
        etInput = getViewById(R.id.etInput);
        rlTalk = getViewById(R.id.rlTalk);
        tvSendWords = getViewById(R.id.tvSendWords);
        tvTalkOne = getViewById(R.id.tvTalkOne);
        tvTalkTwo = getViewById(R.id.tvTalkTwo);
        tvTalkThree = getViewById(R.id.tvTalkThree);

        tvOrderId = getViewById(R.id.tvOrderId);
        tvOrderState = getViewById(R.id.tvOrderState);
        tvOrderPrice = getViewById(R.id.tvOrderPrice);
        tvOrderNum = getViewById(R.id.tvOrderNum);
        tvOrderMoney = getViewById(R.id.tvOrderMoney);
        tvOrderBuyer = getViewById(R.id.tvOrderBuyer);
        tvOrderSeller = getViewById(R.id.tvOrderSeller);
        tvMessage = getViewById(R.id.tvMessage);
        tvTradePayment = getViewById(R.id.tvTradePayment);
        tvOrderTip = getViewById(R.id.tvOrderTip);
    }

    @Override
    public void getIntentOnCreate(Bundle bundle) {
        Intent intent = getIntent();
        isFromAD = intent.getBooleanExtra(KeyUtil.get().getFromAD(), false);
        orderId = intent.getStringExtra(KeyUtil.get().getID());

        if (!isFromAD) {
            order = (OrderBeanServer) intent.getSerializableExtra(KeyUtil.get().getOrder());
        }
    }

    @Override
    public void initData() {
        if (!isFromAD) {
            initOrderData();
        }
        titleBar.setRightText(getString(R.string.str_report));

        // Built before initChat, which hands it to the RecyclerView.
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        initChat();

        // Its reply also opens the chat socket, so chat only starts after an order has been
        // loaded.
        loadOrder();

        if (payDialog == null) {
            payDialog = new DialogTradeConfirmPay(mBaseContext);
        }
        if (cancelDialog == null) {
            cancelDialog = new DialogTradeConfirmCancel(mBaseContext);
        }
        if (releaseDialog == null) {
            releaseDialog = new DialogTradeConfirmRelease(mBaseContext);
        }
        if (evaluateView == null) {
            evaluateView = new EvaluateView(mBaseContext);
        }
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Opens the report screen for the id this screen was started with.
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(KeyUtil.get().getOrderID(), orderId);
                intent.setClass(mBaseContext, ReportActivity.class);
                startActivity(intent);
            }
        });
        llOrderId.setOnClickListener(this);
        tvCancelTrade.setOnClickListener(this);
        tvMarkPay.setOnClickListener(this);
        tvMiddleOption.setOnClickListener(this);
        etInput.setOnEditorActionListener(this);
        tvSendWords.setOnClickListener(this);

        // A rating is ignored until an order is loaded, because evaluateOrder reads order's id.
        evaluateView.setItemClickListener(new EvaluateView.ItemClickListener() {
            @Override
            public void click(int id) {
                if (order == null) {
                    return;
                }
                evaluateOrder(id);
            }
        });

        // All three dialogs share onDismiss, so closing any of them pushes a recorded success into
        // the app-wide refresh flag.
        payDialog.setOnDismissListener(this);
        releaseDialog.setOnDismissListener(this);
        cancelDialog.setOnDismissListener(this);


        // 评价dialog消失的监听
        evaluateView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setSuccessResult();
            }
        });
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_order_detail_trade;
    }

    /**
     * The adapter wraps msgList itself, so anything later added to that list appears after a
     * notify or setNewData call.
     */
    private void initChat() {

        adapter = new MsgListAdapter(msgList);

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtil.i("long click ---" + position);
                MultiType multiType = msgList.get(position);
                if (multiType == null) {
                    return false;
                }
                // Type 3 marks system notices (see the notice and history branches), so a long
                // press copies only chat text of types 1 and 2.
                if (multiType.getItemType() != 3) {
                    copyStr(multiType.getMsg());
                }
                return false;
            }
        });

        msgRecycleView.setLayoutManager(linearLayoutManager);
        msgRecycleView.setAdapter(adapter);

    }

    /**
     * 订单评价
     *
     * @param type
     */
    private void evaluateOrder(int type) {
        // The button is disabled while the request runs and is re-enabled only once a response
        // arrives.
        tvMiddleOption.setClickable(false);
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), order.getId());
        // Maps the popup's item index to the comment value: 0 sends "1", 1 sends "2", 2 sends "3".
        // Any other index sends no comment field.
        switch (type) {
            case 0:
                map.put(KeyUtil.get().getComment(), "1");
                break;
            case 1:
                map.put(KeyUtil.get().getComment(), "2");
                break;
            case 2:
                map.put(KeyUtil.get().getComment(), "3");
                break;
        }
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getEvaluateOrder(),
                JsonUtils.toJsonStr(map), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissProgressSync();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dismissProgressSync();
                        String results = response.body().string();
                        if (TextUtils.isEmpty(results)) {
                            return;
                        }
                        // A reply containing this marker shows a fixed toast and stops before the
                        // JSON parse.
                        if (results.contains("System Error")) {
                            showToastShortSync("\u7cfb\u7edf\u5185\u90e8\u9519\u8bef");
                            return;
                        }
                        JSONObject jsonObject = JSONObject.parseObject(results);
                        int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                        String msg = jsonObject.getString(KeyUtil.get().getMsg());
                        if (!TextUtils.isEmpty(msg)) {
                            showToastShortSync(msg);
                        }
                        // Unlike cancel, pay and release, this toasts any non-empty msg whatever
                        // the code, and marks success on code 1.
                        if (code == 1) {
                            success = true;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvMiddleOption.setClickable(true);
                            }
                        });
                        // Reloads so the layout follows the server's new status; loadOrder posts
                        // its own request from this callback thread.
                        loadOrder();
                    }
                });
    }

    /**
     * 获取单个订单
     */
    private void loadOrder() {
        // The network-failure branch closes the screen. A code 0 reply toasts msg if there is one
        // and closes the screen if there is not. An empty data array keeps the current state.
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), orderId);
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getAllOrder(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String results = response.body().string();
                if (TextUtils.isEmpty(results)) {
                    return;
                }
                JSONObject body = JSONObject.parseObject(results);
                int code = body.getIntValue(KeyUtil.get().getCode());
                String msg = body.getString(KeyUtil.get().getMsg());
                if (code == 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        showToastShortSync(msg);
                    } else {
                        finish();
                    }
                    return;
                }
                JSONArray jsonArray = body.getJSONArray(KeyUtil.get().getData());
                if (jsonArray.size() < 1) {
                    return;
                }

                // The first array element is turned back into a JSON string and parsed into
                // OrderBeanServer.
                order = JSONObject.parseObject(jsonArray.getJSONObject(0).toJSONString(), OrderBeanServer.class);

                // Views are touched only through runOnUiThread, so rendering is posted there while
                // order is already set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initOrderData();
                    }
                });

                // The socket opens after order is set, since the socket listener reads order
                // fields to name chat bubbles.
                startChatSocket();
            }
        });
    }

    private void startChatSocket() {
        // loadOrder runs after every action, so this check keeps a single socket; onOpen stores
        // the socket again once it connects.
        if (mWebSocket == null) {
            mWebSocket = NetRequestUtil.getInstance().getChatWebSocket(UrlUtil.get().getWebSocketUrl(), listener);
        }
    }

    private void initOrderData() {
        // The title names the other party: the taker when the viewer owns the ad.
        String partner = order.getAd_user_nickname();
        // Compares the stored openId with the ad owner. For the owner, ad_type 1 means selling;
        // for the taker, ad_type 1 means buying.
        if (PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equals(order.getAd_user_id())) {
            partner = order.getLogin_user_nickname();
            LogUtil.i("TradeDetail：type:marlow:" + order.getAd_type());
            LogUtil.i("TradeDetail：username:marlow:" + order.getAd_user_nickname());
            LogUtil.i("TradeDetail：loginname:marlow:" + order.getLogin_user_nickname());
            if (order.getAd_type() == 1) {
                isBuyCoin = false;
            } else {
                isBuyCoin = true;
            }
        } else {
            if (order.getAd_type() == 1) {
                isBuyCoin = true;
            } else {
                isBuyCoin = false;
            }
        }
        // Both formats take the upper-cased coin name and the partner's nickname.
        String format = isBuyCoin ? getString(R.string.str_order_buy_title_format) :
                getString(R.string.str_order_sale_tile_format);

        titleBar.setTitle(String.format(format, order.getCoinname().toUpperCase(), partner));
        tvOrderId.setText(String.format(getString(R.string.str_order_num_format), order.getId()));
        // With ad_type 1 the ad owner is the seller and the taker is the buyer; any other type
        // swaps them.
        if (order.getAd_type() == 1) {
            tvOrderSeller.setText(String.format(getString(R.string.str_person_sale_format), order.getAd_user_nickname()));
            tvOrderBuyer.setText(String.format(getString(R.string.str_person_buy_format), order.getLogin_user_nickname()));
        } else {
            tvOrderSeller.setText(String.format(getString(R.string.str_person_sale_format), order.getLogin_user_nickname()));
            tvOrderBuyer.setText(String.format(getString(R.string.str_person_buy_format), order.getAd_user_nickname()));
        }
        tvTradePayment.setText(order.getPayment_trans());
        // Amount, the spacer from KeyUtil, then the currency; number and price follow the same
        // pattern.
        tvOrderMoney.setText(order.getAmount() + KeyUtil.get().getSpace() + order.getCurrency());
        tvOrderNum.setText(order.getQuantity() + KeyUtil.get().getSpace() + order.getCoinname().toUpperCase());
        tvOrderPrice.setText(order.getOffer() + KeyUtil.get().getSpace() + order.getCurrency());
        // Set only when a message exists, so an empty message leaves the view's existing text.
        if (!TextUtils.isEmpty(order.getMessage())) {
            tvMessage.setText(getString(R.string.str_order_notice) + order.getMessage());
        }

        showOrderStatusLayout(order.getStatus());
    }

    /*
    状态    0-已取消、1-未付款、2-未放币、3-未评价、4-已结束
     */
    private void showOrderStatusLayout(int status) {
        // The ok-style background marks exactly the states where clickMiddle acts: the seller at
        // status 2 and either party at status 3.
        switch (status) {
            case 0:
                llIng.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);

                tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_cancel);
                tvMiddleOption.setText(R.string.str_order_status_canceled);
                tvOrderTip.setText(getString(R.string.str_order_has_cancel));

                tvOrderState.setText(R.string.str_order_status_canceled);
                break;
            case 1:
                // Only the buyer of an unpaid order gets the llIng row with the cancel and
                // mark-paid buttons; the seller sees a waiting label.
                if (isBuyCoin) {
                    llIng.setVisibility(View.VISIBLE);
                    llEnd.setVisibility(View.GONE);

                    tvOrderTip.setText(String.format(getString(R.string.str_coin_save_time_tip), order.getCoinname().toUpperCase()));
                } else {
                    llIng.setVisibility(View.GONE);
                    llEnd.setVisibility(View.VISIBLE);

                    tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_cancel);
                    tvMiddleOption.setText(R.string.str_order_status_no_pay);
                    tvOrderTip.setText(getString(R.string.str_tip_wait_pay_format));
                }
                tvOrderState.setText(R.string.str_order_status_no_pay);
                break;
            case 2:
                llIng.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);

                // The buyer sees a waiting label; the seller gets a release button, and the tip
                // text is left as it was.
                if (isBuyCoin) {
                    tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_cancel);
                    tvMiddleOption.setText(R.string.str_order_status_no_release);
                    tvOrderTip.setText(String.format(getString(R.string.str_tip_wait_release_format),
                            order.getCoinname().toUpperCase()));
                } else {
                    tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_ok);
                    tvMiddleOption.setText(String.format(getString(R.string.str_release_coin_format),
                            order.getCoinname().toUpperCase()));
                }
                tvOrderState.setText(R.string.str_order_status_no_release);
                break;
            case 3:
                llIng.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);

                tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_ok);
                tvMiddleOption.setText(R.string.str_order_status_no_evaluate);
                tvOrderTip.setText(String.format(getString(R.string.str_coin_save_time_tip), order.getCoinname().toUpperCase()));

                tvOrderState.setText(R.string.str_order_status_no_evaluate);
                break;
            case 4:
                llIng.setVisibility(View.GONE);
                llEnd.setVisibility(View.VISIBLE);

                tvMiddleOption.setBackgroundResource(R.drawable.background_order_btn_cancel);
                tvMiddleOption.setText(R.string.str_order_status_completed);
                tvOrderTip.setText(getString(R.string.str_order_has_end));

                tvOrderState.setText(R.string.str_order_status_completed);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The order id row copies the displayed, formatted text rather than the raw id.
        switch (view.getId()) {
            case R.id.llOrderId:
                copyStr(tvOrderId.getText().toString());
                break;
            case R.id.tvCancelTrade:
                // The confirm listener is set again on every click, each time calling the same
                // action.
                cancelDialog.show();
                cancelDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelOrder();
                    }
                });
                break;
            case R.id.tvMarkPay:
                payDialog.show();
                payDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        payOrder();
                    }
                });
                break;
            case R.id.tvMiddleOption:
                // Middle clicks are ignored until an order has been loaded.
                if (order == null) {
                    return;
                }
                clickMiddle(order.getStatus());
                break;
            case R.id.tvSendWords:
                // The input is cleared after addTalk whether or not a socket was open to send it.
                if (TextUtils.isEmpty(etInput.getText())) {
                    return;
                }
                addTalk(etInput.getText().toString());
                etInput.setText(KeyUtil.get().getEmptyStr());
                break;
        }
    }

    /**
     * 待放币和交易成功时底部中间的按钮都有点击事件
     *
     * @param status
     */
    private void clickMiddle(int status) {
        // Release opens only for the seller; a buyer's click at status 2 does nothing. Other
        // statuses, including 4, do nothing.
        switch (status) {
            case 2:// 待放币
                if (!isBuyCoin) {
                    releaseDialog.show();
                    releaseDialog.setTradeTitle(order.getCoinname().toUpperCase());
                    // The quantity is joined to the coin name with no space, so 0.5 of btc shows
                    // as "0.5BTC".
                    String format = String.format(getString(R.string.str_release_coin_info_tip),
                            order.getLogin_user_nickname(),
                            order.getQuantity() + order.getCoinname().toUpperCase(),
                            order.getCoinname().toUpperCase());
                    releaseDialog.setTradeConfirmInfo(format);
                    // The dialog is expected to pass its password EditText as the view; any other
                    // view is ignored.
                    releaseDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view instanceof EditText) {
                                String pwd = ((EditText) view).getText().toString();
                                releaseCoin(pwd);
                            }
                        }
                    });
                }
                break;
            case 3:
                evaluateView.show(mBaseActivity);
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        showProgress();
        // Disabled until a response arrives; on a network failure only the progress is dismissed.
        tvCancelTrade.setClickable(false);
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), order.getId());
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getCancelOrder(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String results = response.body().string();
                if (TextUtils.isEmpty(results)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(results);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                // Only failure messages are toasted; a code 1 reply is shown through the reloaded
                // status instead.
                if (!TextUtils.isEmpty(msg) && code == 0) {
                    showToastShortSync(msg);
                }
                // success is set before the dialog is dismissed below, so the dismiss listener
                // sees it and raises the app-wide refresh flag.
                if (code == 1 && !success) {
                    success = true;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvCancelTrade.setClickable(true);
                        cancelDialog.dismiss();
                    }
                });

                loadOrder();
            }
        });
    }

    /**
     * 标记为已支付
     */
    private void payOrder() {
        showProgress();
        tvMarkPay.setClickable(false);
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), order.getId());
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getFinishPayment(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String results = response.body().string();
                if (TextUtils.isEmpty(results)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(results);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg) && code == 0) {
                    showToastShortSync(msg);
                }
                // Set ahead of the dismiss below, for the same reason as in cancelOrder.
                if (code == 1 && !success) {
                    success = true;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMarkPay.setClickable(true);
                        payDialog.dismiss();
                    }
                });

                loadOrder();
            }
        });
    }

    /**
     * 放币
     *
     * @param pwd
     */
    private void releaseCoin(String pwd) {
        showProgress();
        tvMiddleOption.setClickable(false);
        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getID(), order.getId());
        map.put(KeyUtil.get().getPassword(), pwd);
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        NetRequestUtil.getInstance().post(UrlUtil.get().getReleaseOrder(), JsonUtils.toJsonStr(map), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissProgressSync();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissProgressSync();
                String results = response.body().string();
                if (TextUtils.isEmpty(results)) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(results);
                int code = jsonObject.getIntValue(KeyUtil.get().getCode());
                String msg = jsonObject.getString(KeyUtil.get().getMsg());
                if (!TextUtils.isEmpty(msg) && code == 0) {
                    showToastShortSync(msg);
                }
                // Set ahead of releaseDialog's dismiss, so the shared dismiss listener sees it.
                if (code == 1 && !success) {
                    success = true;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMiddleOption.setClickable(true);
                        releaseDialog.dismiss();
                    }
                });

                loadOrder();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        switch (id) {
            case EditorInfo.IME_ACTION_SEND:
                if (TextUtils.isEmpty(etInput.getText())) {
                    return false;
                }
                addTalk(etInput.getText().toString());
                Utils.hideInputSoft(this);
                etInput.setText(null);
                return true;
        }
        return false;
    }

    /**
     * Needs an open socket; text typed while it is null is not sent or queued. The frame carries
     * the text type, the text and the current server time as extras.
     */
    private void addTalk(String what) {
        if (TextUtils.isEmpty(what)) {
            return;
        }
        if (mWebSocket == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(KeyUtil.get().getType(), KeyUtil.get().getChatTypeText());
        map.put(KeyUtil.get().getData(), what);

        long serverTime = TimeUtils.get().getServerTime();
        map.put(KeyUtil.get().getExtras(), serverTime);

        // Queued before sending so the server's echo can be paired with it. Example: "hi" sent at
        // server time 1000 makes tempSend ["hi"]; an echo with status 200 and extras 1000 finds no
        // list item timed 1000, so it adds a type 2 bubble "hi" and empties tempSend.
        tempSend.add(what);

        mWebSocket.send(JsonUtils.toJsonChatSend(map));
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        setSuccessResult();
    }

    private void setSuccessResult() {
        // Only ever raises the app-wide flag; nothing here clears it.
        if (success) {
            App.getApp().setNeedRefresh(true);
        }
    }

    @Override
    protected void onDestroy() {
        // The result is RESULT_OK only when some action or notice succeeded during this visit.
        if (success) {
            LogUtil.i("test   getOrderByStatus --" + success);
            setResult(RESULT_OK);
        }

        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
        if (releaseDialog != null) {
            releaseDialog.dismiss();
            releaseDialog = null;
        }
        if (evaluateView != null) {
            evaluateView.dismiss();
            evaluateView = null;
        }
        if (mWebSocket != null) {
            // Closes with code 1001, which onClosed treats as a normal exit and does not
            // reconnect.
            mWebSocket.close(1001, "exit normal");
            mWebSocket = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the chat socket's callbacks. They run off the UI thread, so every list or view
     * change is posted with runOnUiThread.
     */
    private class MsgSocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // Stores the socket that actually opened, including one created by a reconnect, and
            // then logs in on it.
            mWebSocket = webSocket;
            loginWebSocket();
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            String trans;
            // Debug builds take the frame text as it is; other builds run it through
            // DesUtil.decode first, and a decode failure drops the frame.
            if (LogUtil.isDebug) {
                trans = Utils.unicode2Str(text);
            } else {
                try {
                    trans = Utils.unicode2Str(DesUtil.decode(text));
                } catch (Exception e) {
                    LogUtil.i("webSocket test onMessage decode failed - " + e.getMessage());
                    return;
                }
            }
            LogUtil.i("webSocket test onMessage text - " + trans);

            JSONObject jsonObject = JSONObject.parseObject(trans);
            // The type field selects the branch. They are checked one after another, but the
            // notice and history branches cannot match the later checks, which need the text type.
            String chatType = jsonObject.getString(KeyUtil.get().getType());

            String openId = PreferenceUtil.get().getString(KeyUtil.get().getOpenId());

            if (KeyUtil.get().getChatTypeLogin().equalsIgnoreCase(chatType)) {

            }
            if (KeyUtil.get().getChatTypeNotice().equalsIgnoreCase(chatType)) {// 系统消息

                // A notice counts only when it names this user's openId; it marks success, adds a
                // type 3 item and reloads the order.
                if (!jsonObject.containsKey(KeyUtil.get().getOpenId())) {
                    return;
                }
                String noticeOpenId = jsonObject.getString(KeyUtil.get().getOpenId());
                String data = jsonObject.getString(KeyUtil.get().getData());

                if (!noticeOpenId.equals(openId)) {
                    return;
                }
                success = true;

                MultiType multiType = new MultiType();
                multiType.setItemType(3);
                multiType.setMsg(data);
                multiType.setTime(TimeUtils.get().getServerTime());

                // The list the adapter holds is changed on the UI thread only.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBaseActivity == null) {
                            return;
                        }
                        msgList.add(multiType);
                        adapter.setNewData(msgList);
                        msgRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });
                loadOrder();
            }

            if (KeyUtil.get().getChatTypeHistory().equalsIgnoreCase(chatType)) {

                JSONArray jsonArray = jsonObject.getJSONArray(KeyUtil.get().getData());
                // Rows are kept in server order and appended after any items already in the list.
                if (jsonArray != null && jsonArray.size() > 0) {
                    // Collected here and added to the adapter's list on the UI thread.
                    final List<MultiType> history = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonResult = jsonArray.getJSONObject(i);
                        // Each row is turned back into a JSON string and parsed again before its
                        // fields are read.
                        JSONObject tempJsonObject = JSONObject.parseObject(jsonResult.toJSONString());
                        String id = tempJsonObject.getString(KeyUtil.get().getID());
                        String orderID = tempJsonObject.getString(KeyUtil.get().getOrderID());
                        String type = tempJsonObject.getString(KeyUtil.get().getType());
                        String from = tempJsonObject.getString(KeyUtil.get().getChatFrom());
                        String to = tempJsonObject.getString(KeyUtil.get().getChatTo());
                        String msg = tempJsonObject.getString(KeyUtil.get().getMsg());
                        long createTime = tempJsonObject.getLongValue(KeyUtil.get().getCreateTime());
                        long updateTime = tempJsonObject.getLongValue(KeyUtil.get().getUpdateTime());

                        MultiType multiType = new MultiType();

                        // Notice rows are kept only when sent to this user, and rows of any type
                        // other than notice or text are skipped.
                        if (type.equalsIgnoreCase(KeyUtil.get().getNotice())) {
                            if (to.equals(openId)) {
                                multiType.setItemType(3);
                                multiType.setMsg(msg);
                                multiType.setTime(createTime);
                                history.add(multiType);
                            }
                        } else if (type.equalsIgnoreCase(KeyUtil.get().getChatTypeText())) {
                            // A row sent to this user is a received type 1 bubble labelled with
                            // the other party; any other row is a type 2 bubble labelled with the
                            // viewer. Example: a taker (openId differs from the ad owner) sees
                            // received rows under the ad user's name and own rows under the login
                            // user's name.
                            if (to.equals(openId)) {
                                multiType.setItemType(1);
                                multiType.setMsg(msg);
                                multiType.setTime(createTime);

                                if (!(openId.equals(order.getAd_user_id()))) {
                                    multiType.setHead(order.getAd_user_portrait());
                                    multiType.setName(order.getAd_user_nickname());
                                } else {
                                    multiType.setHead(order.getLogin_user_portrait());
                                    multiType.setName(order.getLogin_user_nickname());
                                }
                            } else {
                                multiType.setItemType(2);
                                multiType.setMsg(msg);
                                multiType.setTime(createTime);
                                if (!(openId.equals(order.getAd_user_id()))) {
                                    multiType.setHead(order.getLogin_user_portrait());
                                    multiType.setName(order.getLogin_user_nickname());
                                } else {
                                    multiType.setHead(order.getAd_user_portrait());
                                    multiType.setName(order.getAd_user_nickname());
                                }
                            }
                            history.add(multiType);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) {
                                return;
                            }
                            msgList.addAll(history);
                            adapter.setNewData(msgList);
                            msgRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    });
                }
            }

            /*
            {"status":200,"extras":12345678}
             */
            if (jsonObject.containsKey(KeyUtil.get().getStatus()) && jsonObject.containsKey(KeyUtil.get().getExtras())
                    && KeyUtil.get().getChatTypeText().equalsIgnoreCase(chatType)) {
                int status = jsonObject.getIntValue(KeyUtil.get().getStatus());
                long extras = jsonObject.getLongValue(KeyUtil.get().getExtras());
                if (status == 200) {
                    // The list the adapter holds is read and changed on the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBaseActivity == null) {
                                return;
                            }
                            boolean isBackByServer = false;// 该条消息是否已在列表中

                            // A bubble already carrying this time means the echo is a duplicate;
                            // nothing is added and tempSend keeps its head.
                            for (MultiType multiType : msgList) {
                                if (multiType.getTime() == extras) {
                                    isBackByServer = true;
                                }
                            }
                            if (!isBackByServer && tempSend.size() > 0) {
                                MultiType multiType = new MultiType();
                                multiType.setItemType(2);
                                multiType.setMsg(tempSend.get(0));
                                multiType.setTime(extras);
                                LogUtil.i("onMessageMarlow:" + openId);
                                LogUtil.i("onMessageMarlow:" + order.getAd_user_id());
                                LogUtil.i("onMessageMarlow:" + order.getAd_user_nickname());
                                LogUtil.i("onMessageMarlow:" + order.getLogin_user_openid());
                                LogUtil.i("onMessageMarlow:" + order.getLogin_user_nickname());

                                if (!(openId.equals(order.getAd_user_id()))) {
                                    multiType.setHead(order.getLogin_user_portrait());
                                    multiType.setName(order.getLogin_user_nickname());
                                } else {
                                    multiType.setHead(order.getAd_user_portrait());
                                    multiType.setName(order.getAd_user_nickname());
                                }
                                msgList.add(multiType);
                                tempSend.remove(0);
                                adapter.notifyDataSetChanged();
                                msgRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                            }
                        }
                    });
                } else {// 消息发送失败
                    // Drops the oldest unacknowledged text so later acknowledgements still pair in
                    // order.
                    if (tempSend.size() > 0) {
                        tempSend.remove(0);
                    }
                }
                return;
            }

            // 收到对方的文本消息
            if (KeyUtil.get().getChatTypeText().equalsIgnoreCase(chatType) && jsonObject.containsKey(KeyUtil.get().getData())) {
                String data = jsonObject.getString(KeyUtil.get().getData());
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                MultiType multiType = new MultiType();
                multiType.setItemType(1);
                multiType.setMsg(data);
                multiType.setTime(TimeUtils.get().getServerTime());

                // The bubble is labelled with the other party: the ad owner for a taker, the login
                // user for the ad owner.
                if (!(openId.equals(order.getAd_user_id()))) {
                    multiType.setHead(order.getAd_user_portrait());
                    multiType.setName(order.getAd_user_nickname());
                } else {
                    multiType.setHead(order.getLogin_user_portrait());
                    multiType.setName(order.getLogin_user_nickname());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBaseActivity == null) {
                            return;
                        }
                        msgList.add(multiType);
                        adapter.notifyDataSetChanged();
                        msgRecycleView.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            LogUtil.i("webSocket test onMessage  bytes " + bytes.size());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            LogUtil.i("webSocket test  onClosing reason - " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            LogUtil.i("webSocket test onClosed reason - " + reason);

            // Any close code other than onDestroy's 1001 clears the chat and reconnects; the new
            // socket's login brings the history back.
            if (code != 1001) {
                // Cleared on the UI thread, before the new socket's history is added there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgList.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                // Clearing the field lets startChatSocket create a new socket instead of returning
                // early.
                mWebSocket.cancel();
                mWebSocket = null;
                LogUtil.i("webSocket test reStart socket client - " + reason);
                startChatSocket();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LogUtil.i("webSocket test onFailure  - " + response);
            t.printStackTrace();
            // A dead socket takes no more sends; the order's next load opens a new one.
            if (webSocket == mWebSocket) {
                mWebSocket = null;
            }
        }
    }

    /**
     * Runs from onOpen after mWebSocket has been set, and sends the login frame with the openId,
     * the token and this screen's order id.
     */
    private void loginWebSocket() {

        Map<String, String> map = new HashMap<>();
        map.put(KeyUtil.get().getType(), KeyUtil.get().getChatTypeLogin());
        map.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        map.put(KeyUtil.get().getToken(), PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        map.put(KeyUtil.get().getOrderID(), orderId);

        mWebSocket.send(JsonUtils.toJsonChatLogin(map));
    }

    private void testChat() {
    }

}

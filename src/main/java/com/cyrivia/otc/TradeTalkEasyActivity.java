/*
 * Shows a simple order chat screen for one ad. The title, price and trade limit come from intent
 * extras, and four quick-reply labels, worded for buying or selling, append their text to a
 * message list when tapped. getIntentOnCreate fills the fields that initData later formats into
 * views. initData creates the layout manager before initChat attaches it together with the
 * adapter, so addTalk depends on initChat having run. Messages live only in the adapter's list.
 * The help action opens a support help centre, and the trade-type button closes the screen.
 */
package com.cyrivia.otc;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyrivia.otc.adapter.MsgListAdapter;
import com.cyrivia.otc.bean.MultiType;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.ok.coin.R;
import com.zendesk.sdk.support.ContactUsButtonVisibility;
import com.zendesk.sdk.support.SupportActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 下单会话界面</p>
 */
public class TradeTalkEasyActivity extends BaseActivity implements View.OnClickListener {
    private NormalTitleBar titleBar;
    private RecyclerView msgRecycleView;
    private MsgListAdapter adapter;
    private TextView tvPrice;
    private TextView tvTradeLimit;
    private TextView tvTradeType;
    private TextView tvTalkOne;
    private TextView tvTalkTwo;
    private TextView tvTalkThree;
    private TextView tvTalkFour;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Defaults to buy mode, which is also the fallback when the intent lacks the extra.
     */
    private boolean isBuyCoin = true;
    private String price;
    private String coinKind;
    private String user;
    private String tradeUserOpenId;
    private long max;
    private long min;
    private String tradeLimit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isBuyCoin = intent.getBooleanExtra(KeyUtil.get().getIsBuyCoin(), true);
        user = intent.getStringExtra(KeyUtil.get().getUserName());
        coinKind = intent.getStringExtra(KeyUtil.get().getCoinName());
        // The float extra becomes text through String.valueOf, so 6.5f shows as "6.5" and a
        // missing extra as "0.0".
        price = String.valueOf(intent.getFloatExtra(KeyUtil.get().getOfferAttr(), 0));
        // Both bounds default to 0 when the extras are absent and are shown exactly as received.
        max = intent.getLongExtra(KeyUtil.get().getMax(), 0);
        min = intent.getLongExtra(KeyUtil.get().getMin(), 0);
        tradeUserOpenId = intent.getStringExtra(KeyUtil.get().getOtherUserOpenId());
        // Empty or null coin and user names are replaced here, so the format calls in initData
        // never receive null for them.
        if (TextUtils.isEmpty(coinKind)) {
            coinKind = KeyUtil.get().getEmptyStr();
        }
        if (TextUtils.isEmpty(user)) {
            user = getString(R.string.str_value_default);
        }
    }


    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        msgRecycleView = getViewById(R.id.msgRecycleView);
        tvPrice = getViewById(R.id.tvPrice);
        tvTradeLimit = getViewById(R.id.tvTradeLimit);
        tvTradeType = getViewById(R.id.tvTradeType);
        tvTalkOne = getViewById(R.id.tvTalkOne);
        tvTalkTwo = getViewById(R.id.tvTalkTwo);
        tvTalkThree = getViewById(R.id.tvTalkThree);
        tvTalkFour = getViewById(R.id.tvTalkFour);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are taken from string resources rather than from KeyUtil, unlike the intent extras
        // read above.
        outState.putBoolean(getString(R.string.str_key_order_type), isBuyCoin);
        outState.putString(getString(R.string.str_coin_kind), coinKind);
        outState.putString(getString(R.string.str_trade_user), user);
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
                // Opens the support help centre with the contact-us button, article voting and the
                // conversations menu all hidden.
                new SupportActivity.Builder()
                        .withContactUsButtonVisibility(ContactUsButtonVisibility.OFF)
                        .withArticleVoting(false)
                        .showConversationsMenuButton(false)
                        .show(mBaseContext);

            }
        });

        tvTradeType.setOnClickListener(this);
        tvTalkOne.setOnClickListener(this);
        tvTalkTwo.setOnClickListener(this);
        tvTalkThree.setOnClickListener(this);
        tvTalkFour.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Buy and sell differ in the title format and in three labels. The fourth reply text is
        // the same in both modes, and tvTalkOne keeps the text from the layout.
        String format;
        if (isBuyCoin) {
            format = getString(R.string.str_order_buy_title_format);
            tvTalkTwo.setText(getString(R.string.str_mode_pay_buy));
            tvTalkThree.setText(getString(R.string.str_mode_release));
            tvTalkFour.setText(getString(R.string.str_mode_trust_sale));
            tvTradeType.setText(getString(R.string.str_btn_buy));
        } else {
            format = getString(R.string.str_order_sale_tile_format);
            tvTalkTwo.setText(getString(R.string.str_mode_pay_sale));
            tvTalkThree.setText(getString(R.string.str_mode_auth_sale));
            tvTalkFour.setText(getString(R.string.str_mode_trust_sale));
            tvTradeType.setText(getString(R.string.str_btn_sale));
        }
        // The title format takes the coin name first and the user second.
        String title = String.format(format, coinKind, user);
        titleBar.setTitle(title);
        // Price and coin are joined with a space into one argument, so price 6.5 with coin X
        // becomes "6.5 X".
        tvPrice.setText(String.format(getString(R.string.str_price_offer_format),
                price + KeyUtil.get().getSpace() + coinKind));
        // min and max are longs, so the limit format needs integer placeholders for them, followed
        // by one for the coin name.
        tradeLimit = String.format(getString(R.string.str_ad_money_limit_format), min, max, coinKind);
        tvTradeLimit.setText(tradeLimit);
        titleBar.setRightText(getString(R.string.str_help));
        // Created here because initChat, called next, attaches it to the RecyclerView.
        linearLayoutManager = new LinearLayoutManager(mBaseContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        initChat();
    }

    @Override
    public int initLayoutID() {
        return R.layout.activity_trade_talk;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTradeType:
                // The trade-type button closes this screen rather than placing an order.
                finish();
                break;
            case R.id.tvTalkFour:
                // Each quick reply sends whatever text its label shows at that moment, which
                // initData chose by mode.
                addTalk(tvTalkFour.getText().toString());
                break;
            case R.id.tvTalkOne:
                addTalk(tvTalkOne.getText().toString());
                break;
            case R.id.tvTalkThree:
                addTalk(tvTalkThree.getText().toString());
                break;
            case R.id.tvTalkTwo:
                addTalk(tvTalkTwo.getText().toString());
                break;
            default:
                break;
        }
    }

    private void addTalk(String msg) {
        // A label with no text adds nothing to the list.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // 2: message sent by the user
        adapter.addData(new MultiType(2, msg));
        // Redraws the whole list, then scrolls to the last index; after the system message and one
        // reply the count is 2, so the view moves to position 1.
        adapter.notifyDataSetChanged();
        msgRecycleView.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void initChat() {
        // The list starts with one system message, and the adapter is built around it; every later
        // addTalk call appends to this same adapter.
        List<MultiType> msgList = new ArrayList<>();
        String msg = getString(R.string.str_mode_talk_sys);
        // 3: system message
        msgList.add(new MultiType(3, msg));
        adapter = new MsgListAdapter(msgList);
        msgRecycleView.setAdapter(adapter);
        msgRecycleView.setLayoutManager(linearLayoutManager);
    }
}

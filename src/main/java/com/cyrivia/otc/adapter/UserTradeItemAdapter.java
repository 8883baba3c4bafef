/*
 * Binds one order record to a row in the signed-in user's trade list. convert compares the open id
 * kept in preferences with the order's ad owner id. Together with ad_type, that decides the trade
 * label and whose nickname appears as the other party. It then fills the coin, status, amount,
 * payment, quantity and creation time views from the same record, keeping no state of its own.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.util.DateUtil;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.ok.coin.R;

import java.util.List;

public class UserTradeItemAdapter extends BaseQuickAdapter<OrderBeanServer,BaseViewHolder>{
    public UserTradeItemAdapter(int layoutResId, @Nullable List<OrderBeanServer> data) {
        super(layoutResId, data);
    }

    public UserTradeItemAdapter(@Nullable List<OrderBeanServer> data) {
        super(data);
    }

    public UserTradeItemAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBeanServer item) {
        if (item == null){return;}
        String tradeTypeStr;
        // The open id is read on every bind, so a change of stored id shows on the next redraw.
        String selfOpenId = PreferenceUtil.get().getString(KeyUtil.get().getOpenId());
        // When the user owns the ad, ad_type 1 gives str_sale_self and the login user's nickname
        // in the buy format, and any other ad_type swaps both. On someone else's ad the labels
        // flip and the ad owner is named: ad_type 1 then gives str_buy_self with the owner in the
        // sale format.
        if (selfOpenId.equals(item.getAd_user_id())) {
            if (item.getAd_type() == 1) {
                tradeTypeStr = mContext.getString(R.string.str_sale_self);
                helper.setText(R.id.tvTradeUser,String.format(mContext.getString(R.string.str_person_buy_format),item.getLogin_user_nickname()));
            } else {
                tradeTypeStr = mContext.getString(R.string.str_buy_self);
                helper.setText(R.id.tvTradeUser,String.format(mContext.getString(R.string.str_person_sale_format),item.getLogin_user_nickname()));
            }
        } else {
            if (item.getAd_type() == 1) {
                tradeTypeStr = mContext.getString(R.string.str_buy_self);
                helper.setText(R.id.tvTradeUser,String.format(mContext.getString(R.string.str_person_sale_format),item.getAd_user_nickname()));
            } else {
                tradeTypeStr = mContext.getString(R.string.str_sale_self);
                helper.setText(R.id.tvTradeUser,String.format(mContext.getString(R.string.str_person_buy_format),item.getAd_user_nickname()));
            }
        }
        // The coin name is upper-cased, so "btc" shows as "BTC" after the label and one space.
        helper.setText(R.id.tvTradeType, tradeTypeStr+ KeyUtil.get().getSpace()+item.getCoinname().toUpperCase());
        // Codes 0 to 4 map to canceled, unpaid, unreleased, awaiting evaluation and completed; any
        // other value sets no text here.
        switch (item.getStatus()) {
            case 0:
                helper.setText(R.id.tvTradeStatus,mContext.getString(R.string.str_order_status_canceled));
                break;
            case 1:
                helper.setText(R.id.tvTradeStatus,mContext.getString(R.string.str_order_status_no_pay));
                break;
            case 2:
                helper.setText(R.id.tvTradeStatus,mContext.getString(R.string.str_order_status_no_release));
                break;
            case 3:
                helper.setText(R.id.tvTradeStatus,mContext.getString(R.string.str_order_status_no_evaluate));
                break;
            case 4:
                helper.setText(R.id.tvTradeStatus,mContext.getString(R.string.str_order_status_completed));
                break;
        }
        String tradeMoneyLabel = mContext.getString(R.string.str_trade_money);
        // amount is a float, so 100f prints as "100.0" and 12.5f as "12.5", then a space and the
        // currency.
        helper.setText(R.id.tvTradeMoney, tradeMoneyLabel+
                KeyUtil.get().getSpace() +item.getAmount()+KeyUtil.get().getSpace()+
                item.getCurrency());
        helper.setText(R.id.tvItemLabel,item.getPayment_trans());
        helper.setText(R.id.tvTradeNum, tradeMoneyLabel+
                KeyUtil.get().getSpace() +item.getQuantity()+KeyUtil.get().getSpace());
        helper.setText(R.id.tvTradeTime, mContext.getString(R.string.str_time_create_format)+
                DateUtil.secondToStringDT(item.getCreate_time()));
    }
}

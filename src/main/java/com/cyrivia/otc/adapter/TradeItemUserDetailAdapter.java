/*
 * Binds a shorter trade ad row with the price, a buy or sell label, the amount limit and payment
 * methods. It has no avatar and registers no child clicks. The ad-type rule and limit format are
 * the same as in the full trade row.
 */
package com.cyrivia.otc.adapter;

import android.content.res.Resources;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.App;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.util.KeyUtil;
import com.ok.coin.R;

import java.util.List;

public class TradeItemUserDetailAdapter extends BaseQuickAdapter<TradeItemBean, BaseViewHolder> {

    public TradeItemUserDetailAdapter(@LayoutRes int layoutResId, @Nullable List<TradeItemBean> data) {
        super(layoutResId, data);
    }

    public TradeItemUserDetailAdapter(@Nullable List<TradeItemBean> data) {
        super(data);
    }

    public TradeItemUserDetailAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Nullable
    @Override
    public TradeItemBean getItem(@IntRange(from = 0L) int position) {
        return super.getItem(position);
    }

    @Override
    protected void convert(final BaseViewHolder helper, TradeItemBean item) {
        if(item == null ){
            return;
        }
        // Price is offer, a space, then the upper-cased currency, placed into the price format;
        // this line reads mContext while the rest use the application's Resources.
        helper.setText(R.id.tvPrice, String.format(mContext.getString(R.string.str_price_offer_format),item.getOfferAttr() + KeyUtil.get().getSpace()+ item.getCurrency().toUpperCase()));
        Resources resources = App.getApp().getResources();
        String strTrade = "";
        // Type 1 uses the sale format; any other value uses the buy format.
        if (item.getType() == 1) {
            strTrade = resources.getString(R.string.str_sale_coin_format);
        } else {
            strTrade = resources.getString(R.string.str_trade_buy_coin_format);
        }
        helper.setText(R.id.tvItemTrade, String.format(strTrade,item.getCoinname().toUpperCase()));
        // Min and max become "min - max" inside the limit format.
        String moneyLimit = String.format(resources.getString(R.string.str_trade_money_limit_one),item.getMin() + " - " + item.getMax());
        helper.setText(R.id.tvTradeLimit, moneyLimit);
        helper.setText(R.id.tvTradePayment,item.getPayment_trans());
    }
}

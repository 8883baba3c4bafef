/*
 * Binds a wallet ledger entry to a row. convert turns the numeric type into a labelled line of
 * coin and quantity. It then fills the transaction id, fee, and creation and update times. getItem
 * only adds @Nullable to the library method, so callers must check the returned row for null.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.WalletDetail;
import com.cyrivia.otc.util.DateUtil;
import com.cyrivia.otc.util.KeyUtil;
import com.ok.coin.R;

import java.util.List;

public class WalletDetailAdapter extends BaseQuickAdapter<WalletDetail,BaseViewHolder>{
    public WalletDetailAdapter(int layoutResId, @Nullable List<WalletDetail> data) {
        super(layoutResId, data);
    }
    /**
     * Delegates to the library; the annotation tells callers the row may be absent.
     */
    @Nullable
    @Override
    public WalletDetail getItem(@IntRange(from = 0) int position) {
        return super.getItem(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletDetail item) {
        if (item == null){return;}
        String coinKind = item.getCoinname().toUpperCase();
        String typeStr = KeyUtil.get().getEmptyStr();
        // Types 1 to 8 each pick a label, joined as label, space, upper-cased coin, space,
        // quantity. For example, type 3 with coin "eth" and quantity "0.5" gives the from-trade
        // label then " ETH 0.5". Any other type keeps KeyUtil's empty string as the title.
        switch (item.getType()){
            case 1:
                typeStr = mContext.getString(R.string.str_condition_from_net)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 2:
                typeStr = mContext.getString(R.string.str_condition_out_net)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 3:
                typeStr = mContext.getString(R.string.str_condition_from_trade)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 4:
                typeStr = mContext.getString(R.string.str_condition_out_trade)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 5:
                typeStr = mContext.getString(R.string.str_condition_from_platform)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 6:
                typeStr = mContext.getString(R.string.str_condition_out_platform)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 7:
                typeStr = mContext.getString(R.string.str_condition_award)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
            case 8:
                typeStr = mContext.getString(R.string.str_condition_reward_activity)+ KeyUtil.get().getSpace()+coinKind+KeyUtil.get().getSpace()+
                item.getQuantity();
                break;
        }
        helper.setText(R.id.tvTradeTitle,typeStr);
        // A null or empty txid shows two getBlank strings after the label instead.
        helper.setText(R.id.tvTradeNum,mContext.getString(R.string.str_wallet_txid)+ KeyUtil.get().getSpace()+
                (TextUtils.isEmpty(item.getTxid())?KeyUtil.get().getBlank()+KeyUtil.get().getBlank():item.getTxid()));
        // The fee is appended as getFee returns it, one space after the label.
        helper.setText(R.id.tvTradeCost,mContext.getString(R.string.str_condition_service_charge)+
                KeyUtil.get().getSpace()+item.getFee());
        helper.setText(R.id.tvTradeTime,mContext.getString(R.string.str_time_create_format) +KeyUtil.get().getSpace()+
                DateUtil.secondToStringDT(item.getCreate_time()));
        helper.setText(R.id.tvTradeUpdateTime,mContext.getString(R.string.str_time_update_format)+
                DateUtil.secondToStringDT(item.getUpdate_time()));
    }
}

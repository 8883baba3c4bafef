/*
 * Binds an incoming wallet transfer to a row. It shows the amount, upper-cased coin and
 * confirmation count in one formatted line, then the transaction id and the update time. It reads
 * only the given record and keeps no state.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.WalletCome;
import com.cyrivia.otc.util.DateUtil;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.LogUtil;
import com.ok.coin.R;

import java.util.List;

public class WalletComeAdapter extends BaseQuickAdapter<WalletCome,BaseViewHolder>{
    public WalletComeAdapter(@LayoutRes int layoutResId, @Nullable List<WalletCome> data) {
        super(layoutResId, data);
    }

    public WalletComeAdapter(@Nullable List<WalletCome> data) {
        super(data);
    }

    public WalletComeAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WalletCome item) {
        if (item == null){return;}
        // The argument order amount, coin, confirmations has to match str_come_wallet_item_format.
        helper.setText(R.id.tvAddress,String.format(mContext.getString(R.string.str_come_wallet_item_format),
                item.getAmount(),item.getCoinname().toUpperCase(),
                item.getConfirmations()));
        // TextUtils.isEmpty is true for null or "", and then two getBlank strings stand in for the
        // id, so the label is never left bare.
        helper.setText(R.id.tvTradeNum,mContext.getString(R.string.str_wallet_txid)+ KeyUtil.get().getSpace()+
                (TextUtils.isEmpty(item.getTxid())?KeyUtil.get().getBlank()+KeyUtil.get().getBlank():item.getTxid()));
        LogUtil.i("time ----- "+DateUtil.secondToStringDT(item.getUpdate_time()));
        helper.setText(R.id.tvTradeUpdateTime,mContext.getString(R.string.str_time_update_format)+KeyUtil.get().getSpace()+
                DateUtil.secondToStringDT(item.getUpdate_time()));
    }
}

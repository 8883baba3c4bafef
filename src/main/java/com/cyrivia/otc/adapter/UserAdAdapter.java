/*
 * Binds ad rows that each have commit, edit and delete buttons. The ad status decides both the
 * status text and the commit button's label. The ad type decides the sale or buy word in the
 * heading. All three buttons are registered as child clicks, so the host handles them through the
 * item-child click listener and tells them apart by view id.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.UserADItem;
import com.cyrivia.otc.util.DateUtil;
import com.ok.coin.R;

import java.util.List;

public class UserAdAdapter extends BaseQuickAdapter<UserADItem, BaseViewHolder> {


    public UserAdAdapter(int layoutResId, @Nullable List<UserADItem> data) {
        super(layoutResId, data);
    }

    public UserAdAdapter(@Nullable List<UserADItem> data) {
        super(data);
    }

    public UserAdAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserADItem item) {
        if(null == item){
            return;
        }
        String space =  mContext.getString(R.string.str_value_space);
        String adNum = "";
        // The heading is coin name, a space, the type word and a trailing space; type 1 is sale
        // and any other value is buy.
        if(item.getType() == 1){
            adNum = item.getCoinname() + space + mContext.getString(R.string.str_ad_type_sale)+space;
        }else{
            adNum = item.getCoinname() + space + mContext.getString(R.string.str_ad_type_buy)+space;
        }
        // Only status 0 counts as ended and offers re-publish; any other value is shown as
        // ongoing, with the end-ad action.
        if(item.getStatus() == 0){//广告结束
            helper.setText(R.id.tvStatusAd, mContext.getString(R.string.str_ad_end));
            helper.setText(R.id.tvItemCommit,mContext.getString(R.string.str_re_publish));
        }else{
            helper.setText(R.id.tvStatusAd, mContext.getString(R.string.str_going));
            helper.setText(R.id.tvItemCommit,mContext.getString(R.string.str_ad_end_label));
        }
        helper.setText(R.id.tvAdNum,adNum);
        // Appending an empty string turns the offer into the text argument for the price format.
        helper.setText(R.id.tvPriceAd,String.format(mContext.getString(R.string.str_price_offer_format),item.getOfferAttr()+""));
        helper.setText(R.id.tvItemLabel,item.getPayment_trans());
//        该笔交易的可被交易额度
        helper.setText(R.id.tvMoneyLimit,String.format(mContext.getString(R.string.str_ad_money_limit_format),item.getMin(),item.getMax(),item.getCurrency()));
        // The create-time label is followed by update_time, converted from seconds by DateUtil.
        helper.setText(R.id.tvTimeAd, mContext.getString(R.string.str_time_create_format) + DateUtil.secondToStringDT(item.getUpdate_time()));

        helper.addOnClickListener(R.id.tvItemCommit).addOnClickListener(R.id.tvItemEdit).addOnClickListener(R.id.tvItemDelete);
    }
}

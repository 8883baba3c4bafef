/*
 * Binds order rows, one row per order. The openId stored in preferences is compared with the
 * order's ad_user_id to decide whether the logged-in account placed the ad. That one flag picks
 * both the buy or sell label and which party's nickname and portrait are shown. A status from 0 to
 * 4 is mapped to its text. The avatar view is registered for child clicks and is loaded with the
 * tag-then-check Glide pattern used by the other adapters here.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.OrderBeanServer;
import com.cyrivia.otc.util.DateUtil;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class OrderItemAdapter extends BaseQuickAdapter<OrderBeanServer, BaseViewHolder> {

    public OrderItemAdapter(@LayoutRes int layoutResId, @Nullable List<OrderBeanServer> data) {
        super(layoutResId, data);
    }

    public OrderItemAdapter(@Nullable List<OrderBeanServer> data) {
        super(data);
    }

    public OrderItemAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Nullable
    @Override
    public OrderBeanServer getItem(@IntRange(from = 0L) int position) {
        return super.getItem(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderBeanServer item) {
        // A null item or context leaves the row as it is and binds nothing.
        if(null == item || null == mContext){
            return;
        }
        // Taps on the avatar go to the adapter's item-child click listener, which the host screen
        // sets.
        helper.addOnClickListener(R.id.ivTradeIcon);
        String label = "";
        boolean isSelf = false;
        // isSelf is true when the ad's owner id equals the locally stored openId, meaning the
        // account viewing the list placed the ad.
        if(PreferenceUtil.get().getString(KeyUtil.get().getOpenId()).equals(item.getAd_user_id())){
            isSelf = true;
            // The label depends on both flags. Own ad with ad_type 1 gives the sale format, and
            // own ad with any other type gives buy. Another user's ad flips this: ad_type 1 gives
            // buy and any other type gives sale.
            if(item.getAd_type() == 1){
                label = mContext.getString(R.string.str_sale_coin_format);
            }else{
                label = mContext.getString(R.string.str_trade_buy_coin_format);
            }
        }else{
            if(item.getAd_type() == 1){
                label = mContext.getString(R.string.str_trade_buy_coin_format);
            }else{
                label = mContext.getString(R.string.str_sale_coin_format);
            }
        }
        // The coin name is upper-cased and substituted into the chosen format.
        helper.setText(R.id.tvItemOrderLabel,String.format(label,item.getCoinname().toUpperCase()));
        // A status outside 0 to 4 matches no case, so the state view keeps whatever text it last
        // had.
        switch (item.getStatus()){
            case 0:
                helper.setText(R.id.tvItemOrderState,mContext.getString(R.string.str_order_status_canceled));
                break;
            case 1:
                helper.setText(R.id.tvItemOrderState,mContext.getString(R.string.str_order_status_no_pay));
                break;
            case 2:
                helper.setText(R.id.tvItemOrderState,mContext.getString(R.string.str_order_status_no_release));
                break;
            case 3:
                helper.setText(R.id.tvItemOrderState,mContext.getString(R.string.str_order_status_no_evaluate));
                break;
            case 4:
                helper.setText(R.id.tvItemOrderState,mContext.getString(R.string.str_order_status_completed));
                break;
        }
        // Price text is offer, a space from KeyUtil, then currency.
        helper.setText(R.id.tvItemOrderPrice,item.getOffer() + KeyUtil.get().getSpace()+ item.getCurrency());
        helper.setText(R.id.tvItemOrderNo,String.format(mContext.getString(R.string.str_order_num_format),item.getId()));
        helper.setText(R.id.tvItemOrderCreateTime,String.format(mContext.getString(R.string.str_order_createtime_format),DateUtil.secondToStringDT(item.getCreate_time())));
        if(isSelf){
            // An empty nickname empties the name view, so a recycled row keeps no other name.
            helper.setText(R.id.tvItemOrderName, item.getLogin_user_nickname());
            // When the ad is our own, the other side's details (the logged-in user fields of the
            // order) are shown; the tag is set before the early return below so the later check
            // sees this portrait.
            helper.getView(R.id.ivTradeIcon).setTag(R.id.glide_res_key,item.getLogin_user_portrait());
            helper.setImageResource(R.id.ivTradeIcon,R.mipmap.icon_user);
            // An empty portrait leaves the default icon; returning is safe because the avatar is
            // the last thing bound.
            if (TextUtils.isEmpty(item.getLogin_user_portrait())){
                return;
            }
            String url = String.format(UrlUtil.get().getLoadPortrait(),item.getLogin_user_portrait());
            ImageView imageView = helper.getView(R.id.ivTradeIcon);
            if(null == mContext){
                return;
            }
            // only load if the view still belongs to this avatar
            if(item.getLogin_user_portrait().equals(helper.getView(R.id.ivTradeIcon).getTag(R.id.glide_res_key))) {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(mContext).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
            }
        }else{
            // When the ad belongs to someone else, that advertiser's nickname and portrait are
            // shown instead.
            helper.setText(R.id.tvItemOrderName, item.getAd_user_nickname());
            helper.getView(R.id.ivTradeIcon).setTag(R.id.glide_res_key,item.getAd_user_portrait());
            helper.setImageResource(R.id.ivTradeIcon,R.mipmap.icon_user);
            if(TextUtils.isEmpty(item.getAd_user_portrait())){
                return;
            }
            String url = String.format(UrlUtil.get().getLoadPortrait(),item.getAd_user_portrait());
            ImageView imageView = helper.getView(R.id.ivTradeIcon);
            if(null == mContext){
                return;
            }
            // only load if the view still belongs to this avatar
            if(item.getAd_user_portrait().equals(helper.getView(R.id.ivTradeIcon).getTag(R.id.glide_res_key))) {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(mContext).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
            }
        }
    }
}

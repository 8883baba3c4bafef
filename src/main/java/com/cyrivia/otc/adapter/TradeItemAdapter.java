/*
 * Binds trade ad rows. Each row shows the username, a buy or sell label from the ad type, a stats
 * line, certification text, the amount limit, payment methods, the price and a circle-cropped
 * avatar. Strings come from the application's Resources, not mContext. Avatar loading follows the
 * same order as the other adapters here: set the tag, reset to the default icon, then start a
 * Glide load only while the tag still matches. Taps on the avatar go to the item-child click
 * listener.
 */
package com.cyrivia.otc.adapter;

import android.content.res.Resources;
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
import com.cyrivia.otc.App;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TradeItemAdapter extends BaseQuickAdapter<TradeItemBean, BaseViewHolder> {


    public TradeItemAdapter(@LayoutRes int layoutResId, @Nullable List<TradeItemBean> data) {
        super(layoutResId, data);
    }

    public TradeItemAdapter(@Nullable List<TradeItemBean> data) {
        super(data);
    }

    public TradeItemAdapter(@LayoutRes int layoutResId) {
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
        helper.setText(R.id.tvUser, item.getUsername());
        helper.addOnClickListener(R.id.ivTradeIcon);
        // Uses the application's Resources, so string lookup does not depend on mContext being
        // set.
        Resources resources = App.getApp().getResources();
        String strTrade = "";
        // Type 1 uses the sale format; any other value uses the buy format.
        if (item.getType() == 1) {
            strTrade = resources.getString(R.string.str_sale_coin_format);
        } else {
            strTrade = resources.getString(R.string.str_trade_buy_coin_format);
        }
        helper.setText(R.id.tvItemTrade, String.format(strTrade,item.getCoinname().toUpperCase()));
        // The format receives the total trade count first and then the praise rate.
        String nameDesc = String.format(resources.getString(R.string.str_name_desc_format),item.getTotal_trade_times(),item.getTotal_praise_rate());
        helper.setText(R.id.tvTradeDesc,nameDesc);
        if(item.getIs_certficated() == 1){
            helper.setText(R.id.tvIsAuth,resources.getString(R.string.str_name_auth));
        }else{
            helper.setText(R.id.tvIsAuth,resources.getString(R.string.str_name_auth_no));
        }
        // Min and max are joined as a range before formatting; for example 100 and 500 become "100
        // - 500".
        String moneyLimit = String.format(resources.getString(R.string.str_trade_money_limit_one),item.getMin() + " - " + item.getMax());
        helper.setText(R.id.tvTradeLimit, moneyLimit);
        helper.setText(R.id.tvTradePayment,item.getPayment_trans());
        // Offer and currency are joined with no separator between them.
        helper.setText(R.id.tvAssets,item.getOfferAttr() + item.getCurrency());

        // Tagging and then resetting to the default icon keeps a recycled row from showing another
        // user's portrait.
        helper.getView(R.id.ivTradeIcon).setTag(R.id.glide_res_key,item.getPortrait());
        helper.setImageResource(R.id.ivTradeIcon,R.mipmap.icon_user);
        if(TextUtils.isEmpty(item.getPortrait())){
            LogUtil.i(" no load pic, default ");
        }else{
            String url = String.format(UrlUtil.get().getLoadPortrait(),item.getPortrait());
            LogUtil.i("head url ---> " + url);
            ImageView imageView = helper.getView(R.id.ivTradeIcon);
            // only load if the view still belongs to this avatar
            if(item.getPortrait().equals(helper.getView(R.id.ivTradeIcon).getTag(R.id.glide_res_key))) {
                LogUtil.i("  load pic ");
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
                // Unlike the order adapter, mContext is used here without a null check.
                Glide.with(mContext).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
            }else{
                LogUtil.i(" no load pic ");
            }
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
    }
}

/*
 * Binds a trusted-user record to a row: nickname, how often the user traded with them, overall
 * trade stats and a round portrait. The portrait view is reset to the default icon first. Then, if
 * the record names a portrait, Glide loads it from a URL built with UrlUtil.
 */
package com.cyrivia.otc.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.TrustUserBean;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class UserTrustAdapter extends BaseQuickAdapter<TrustUserBean,BaseViewHolder>{
    public UserTrustAdapter(int layoutResId, @Nullable List<TrustUserBean> data) {
        super(layoutResId, data);
    }

    public UserTrustAdapter(@Nullable List<TrustUserBean> data) {
        super(data);
    }

    public UserTrustAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, TrustUserBean item) {
        if (item == null){return;}
        helper.setText(R.id.tvUserName,item.getNickname());
        LogUtil.i("UserTrustAdapter->sheaf->tvTradeNum:"+item.getTrade_times_with_him());
        helper.setText(R.id.tvTradeNum,String.format(mContext.getString(R.string.str_trade_with_him_num),item.getTrade_times_with_him()));
        // The arguments go in the order total trades, praise rate, trusted people, which must
        // match the placeholders of str_name_desc_format.
        helper.setText(R.id.tvTradeInfo,String.format(mContext.getString(R.string.str_name_desc_format),item.getTotal_trade_times(),item.getTotal_praise_rate(),item.getTotal_trusted_people()));
        // Setting the default icon first clears an earlier row's portrait, also for a user with no
        // portrait, while the new request loads.
        helper.setImageResource(R.id.ivUser, R.mipmap.icon_user);
        // With no portrait name, the default icon set above stays and no request is made.
        if (TextUtils.isEmpty(item.getPortrait())){return;}
        if (mContext==null){return;}
        String url = String.format(UrlUtil.get().getLoadPortrait(), item.getPortrait());
        ImageView imageView = helper.getView(R.id.ivUser);
        // Placeholder and error both use the default icon, and the disk cache is off, so portraits
        // are not kept on disk between loads.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_user)
                .error(R.mipmap.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Loading into the view through Glide replaces any earlier request on that recycled view,
        // and the circle crop is applied on top of the options above.
        Glide.with(mContext)
                .load(url)
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                .into(imageView);
    }
}

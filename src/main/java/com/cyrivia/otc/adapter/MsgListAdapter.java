/*
 * Binds chat messages in three layouts picked by each item's type: 1 and 2 are message rows with a
 * name and an avatar, and 3 is a system row with a timestamp. For avatar rows, convert tags the
 * ImageView with the item's head id and resets it to the default icon. It then starts a Glide load
 * of a circle-cropped portrait only if the tag still matches that id. The portrait URL comes from
 * UrlUtil's format string, with the head value as its argument.
 */
package com.cyrivia.otc.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyrivia.otc.bean.MultiType;
import com.cyrivia.otc.util.DateUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MsgListAdapter extends BaseMultiItemQuickAdapter<MultiType, BaseViewHolder> {

    public MsgListAdapter(List<MultiType> list) {
        super(list);
        // These numbers must match what MultiType items report as their type, and they are the
        // same numbers the switch in convert tests.
        addItemType(1, R.layout.item_list_msg_left);
        addItemType(2, R.layout.item_list_msg_right);
        addItemType(3, R.layout.item_list_msg_sys);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiType item) {
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tvMsgLeft, item.getMsg());
                helper.setText(R.id.tvLeftUserName,item.getName());
                // The tag is written before any load, so the equality check below compares against
                // the item being bound now.
                helper.getView(R.id.ivLeft).setTag(R.id.glide_res_key,item.getHead());
                // Resetting to the default icon stops a recycled row from showing the previous
                // sender's avatar while the new one loads or when head is empty.
                helper.setImageResource(R.id.ivLeft,R.mipmap.icon_user);
                if(!TextUtils.isEmpty(item.getHead()) && null!= mContext){
                    String url = String.format(UrlUtil.get().getLoadPortrait(),item.getHead());
                    ImageView imageView = helper.getView(R.id.ivLeft);
                    // only load if the view still belongs to this avatar
                    if(item.getHead().equals(helper.getView(R.id.ivLeft).getTag(R.id.glide_res_key))) {
                        // Placeholder and error both use the default icon; DiskCacheStrategy.NONE
                        // keeps fetched portraits out of Glide's disk cache.
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(mContext).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
                    }
                }
                break;
            case 2:
                // Same steps as the type 1 row, using the right-hand layout's view ids.
                helper.setText(R.id.tvMsgRight, item.getMsg());
                helper.setText(R.id.tvRightUserName,item.getName());
                helper.getView(R.id.ivRight).setTag(R.id.glide_res_key,item.getHead());
                helper.setImageResource(R.id.ivRight,R.mipmap.icon_user);
                if(!TextUtils.isEmpty(item.getHead()) && null!= mContext){
                    String url = String.format(UrlUtil.get().getLoadPortrait(),item.getHead());
                    ImageView imageView = helper.getView(R.id.ivRight);
                    // only load if the view still belongs to this avatar
                    if(item.getHead().equals(helper.getView(R.id.ivRight).getTag(R.id.glide_res_key))) {
                        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_user).error(R.mipmap.icon_user).diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(mContext).load(url).apply(options).apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(imageView);
                    }
                }
                break;
            case 3:
                helper.setText(R.id.tvSysMsg, item.getMsg());
                // The message time is in seconds and is turned into a date-time string by
                // DateUtil.
                helper.setText(R.id.tvSysTime, DateUtil.secondToStringDT(item.getTime()));
                break;
        }
    }
}

/*
 * Shows evidence images in a RecyclerView, reading each image from the local file path held by an
 * Evidence item. Click and long-click listeners are attached once per holder in
 * onCreateViewHolder. Each listener looks up the row's current position when it fires, not when it
 * is created. A tap opens ImgPreViewActivity with the tapped Evidence as an extra. A long press
 * asks for confirmation and then removes the item from the list given to the constructor. The
 * adapter keeps that list by reference, so the caller's list shrinks as well.
 */
package com.cyrivia.otc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrivia.otc.ImgPreViewActivity;
import com.cyrivia.otc.bean.Evidence;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.view.SelfDialog;
import com.ok.coin.R;

import java.io.File;
import java.util.List;

public class EvidenceItemAdapter extends RecyclerView.Adapter<EvidenceItemAdapter.ViewHolder> {


    private Context mContext;
    private List<Evidence> evidences;
    /**
     * Replaced on every long press; the yes and no listeners dismiss whichever dialog this field
     * holds when they run.
     */
    private SelfDialog selfDialog;
    /**
     * Extra key under which the tapped Evidence is passed; the preview activity has to read the
     * same key.
     */
    private static final String INTENT_EVIDENCE_IMG = "intentEvidenceImg";

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.item_evidence);
        }
    }

    public EvidenceItemAdapter(Context mContext, List<Evidence> evidences) {
        this.evidences = evidences;
        this.mContext = mContext;
    }

    @Override
    public EvidenceItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_evidence, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set here rather than in onBindViewHolder, so each recycled holder keeps one listener and
        // resolves its row from getAdapterPosition at tap time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImgPreViewActivity.class);
                int position = holder.getAdapterPosition();
                // A row that is being removed has no position any more.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Passing the bean through putExtra compiles only if Evidence is Parcelable or
                // Serializable.
                intent.putExtra(INTENT_EVIDENCE_IMG, evidences.get(position));
                mContext.startActivity(intent);
            }
        });

        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selfDialog = new SelfDialog(mContext);
                selfDialog.setTitle("提示");
                selfDialog.setMessage("移除证据?");
                selfDialog.setYesOnclickListener("移除", new SelfDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        int position = holder.getAdapterPosition();
                        // A second tap on remove finds the row already gone.
                        if (position != RecyclerView.NO_POSITION) {
                            // Removing by the live adapter position keeps the list and the view in
                            // step; notifyItemRemoved then animates that row out without rebinding
                            // the others.
                            evidences.remove(position);
                            notifyItemRemoved(position);
                        }
                        selfDialog.dismiss();
                    }
                });
                selfDialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        selfDialog.dismiss();
                    }
                });
                selfDialog.show();
                return true;
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(EvidenceItemAdapter.ViewHolder holder, int position) {
        // The full file is decoded at its natural size on every bind; the options object built
        // below is never passed to the decoder.
        String path = evidences.get(position).getEviPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;

        File file = new File(path);
        // A missing file is only logged, and the ImageView keeps whatever bitmap it last held.
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            holder.imageView.setImageBitmap(bitmap);
        } else  {
            LogUtil.i("文件不存在");
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the count drops right after a removal.
        return evidences.size();
    }
}

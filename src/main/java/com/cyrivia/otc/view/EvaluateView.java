/*
 * Presents three rating choices and a cancel option in a panel built on PushBottomWindow,
 * reporting the chosen rating as an index to an ItemClickListener. Every click, including cancel,
 * dismisses the panel after any callback has run.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ok.coin.R;

public class EvaluateView extends PushBottomWindow implements View.OnClickListener {

    private TextView tvLower,tvMiddle,tvGood,tvCancel;
    private ItemClickListener itemClickListener;

    public EvaluateView(Context context) {
        super(context);
    }

    public EvaluateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View content = LayoutInflater.from(context).inflate(R.layout.view_option_evaluate, null);
        isMatchHeight = false;
        tvLower = content.findViewById(R.id.tvLower);
        tvMiddle = content.findViewById(R.id.tvMiddle);
        tvGood = content.findViewById(R.id.tvGood);
        tvCancel = content.findViewById(R.id.tvCancel);

        tvLower.setOnClickListener(this);
        tvMiddle.setOnClickListener(this);
        tvGood.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        return content;
    }

    @Override
    public void onClick(View v) {

        // Indices run from 0 for tvLower through 2 for tvGood; cancel has no callback.
        switch (v.getId()) {
            case R.id.tvLower:
                if (itemClickListener != null) {
                    itemClickListener.click(0);
                }
                break;
            case R.id.tvMiddle:
                if (itemClickListener != null) {
                    itemClickListener.click(1);
                }
                break;
            case R.id.tvGood:
                if (itemClickListener != null) {
                    itemClickListener.click(2);
                }
                break;

            default:
                break;
        }

        // Reached for every click, so the panel closes even when no listener is set.
        dismiss();

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        // A null argument is ignored, so once set the listener cannot be removed through this
        // method.
        if (itemClickListener == null) {
            return;
        }
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void click(int index);
    }

}

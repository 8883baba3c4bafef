/*
 * Bottom pop-up shown when sharing; tapping its copy-link view closes the window. generateView
 * inflates the layout, looks up that view and registers this class as its click listener.
 * setShareCode only stores the given code in a field.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ok.coin.R;

/**
 * 功能描述: 分享好友时候弹出的界面
 */
public class CopyPushView extends PushBottomWindow implements View.OnClickListener {

    private TextView tvCopyLink;
    private TextView tvCopyCode;
    private TextView tvJoin;
    private String shareCode;

    public CopyPushView(Context context) {
        super(context);
    }

    public CopyPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_friend, null);
        tvCopyLink = view.findViewById(R.id.tvCopyLink);
        isMatchHeight = false;

        TextUtils.isEmpty(shareCode);

        initListeners();

        return view;
    }


    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    private void initListeners() {
        tvCopyLink.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every registered click, and here that is only the copy-link view, closes the window and
        // does nothing else.
        dismiss();
    }
}

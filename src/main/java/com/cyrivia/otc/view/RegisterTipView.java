/*
 * Shows a popup built from the view_register_success layout, with a share code, a reward tip and
 * two actions: copying the shown code and opening a stored link. generateView creates the text
 * views and routes both clickable ones to onClick. setReward writes into the views without a null
 * check, so it needs generateView to have run first.
 */
package com.cyrivia.otc.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ok.coin.R;

public class RegisterTipView extends PushBottomWindow implements View.OnClickListener {

    private Context mContext;
    private TextView tvCopyCode,tvJoin,tvCode,tvTip,tvTipCopy;
    private String shareCode,reward,url;

    public RegisterTipView(Context context) {
        super(context);
        init(context);
    }

    public RegisterTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RegisterTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext=context;
    }

    @Override
    protected View generateView() {
        View mView= LayoutInflater.from(context).inflate(R.layout.view_register_success,null);
        tvCopyCode=mView.findViewById(R.id.tvCopyCode);
        tvJoin=mView.findViewById(R.id.tvJoin);
        tvCode=mView.findViewById(R.id.tvCode);
        tvTip=mView.findViewById(R.id.tvTip);
        tvTipCopy=mView.findViewById(R.id.tvTipCopy);
        isMatchHeight=false;
        if(!TextUtils.isEmpty(shareCode)){
        }
        initListeners();

        return mView;
    }

    public void setShareCode(String code){
        this.shareCode=code;
        // Before generateView has run, tvCode is null and the code is only stored; an empty code
        // leaves the current text in place.
        if(tvCode==null || TextUtils.isEmpty(code))return;
        tvCode.setText(code);
    }

    public void setTelegramUrl(String url){
        this.url=url;
    }

    public void setReward(String reward){
        this.reward=reward;
        // Both tip views get the same format with the reward substituted, so they always show one
        // message.
        String format=mContext.getString(R.string.str_share_copy_tip_other);
        tvTip.setText(String.format(format,reward));
        tvTipCopy.setText(String.format(format,reward));
    }

    private void initListeners(){
        tvCopyCode.setOnClickListener(this);
        tvJoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ClipboardManager cm = (ClipboardManager)mContext.getSystemService(Context. CLIPBOARD_SERVICE);
        switch (v.getId()){
            case R.id.tvCopyCode:
                // The code is read back from the view, not the field, and the field is overwritten
                // with it; when the view is empty nothing is copied and no toast appears.
                shareCode = tvCode.getText().toString();
                if(TextUtils.isEmpty(shareCode))return;
                ClipData data = ClipData.newPlainText("copy", shareCode);
                cm.setPrimaryClip(data);
                Toast.makeText(mContext,mContext.getString(R.string.str_copy_success),Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvJoin:
                // Without a link the button only closes the popup; otherwise the link opens
                // through an ACTION_VIEW intent before the popup closes.
                if(TextUtils.isEmpty(url)) {
                    dismiss();
                }else{
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                    dismiss();
                }
                break;
        }
    }

}

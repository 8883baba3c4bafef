/*
 * Builds a dialog's content in code: a padded vertical layout with the message above a row holding
 * a No button and a Yes button of equal width. The text from the setters is copied into the views
 * only in onCreate, so it must be set before the view is built. The listener fields are read at
 * click time, so a listener changed later still takes effect.
 */
package com.cyrivia.otc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog with a message and Yes / No buttons. The setters may run before show(); the
 * values are applied when the view is built.
 */
public class SelfDialog extends Dialog {

    private String message;
    private String yesStr;
    private String noStr;
    /**
     * Either listener may be null, and its button then does nothing when clicked.
     */
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public SelfDialog(Context context) {
        super(context);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        // Converts 16dp to pixels; at density 2.0 this is 32, truncated by the cast.
        int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tvMessage = new TextView(ctx);
        tvMessage.setText(message);
        root.addView(tvMessage);
        LinearLayout buttons = new LinearLayout(ctx);
        Button no = new Button(ctx);
        no.setText(noStr);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking does not dismiss the dialog; a listener that wants it closed must call
                // dismiss itself.
                if (noOnclickListener != null) noOnclickListener.onNoClick();
            }
        });
        Button yes = new Button(ctx);
        yes.setText(yesStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) yesOnclickListener.onYesClick();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row in half, with No on the left and
        // Yes on the right.
        buttons.addView(no, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(yes, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}

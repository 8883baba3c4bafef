// Stand-in for the Zopim Chat SDK's ZopimChatActivity (an outside live-chat service, not rebuilt):
// a plain screen saying what it stands for.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Live chat (stand-in)");
        setContentView(text);
    }
}

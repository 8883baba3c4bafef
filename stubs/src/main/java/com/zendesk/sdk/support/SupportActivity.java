// Stand-in for the Zendesk Support SDK's SupportActivity (an outside help-centre service, not rebuilt):
// a plain screen saying what it stands for.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class SupportActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Help centre (stand-in)");
        setContentView(text);
    }

    /** Collects the help-centre options (which the stand-in screen does not use) and opens it. */
    public static class Builder {
        public Builder withContactUsButtonVisibility(ContactUsButtonVisibility visibility) {
            return this;
        }

        public Builder withArticleVoting(boolean enabled) {
            return this;
        }

        public Builder showConversationsMenuButton(boolean show) {
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

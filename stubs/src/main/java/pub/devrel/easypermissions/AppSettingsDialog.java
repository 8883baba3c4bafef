// Stand-in for the EasyPermissions 1.x API (AppSettingsDialog, support-library Fragment), written from this app's calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * A dialog showing the rationale, whose OK button opens this app's page in the system settings so
 * the user can grant a permission that was denied for good.
 */
public class AppSettingsDialog {
    private final Context context;
    private final int rationale;

    private AppSettingsDialog(Context context, int rationale) {
        this.context = context;
        this.rationale = rationale;
    }

    public void show() {
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Context context;
        private int rationale;

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder(Fragment fragment) {
            context = fragment.getActivity();
        }

        public Builder setRationale(int rationale) {
            this.rationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(context, rationale);
        }
    }
}

/*
 * Dialog button handler that dismisses the alert and then finishes MainActivity, so acknowledging
 * the alert also closes that screen.
 */
package app.ui;

import android.content.DialogInterface;

import com.telvatro.usage.view.MainActivity;

public final class AlertClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AlertClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        this.activity.finish();
    }
}

/*
 * Click handler for the agreement screen that records approval in the shared preferences and then
 * closes the activity.
 */
package app.ui;

import android.content.SharedPreferences;
import android.view.View;

import app.uniqueid.PreferencesHelper;

import com.telvatro.usage.view.UserAgreementActivity;

public final class AgreementAcceptListener implements View.OnClickListener {
    public final UserAgreementActivity activity;

    public AgreementAcceptListener(UserAgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PreferencesHelper instance = PreferencesHelper.getInstance(this.activity);
        SharedPreferences.Editor editor = instance.editor;
        editor.putBoolean("userAgreementApproved", true);
        // commit writes synchronously, so the flag is saved before finish closes the screen.
        editor.commit();
        this.activity.finish();
    }
}

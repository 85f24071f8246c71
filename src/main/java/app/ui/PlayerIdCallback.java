package app.ui;

import c.c.ea;

import app.uniqueid.PreferencesHelper;

import com.telvatro.usage.view.MainActivity;

/**
 * Keeps the activity so the callback can reach it.
 */
public final class PlayerIdCallback implements ea.e_2 {
    public final MainActivity activity;

    public PlayerIdCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the push service's player id, then loads the login page, whose URL carries it.
     */
    @Override
    public void a(String playerId) {
        PreferencesHelper.getInstance(this.activity).editor.putString("oneSignalPlayerId", playerId).commit();
        this.activity.loadLoginPage();
    }
}

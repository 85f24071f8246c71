package app.ui;

import c.c.ea;

import com.telvatro.usage.view.MainActivity;

/**
 * Keeps the activity so the callback can reach it.
 */
public final class PlayerIdCallback implements ea.e_2 {
    public final MainActivity activity;

    public PlayerIdCallback(MainActivity activity) {
        this.activity = activity;
    }
}

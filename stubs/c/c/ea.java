// Stand-in for the push service's SDK, which registers the device with its server and hands back
// the player id the server gives it. Neither can be had here: this hands the handler a new id for
// this device, as a first registration would, on the main thread.
package c.c;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class ea {
    public interface e_2 {
        void a(String playerId);
    }

    public static void a(e_2 handler) {
        // Unlike the SDK, each call makes a new random id, with no server and nothing stored.
        String playerId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(() -> handler.a(playerId));
    }
}

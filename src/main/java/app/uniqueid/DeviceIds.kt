package app.uniqueid

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * Supplies an id for this installation: the one kept in shared preferences,
 * else the device's ANDROID_ID, else a random UUID. A newly chosen id is stored.
 */
class DeviceIds {

    companion object {
        private var uniqueId: String? = null

        @Synchronized
        fun getUniqueId(context: Context): String {
            // The id is cached for the process; the synchronized lock means only one caller reads
            // or writes preferences, so concurrent first calls can't store different ids.
            if (uniqueId == null) {
                val preferences = context.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE)
                uniqueId = preferences.getString("PREF_UNIQUE_ID", null)
                if (uniqueId == null) {
                    val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    // A null or empty ANDROID_ID falls back to a random UUID, which is stored so
                    // later launches reuse it.
                    uniqueId = if (!id.isNullOrEmpty()) id else UUID.randomUUID().toString()

                    val editor = preferences.edit()
                    editor.putString("PREF_UNIQUE_ID", uniqueId)
                    editor.apply()
                }
            }
            return uniqueId as String
        }
    }
}

/*
 * Stores the last send time for each heartbeat key in a private SharedPreferences file and answers
 * whether a day has passed since then. A single instance is kept in a static field and built from
 * the first caller's context; later contexts are ignored. The check methods are synchronized, so a
 * read and the write that follows it happen together.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

class HeartBeatStorage
{
    private static HeartBeatStorage instance;
    private final SharedPreferences preferences;

    private HeartBeatStorage(final Context context) {
        this.preferences = context.getSharedPreferences("FirebaseAppHeartBeat", 0);
    }

    static synchronized HeartBeatStorage getInstance(final Context context) {
        if (HeartBeatStorage.instance == null) {
            HeartBeatStorage.instance = new HeartBeatStorage(context);
        }
        return HeartBeatStorage.instance;
    }

    synchronized boolean shouldSendGlobal(final long now) {
        return this.shouldSendFor("fire-global", now);
    }

    // Returns true at most once per day for each key, recording the time it did so.
    synchronized boolean shouldSendFor(final String key, final long now) {
        if (!this.preferences.contains(key)) {
            this.preferences.edit().putLong(key, now).apply();
            return true;
        }
        // Exactly 86400000 ms counts as due. For example, a stored 1000 and a now of 86401000
        // return true and store 86401000.
        if (now - this.preferences.getLong(key, -1L) >= 86400000L) {
            this.preferences.edit().putLong(key, now).apply();
            return true;
        }
        return false;
    }
}

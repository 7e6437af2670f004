/*
 * Works out which heartbeats are due for a key, using the once-a-day timestamps kept in the shared
 * HeartBeatStorage. component registers the class with HeartBeatFactory, which builds a controller
 * from a Context. Each getHeartBeatResult call checks the per-key timer and the global timer, then
 * folds the two answers into one of four results.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class HeartBeatController implements HeartBeatInfo
{
    private HeartBeatStorage storage;

    HeartBeatController(final Context context) {
        this.storage = HeartBeatStorage.getInstance(context);
    }

    public static Component<HeartBeatInfo> component() {
        final Component.Builder builder = Component.a(HeartBeatInfo.class);
        builder.add(Dependency.e(Context.class));
        builder.factory(HeartBeatFactory.getInstance());
        return builder.c();
    }

    @Override
    public HeartBeatInfo.HeartBeatResult getHeartBeatResult(final String key) {
        final long currentTimeMillis = System.currentTimeMillis();
        // Both checks run before any branching, so each timer that is due gets its new timestamp
        // even when one answer alone decides the result. For example, the first call for a key on
        // a fresh install stamps both timers and returns COMBINED.
        final boolean shouldSendFor = this.storage.shouldSendFor(key, currentTimeMillis);
        final boolean shouldSendGlobal = this.storage.shouldSendGlobal(currentTimeMillis);
        if (shouldSendFor && shouldSendGlobal) {
            return HeartBeatInfo.HeartBeatResult.COMBINED;
        }
        if (shouldSendGlobal) {
            return HeartBeatInfo.HeartBeatResult.GLOBAL;
        }
        if (shouldSendFor) {
            return HeartBeatInfo.HeartBeatResult.SDK;
        }
        return HeartBeatInfo.HeartBeatResult.NONE;
    }
}

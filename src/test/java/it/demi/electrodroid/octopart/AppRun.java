/*
 * Static helpers let Robolectric tests start the app as a device would. main calls
 * ScreenWait.freshStart, sets up the manifest's content providers, registers a new
 * LicensingStandIn and returns a MainActivity controller for the caller to drive. offline sets the
 * shadow connectivity manager's network to disconnected, prefs reaches the default shared
 * preferences, and settle advances the main looper while polling a condition. Providers are set up
 * before the activity is built so that its first queries find them.
 */
package it.demi.electrodroid.octopart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.squareup.picasso.PicassoProvider;

import it.demi.electrodroid.octopart.provider.OptoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.LicensingStandIn;

/** What a host does around an app start in these tests: a new process, providers, waiting. */
final class AppRun {

    /**
     * Replaced on every main call, so it belongs to the latest start.
     */
    static LicensingStandIn licensing;

    private AppRun() { }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The manifest's providers, as Android installs them before the first screen. */
    static void providers() {
        Robolectric.setupContentProvider(OptoProvider.class, OptoProvider.AUTHORITY);
        // Picasso's provider is given its authority explicitly: the app package followed by the
        // library package.
        Robolectric.setupContentProvider(PicassoProvider.class, "it.demi.electrodroid.octopart.com.squareup.picasso");
    }

    /** MainActivity as the launcher starts it in a new process, with the licensing stand-in (not yet created). */
    static ActivityController<MainActivity> main(Intent intent) throws ReflectiveOperationException {
        ScreenWait.freshStart();
        providers();
        // Registered before buildActivity, so the activity finds it when it is created.
        licensing = LicensingStandIn.register(RuntimeEnvironment.getApplication());
        // A null intent means a plain launcher start of MainActivity.
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static void offline() {
        // Marks the active network as Wi-Fi in the DISCONNECTED state, so connectivity checks see
        // no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the main looper until done holds (at most 20 s). */
    static boolean settle(BooleanSupplier done) throws InterruptedException {
        // Each round runs 50 ms of looper time and sleeps 20 ms of real time so that background
        // threads can post to the looper; the 20000 ms deadline bounds the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final idle runs whatever is already due before the last check, whose result tells the
        // caller whether done held in time.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}

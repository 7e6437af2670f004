/*
 * Exercises WelcomeScreen: MainActivity opens it until acceptance is stored, and its EULA and
 * privacy panels load text in the background and toggle by title or arrow. Back does not close it,
 * and once accepted it offers the change log instead. ServedEula points the EULA address at a
 * local HttpServer to show that text from a URL that answers replaces the bundled copy.
 */
package it.demi.electrodroid.octopart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The EULA screen; its texts' own URLs do not answer here, so the bundled copies show. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsEulaUntilAccepted() throws Exception {
        // Without the aea flag, starting MainActivity starts WelcomeScreen; getNextStartedActivity
        // takes that intent off the queue.
        AppRun.main(null).setup();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeScreen.class.getName(), shown.getComponent().getClassName());

        WelcomeScreen eula = Robolectric.buildActivity(WelcomeScreen.class, shown).setup().get();
        assertEquals(View.VISIBLE, eula.findViewById(R.id.eulaPanel).getVisibility());
        assertEquals(View.VISIBLE, eula.findViewById(R.id.privacyPanel).getVisibility());
        // Accepting finishes the screen and stores aea and Personalized_Ads as true; both defaults
        // are false, so an unwritten key fails.
        eula.findViewById(R.id.button_accept).performClick();
        assertTrue(eula.isFinishing());
        assertTrue(AppRun.prefs().getBoolean("aea", false));
        assertTrue(AppRun.prefs().getBoolean("Personalized_Ads", false));

        AppRun.main(null).setup();
        // The queue was emptied above, so null means this second start opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void panelsExpandAndCollapseBundledTextsAndBackIsBlocked() throws Exception {
        WelcomeScreen eula = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        TextView eulaText = eula.findViewById(R.id.eula_text);
        TextView privacyText = eula.findViewById(R.id.privacy_text);
        // The texts arrive asynchronously, so the test waits until both are filled before checking
        // how they begin.
        assertTrue(AppRun.settle(() -> eulaText.length() > 0 && privacyText.length() > 0));
        assertTrue(eulaText.getText().toString().startsWith("End-user licence agreement"));
        assertTrue(privacyText.getText().toString().startsWith("Privacy policy"));

        // Panels start collapsed; the title and the arrow each toggle them, in both orders here,
        // and the arrow shows expand-less while its panel is open.
        assertEquals(View.GONE, eulaText.getVisibility());
        eula.findViewById(R.id.eula_title).performClick();
        assertEquals(View.VISIBLE, eulaText.getVisibility());
        ImageView arrow = eula.findViewById(R.id.eula_expande);
        assertEquals(R.drawable.ic_expand_less_36dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.GONE, eulaText.getVisibility());
        eula.findViewById(R.id.privacy_expand).performClick();
        assertEquals(View.VISIBLE, privacyText.getVisibility());
        eula.findViewById(R.id.privacy_title).performClick();
        assertEquals(View.GONE, privacyText.getVisibility());

        // Back is sent as a full press, down then up, yet the screen stays open.
        eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        eula.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(eula.isFinishing());
    }

    /** The EULA screen with its EULA address on this machine. */
    public static class ServedEula extends WelcomeScreen {
        /**
         * Static because Robolectric creates the activity itself, so the address must be set
         * before buildActivity.
         */
        static String url;

        @Override
        protected String getEulaUrl() {
            return url;
        }
    }

    @Test
    public void eulaTextComesFromItsUrlWhenItAnswers() throws Exception {
        // Port 0 takes any free port on loopback, and a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // 19 is the byte length of the body written next, which is all ASCII.
            x.sendResponseHeaders(200, 19);
            x.getResponseBody().write("<p>Served terms</p>".getBytes());
            x.close();
        });
        server.start();
        try {
            ServedEula.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/eula";
            TextView text = Robolectric.buildActivity(ServedEula.class).setup().get().findViewById(R.id.eula_text);
            assertTrue(AppRun.settle(() -> text.length() > 0));
            // The paragraph tags are gone from the shown text, and trim drops whitespace around
            // it.
            assertEquals("Served terms", text.getText().toString().trim());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void acceptedScreenOpensTheChangeLog() {
        AppRun.prefs().edit().putBoolean("aea", true).commit();
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.eulaPanel).getVisibility());
        welcome.findViewById(R.id.button_new).performClick();
        TextView log = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.last_changelog), log.getText().toString());
    }
}

/*
 * Runs one app screen under Robolectric and reports what it shows. start() splits start.args into
 * a screen name and an optional value, starts the local servers, installs the manifest's providers
 * and the licensing binder, builds the screen's intent, then creates and resumes the activity.
 * settle() pumps the main looper until network traffic goes quiet. The view trees of all windows
 * are then turned into text, started activities, notifications and the latest toast are added, and
 * a PNG is drawn before the activity is torn down and the servers close.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import it.demi.electrodroid.octopart.CategoryActivity;
import it.demi.electrodroid.octopart.DetailActivity;
import it.demi.electrodroid.octopart.FavouriteActivity;
import it.demi.electrodroid.octopart.FilterActivity;
import it.demi.electrodroid.octopart.InfoScreen;
import it.demi.electrodroid.octopart.MainActivity;
import it.demi.electrodroid.octopart.PartListActivity;
import it.demi.electrodroid.octopart.WelcomeScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (run by Start through JUnitCore, not a test: surefire does not pick up this name).
 * It starts the stand-ins, plays the host's part of an app start (installs the manifest's content
 * providers, registers the licensing stand-in), then creates, starts and resumes one screen with
 * Robolectric.buildActivity, lets its loads finish, prints the texts on screen and writes a
 * screenshot to target/screenshot-SCREEN.png. The screen comes from the system property start.args:
 * <pre>
 *   (empty) or main     MainActivity, as the launcher starts it
 *   search QUERY        PartListActivity for a keyword search
 *   part UID            DetailActivity for a part
 *   category UID        CategoryActivity with that category's children
 *   parts UID           PartListActivity for a category
 *   filter [UID]        FilterActivity, for a category or for everything
 *   favourites          FavouriteActivity
 *   info                InfoScreen
 *   welcome             WelcomeScreen (the EULA screen)
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    private static final long MAX_WAIT_MS = 30000;

    @Test
    public void start() throws Exception {
        // The split limit of 2 keeps the rest of the line as one value, so "search 555 timer"
        // gives screen "search" and value "555 timer"; an empty property splits to a single empty
        // string, which selects "main".
        String[] args = System.getProperty("start.args", "").trim().split("\\s+", 2);
        String screen = args[0].isEmpty() ? "main" : args[0];
        String value = args.length > 1 ? args[1].trim() : null;

        try (StandIns standIns = StandIns.start()) {
            Application app = RuntimeEnvironment.getApplication();
            installProviders(app);
            LicensingStandIn licensing = LicensingStandIn.register(app);

            Intent intent = intent(app, screen, value, standIns.parts);
            ActivityController<? extends Activity> controller = build(intent);
            settle();

            Activity activity = controller.get();
            StringBuilder out = new StringBuilder();
            out.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
            for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                if (root != activity.getWindow().getDecorView()) out.append("-- window --\n");
                walk(root, out);
            }
            others(app, out);
            if (licensing.checks() > 0) {
                out.append("licence service: ").append(licensing.checks()).append(" check(s), answered NOT_LICENSED\n");
            }
            File png = new File("target", "screenshot-" + screen + ".png");
            screenshot(activity, png);
            out.append("screenshot: ").append(png.getPath()).append('\n');
            System.out.print(out);
            System.out.flush();

            controller.pause().stop().destroy();
        }
    }

    private static Intent intent(Application app, String screen, String value, PartsApiServer parts) {
        String pkg = app.getPackageName();
        switch (screen) {
            case "main":
                return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(app, MainActivity.class);
            case "search":
                return new Intent(app, PartListActivity.class).putExtra(pkg + ".query", need(value, "a query"));
            case "part":
                return new Intent(app, DetailActivity.class).putExtra(pkg + ".uid_detail", need(value, "a part uid"));
            case "category":
                // need runs twice here: first on the uid, then on childUidQuery's result, so an
                // unknown uid fails as "a known category uid" before the title is looked up.
                return new Intent(app, CategoryActivity.class)
                        .putExtra(pkg + ".cat_list", need(parts.childUidQuery(need(value, "a category uid")), "a known category uid"))
                        .putExtra(pkg + ".cat_title", parts.categoryTitle(value));
            case "parts":
                return new Intent(app, PartListActivity.class)
                        .putExtra(pkg + ".cat_id", need(value, "a category uid"))
                        .putExtra(pkg + ".cat_title", need(parts.categoryTitle(value), "a known category uid"));
            case "filter":
                Intent filter = new Intent(app, FilterActivity.class);
                if (value != null) {
                    filter.putExtra(pkg + ".cat_id", value)
                            .putExtra(pkg + ".cat_title", need(parts.categoryTitle(value), "a known category uid"));
                }
                return filter;
            case "favourites":
                return new Intent(app, FavouriteActivity.class);
            case "info":
                return new Intent(app, InfoScreen.class);
            case "welcome":
                return new Intent(app, WelcomeScreen.class);
            default:
                throw new IllegalArgumentException("Unknown screen '" + screen + "': use main, search QUERY, part UID, "
                        + "category UID, parts UID, filter [UID], favourites, info or welcome");
        }
    }

    private static String need(String value, String what) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("This screen needs " + what);
        return value;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** As Android does before an app's first component runs: every provider of the manifest. */
    @SuppressWarnings("unchecked")
    private static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA)
                .providers;
        if (providers == null) return;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    /**
     * Runs the main looper (advancing its clock as real time passes) until the stand-ins have
     * been quiet for a while, at least 3 s and at most MAX_WAIT_MS.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long started = System.currentTimeMillis();
        while (System.currentTimeMillis() - started < MAX_WAIT_MS) {
            looper.idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // The 3000 ms floor stops a quiet spell before any load has begun from ending the
            // wait; MAX_WAIT_MS still ends the loop if traffic never stops.
            if (System.currentTimeMillis() - started >= 3000 && StandIns.quietFor(1500)) break;
        }
        looper.idleFor(Duration.ofMillis(500));
    }

    /** Texts of a view tree, one per line; a list's rows one per line, their texts joined. */
    private static void walk(View view, StringBuilder out) {
        // Hidden views and views out of sight (a pager's other pages) are left out.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            out.append("toolbar: ").append(text(toolbar.getTitle()));
            if (toolbar.getSubtitle() != null) out.append(" / ").append(toolbar.getSubtitle());
            out.append('\n');
            Menu menu = toolbar.getMenu();
            List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) items.add(item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
            }
            if (!items.isEmpty()) out.append("menu: ").append(String.join(", ", items)).append('\n');
            return;
        }
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            out.append("list (").append(list.getCount()).append(" rows):\n");
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collect(list.getChildAt(i), texts);
                if (!texts.isEmpty()) out.append("  * ").append(String.join(" | ", texts)).append('\n');
            }
            return;
        }
        if (view instanceof TextView) {
            String shown = label((TextView) view);
            if (!shown.isEmpty()) out.append(shown).append('\n');
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String shown = label((TextView) view);
            if (!shown.isEmpty()) texts.add(shown);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static String label(TextView view) {
        String shown = text(view.getText()).replace('\n', ' ').trim();
        if (view instanceof CompoundButton) {
            return (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
        }
        if (view instanceof EditText) return "[" + shown + "]";
        if (shown.isEmpty()) return shown;
        if (view instanceof android.widget.Button) return "[" + shown + (view.isEnabled() ? "" : " (disabled)") + "]";
        return shown;
    }

    private static String text(CharSequence s) {
        return s == null ? "" : s.toString();
    }

    /** What the user would see outside the screen: activities started over it, notifications, a toast. */
    private static void others(Application app, StringBuilder out) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            out.append("started: ").append(next.getComponent() != null
                    ? next.getComponent().getShortClassName() : next.toString()).append('\n');
        }
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            out.append("notification: ").append(text(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    .append(" - ").append(text(n.extras.getCharSequence(Notification.EXTRA_TEXT))).append('\n');
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
    }

    /** The activity's window, with any other window (a dialog) centred over it on a dim layer. */
    private static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth(), height = decor.getHeight();
        // A decor view that was never laid out has zero size, so it is measured and laid out at
        // the display size before drawing.
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root == decor || root.getWidth() == 0) continue;
            // Each extra window first dims everything drawn so far, then is centred; for example,
            // a 600-pixel-wide dialog on a 720-pixel-wide screen is shifted (720 - 600) / 2 = 60
            // pixels right.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            int save = canvas.save();
            canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}

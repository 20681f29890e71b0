/*
 * Base class for the app's Robolectric tests. Before each test it resets EventBus, starts a
 * replacement server seeded from a file, and points the app at it through the nuanweishi.server
 * system property; after each test it stops the server. The helpers start screens, type and click.
 * They wait by running the main looper over and over until a condition holds, because server
 * replies arrive on other threads. Tests check what the app sent by reading call counts and
 * account state from the server object.
 */
package com.dorsavik.nuanweishi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsavik.nuanweishi.activity.login.LoginActivity;
import com.dorsavik.nuanweishi.constant.SharedPreferencesConstant;
import com.dorsavik.nuanweishi.server.ReplacementServer;
import com.zenvirix.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import androidx.test.core.app.ApplicationProvider;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against its own replacement server on 127.0.0.1, started afresh
 * from the seed file for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Phone numbers and password that logIn uses; the tests expect the seed file to hold accounts
     * for both phones with this password.
     */
    public static final String PRINCIPAL = "13800000001";
    public static final String WORKER = "13800000002";
    public static final String PASSWORD = "123456";

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        // Screens are never destroyed between tests: a fresh EventBus keeps them from catching
        // this test's events.
        java.lang.reflect.Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        // Clearing the cached default instance makes the next EventBus.getDefault() build a new
        // bus.
        defaultInstance.set(null, null);
        // The server is asked for port 0, and the URL below uses whatever port() then reports.
        server = ReplacementServer.start(0, new File("stubs/server/seed.json"));
        System.setProperty("nuanweishi.server", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds, as replies arrive from the server. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 30 s wall-clock deadline. Each round idles the looper, checks the condition, then
        // sleeps 10 ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that comes true by the last round still
            // passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the server has answered the given number of calls of one method. */
    protected void waitForCalls(String methodName, int count) {
        waitUntil(() -> calls(methodName) >= count);
        // The reply comes back on OkHttp's thread and is handed to the main looper: give it time.
        long end = System.currentTimeMillis() + 500;
        // Waits in wall time while still idling the looper, so a reply posted within those 500 ms
        // is handled.
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(ApplicationProvider.getApplicationContext(), screen));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs the tasks posted while the screen was created before the caller looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen that the given one started last, built from the intent it started it with. */
    protected static Activity next(Activity from) {
        // Takes the intent off the shadow's list of started activities, so each intent is returned
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick runs the listener directly; the idle afterwards runs anything the listener
        // posted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected long calls(String methodName) {
        // Counts, case-insensitively, the server's recorded method names that match; the result is
        // 0 when nothing matched.
        return server.calls.stream().filter(methodName::equalsIgnoreCase).count();
    }

    protected static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String str(int id, Object... args) {
        return app().getString(id, args);
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String pref(String key) {
        return SharedPreferencesUtils.getInfo(ApplicationProvider.getApplicationContext(), key);
    }

    /** Logs in through the login screen with a password, as a user does; returns the login screen. */
    protected LoginActivity logIn(String phone) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_pwd_phone, phone);
        type(login, R.id.et_login_pwd_pwd, PASSWORD);
        ((CheckBox) login.findViewById(R.id.tv_login_pwd_kown_checkbox)).setChecked(true);
        // Read before the click, so a token left over from an earlier login in the same test is
        // not taken for this one.
        String before = server.tokenOf(phone);
        click(login, R.id.tv_login_pwd_submit);
        // Each login gets a new token from the server; the screen has saved it once they match.
        waitUntil(() -> server.tokenOf(phone) != null && !server.tokenOf(phone).equals(before)
                && pref(SharedPreferencesConstant.TOKEN).equals(server.tokenOf(phone)));
        // Returned so callers can read the screen this login started from it.
        return login;
    }
}

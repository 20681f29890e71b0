/*
 * Drives the app's launch under Robolectric. It builds the splash screen, runs the main looper,
 * and for each screen reached prints the visible texts and saves a PNG picture. If the privacy
 * dialog is showing, it is captured and agreed to. After four seconds of simulated time, the
 * activity the splash started is built from its intent and captured too. Pictures go to the
 * directory named by the system property app.screenshots.
 */
package com.dorsavik.nuanweishi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsavik.nuanweishi.base.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (Robolectric stands in for the device): runs the manifest's
 * launcher activity with the manifest's Application against the server that the system property
 * "nuanweishi.server" names, prints what each screen shows, saves a picture of it, agrees to the
 * privacy dialog and follows the splash to the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // setup() does not deliver window focus, so it is sent explicitly before looking for the
        // privacy dialog.
        splash.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        show(splash.get(), "1-splash");
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            show(privacy.getWindow().getDecorView(), "2-privacy-dialog");
            privacy.findViewById(R.id.tv_dpp_agree).performClick();
        }
        // Simulated time: the looper runs every task posted within the next four seconds without
        // waiting for real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("== next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
        if (next != null) {
            // Built from the same intent the splash sent, so its extras and flags reach the next
            // screen.
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(activity, "3-" + activity.getClass().getSimpleName());
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        show(activity.getWindow().getDecorView(), name);
    }

    private static void show(View root, String name) throws Exception {
        System.out.println("== screen " + name + ":");
        printTexts(root);
        // Math.max(1, …) keeps createBitmap from rejecting a 0-by-0 size when the view was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("app.screenshots", "target/screenshots"));
        // mkdirs' result is not checked; an existing directory is fine, and any other failure
        // shows up when the file is opened.
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Hidden subtrees, whether INVISIBLE or GONE, are skipped whole, so only texts a user
        // could see are printed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

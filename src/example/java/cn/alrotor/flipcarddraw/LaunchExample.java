/*
 * Drives the app's launch path under Robolectric in one test: it starts the splash activity from a
 * launcher intent, taps the agree button in the latest dialog, takes the intent the splash started
 * next and builds the main activity from it. At each stop, show prints the visible texts of the
 * activity window and, at the agreement step, of the dialog too, then renders both to PNG files
 * through save. The main looper is idled between steps so posted and delayed work runs before the
 * next intent is read.
 */
package cn.alrotor.flipcarddraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.alrotor.flipcarddraw.activity.MainActivity;
import cn.alrotor.flipcarddraw.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's part, with Robolectric as the device: a fresh install is started from a MAIN /
 * LAUNCHER intent, Agree is tapped in the agreement prompt, the splash waits for the ad stand-in
 * (no ad), and the run stops on the main screen. Each screen's texts are printed and a PNG of it is
 * saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // Nothing listens here: the update check at the main screen's start fails quietly.
        System.setProperty("flipcarddraw.server", System.getProperty("flipcarddraw.server", "http://127.0.0.1:9"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName("cn.alrotor.flipcarddraw", SplashActivity.class.getName());
        // setup() runs create, start and resume and makes the window visible, so the agreement
        // dialog shown during those callbacks is expected to be the latest dialog read next.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's decor view is passed as root so show prints and saves it beside the
        // activity window.
        show("1-splash-agreement", prompt.getWindow().getDecorView(), splash);

        prompt.findViewById(R.id.btn_agree).performClick();
        // Idling three seconds of looper time lets work posted after Agree, including delayed
        // posts, run before the next started activity is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the main screen is
        // built by hand from that intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One more second of idling lets work posted while the main screen starts finish before
        // its texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        show("2-main", main.getWindow().getDecorView(), main);
    }

    /**
     * Prints and saves the activity window; when root is a different view, such as the dialog, it
     * is printed and saved too with a -dialog suffix. For the main screen root is the window
     * itself, so only name.png is written.
     */
    private static void show(String name, View root, Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(screen);
        if (root != screen) {
            System.out.println("-- dialog:");
            printTexts(root);
        }
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists; if it truly could not be
        // created, the FileOutputStream below throws.
        dir.mkdirs();
        save(screen, new File(dir, name + ".png"));
        if (root != screen) {
            save(root, new File(dir, name + "-dialog.png"));
        }
    }

    /**
     * Depth-first walk that prints non-empty TextView texts; an invisible or gone view cuts off
     * its whole subtree. Buttons and edit texts extend TextView, so their labels are printed too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
        // a view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file.getPath());
    }
}

package cn.alrotor.flipcarddraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import java.util.concurrent.TimeUnit;

import cn.alrotor.flipcarddraw.activity.MainActivity;
import cn.alrotor.flipcarddraw.activity.SplashActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the app's start as a user makes it (launcher intent, Agree, splash), and opening the
 * activities the app itself starts.
 */
public final class AppStart {

    /** Nothing listens on this port unless a test starts the server stand-in there. */
    public static final String NO_SERVER = "http://127.0.0.1:9";

    private AppStart() {
    }

    public static MainActivity mainScreen() {
        return mainScreen(NO_SERVER);
    }

    /** The app's start with its server addresses pointed at {@code server}. */
    public static MainActivity mainScreen(String server) {
        System.setProperty("flipcarddraw.server", server);
        // The database helper is one per process; each test starts from an empty one, as on a fresh install.
        DatabaseHelper.getInstance().deleteAllRecords();
        DatabaseHelper.getInstance().deleteAllRosters();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName("cn.alrotor.flipcarddraw", SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return open(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    /** Opens the activity that {@code from} started last, checking it is of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The device's speech engine finishes starting for the screen opened last (Chinese available). */
    public static void speechEngineReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /** Presses a button of the alert dialog shown last; its listener runs through the main looper. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until {@code condition} holds; network answers arrive from other threads. */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Main screen, its menu, then the menu's item {@code index} (设置, 关于翻卡片抽签, 意见反馈). */
    public static void menu(MainActivity main, int index) {
        main.findViewById(R.id.iv_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The update prompt may show meanwhile; the menu is the last list dialog shown.
        androidx.appcompat.app.AlertDialog menu = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                menu = (androidx.appcompat.app.AlertDialog) dialog;
            }
        }
        android.widget.ListView items = menu.getListView();
        items.performItemClick(items, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Reads a private field: the app keeps some parts (sound pool, adapters) to itself. */
    public static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A finger tap (down, up) on a view, for views that react to touch rather than clicks. */
    public static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    public static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            layout(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}

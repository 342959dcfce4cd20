/*
 * Shows toasts from any thread by running the work on the main looper. All three show methods
 * share one weak reference to the last toast, cancel it before showing a new one, and so keep at
 * most one of their toasts on screen. The styled variant builds its own centred text view with a
 * rounded dark background instead of the system layout.
 */
package app.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrotor.app.libcommon.BaseApplication;

import java.lang.ref.WeakReference;

public class ToastUtil {
    /**
     * Bound to the main looper so posted runnables run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only inside runnables that run on the main thread; weak so a finished toast can be
     * collected.
     */
    private static WeakReference<Toast> currentToast = null;

    private static int dpToPx(int dp) {
        float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, e.g. 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the toast is shown before the call returns; from other threads it is
        // posted and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
    
    public static void showLongToast(String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancel previous toast
                if (currentToast != null) {
                    Toast toast = currentToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Cleared even when the toast was already collected, so the stale reference is
                    // not checked again.
                    currentToast = null;
                }
                
                // Show system toast
                Toast toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_LONG);
                toast.show();
                // Stored after show so the next call can cancel this one.
                currentToast = new WeakReference<>(toast);
            }
        });
    }

    public static void showStyledToast(String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancel previous toast
                if (currentToast != null) {
                    Toast toast = currentToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                    currentToast = null;
                }

                // Create styled toast container
                Toast toast = new Toast(BaseApplication.getInstance());
                toast.setDuration(Toast.LENGTH_SHORT);

                // Center the toast
                toast.setGravity(Gravity.CENTER, 0, 0);

                TextView tv = new TextView(BaseApplication.getInstance());
                tv.setText(text);
                tv.setTextColor(Color.WHITE);
                // A bare number here is taken as sp units.
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));

                GradientDrawable background = new GradientDrawable();
                // ARGB value: black with partial transparency.
                background.setColor(0xCC000000);
                background.setCornerRadius(dpToPx(8));

                // Below API 16 no background is set, leaving white text with no dark box.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    tv.setBackground(background);
                }

                toast.setView(tv);
                toast.show();
                currentToast = new WeakReference<>(toast);
            }
        });
    }
    
    public static void showShortToast(String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Cancel previous toast
                if (currentToast != null) {
                    Toast toast = currentToast.get();
                    if (toast != null) {
                        toast.cancel();
                    }
                    currentToast = null;
                }
                
                // Show system toast
                Toast toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
                toast.show();
                currentToast = new WeakReference<>(toast);
            }
        });
    }
}

package cn.alrotor.app.libcommon;

import android.app.Application;

import app.misc.AdSdkInit;
import app.misc.AppInitializer;
import app.misc.CrashReporter;
import app.misc.UmengInit;

/**
 * The app's Application: holds the process-wide instance, routes uncaught exceptions to the crash
 * report, and runs the SDK initialisers, each of which checks the policy flag itself.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The report is sent first; the previous handler then ends the process as before.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
                CrashReporter.reportWithUmeng(throwable, () -> {
                    if (previous != null) {
                        previous.uncaughtException(thread, throwable);
                    }
                }));
        AppInitializer.init();
        AdSdkInit.init();
        UmengInit.init();
    }
}

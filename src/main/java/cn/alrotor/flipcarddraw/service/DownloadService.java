/*
 * Downloads an APK whose address comes in the "apkUrl" extra and hands the saved file to the
 * system installer. onStartCommand checks the extra, clears failed downloads and runs download on
 * a new thread. The result is posted back through mainHandler, which either calls install or shows
 * a failure toast, then stops the service for that start id. onBind returns null, so the service
 * can only be started, not bound.
 */
package cn.alrotor.flipcarddraw.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.misc.DownloadCleaner;
import app.util.IoUtils;
import app.util.ServerUrls;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包（extra "apkUrl"），完成后交给系统安装程序。
 */
public class DownloadService extends Service {

    /**
     * Tied to the main looper so that the toasts, startActivity and stopSelf after a download run
     * on the main thread, not on the worker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        if (apkUrl == null || apkUrl.trim().isEmpty()) {
            // A null intent or a blank extra ends this start at once; START_NOT_STICKY keeps the
            // system from restarting the service later.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Failed downloads of this app are cleared before a new one starts.
        DownloadCleaner.clearFailedDownloads(this);
        ToastUtil.showShortToast("开始下载新版本");
        new Thread(() -> {
            File apk = download(apkUrl);
            mainHandler.post(() -> {
                if (apk != null) {
                    install(apk);
                } else {
                    ToastUtil.showShortToast("下载失败，请稍后重试");
                }
                // stopSelf(startId) stops the service only if no newer start has arrived, so a
                // second download started meanwhile is not cut off.
                stopSelf(startId);
            });
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String apkUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // The file name is fixed, so each download overwrites the last one; when external
            // storage is unavailable the internal files directory is used.
            File apk = new File(dir == null ? getFilesDir() : dir, "flipcarddraw.apk");
            connection = (HttpURLConnection) new URL(ServerUrls.resolve(apkUrl)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any status other than 200, like any exception below, gives null, which the caller
            // reports as a failed download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(apk);
            IoUtils.copy(in, out);
            return apk;
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeAll(out, in, connection);
        }
    }

    private void install(File apk) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context; the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

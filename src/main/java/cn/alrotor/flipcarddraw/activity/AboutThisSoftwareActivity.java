/*
 * Builds the about screen. Its menu rows open other screens, the system share sheet, a browser,
 * the app store or an update check, and it shows the installed version and two link lines without
 * underlines. The share, download-page and update rows each fetch one remote config through
 * getConfigObservable, which runs requestConfig on an io thread and delivers the result on the
 * main thread. Every subscription's Disposable is kept in disposables until onDestroy disposes it,
 * and checkNewVersionBadge makes the same request on open only to toggle the badge. The update
 * path may detour through the system install-permission screen, holding the APK link in
 * pendingApkUrl until onActivityResult resumes the download.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import cn.alrotor.app.alipay.bean.ApiResult;
import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.entity.TbFlipCardDrawConfig;
import cn.alrotor.flipcarddraw.service.DownloadService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;

import dialog.CustomDialog;

import app.util.ToastUtil;
import app.util.IoUtils;
import app.util.ServerUrls;
import app.misc.AppVersionUtils;

import exception.NetworkException;
import network.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AboutThisSoftwareActivity extends BaseActivity implements View.OnClickListener, CommonTitleView.TitleBackClickListener {
    private TextView secretTrigger;
    private TextView protocolText;
    private TextView policyText;
    private LinearLayout marketLayout;
    private BadgeView updateBadge;
    /**
     * Counts taps on secretTrigger within the current 2-second window; resetTapCountTask sets it
     * back to 0, and reaching 10 does too.
     */
    private int tapCount = 0;
    /**
     * Bound to the main looper, so the reset task runs on the UI thread, the same thread that
     * increments tapCount, and no locking is needed.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable resetTapCountTask = new Runnable() {
        @Override
        public void run() {
            // 超时重置为0
            tapCount = 0;
        }
    };
    /**
     * Each subscription made here adds its Disposable, and onDestroy disposes the live ones so no
     * result callback touches a destroyed activity. Nothing removes entries, so the list grows by
     * one per request.
     */
    private final List<Disposable> disposables = new ArrayList<>();
    private View badgeTarget;
    private LinearLayout shareLayout;
    private LinearLayout downloadLayout;
    private LinearLayout updateLayout;

    private LinearLayout helpLayout;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;

    private CommonTitleView titleView;

    private CustomDialog updateDialog;

    /**
     * Set only when the update button has to ask for install permission; onActivityResult reads it
     * when the settings screen returns with request code 777.
     */
    private String pendingApkUrl; // 等待安装权限的 APK 下载链接

    @Override
    public void onTitleBackClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777 matches the code passed to startActivityForResult in handleConfig's update button.
        // resultCode is ignored and only the permission state is rechecked; below Android O the
        // first condition is false, so the download starts directly.
        if (requestCode == 777) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) { // 用户未授予权限：告知后不再跳转
                ToastUtil.showShortToast("未获得安装权限，无法安装新版本");
            } else { //现在有权限了，直接开始下载新版apk
                // Same service start as the direct path in handleConfig, using the URL saved
                // before the settings detour.
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("apkUrl", pendingApkUrl);
                startService(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.help_layout) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, HelpActivity.class));
        } else if (id == R.id.feedback_layout) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, ProblemsFeedbackActivity.class));
        } else if (id == R.id.about_layout) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, AboutUsActivity.class));
        } else if (id == R.id.decTv) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, ProtocolActivity.class));
        } else if (id == R.id.policyTv) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, PolicyActivity.class));
        } else if (id == R.id.market_layout) {
            openAppMarket();
        } else if (id == R.id.share_layout) {
            // The share and download-page rows refetch the config on every tap rather than reusing
            // an earlier response.
            handleConfigAction(ACTION_SHARE);
        } else if (id == R.id.update_layout) {
            checkForUpdate();
        } else if (id == R.id.download_layout) {
            handleConfigAction(ACTION_DOWNLOAD);
        }
    }

    /**
     * Selectors for handleConfigAction, choosing which config field a click uses.
     */
    private static final int ACTION_SHARE = 1;
    private static final int ACTION_DOWNLOAD = 2;

    /**
     * Fetches the config, then on the main thread either opens a share chooser with shareContent
     * or opens downloadPageUrl in a viewer. A null result, null data or blank field ends silently
     * once the loading view is hidden.
     */
    private void handleConfigAction(final int actionType) {
        showLoading();
        AboutThisSoftwareActivity.getConfigObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbFlipCardDrawConfig>>() {

                    @Override
                    public void onNext(ApiResult<TbFlipCardDrawConfig> result) {
                        // Hidden first so every exit below, the early returns included, clears the
                        // loading view.
                        hideLoading();
                        if (result == null) {
                            return;
                        }
                        TbFlipCardDrawConfig config = result.getData();
                        if (config == null) {
                            return;
                        }

                        if (actionType == ACTION_SHARE) {
                            String shareContent = config.getShareContent();

                            // Double negation: the share stops when shareContent is null, empty or
                            // whitespace only.
                            if(!StringUtils.isNotBlank(shareContent)) {
                                return;
                            }

                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            // The app name in double quotes plus a fixed suffix; it also serves as
                            // the chooser title.
                            String shareSubject = "\"" + AboutThisSoftwareActivity.this.getResources().getString(R.string.app_main_name) + "\"分享";
                            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent chooser = Intent.createChooser(intent, shareSubject);
                            startActivity(chooser);
                        } else if (actionType == ACTION_DOWNLOAD) {
                            // StringUtils.trim returns null for null, which then fails the blank
                            // check, so no intent is built.
                            String downloadPageUrl = StringUtils.trim(config.getDownloadPageUrl());

                            if (StringUtils.isNotBlank(downloadPageUrl)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPageUrl));
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // Connectivity is checked before the exception type, so with no network
                        // the offline message wins even for a timeout or unknown host. Otherwise
                        // the first matching type picks the toast: NetworkException is what
                        // requestConfig raises for a non-200 status, and anything else gets the
                        // generic message.
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.showShortToast("网络连接不可用，请检查网络连接");
                        } else if (e instanceof ConnectException) {
                            ToastUtil.showShortToast("无法访问服务器，请稍后重试");
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showShortToast("网络连接超时，请稍后重试");
                        } else if (e instanceof UnknownHostException) {
                            ToastUtil.showShortToast("未找到主机，请稍后重试");
                        } else if (e instanceof NetworkException) {
                            ToastUtil.showShortToast("网络错误，网络连接失败，请稍后重试");
                        } else {
                            ToastUtil.showShortToast("系统异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // requestConfig never calls onComplete, so this is not reached from the shown
                    // request.
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Chooses between the update dialog and the up-to-date toast. A null newVersionCode counts as
     * 0, and an update needs both a higher remote code and a non-blank downloadUrl. For example,
     * installed 12 with remote 13 and a URL shows the badge and dialog; remote 13 with a blank
     * URL, or remote 12, hides the badge and toasts the version name.
     */
    private void handleConfig(TbFlipCardDrawConfig config) {
        if (config == null) {
            return;
        }
        int newVersionCode = (config.getNewVersionCode() == null) ? 0 : config.getNewVersionCode();
        String downloadUrl = config.getDownloadUrl();

        boolean hasNewVersion = AppVersionUtils.getVersionCode(this) < newVersionCode && StringUtils.isNotBlank(downloadUrl);

        if (hasNewVersion) {
            setUpdateBadgeVisible(true);

            String updateMessage = StringUtils.isBlank(config.getUpdateMessage()) ? "" : config.getUpdateMessage();
            // Kept in a field because both button listeners dismiss it through updateDialog.
            updateDialog = new CustomDialog(this, "更新提示", updateMessage, "下次再说",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                        }
                    }, "立即更新",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissed before branching, so the dialog is gone whether the flow
                            // detours to settings or starts the download.
                            updateDialog.dismiss();

                            // 判断是否有安装权限
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                    && !getPackageManager().canRequestPackageInstalls()) {
                                pendingApkUrl = downloadUrl; // 记录要下载的 URL

                                // 请求允许安装App
                                Uri packageUri = Uri.parse("package:" + getPackageName());
                                // Opens the per-app unknown-sources setting; the return arrives in
                                // onActivityResult with 777.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                                startActivityForResult(intent, 777);
                                // Returns here so the download waits for onActivityResult instead
                                // of starting without permission.
                                return;
                            }

                            // 传递 APK 地址到 DownloadService
                            Intent intent = new Intent(AboutThisSoftwareActivity.this, DownloadService.class);
                            // The service reads the URL under the apkUrl key, the same key
                            // onActivityResult uses.
                            intent.putExtra("apkUrl", downloadUrl);
                            startService(intent);
                        }
                    }, false, false);
            updateDialog.show();
        } else {
            setUpdateBadgeVisible(false);
            String versionName = AppVersionUtils.getVersionName(this);
            ToastUtil.showShortToast("当前已是最新版本：V" + versionName);
        }
    }

    /**
     * Lazy and static: nothing is requested until subscription, and each subscriber triggers its
     * own HTTP request, so callers never share a response. requestConfig blocks, which is why
     * every caller adds subscribeOn(Schedulers.io()).
     */
    public static Observable<ApiResult<TbFlipCardDrawConfig>> getConfigObservable() {
        return Observable.create(emitter -> requestConfig(emitter));
    }

    /**
     * Runs once from onCreate to set the badge with no loading view and no error toasts. It
     * compares version codes only, without the downloadUrl check that handleConfig applies.
     */
    private void checkNewVersionBadge() {
        getConfigObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbFlipCardDrawConfig>>() {
                    @Override
                    public void onNext(ApiResult<TbFlipCardDrawConfig> result) {
                        if (result == null) {
                            return;
                        }
                        TbFlipCardDrawConfig config = result.getData();
                        if (config == null) {
                            return;
                        }
                        int newVersionCode = (config.getNewVersionCode() == null) ? 0 : config.getNewVersionCode();
                        boolean hasNewVersion = AppVersionUtils.getVersionCode(AboutThisSoftwareActivity.this) < newVersionCode;
                        setUpdateBadgeVisible(hasNewVersion);
                    }

                    // Errors are swallowed, so the badge keeps whatever state it had.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Shows the installed versionName prefixed with V; if the package lookup throws, the label is
     * cleared instead.
     */
    private void showVersionName() {
        TextView versionTv = findViewById(R.id.versionTv);
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;

            versionTv.setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
            versionTv.setText("");
        }
    }

    /**
     * Same fetch, loading and error-toast flow as handleConfigAction, but hands the config to
     * handleConfig.
     */
    private void checkForUpdate() {
        showLoading();
        AboutThisSoftwareActivity.getConfigObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbFlipCardDrawConfig>>() {

                    @Override
                    public void onNext(ApiResult<TbFlipCardDrawConfig> result) {
                        hideLoading();
                        if (result == null) {
                            return;
                        }
                        TbFlipCardDrawConfig config = result.getData();
                        if (config == null) {
                            return;
                        }

                        handleConfig(config);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            ToastUtil.showShortToast("网络连接不可用，请检查网络连接");
                        } else if (e instanceof ConnectException) {
                            ToastUtil.showShortToast("无法访问服务器，请稍后重试");
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showShortToast("网络连接超时，请稍后重试");
                        } else if (e instanceof UnknownHostException) {
                            ToastUtil.showShortToast("未找到主机，请稍后重试");
                        } else if (e instanceof NetworkException) {
                            ToastUtil.showShortToast("网络错误，网络连接失败，请稍后重试");
                        } else {
                            ToastUtil.showShortToast("系统异常，请稍后重试");
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Performs one blocking GET and reports one event. A 200 status sends the parsed body through
     * onNext; any other status raises a NetworkException; a thrown exception goes to onError. It
     * never signals completion.
     */
    private static void requestConfig(ObservableEmitter<ApiResult<TbFlipCardDrawConfig>> emitter) throws Exception {
        String getConfigUrl = "https://pay.vendor.example/flipcarddraw/app/config/getConfig";
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // The fixed address passes through ServerUrls.resolve before a URL is built from it.
            URL url = new URL(ServerUrls.resolve(getConfigUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // 10000 ms for connecting and 10000 ms for reading, so a stalled server fails with
            // SocketTimeoutException after about 10 s in either phase.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect(); // 尝试连接服务器

            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                inputStream = connection.getInputStream();
                // No charset is given, so the platform default decodes the body; on Android that
                // default is UTF-8.
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                String line = null;
                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks and the lines are joined without them, which JSON
                // parsing tolerates outside string values.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                Gson gson = new Gson();
                // The TypeToken keeps the full generic type, so Gson builds data as a
                // TbFlipCardDrawConfig rather than a map.
                ApiResult<TbFlipCardDrawConfig> remoteResp = gson.fromJson(sb.toString(), new TypeToken<ApiResult<TbFlipCardDrawConfig>>() {
                }.getType());
                // RxJava 2 turns a null item into an error, so a body that Gson parses to null,
                // such as an empty one, reaches subscribers through onError, not onNext.
                emitter.onNext(remoteResp);
            } else {
                emitter.onError(new NetworkException("网络错误，网络连接失败，请稍后重试"));
            }
        } catch (Exception e) {
            // Catches URL, connection, timeout and parse failures, which the subscribers' onError
            // handlers map to toasts.
            emitter.onError(e);
        } finally {
            IoUtils.closeAll(connection, inputStream, inputStreamReader, bufferedReader);
        }
    }

    /**
     * The first tap schedules the reset 2000 ms later, so ten taps must land within 2 s of the
     * first; nine taps and a pause start the count over. On the tenth tap the pending reset is
     * cancelled, and the view loses its listener and is disabled, so the password dialog opens at
     * most once per activity instance.
     */
    private void onSecretTap(View v) {
        tapCount++;
        if (tapCount == 1) {
            // 第一次点击开始倒计时
            mainHandler.postDelayed(resetTapCountTask, 2000);
        }
        if (tapCount >= 10) {
            mainHandler.removeCallbacks(resetTapCountTask);
            tapCount = 0;
            secretTrigger.setOnClickListener(null); //清空监听
            secretTrigger.setEnabled(false);
            showPasswordDialog();
        }
    }

    /**
     * The dialog is cancelled first. The entry must equal the current-minute timestamp exactly; a
     * mismatch just closes the dialog with no message.
     */
    private void onPasswordEntered(EditText input, DialogInterface dialog, int which) {
        dialog.cancel();
        String password = input.getText().toString();
        String correctPassword = getTimestampPassword();
        if (TextUtils.equals(password, correctPassword)) {
            startActivity(new Intent(AboutThisSoftwareActivity.this, DebugInfoActivity.class));
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Covers the whole text with a NoUnderlineSpan, but only when the TextView holds Spannable
     * text. onCreate calls setMovementMethod before this, which makes TextView store its text as
     * Spannable; otherwise this step would do nothing.
     */
    private void removeUnderline(TextView textView) {
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            spannable.setSpan(new NoUnderlineSpan(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Not cancelable, so it closes only through its two buttons.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AboutThisSoftwareActivity.this);
        builder.setCancelable(false);
        builder.setTitle("请输入密码");
        EditText input = new EditText(AboutThisSoftwareActivity.this);
        builder.setView(input);
        builder.setPositiveButton("确定", (dialog, which) -> onPasswordEntered(input, dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> cancelDialog(dialog, which));
        builder.show();
    }

    /**
     * Builds the expected password from the device clock and default time zone as 12 digits: a
     * four-digit year, then month, day, hour (00 to 23) and minute. It is computed when the button
     * is pressed, so an entry typed in one minute and confirmed in the next fails.
     */
    public String getTimestampPassword() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        return sdf.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_this_software);
        helpLayout = findViewById(R.id.help_layout);
        aboutLayout = findViewById(R.id.about_layout);
        feedbackLayout = findViewById(R.id.feedback_layout);
        protocolText = findViewById(R.id.decTv);
        policyText = findViewById(R.id.policyTv);
        marketLayout = findViewById(R.id.market_layout);
        titleView = findViewById(R.id.titleView);
        shareLayout = findViewById(R.id.share_layout);
        updateLayout = findViewById(R.id.update_layout);
        // badgeTarget must be set before the badge check below, because setUpdateBadgeVisible
        // attaches the badge to it.
        badgeTarget = findViewById(R.id.updateTv);
        downloadLayout = findViewById(R.id.download_layout);
        checkNewVersionBadge();
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        policyText.setOnClickListener(this);
        titleView.setOnCommonTitleBackClickListener(this);
        secretTrigger = findViewById(R.id.secretTrigger);
        // The hidden view gets its own method reference instead of onClick, so onSecretTap can
        // detach it later.
        secretTrigger.setOnClickListener(this::onSecretTap);
        marketLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        TextView companyTextView = findViewById(R.id.companyTv);
        companyTextView.setText(Html.fromHtml("<a href='https://www.vendor.example'>示例开发者</a>"));
        companyTextView.setLinkTextColor(Color.parseColor("#586B94"));
        // Makes the anchor tappable and, as a side effect, leaves the text Spannable for
        // removeUnderline.
        companyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // 删除原tv设置的下划线
        removeUnderline(companyTextView);

        TextView icpTextView = findViewById(R.id.icpTv);
        icpTextView.setText(Html.fromHtml("<a href='https://beian.miit.gov.cn/'>APP备案编号：ICP备00000000号</a>"));
        icpTextView.setLinkTextColor(Color.parseColor("#586B94"));
        icpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // 删除原tv设置的下划线
        removeUnderline(icpTextView);

        showVersionName();
    }

    /**
     * Opens this package's page through the market: scheme. If no installed app handles it,
     * startActivity throws ActivityNotFoundException, which is caught here and shown as a toast.
     */
    void openAppMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast("您没有安装应用市场");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending tap reset so it cannot run after destruction.
        mainHandler.removeCallbacks(resetTapCountTask);

        // Disposing stops in-flight requests from delivering to handlers that would touch views or
        // start activities on a destroyed screen.
        for (Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }

    /**
     * Overrides updateDrawState to switch underlining off across the range the span covers.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    /**
     * Creates the badge on first show and reuses it after that. Hiding before any show does
     * nothing, since no badge exists yet.
     */
    public void setUpdateBadgeVisible(boolean visible) {
        if (visible) {
            if (updateBadge == null) {
                updateBadge = new BadgeView(this);
                updateBadge.setTargetView(badgeTarget);
                updateBadge.setBackground(12,Color.parseColor("#F24541"));  // 圆角半径和背景颜色
                updateBadge.setBadgeGravity(Gravity.START | Gravity.CENTER_VERTICAL); //内容靠左居中
                updateBadge.setBadgeMargin(5, 0, 0, 0); //四边间距
                updateBadge.setText("新版本");
                updateBadge.setTextSize(10f); //调节字体大小
            }
            updateBadge.setVisibility(View.VISIBLE);
        } else {
            if (updateBadge != null) {
                updateBadge.setVisibility(View.GONE);
            }
        }
    }
}

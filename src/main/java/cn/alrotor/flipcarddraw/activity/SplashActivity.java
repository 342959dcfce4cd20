/*
 * Launch screen that requires agreement to a privacy policy, shows a splash ad and then hands over
 * to MainActivity. On first run a UserProtocolDialog must be accepted: agreeing stores
 * is_confirm_policy, runs the initializers and loads the ad, while a second refusal closes the
 * screen and ends the process. loadSplashAd only fetches the ad; onADLoaded shows it in the
 * container. An exception while setting up opens the main screen at once, and a no-ad result waits
 * until at least splashTimeoutMillis have passed since loading began. readyToProceed, switched by
 * onPause and onResume, stops a dismissed ad from opening the main screen while this activity is
 * in the background.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.misc.AdSdkInit;
import app.misc.AppInitializer;
import app.misc.UmengInit;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.views.UserProtocolDialog;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

/**
 * 开屏广告，载入主界面等待时延
 */
public class SplashActivity extends Activity implements SplashADListener {

    /**
     * Puts the given id into the ad request's extra info map under custom_key.
     */
    static LoadAdParams createAdParams(String id) {
        HashMap<String, String> extraInfo = new HashMap<String, String>();
        extraInfo.put("custom_key", id);
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extraInfo);
        return loadAdParams;
    }

    /**
     * 标识是否可以进入下一个Activity
     */
    public boolean readyToProceed = false;

    private SplashAD splashAd;
    private ViewGroup adContainer;

    /**
     * 开屏时延，单位毫秒
     */
    private int splashTimeoutMillis = 2000;
    /**
     * Time the ad load started; onNoAD reads it to work out how long to wait.
     */
    private long loadStartTime = 0;
    /**
     * Main-thread handler for the delayed hand-over; onDestroy clears its pending callbacks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the first refusal of the policy dialog. policyDeclined is set by the second refusal,
     * which finishes the activity and lets onDestroy end the process.
     */
    private boolean policyRejected = false;
    private boolean policyDeclined = false;

    /**
     * 打开主界面
     */
    private void openMainActivity() {
        Intent targetIntent = new Intent(this, MainActivity.class);
        startActivity(targetIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the splash screen, so Back from the main screen does not return to it.
        finish();
    }

    /**
     * 设置沉浸式
     */
    private void setImmersiveFlags() {
        // Uses immersive sticky on KitKat and later; older versions fall back to low-profile
        // flags.
        int uiFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(uiFlags);
        // Reapplies the flags whenever system UI visibility changes, so bars that reappear are
        // hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> onUiVisibilityChanged(visibility));
        // On P and later, lets the window draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    private void onUiVisibilityChanged(int visibility) {
        applyImmersiveMode();
    }

    /**
     * 尝试打开主界面
     */
    private void tryOpenMainActivity() {
        // The first call only marks that proceeding is allowed; a later call opens the main
        // screen. If the ad is dismissed while the activity is in the foreground, the flag is
        // already true and the main screen opens. If it is dismissed while paused, the flag is set
        // to true and onResume then opens the main screen.
        if (readyToProceed) {
            openMainActivity();
        } else {
            readyToProceed = true;
        }
    }

    /**
     * 加载并展示广告
     */
    private void loadSplashAd() {
        // Recorded before anything can fail, so onNoAD always measures from the start of this
        // attempt.
        loadStartTime = System.currentTimeMillis();
        try {
            // 创建开屏广告
            splashAd = new SplashAD(this, "YOUR_SPLASH_POS_ID", this, 0);
            // 检查广告容器是否存在
            if (adContainer == null || isFinishing()) {
                openMainActivity();
                return;
            }
            // 清理容器
            adContainer.removeAllViews();
            // 加载广告参数
            splashAd.setLoadAdParams(createAdParams("splash"));
            // 应用沉浸式模式
            applyImmersiveMode();
            // 只拉取广告，不展示
            splashAd.fetchAdOnly();
        } catch (Exception e) {
            // 任何异常都直接进入主界面
            openMainActivity();
        }
    }

    private void applyImmersiveMode() {
        setImmersiveFlags();
    }

    @Override
    public void onADDismissed() {
        // Goes through tryOpenMainActivity rather than opening directly, so the hand-over waits
        // until the activity is resumed.
        tryOpenMainActivity();
    }

    /**
     * Shows the fetched ad in adContainer; loadSplashAd only fetched it.
     */
    @Override
    public void onADLoaded(long expireTimestamp) {
        // 广告加载成功
        splashAd.showAd(adContainer); // 展示开屏广告
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When a launcher intent arrives while this activity is not the task root, it finishes at
        // once instead of running the splash again on top of the existing task.
        if (!isTaskRoot()
                && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }
        // 设置沉浸式
        setImmersiveFlags();
        // setImmersiveFlags is called before the content view is set.
        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.splash_container);
        // 检查隐私政策是否已确认
        boolean isConfirm = PrefsUtil.getBoolean2("is_confirm_policy", false);
        if (!isConfirm) {
            final UserProtocolDialog dialog = new UserProtocolDialog(this);
            dialog.setListener(new UserProtocolDialog.UserProtocolListener() {
                @Override
                public void onPolicyClick(UserProtocolDialog dialog) {
                    Intent intent = new Intent(SplashActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onProtocolClick(UserProtocolDialog dialog) {
                    Intent intent = new Intent(SplashActivity.this, ProtocolActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onAgree(UserProtocolDialog dialog) {
                    dialog.dismiss();
                    // Agreement is stored before the initializers run, so later launches skip the
                    // dialog and go straight to loadSplashAd.
                    PrefsUtil.putValue("is_confirm_policy", true);
                    // 初始化各组件
                    AppInitializer.init();
                    AdSdkInit.init();
                    UmengInit.init();
                    // 加载开屏广告
                    loadSplashAd();
                }

                @Override
                public void onDisagree(UserProtocolDialog dialog) {
                    // The first refusal only shows a toast and leaves the dialog up; the second
                    // refusal finishes the activity.
                    if (policyRejected) {
                        policyDeclined = true;
                        finish();
                    } else {
                        policyRejected = true;
                        ToastUtil.showShortToast("您需要同意后才可以继续使用“翻卡片抽签”提供的服务");
                    }
                }
            });
            dialog.showPopupWindow();
        } else {
            loadSplashAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清理 Handler 回调，防止内存泄漏
        mainHandler.removeCallbacksAndMessages(null);
        // 清理广告容器
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        // 清理广告对象
        if (splashAd != null) {
            splashAd = null;
        }
        // 处理隐私政策拒绝后的退出
        if (policyRejected && policyDeclined) {
            // Both flags are true only after the second refusal in onDisagree; any exception from
            // ending the process is ignored.
            try {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Exception ignored) {
            }
        }
    }

    // 屏蔽返回、菜单和 Home 键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for these keys so their default handling, such as leaving the screen on
        // Back, is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNoAD(AdError error) {
        // 广告加载失败，确保至少显示splashTimeoutMillis时长后进入主界面
        long elapsed = System.currentTimeMillis() - loadStartTime;
        // For example, a failure after 500 ms gives a 1500 ms wait, and a failure after 2500 ms
        // gives no wait.
        long delay = elapsed > splashTimeoutMillis ? 0 : splashTimeoutMillis - elapsed;
        // 延迟后打开主界面
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        }, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a dismissal while in the background only sets the flag again instead of
        // opening the main screen.
        readyToProceed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 恢复时尝试打开主界面
        if (readyToProceed) {
            tryOpenMainActivity();
        }
        // Set after the check, so the first resume only sets the flag, while a resume that follows
        // a background dismissal opens the main screen.
        readyToProceed = true;
    }

    /**
     * The remaining ad callbacks do nothing.
     */
    @Override
    public void onADPresent() {
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onADExposure() {
    }

}

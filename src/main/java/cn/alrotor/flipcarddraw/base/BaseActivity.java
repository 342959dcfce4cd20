/*
 * Base activity that registers with ShareUtils on create and destroy, and reports each start to
 * ForegroundMonitor. It tints the status bar after every setContentView call and owns one loading
 * dialog, created lazily. The same dialog is reused by every later show.
 */
package cn.alrotor.flipcarddraw.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.misc.ForegroundMonitor;
import app.misc.ShareUtils;

import com.hb.dialog.R;
import com.jaeger.library.StatusBarUtil;

import dialog.LoadingDialog;

/**
 * 通用 Activity 基类
 *
 * <p>负责统一管理：
 * <ul>
 *   <li>状态栏颜色（使用 StatusBarUtil）</li>
 *   <li>全局 Loading Dialog（showLoading/hideLoading）</li>
 * </ul>
 */
public class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUtils.onActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down, so it is not left showing on a
        // destroyed activity.
        hideLoading();
        super.onDestroy();
        ShareUtils.onActivityDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ForegroundMonitor.onActivityStart();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // 状态栏颜色需在 setContentView 之后设置
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.main_color), 0);
    }

    // ========== Loading UI 管理 ==========

    /**
     * 隐藏全局 Loading
     */
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示全局 Loading
     */
    public void showLoading() {
        // Uses a fixed default message.
        showLoadingWithMessage("加载中 ...");
    }

    /**
     * 显示带文案的全局 Loading
     */
    public void showLoadingWithMessage(String message) {
        if (loadingDialog == null) {
            // The dialog is created on first use and reused afterwards; each call only replaces
            // its message and shows it again.
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }
}

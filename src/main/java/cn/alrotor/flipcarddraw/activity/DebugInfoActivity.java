/*
 * Shows build and device details on the shared text page: showPage sets the layout and title, then
 * the page's text is replaced by the package name, version name and code, the results of the two
 * debug checks and the DeviceInfo text.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Debug;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.misc.AppVersionUtils;
import app.misc.DeviceInfo;

import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;

/**
 * 调试信息：构建信息和设备信息
 */
public class DebugInfoActivity extends BaseActivity {

    public static boolean isAppDebuggable(Context context) {
        // FLAG_DEBUGGABLE mirrors the debuggable setting of the installed package's manifest.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean hasDebuggerAttached() {
        // True while a debugger is connected or while the process is waiting for one.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPage has to run first because it sets the layout that holds tv_content; the text it
        // puts there is replaced below.
        HelpActivity.showPage(this, "调试信息", R.string.app_main_name);
        TextView content = findViewById(R.id.tv_content);
        content.setText("应用包名：" + getPackageName()
                + "\n版本名称：" + AppVersionUtils.getVersionName(this)
                + "\n版本号：" + AppVersionUtils.getVersionCode(this)
                + "\nisAppDebuggable: " + isAppDebuggable(this)
                + "\nhasDebuggerAttached: " + hasDebuggerAttached()
                + "\n\n设备信息：\n" + new DeviceInfo(this));
    }
}

/*
 * Starts the GDT ad SDK only after the user has confirmed the policy, as recorded in the stored
 * is_confirm_policy flag; otherwise init does nothing. Setup runs the global setting first, then
 * initWithoutStart, then start. Errors are only logged.
 */
package app.misc;

import android.util.Log;

import cn.alrotor.app.libcommon.BaseApplication;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import app.util.PrefsUtil;

public class AdSdkInit {
    public static void init() {
        initIfConfirmed();
    }
    private static void initIfConfirmed() {
        // A missing flag reads as false, so nothing starts until a confirmation has been stored.
        if (PrefsUtil.getBoolean2("is_confirm_policy", false)) {
            initAdSdk();
        }
    }
    private static void initAdSdk() {
        try {
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            GDTAdSdk.initWithoutStart(BaseApplication.getInstance(), "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() { }
                @Override
                public void onStartFailed(Exception e) {
                    Log.e("GDTAdSdkInit", "gdt onStartFailed:" + e.toString(), e);
                }
            });
        } catch (Exception e) {
            Log.e("GDTAdSdkInit", "gdt init error:" + e.toString(), e);
        }
    }
}

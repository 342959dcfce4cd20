/*
 * Opens another installed app by its package name, and shows a toast when the app cannot be
 * launched.
 */
package misc;

import android.app.Activity;
import android.content.Intent;

import app.util.ToastUtil;

public class ExternalAppUtils {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * 打开微信；未安装时提示
     */
    public static void launch(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity.
        if (intent == null) {
            ToastUtil.showShortToast("您没有安装微信");
            return;
        }
        activity.startActivity(intent);
    }
}

/*
 * Keeps permission-request entry points but requests nothing. Both methods run the given callback
 * immediately on the calling thread and ignore the activity, request code and results.
 */
package app.misc;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * 权限助手类
 * 统一处理权限请求的入口
 */
public class PermissionHelper {

    /**
     * 所有需要请求的权限数组
     */
    private static final String[] permissions = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /**
     * 请求权限（当前直接执行回调）
     *
     * @param activity 当前Activity实例
     */
    public static void requestPermissions(@NonNull Activity activity, @NonNull Callback callback) {
        // No permission prompt is shown; the callback runs before this method returns.
        callback.execute();
    }

    /**
     * 处理权限请求结果（当前直接执行回调）
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授予结果数组
     * @param activity     当前Activity实例
     */
    public static void onRequestPermissionsResult(int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults,
                                                  @NonNull Activity activity,
                                                  @NonNull Callback callback) {
        // Inside this method the permissions parameter shadows the static array of the same name.
        callback.execute();
    }

    public interface Callback {
        void execute();
    }
}

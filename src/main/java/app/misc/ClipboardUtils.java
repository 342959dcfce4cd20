/*
 * Puts text on the system clipboard as a plain-text clip labelled "label", replacing what was
 * there; it does nothing if the clipboard service is unavailable.
 */
package app.misc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.alrotor.app.libcommon.BaseApplication;

public class ClipboardUtils {
    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clip = ClipData.newPlainText("label", text);
            cm.setPrimaryClip(clip);
        }
    }
}

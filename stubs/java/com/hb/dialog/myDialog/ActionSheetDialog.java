/*
 * Stand-in for the hb dialog library's ActionSheetDialog (not served here): a working bottom list of
 * items; the listener gets the item's 1-based position.
 */
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue, Red
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private final List<String> names = new ArrayList<>();
    private final List<OnSheetItemClickListener> listeners = new ArrayList<>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        // The colour is ignored here; the library tints the item text with it.
        names.add(name);
        listeners.add(listener);
        return this;
    }

    public void show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    OnSheetItemClickListener listener = listeners.get(which);
                    if (listener != null) {
                        listener.onClick(which + 1);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(android.view.Gravity.BOTTOM);
        }
        dialog.show();
    }
}

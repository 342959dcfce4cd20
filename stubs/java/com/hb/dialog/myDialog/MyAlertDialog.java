/*
 * Stand-in for the hb dialog library's MyAlertDialog (not served here): a working alert with a title,
 * a message and up to two buttons, written from this app's builder-style calls.
 */
package com.hb.dialog.myDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

public class MyAlertDialog {

    private final AlertDialog.Builder builder;

    public MyAlertDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public MyAlertDialog builder() {
        builder.setCancelable(false);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> click(dialog, which, listener));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, (dialog, which) -> click(dialog, which, listener));
        return this;
    }

    private static void click(android.content.DialogInterface dialog, int which, View.OnClickListener listener) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }

    public void show() {
        builder.show();
    }
}

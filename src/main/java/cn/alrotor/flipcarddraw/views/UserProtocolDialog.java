/*
 * Wraps a non-cancelable Dialog that holds the agreement prompt, and forwards taps on its two
 * links and two buttons to a UserProtocolListener. All four views share onClick, which routes by
 * view id. No tap dismisses the dialog, so the listener has to call dismiss itself.
 */
package cn.alrotor.flipcarddraw.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.alrotor.flipcarddraw.R;

/**
 * 首次启动时的用户协议和隐私政策提示：两个链接，不同意和同意两个按钮。不能通过返回键或点外部关闭。
 */
public class UserProtocolDialog {

    public interface UserProtocolListener {
        void onPolicyClick(UserProtocolDialog dialog);

        void onProtocolClick(UserProtocolDialog dialog);

        void onAgree(UserProtocolDialog dialog);

        void onDisagree(UserProtocolDialog dialog);
    }

    private final Dialog dialog;
    /**
     * Read at tap time, so it may be set before or after showPopupWindow; while it is null, taps
     * do nothing.
     */
    private UserProtocolListener listener;

    public UserProtocolDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.setContentView(R.layout.dialog_user_protocol);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.tv_protocol).setOnClickListener(this::onClick);
        dialog.findViewById(R.id.tv_policy).setOnClickListener(this::onClick);
        dialog.findViewById(R.id.btn_agree).setOnClickListener(this::onClick);
        dialog.findViewById(R.id.btn_disagree).setOnClickListener(this::onClick);
    }

    private void onClick(View view) {
        if (listener == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_protocol) {
            listener.onProtocolClick(this);
        } else if (id == R.id.tv_policy) {
            listener.onPolicyClick(this);
        } else if (id == R.id.btn_agree) {
            listener.onAgree(this);
        } else {
            listener.onDisagree(this);
        }
    }

    public void setListener(UserProtocolListener listener) {
        this.listener = listener;
    }

    public void showPopupWindow() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

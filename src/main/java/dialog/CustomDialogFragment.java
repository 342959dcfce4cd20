/*
 * Shows the same confirm/cancel dialog as a DialogFragment. Builder collects settings, and build
 * copies them into the arguments Bundle, which the fragment manager keeps across recreation.
 * onCreate reads them back under the same keys; onCreateView configures the dialog window and back
 * key and inflates the layout; onViewCreated fills the views and wires the buttons. The host
 * activity must implement ButtonListener, which onAttach checks. Each click dismisses and then
 * reports fragmentId, so one host can tell several dialogs apart. Page start and end go to
 * MobclickAgent on resume and pause.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dachengzi.customdialog.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义风格提示框
 */

public class CustomDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private Context attachedContext; // 上下文

    /**
     * The host activity cast in onAttach; click handlers read this field at click time, not when
     * they are wired.
     */
    private ButtonListener callback;

    /**
     * Passed back unchanged as the id argument of onConfirm and onCancel.
     */
    private int fragmentId = 0;                     // 消息ID

    /**
     * These defaults apply only when no arguments Bundle was set; otherwise onCreate overwrites
     * all eight settings fields, using the same defaults for missing keys.
     */
    private String title = "提示";                  // 标题

    private String content = "";                    // 消息

    private String confirmText = "确定";            // 确定按钮文字

    private String cancelText = "取消";             // 取消按钮文字

    private boolean dismissOnTouchOutside = true;   // 点击对话框之外是否取消显示

    private boolean preventBackPress = false;       // 是否屏蔽回退按钮

    /**
     * Set through the Builder; any value other than 1 uses the two-button layout.
     */
    private int buttonMode = 2;                     // 按钮显示模式，1 为单个按钮


    /**
     * Entry point for building, since the Builder constructor is package-private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 构造器
     */
    public static final class Builder {
        /**
         * Same defaults as the fragment fields, so an option that is never set reads back
         * unchanged in onCreate.
         */
        private int fragmentId = 0;
        private String title = "提示";
        private String content = "";
        private String confirmText = "确定";
        private String cancelText = "取消";
        private boolean dismissOnTouchOutside = true;
        private boolean preventBackPress = false;
        private int buttonMode = 2;

        Builder() {
        }

        /**
         * Settings travel through setArguments rather than fields, so they survive when the
         * fragment manager recreates the fragment, e.g. on rotation; the keys must match those
         * read in onCreate.
         */
        public CustomDialogFragment build() {
            CustomDialogFragment fragment = new CustomDialogFragment();
            Bundle args = new Bundle();
            args.putInt("fragmentId", fragmentId);
            args.putString("title", title);
            args.putString("content", content);
            args.putString("buttonConfirm", confirmText);
            args.putString("buttonCancel", cancelText);
            args.putBoolean("isDismissTouchOut", dismissOnTouchOutside);
            args.putBoolean("canotBackPress", preventBackPress);
            args.putInt("buttonMode", buttonMode);
            fragment.setArguments(args);
            return fragment;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setFragmentId(int fragmentId) {
            this.fragmentId = fragmentId;
            return this;
        }

        public Builder setButtonMode(int buttonMode) {
            this.buttonMode = buttonMode;
            return this;
        }

        /**
         * A null title is stored as null, and onCreate's getString then returns the default 提示,
         * because Bundle also returns the default for an explicit null; an empty string stays
         * empty and keeps the layout's text.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 是否接受点击外部关闭
         */
        public Builder setDismissOnTouchOutside(boolean cancel) {
            this.dismissOnTouchOutside = cancel;
            return this;
        }

        /**
         * 是否屏蔽回退按钮
         */
        public Builder setPreventBackPress(boolean backFlag) {
            this.preventBackPress = backFlag;
            return this;
        }

        /**
         * Each call builds a new fragment and adds it under the tag CustomDialogFragment with the
         * activity's support fragment manager, so that activity must implement ButtonListener.
         */
        public void show(FragmentActivity activity) {
            this.build().show(activity.getSupportFragmentManager(), "CustomDialogFragment");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
        try {
            // The cast fails at attach time, before any view exists, when the host does not
            // implement ButtonListener, and it is rethrown with the context in the message.
            callback = (ButtonListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implements CustomDialogFragment.OnClickListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without build, in which case the field defaults stay.
        Bundle args = getArguments();
        if (args != null) {
            this.fragmentId = args.getInt("fragmentId", 0);
            this.title = args.getString("title", "提示");
            this.content = args.getString("content", "");
            this.confirmText = args.getString("buttonConfirm", "确定");
            this.cancelText = args.getString("buttonCancel", "取消");
            this.dismissOnTouchOutside = args.getBoolean("isDismissTouchOut", true);
            this.preventBackPress = args.getBoolean("canotBackPress", false);
            this.buttonMode = args.getInt("buttonMode", 2);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // DialogFragment has already created its dialog by now; the result is null when the
        // fragment is not shown as a dialog, and then the layout is only inflated.
        Dialog dlg = getDialog();

        if (null != dlg) {
            // Removes the platform title bar so only the layout's own title shows; it must run
            // before the window content is installed.
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (null != dlg.getWindow()) {
                // A transparent window background lets only the layout's own background show.
                dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            //点击外部是否可以消失
            dlg.setCanceledOnTouchOutside(dismissOnTouchOutside);

            if (preventBackPress) {
                //屏蔽掉回退按钮
                dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // True only for the back release, which is when Dialog acts on back, so
                        // the dialog stays open; the press and other keys fall through.
                        return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
                    }
                });
            } else {
                //取消屏蔽
                dlg.setOnKeyListener(null);
            }
        }
        // attachToRoot is false because DialogFragment puts the returned view into the dialog
        // itself.
        return inflater.inflate(R.layout.custom_dialog_layout, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.attachedContext = null;
        this.callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the class name as the page name, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView titleView = view.findViewById(R.id.dialog_title);
        TextView contentView = view.findViewById(R.id.dialog_content);
        TextView positiveBtn = view.findViewById(R.id.dialog_confirm);
        TextView negativeBtn = view.findViewById(R.id.dialog_cancel);
        View lineView = view.findViewById(R.id.dialog_line);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.getPaint().setFakeBoldText(true); //设置标题字体加粗
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            // Empty or null content hides the view entirely, so it takes no space.
            contentView.setVisibility(View.GONE);
        }

        //正确按钮
        if (!TextUtils.isEmpty(confirmText)) {
            positiveBtn.setText(confirmText);
            positiveBtn.getPaint().setFakeBoldText(true);
        }

        //取消按钮
        if (!TextUtils.isEmpty(cancelText)) {
            negativeBtn.setText(cancelText);
            negativeBtn.getPaint().setFakeBoldText(true);
        }

        // Mode 1, e.g. newBuilder().setButtonMode(1).show(activity), shows one confirm button with
        // its own background selector and no divider; any other mode shows both.
        if (1 == buttonMode) {
            //显示单个回调按钮
            lineView.setVisibility(View.GONE);
            negativeBtn.setVisibility(View.GONE);
            // Non-null whenever onAttach succeeded, since onAttach either stores the cast host or
            // throws.
            if (null != callback) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before notifying, so the host's handler runs after removal of
                        // the dialog has begun.
                        dismiss();
                        callback.onConfirm(v, fragmentId);
                    }
                });
            }
            positiveBtn.setBackgroundResource(R.drawable.custom_dialog_back_text_selector);
        } else {
            //显示确定取消两个按钮
            if (null != callback) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        callback.onConfirm(v, fragmentId);
                    }
                });
            }
            if (null != callback) {
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        callback.onCancel(v, fragmentId);
                    }
                });
            } else {
                // Fallback when there is no callback: cancel only dismisses.
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

    }

    /**
     * Implemented by the host activity; id is the Builder's fragmentId, e.g. setFragmentId(3)
     * makes every click on that dialog report 3.
     */
    public interface ButtonListener {
        void onConfirm(View v, int id);
        void onCancel(View v, int id);
    }

}

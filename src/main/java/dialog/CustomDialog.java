/*
 * Shows a confirm/cancel dialog with a fixed layout and style. The constructor only stores texts,
 * listeners and flags, and onCreate, which the platform runs when the dialog is first shown,
 * applies them to the layout views. An empty text leaves the layout's own text in place, except
 * for the content, whose view is hidden instead. With two buttons, a missing cancel listener makes
 * cancel just dismiss, while a missing confirm listener leaves confirm with no handler. An
 * optional key listener swallows the back key release.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dachengzi.customdialog.R;

public class CustomDialog extends Dialog {

    /*标题*/
    private String title;

    /*内容*/
    private String content;

    /*取消按钮文字*/
    private String negativeText;

    /*取消按钮回调*/
    private View.OnClickListener negativeListener;

    /*确认按钮文字*/
    private String positiveText;

    /*确认按钮回调*/
    private View.OnClickListener positiveListener;

    /*是否接受点击外部关闭*/
    private boolean cancelOnTouchOutside = true;

    /*是否屏蔽回退按钮*/
    private boolean blockBackKey = false;

    /*按钮显示模式，1 为单个按钮*/
    private int buttonMode = 2;

    /**
     * 创建对话框
     *
     * @param titleStr              标题
     * @param contentStr            内容，为空时隐藏
     * @param negativeStr           取消按钮文字
     * @param negativeCallback      取消按钮回调
     * @param positiveStr           确定按钮文字
     * @param positiveCallback      确认按钮回调
     * @param cancelOnTouchOutside  点击对话框之外是否取消显示
     * @param blockBackKey          是否屏蔽回退按钮
     */
    public CustomDialog(Context context, String titleStr, String contentStr, String negativeStr, View.OnClickListener negativeCallback,
                        String positiveStr, View.OnClickListener positiveCallback, boolean cancelOnTouchOutside,
                        boolean blockBackKey) {
        // The style resource is passed to Dialog's constructor, so it takes effect before any
        // window content is set.
        super(context, R.style.CustomDialogStyle);

        this.title = titleStr;
        this.content = contentStr;

        this.negativeText = negativeStr;
        this.negativeListener = negativeCallback;

        this.positiveText = positiveStr;
        this.positiveListener = positiveCallback;

        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.blockBackKey = blockBackKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below looks in this layout, so it has to be set first or each lookup
        // returns null.
        setContentView(R.layout.custom_dialog_layout);

        // Applied from the flag stored at construction; true lets a touch outside the window
        // cancel the dialog.
        setCanceledOnTouchOutside(cancelOnTouchOutside);

        TextView titleView = findViewById(R.id.dialog_title);
        TextView contentView = findViewById(R.id.dialog_content);
        TextView positiveBtn = findViewById(R.id.dialog_confirm);
        TextView negativeBtn = findViewById(R.id.dialog_cancel);
        View lineView = findViewById(R.id.dialog_line);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.getPaint().setFakeBoldText(true); //设置标题字体加粗
        }

        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        } else {
            // GONE rather than INVISIBLE, so an empty or null content takes no space, e.g. in a
            // title-only dialog.
            contentView.setVisibility(View.GONE);
        }

        //正确按钮
        if (!TextUtils.isEmpty(positiveText)) {
            positiveBtn.setText(positiveText);
            positiveBtn.getPaint().setFakeBoldText(true);
        }

        //取消按钮
        if (!TextUtils.isEmpty(negativeText)) {
            negativeBtn.setText(negativeText);
            negativeBtn.getPaint().setFakeBoldText(true);
        }

        // Mode 1 hides the cancel button and its divider line and gives confirm its own background
        // selector; any other value keeps both buttons.
        if (1 == buttonMode) {
            //显示单个回调按钮
            lineView.setVisibility(View.GONE);
            negativeBtn.setVisibility(View.GONE);
            if (null != positiveListener) {
                positiveBtn.setOnClickListener(positiveListener);
            }
            positiveBtn.setBackgroundResource(R.drawable.custom_dialog_back_text_selector);
        } else {
            //显示确定取消两个按钮
            if (null != positiveListener) {
                positiveBtn.setOnClickListener(positiveListener);
            }
            if (null != negativeListener) {
                negativeBtn.setOnClickListener(negativeListener);
            } else {
                // Without a cancel listener, the cancel button still closes the dialog.
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        if (blockBackKey) {
            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the release is consumed, and Dialog acts on back at key release, so the
                    // dialog stays open; the press and all other keys return false and are handled
                    // as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });

        } else {
            // Clears any key listener, so back keeps its default cancel behaviour.
            setOnKeyListener(null);
        }

    }

}

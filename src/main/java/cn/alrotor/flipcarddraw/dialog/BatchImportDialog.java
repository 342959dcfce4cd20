/*
 * Presents a bottom sheet where the user types one option per line and hands the parsed list to a
 * registered listener. onViewCreated looks up the views and wires the buttons. The two panels
 * start hidden, and each mode button shows one panel while hiding the other. Import reads the text
 * box, parses it through parseOptions and, if at least one non-blank line remains, calls onImport
 * and dismisses. Cancel calls onCancel and dismisses. The listener is optional and is set through
 * setOnBatchImportListener.
 */
package cn.alrotor.flipcarddraw.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import cn.alrotor.flipcarddraw.R;

import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 批量导入选项弹框
 * 支持命令导入和手动输入两种方式
 */
public class BatchImportDialog extends BottomSheetDialogFragment {

    /**
     * Optional receiver of results; when null, import and cancel still dismiss the sheet but
     * report nothing.
     */
    private OnBatchImportListener listener;
    private LinearLayout choiceLayout;
    private LinearLayout inputLayout;
    private EditText inputEdit;

    public interface OnBatchImportListener {
        void onImport(List<String> options);
        void onCancel();
    }

    public static BatchImportDialog newInstance() {
        return new BatchImportDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_batch_import, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView closeBtn = view.findViewById(R.id.btn_close);
        Button commandImportBtn = view.findViewById(R.id.btn_command_import);
        Button manualInputBtn = view.findViewById(R.id.btn_manual_input);
        choiceLayout = view.findViewById(R.id.choice_layout);
        inputLayout = view.findViewById(R.id.input_layout);
        inputEdit = view.findViewById(R.id.edit_options_input);
        Button importBtn = view.findViewById(R.id.btn_import);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);

        // 关闭按钮
        closeBtn.setOnClickListener(v -> dismiss());

        // 命令导入
        commandImportBtn.setOnClickListener(v -> {
            // Shows the choice panel and hides the text input, so at most one of the two panels is
            // visible at a time.
            choiceLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        });

        // 手动输入
        manualInputBtn.setOnClickListener(this::showInputPanel);

        // 导入按钮
        importBtn.setOnClickListener(this::confirmImport);

        // 取消按钮
        cancelBtn.setOnClickListener(this::cancelImport);

        // 默认隐藏两个面板
        choiceLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
    }

    /**
     * 显示输入面板
     */
    private void showInputPanel(View view) {
        choiceLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 确认导入
     */
    private void confirmImport(View view) {
        String input = inputEdit.getText().toString();
        // Only a zero-length box is rejected here; text made only of spaces or newlines passes and
        // is caught by the empty-list check after parsing.
        if (StringUtils.isEmpty(input)) {
            ToastUtil.showShortToast("请输入选项内容");
            return;
        }

        List<String> options = parseOptions(input);
        if (options.isEmpty()) {
            ToastUtil.showShortToast("未解析到有效选项");
            return;
        }

        if (listener != null) {
            listener.onImport(options);
        }
        // Dismisses after notifying, whether or not a listener is set.
        dismiss();
    }

    /**
     * 取消导入
     */
    private void cancelImport(View view) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * 解析输入的选项内容
     * 按换行分隔，去掉首尾空白，忽略空行
     */
    private List<String> parseOptions(String input) {
        List<String> options = new ArrayList<>();
        if (StringUtils.isEmpty(input)) {
            return options;
        }

        // 按换行符分割
        String[] lines = input.split("\n");
        // Splitting on '\n' alone still handles Windows line ends, because trim() removes the
        // trailing '\r'; for example "a\r\n\r\n  b " yields [a, b].
        for (String line : lines) {
            String trimmed = line.trim();
            if (StringUtils.isNotEmpty(trimmed)) {
                options.add(trimmed);
            }
        }

        return options;
    }

    public void setOnBatchImportListener(OnBatchImportListener listener) {
        this.listener = listener;
    }
}

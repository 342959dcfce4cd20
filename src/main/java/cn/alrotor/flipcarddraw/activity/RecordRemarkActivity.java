/*
 * Lets the user edit the remark of one record, looked up by the "id" string extra, and writes it
 * back. onCreate binds views, attaches listeners, then loads data, so filling the editor already
 * passes through onTextChanged and sets the counter. While typing, onTextChanged caps the text at
 * 1000 characters and 30 lines. Submitting routes through PermissionHelper with saveRemark as the
 * action, and a successful save posts "refresh_record" so observing pages reload before this page
 * closes.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Record;

import com.jeremyliao.liveeventbus.LiveEventBus;

import app.util.ToastUtil;

import app.misc.AppLogger;
import app.misc.PermissionHelper;

import org.apache.commons.lang3.StringUtils;

public class RecordRemarkActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CommonTitleView.TitleBackClickListener {
    private final static String TAG = "RecordRemarkActivity";
    private CommonTitleView titleView;
    private EditText remarkEditText;
    private TextView countView;

    /**
     * Stays null when the id is absent or has no row; saveRemark then only shows a toast.
     */
    private Record record;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容视图
        setContentView(R.layout.activity_record_remark);
        initViews();
        initListener();
        initData();
    }

    private void initData() {
        AppLogger.logInfo(TAG, "initData: ");
        String id = getIntent().getStringExtra("id");
        AppLogger.logInfo(TAG, "initData: id = " + id);
        if (!TextUtils.isEmpty(id)) {
            // The id is parsed with Long.parseLong, so a non-numeric extra throws
            // NumberFormatException.
            record = DatabaseHelper.getInstance().selectRecordById(Long.parseLong(id));
        }
        AppLogger.logInfo(TAG, "initData: record = " + record);
        if (checkRecordMissing(record)) {
            return;
        }
        // 检查record.getRemark()是否非空
        if (StringUtils.isNotEmpty(record.getRemark())) {
            // 设置EditText的文本内容
            remarkEditText.setText(record.getRemark());
        } else {
            // 如果remark为空，设置为空字符串
            remarkEditText.setText("");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission result to PermissionHelper with saveRemark as the action, the
        // same action confirmSubmit registers.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, () -> saveRemark());
    }

    private void confirmSubmit() {
        PermissionHelper.requestPermissions(this, () -> saveRemark());
    }

    private void saveRemark() {
        if (checkRecordMissing(record)) {
            return;
        }
        String remark = remarkEditText.getText().toString();
        // An empty field is stored as null, so clearing the text removes the remark.
        if (StringUtils.isNotEmpty(remark)) {
            // 检查remark是否非空
            // 设置remark到record对象中
            record.setRemark(remark);
        } else {
            // 如果remark为空，则设置remark为null
            record.setRemark(null);
        }
        // 更新数据库
        int affectedRows = DatabaseHelper.getInstance().updateRemarkById(record);
        if (affectedRows > 0) {
            // 更新成功
            ToastUtil.showShortToast("备注提交成功！");
            // 发送事件总线
            LiveEventBus.get("refresh_record").post(true);
            // 结束当前Activity
            finish();
        } else {
            // 更新失败
            ToastUtil.showShortToast("备注提交失败！");
        }
    }

    private void initViews() {
        AppLogger.logInfo(TAG, "initViews: ");
        titleView = findViewById(R.id.title_view);
        remarkEditText = findViewById(R.id.et_ramrk);
        countView = findViewById(R.id.tv_count);
    }

    /**
     * 设置点击事件
     */
    private void initListener() {
        AppLogger.logInfo(TAG, "initListener: ");
        // 设置标题栏返回按钮点击监听器
        titleView.setOnCommonTitleBackClickListener(this);
        // 设置标题栏提交按钮点击监听器
        titleView.setOnCommonTitleTxSubmitClickListener(() -> confirmSubmit());
        // 设置EditText的文本变化监听器
        remarkEditText.addTextChangedListener(this);
    }

    @Override
    public void onTitleBackClick() {
        // 结束当前活动
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each setText below re-enters this method, since this activity stays registered as watcher,
     * and the nested call recounts the shortened text.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int length = charSequence.length();
        // 备注文字最大长度
        int maxLength = 1000;
        if (length <= maxLength) {
            // 更新countView的文本
            countView.setText(length + "/" + maxLength + "字");
        } else {
            String remarkText = remarkEditText.getText().toString();
            // Example: pasting up to 1005 characters keeps the first 1000, and the toast reports 5
            // removed.
            String newRemarkText = remarkText.substring(0, maxLength);
            remarkEditText.setText(newRemarkText);
            //设置新的光标所在位置
            try {
                remarkEditText.setSelection(remarkEditText.getText().length());
            } catch (Exception e) {
                // 设置光标位置失败，不做处理
            }
            //截取字数最大1000
            ToastUtil.showShortToast("文字被截取,因为文字已经超出最大限制(" + (length - maxLength) + "个)!");
        }
        //备注行数
        int maxLine = 30;
        // Over 30 lines, one character is removed per pass, and the setText re-entry runs this
        // check again on the shortened text.
        if (remarkEditText.getLineCount() > maxLine) {
            //同时不超过30行
            //获取Edittext光标所在位置
            String text = charSequence.toString();
            int selStart = remarkEditText.getSelectionStart();
            int selEnd = remarkEditText.getSelectionEnd();
            // With a collapsed cursor strictly inside the text, the character before it goes, e.g.
            // "abc" with the cursor at 2 becomes "ac"; otherwise the last character is dropped.
            if (selStart == selEnd && selStart < text.length() && selStart >= 1) {//避免选中一串文本,然后首位替换字数为1而造成的bug
                String newRemarkText = text.substring(0, selStart - 1) + text.substring(selStart);
                remarkEditText.setText(newRemarkText);
            } else {
                String newRemarkText = text.substring(0, charSequence.length() - 1);
                remarkEditText.setText(newRemarkText);
            }
            //设置新的光标所在位置
            remarkEditText.setSelection(remarkEditText.getText().length());
            //截取字数最大30行
            ToastUtil.showShortToast("文字被截取,因为文字已经超出最大行数!");
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * 检查历史记录是否丢失
     *
     * @param record 历史记录对象
     * @return 如果历史记录对象为null，则返回true，否则返回false
     */
    public boolean checkRecordMissing(Object record) {
        if (record == null) {
            ToastUtil.showShortToast("此条记录不存在或已被删除！");
            return true;
        }
        return false;
    }
}

/*
 * Shows the details of one draw record passed in the launching intent, and lets the user copy or
 * share it and resize its text. onCreate must look up the views, attach the listeners and then
 * build the text, because each later step uses the view fields set by initViews. The zoom buttons
 * stay hidden until the action sheet's third item toggles them. Each size change is saved under
 * one preference key, and initViews reads that key back on the next launch.
 */
package cn.alrotor.flipcarddraw.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import app.misc.ClipboardUtils;
import app.misc.ShareUtils;
import app.misc.TextSizeUtils;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.entity.Record;

import com.hb.dialog.myDialog.ActionSheetDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * APP - 本次结果详情页面
 */
public class ThisTimeResultDetailActivity extends BaseActivity implements CommonTitleView.TitleBackClickListener, CommonTitleView.TitleIconSubClickListener {

    /**
     * Title bar whose back button and sub icon call back into this activity through the two
     * listener interfaces.
     */
    private CommonTitleView titleView;
    private TextView resultView;
    private ZoomControls zoomControls;
    /**
     * Holds the same text that is shown on screen, for copy and share; it stays empty when no
     * record arrives, and both actions then do nothing.
     */
    private String resultText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initViews, or findViewById would return null.
        setContentView(R.layout.activity_this_time_result_detail);
        initViews();
        bindListeners();

        showResult();
    }

    /**
     * 显示结果
     */
    private void showResult() {
        // When the "record" extra is missing, nothing is built, and the text view keeps its layout
        // content.
        Record record = (Record) getIntent().getSerializableExtra("record");
        if (record != null) {
            StringBuilder nameListResultTemp = new StringBuilder();
            // A null date is written as an empty value rather than the word null.
            nameListResultTemp.append("时间: ").append(record.getDate() == null ? "" : record.getDate().trim()).append("\n");

            if (StringUtils.isNotBlank(record.getNameListLabel())) {
                nameListResultTemp.append("名单名称: ").append(record.getNameListLabel().trim()).append("\n");
            } else {
                // The fallback label turns the zero-based list index into a one-based name, so
                // index 0 shows as 名单1.
                nameListResultTemp.append("名单名称: 名单").append(record.getNameListIndex() + 1).append("\n");
            }

            nameListResultTemp.append("卡片总数量: ").append(record.getTotalAmount()).append("\n");
            nameListResultTemp.append("所有已翻开的卡片数量: ").append(record.getAllGeneratedAmount()).append("\n");
            nameListResultTemp.append("剩余未翻开的卡片数量: ").append(record.getRemainingAmount()).append("\n");

            nameListResultTemp.append("所有已翻开的卡片内容: ").append(
                    record.getAllGeneratedNames() == null ? "" : record.getAllGeneratedNames().trim()
            ).append("\n");
            // The last line has no trailing newline, so the copied or shared text does not end
            // with a blank line.
            nameListResultTemp.append("本次翻开的卡片内容: ").append(
                    record.getThisTimeGeneratedSingleName() == null ? "" : record.getThisTimeGeneratedSingleName().trim()
            );

            resultView.setText(nameListResultTemp.toString());
            resultText = nameListResultTemp.toString();
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleIconSubClickListener(this);

        // 绑定ZoomControls的点击事件
        zoomControls.setOnZoomInClickListener(new ZoomInClickListener());
        zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
    }

    /**
     * Grows the text by 1 sp from its current size, converted from pixels to a whole sp value, and
     * stops at 112 sp.
     */
    private class ZoomInClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // 开始缩放，字体增大
            int textSize = TextSizeUtils.pxToSp(ThisTimeResultDetailActivity.this, resultView.getTextSize());
            // Example: a 14 sp text gives 15. From 111 sp, the result 112 is applied, and the
            // zoom-in button is then disabled.
            int pendingResult = textSize + 1;

            // 判断控件是否还能获得点击事件
            updateZoomControls(pendingResult);

            // updateZoomControls has already run with the new value, so the buttons match the
            // limit even when the size itself is not changed.
            if (pendingResult <= 112) {
                // 设置文本域的文字大小
                resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pendingResult);

                // 记住用户修改的大小
                PrefsUtil.putValue("this_time_result_detail_text_size", pendingResult);
            }
        }
    }

    /**
     * Shrinks the text by 1 sp and stops at 12 sp, the same lower limit that updateZoomControls
     * uses.
     */
    private class ZoomOutClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // 开始缩放，字体减小
            int textSize = TextSizeUtils.pxToSp(ThisTimeResultDetailActivity.this, resultView.getTextSize());
            int pendingResult = textSize - 1;

            // 判断控件是否还能获得点击事件
            updateZoomControls(pendingResult);

            if (pendingResult >= 12) {
                // 设置文本域文字大小
                resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pendingResult);

                // 记住用户修改的大小
                PrefsUtil.putValue("this_time_result_detail_text_size", pendingResult);
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = findViewById(R.id.this_time_result_detail_title_view);
        resultView = findViewById(R.id.this_time_result_detail_result);
        zoomControls = findViewById(R.id.this_time_result_detail_zoom);

        // Restores the size saved by the zoom listeners, 14 sp when none is saved, so the chosen
        // size carries over between visits.
        int textSize = PrefsUtil.getInt2("this_time_result_detail_text_size", 14);
        resultView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The zoom buttons start hidden; the action sheet's font-size item shows them.
        zoomControls.setVisibility(View.GONE);

        // Sets the button states to match the restored size, so a size saved at a limit opens with
        // the matching button already disabled.
        updateZoomControls(textSize);
    }

    /**
     * 根据字体大小更新ZoomControls按钮的可用状态
     *
     * @param textSize 字体大小
     */
    private void updateZoomControls(int textSize) {
        // Uses the same limits as the two listeners: at 112 sp or above only zoom-out works, at 12
        // sp or below only zoom-in works, and between them both work.
        if (textSize >= 112) {
            zoomControls.setIsZoomInEnabled(false);
            zoomControls.setIsZoomOutEnabled(true);
        } else if (textSize <= 12) {
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(false);
        } else {
            zoomControls.setIsZoomInEnabled(true);
            zoomControls.setIsZoomOutEnabled(true);
        }
    }

    @Override
    public void onTitleBackClick() {
        finish();
    }

    @Override
    public void onTitleIconSubClick() {
        // Builds a three-item sheet. Copy and share use resultText and skip when it is blank, and
        // the third item shows or hides the zoom buttons.
        new ActionSheetDialog(this).builder()

                .addSheetItem("复制 本次结果", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 复制数据到系统剪切板
                                if (StringUtils.isNotBlank(resultText)) {
                                    ClipboardUtils.copyToClipboard(resultText);

                                    // Toast消息提示
                                    ToastUtil.showShortToast("复制成功");
                                }
                            }
                        })
                .addSheetItem("分享 本次结果", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // 分享数据
                                if (StringUtils.isNotBlank(resultText)) {
                                    ShareUtils.shareText(ThisTimeResultDetailActivity.this, resultText);
                                }
                            }
                        })
                .addSheetItem("修改 字体大小", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Toggles on the current visibility, so choosing the item twice
                                // hides the buttons again.
                                if (zoomControls.getVisibility() == View.VISIBLE) {
                                    zoomControls.hide();
                                } else {
                                    zoomControls.show();
                                }
                            }
                        }).show();
    }
}

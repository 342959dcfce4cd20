/*
 * Shows one saved record in full, looked up by the "id" string extra, with terms from the
 * "keyword" extra highlighted regardless of case. onCreate binds views, then wires listeners, then
 * loads data, so loadRecord always finds contentView ready. The record field is shared state:
 * loadRecord re-reads it from DatabaseHelper whenever a "refresh_record" event arrives, and each
 * menu action re-checks it for null before use. Text size is kept between 12 and 112 sp through
 * the zoom controls and stored under "record_detail_text_size". Favorite changes and deletions are
 * written to the database first and announced over LiveEventBus only when a row was affected.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ZoomControls;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Record;

import com.hb.dialog.myDialog.ActionSheetDialog;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;

import app.util.PrefsUtil;
import app.util.ToastUtil;

import app.misc.ShareUtils;
import app.misc.ClipboardUtils;
import app.misc.TextSizeUtils;
import app.misc.AppLogger;

/**
 * 历史记录详情页面
 */
public class RecordDetailActivity extends BaseActivity implements CommonTitleView.TitleBackClickListener,
        CommonTitleView.TitleIconClickListener, CommonTitleView.TitleIconSubClickListener {
    private static final String TAG = "RecordDetailActivity";

    private CommonTitleView titleView; // 标题栏
    private TextView contentView; // 内容
    private ZoomControls zoomControls; // 缩放控制器
    /**
     * Stays null when the id lookup finds nothing, and can become null later when loadRecord finds
     * the row gone; checkRecordMissing reports both cases.
     */
    private Record record;
    /**
     * Formatted record text, reused by copy and share so they send exactly the displayed text
     * without highlight spans.
     */
    private String recordText = ""; // 历史记录的文本内容
    private String keyword = ""; // 搜索关键词
    /**
     * Lowercased, whitespace-split search terms; stays empty when no keyword was passed, which
     * makes loadRecord skip highlighting.
     */
    private String[] keywords = new String[]{}; // 搜索关键词数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容视图
        setContentView(R.layout.activity_record_detail);
        // Views must be bound before listeners attach to them and before initData writes text into
        // contentView.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) {
            contentView.clearComposingText();
            contentView.setText("");
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        AppLogger.logInfo(TAG, "initData: ");
        // The id arrives as a string and is parsed with Long.parseLong, so a non-numeric value
        // throws NumberFormatException; an empty or absent id leaves record null.
        String id = getIntent().getStringExtra("id");
        AppLogger.logInfo(TAG, "initData: id = " + id);
        if (!TextUtils.isEmpty(id)) {
            record = DatabaseHelper.getInstance().selectRecordById(Long.parseLong(id));
        }
        // 获取传递的关键词
        keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            // 将关键词转换为小写
            String lowerCaseKeyword = keyword.toLowerCase();
            // 将关键词按空格分割为多个关键词
            keywords = lowerCaseKeyword.split("\\s+");
        }
        AppLogger.logInfo(TAG, "initData: record = " + record);
        // Shows the missing-record toast and stops before loadRecord, which needs a record to read
        // its id.
        if (checkRecordMissing(record)) {
            return;
        }
        loadRecord();
    }

    /**
     * 初始化事件监听器
     */
    private void initListener() {
        AppLogger.logInfo(TAG, "initListener: ");
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleIconClickListener(this);
        titleView.setOnCommonTitleIconSubClickListener(this);
        zoomControls.setOnZoomInClickListener(new ZoomInClickListener());
        zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
        // observe(this, ...) ties the subscription to this activity's lifecycle; toggleFavorite
        // posts the same key, so this page's own favorite changes also trigger a reload here.
        observeRefreshEvent();
    }

    private void observeRefreshEvent() {
        LiveEventBus.get("refresh_record").observe(this, this::onRecordRefresh);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        AppLogger.logInfo(TAG, "initView: ");
        titleView = findViewById(R.id.title_view);
        contentView = findViewById(R.id.tv_content);
        zoomControls = findViewById(R.id.zoom_controls);
        // Restores the size last saved by the zoom listeners, or 14 sp when nothing was saved.
        int detailTextSize = PrefsUtil.getInt2("record_detail_text_size", 14); // 默认大小为14
        // 设置TextView的字体大小
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, detailTextSize);

        // Hidden until the font-size menu item shows it; the enable states are still set now so
        // they match the restored size.
        zoomControls.setVisibility(View.GONE);
        updateZoomControls(detailTextSize);
    }

    private void onRecordRefresh(Object o) {
        AppLogger.logInfo(TAG, "LiveEventBus.get(LiveEventBusKeys.REFRESH_RECORD).observe: " + o);
        loadRecord();
    }

    /**
     * Re-reads the record by the id it already holds so changes made elsewhere, such as a new
     * remark, are shown.
     */
    private void loadRecord() {
        AppLogger.logInfo(TAG, "selectFromSQLiteDatabase: record = " + record);
        if (checkRecordMissing(record)) {
            return;
        }
        // 根据历史记录ID重新获取最新数据
        record = DatabaseHelper.getInstance().selectRecordById(record.getId());
        AppLogger.logInfo(TAG, "selectFromSQLiteDatabase: record = " + record);
        if (checkRecordMissing(record)) {
            return;
        }
        recordText = ShareUtils.formatRecord(record);
        // 关键词高亮显示
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (keywords.length > 0) {
                    contentView.setText(highlightKeywords(recordText));
                } else {
                    contentView.setText(recordText);
                }
            }
        });
        updateFavoriteIcon();
    }

    /**
     * 切换历史记录的收藏状态
     */
    private void toggleFavorite() {
        if (checkRecordMissing(record)) {
            return;
        }
        // 取反（反转）收藏状态
        boolean newFavoriteStatus = !record.isFavorite();
        // The in-memory flag, icon and event change only when at least one row was updated, so a
        // failed write leaves the screen matching the database.
        int affectedRows = DatabaseHelper.getInstance().updateFavoriteById(record.getId(), newFavoriteStatus);
        if (affectedRows > 0) {
            // 更新记录的内存状态和UI
            record.setFavorite(newFavoriteStatus);
            updateFavoriteIcon();
            // 根据新的收藏状态显示相应的Toast消息
            String message = newFavoriteStatus ? "已收藏" : "已取消收藏";
            ToastUtil.showShortToast(message);
            // 通知其他页面刷新数据
            LiveEventBus.get("refresh_record").post(true);
        } else {
            // 如果数据库操作失败，显示错误消息
            ToastUtil.showShortToast("操作失败");
        }
    }

    /**
     * 根据记录的收藏状态更新收藏图标的可见性
     */
    private void updateFavoriteIcon() {
        if (record != null) {
            // 根据记录的收藏状态设置收藏图标的可见性
            // 如果isFavorite为true，则显示收藏图标，否则隐藏收藏图标
            titleView.setIvIconSubVisible(record.isFavorite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 缩小按钮的点击事件处理逻辑
     */
    private class ZoomOutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 获取缩小后的文字大小
            int currentSize = TextSizeUtils.pxToSp(RecordDetailActivity.this, contentView.getTextSize()) - 1;
            // Runs before the bound check: at 13 sp a click gives 12, which is applied and saved
            // and disables zoom-out.
            updateZoomControls(currentSize);
            // 检查下限
            if (currentSize >= 12) {
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize);
                PrefsUtil.putValue("record_detail_text_size", currentSize);
            }
        }
    }

    /**
     * 放大按钮的点击事件处理逻辑
     */
    private class ZoomInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 获取放大后的文字大小
            int currentSize = TextSizeUtils.pxToSp(RecordDetailActivity.this, contentView.getTextSize()) + 1;
            updateZoomControls(currentSize);
            // 检查上限
            if (currentSize <= 112) {
                contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSize);
                PrefsUtil.putValue("record_detail_text_size", currentSize);
            }
        }
    }

    /**
     * Enables only zoom-out at or above 112, only zoom-in at or below 12, otherwise both; values
     * past the range, like 11 from a click at 12, land in the same end branches.
     */
    private void updateZoomControls(int textSize) {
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

    @Override
    public void onTitleBackClick() {
        // 结束当前活动
        finish();
    }

    @Override
    public void onTitleIconSubClick() {
        toggleFavorite();
    }

    @Override
    public void onTitleIconClick() {
        // The label reflects the favorite state when the sheet opens; the action itself toggles
        // whatever state record holds at click time.
        String item = (record != null && record.isFavorite()) ? "取消收藏 本条记录" : "收藏 本条记录";
        // 弹出底部菜单
        new ActionSheetDialog(RecordDetailActivity.this).builder()
                .addSheetItem("复制 本条记录", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Each item re-checks because a refresh can set record to null while the
                        // sheet is open.
                        if (checkRecordMissing(record)) {
                            return;
                        }
                        ClipboardUtils.copyToClipboard(recordText);
                        ToastUtil.showShortToast("复制成功");
                    }
                }).addSheetItem("分享 本条记录", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (checkRecordMissing(record)) {
                            return;
                        }
                        // 分享文本内容
                        ShareUtils.shareText(RecordDetailActivity.this, recordText);
                    }
                }).addSheetItem("备注 本条记录", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (checkRecordMissing(record)) {
                            return;
                        }
                        Intent intent = new Intent(RecordDetailActivity.this, RecordRemarkActivity.class);
                        // Passes the id as a string, the form RecordRemarkActivity.initData
                        // parses; a saved remark there posts "refresh_record", which reloads this
                        // page.
                        intent.putExtra("id", String.valueOf(record.getId()));
                        startActivity(intent);
                    }
                }).addSheetItem(item, null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        toggleFavorite();
                    }
                }).addSheetItem("删除 本条记录", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (checkRecordMissing(record)) {
                            return;
                        }
                        // 弹出MyAlertDialog进行警示
                        new MyAlertDialog(RecordDetailActivity.this).builder()
                                .setTitle("删除")
                                .setMsg("是否确定删除本条历史记录？")
                                .setPositiveButton("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Checked again because the record may vanish between
                                        // opening the sheet and confirming.
                                        if (checkRecordMissing(record)) {
                                            return;
                                        }
                                        int affectedRows = DatabaseHelper.getInstance().deleteRecordById(record.getId());
                                        if (affectedRows > 0) {
                                            ToastUtil.showShortToast("删除成功");
                                            // Posted only after a row was actually removed; the
                                            // page then closes since nothing is left to show.
                                            LiveEventBus.get("delete_record").post(true);
                                            // 结束当前活动
                                            finish();
                                        } else {
                                            ToastUtil.showShortToast("删除失败！");
                                        }
                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                }).addSheetItem("修改 字体大小", null, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (zoomControls.getVisibility() == View.VISIBLE) {
                            zoomControls.hide();
                        } else {
                            zoomControls.show();
                        }
                    }
                }).show();
    }

    /**
     * Returns the text with a background and a foreground span over every occurrence of each term,
     * searching a lowercased copy so case is ignored while the found offsets are applied to the
     * original string.
     */
    private CharSequence highlightKeywords(String originalText) {
        // 检查原始文本是否为空或没有关键词
        if (TextUtils.isEmpty(originalText) || keywords.length == 0) {
            return originalText;
        }
        SpannableString spannableString = new SpannableString(originalText);
        String lowerCaseOriginalText = originalText.toLowerCase();
        // 遍历关键词列表
        for (String keyword : keywords) {
            // 检查关键词是否为空
            if (!TextUtils.isEmpty(keyword)) {
                int startIndex = 0;
                // 在原始文本中查找关键词的所有出现位置
                while ((startIndex = lowerCaseOriginalText.indexOf(keyword, startIndex)) != -1) {
                    // Example: in "Ace ace" the term "ace" matches at 0 and 4, giving spans 0–3
                    // and 4–7; different terms covering the same characters each add their own
                    // spans.
                    int endIndex = startIndex + keyword.length();
                    int backgroundColor = 0xffffeb3b; // 设置高亮背景颜色
                    // 为关键词设置背景颜色
                    spannableString.setSpan(new BackgroundColorSpan(backgroundColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 设置关键词的前景色为深灰色
                    spannableString.setSpan(new ForegroundColorSpan(0xff333333), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Resuming at endIndex keeps matches of one term from overlapping, so "aa" in
                    // "aaa" is marked only at 0.
                    startIndex = endIndex;
                }
            }
        }
        // 返回高亮后的文本
        return spannableString;
    }
}

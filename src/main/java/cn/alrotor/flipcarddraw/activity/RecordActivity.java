/*
 * Shows saved records from DatabaseHelper as a paged, searchable list with a favorites filter, a
 * long-press menu for single records and an edit mode for batch actions. loadRecords is the single
 * loading path: it picks one of four queries from isFavoriteMode and mKeyword, reads pageSize rows
 * from pageOffset, and either replaces or appends the adapter's data. The title icon menu toggles
 * edit mode, which swaps the adapter's click handlers and shows the batch bar, and toggles the
 * favorites filter, which reloads from the first page. lastTappedRecordId remembers the record
 * last opened or long-pressed, so "refresh_record" and "delete_record" bus events from other
 * screens update or drop that row. onCreate must run initViews before bindListeners, because the
 * listeners are attached to the views and adapter that initViews creates.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.misc.ClipboardUtils;
import app.misc.ListPopup;
import app.misc.ShareUtils;
import app.util.ToastUtil;
import decoration.ListDividerDecoration;

import cn.alrotor.app.libcommon.BaseApplication;
import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.adapter.RecordAdapter;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Record;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The activity is itself the listener for pull-to-refresh, load-more, item clicks, title clicks
 * and batch-bar clicks, so each callback below is reached through the registration in initViews or
 * bindListeners.
 */
public class RecordActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        CommonTitleView.TitleBackClickListener,
        CommonTitleView.TitleIconClickListener,
        View.OnClickListener {

    private CommonTitleView titleView;
    private RecyclerView recyclerView;
    private RecordAdapter recordAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Start index passed to every query: 0 for any reload, and the number of loaded rows for
     * load-more. For example, with 40 rows shown the next page is read from index 40.
     */
    protected int pageOffset = 0;
    /**
     * Rows requested per query; a page that returns fewer rows than this is treated as the last
     * page.
     */
    protected int pageSize = 20;
    /**
     * Id of the record last opened or long-pressed; -1 until one is picked, which the bus handlers
     * treat as "nothing to update".
     */
    private long lastTappedRecordId = -1;
    /**
     * Raw screen coordinates of the last finger-down in the list; the long-press popup is shown at
     * this point.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * Trimmed search text; when it is empty the unfiltered queries run. It is also passed to the
     * adapter for display and to the detail screen.
     */
    private String mKeyword = "";
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently scheduled debounced search, kept so a newer keystroke or onDestroy can
     * cancel it.
     */
    private Runnable mPendingRunnable;

    // region 收藏功能变量
    private boolean isFavoriteMode = false;
    // endregion

    public void setPageOffsetToCount() {
        // Uses the adapter's current row count as the offset, so the next page starts right after
        // the last appended row; this relies on the adapter holding only query results in query
        // order.
        this.pageOffset = this.recordAdapter.getData().size();
    }

    public void resetPageOffset() {
        this.pageOffset = 0;
    }

    private void showLoadMoreEnd() {
        // Tells the adapter that no further pages exist, so it stops asking for more until data is
        // replaced.
        recordAdapter.loadMoreEnd();
    }

    private void showLoadMoreComplete() {
        // Marks the current page as finished so the adapter may request another page when the user
        // scrolls to the end.
        recordAdapter.loadMoreComplete();
    }

    private void appendRecords(List<Record> records) {
        recordAdapter.addData(records);
    }

    private void replaceRecords(List<Record> records) {
        recordAdapter.setNewData(records);
    }

    private void clearRecords() {
        // Replaces the data with an empty list instead of null, so the empty view set in initViews
        // is shown and getData() still returns a list.
        recordAdapter.setNewData(new ArrayList<>());
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    private void startRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void init() {
        // The first load uses mode 0, which shows the loading indicator and starts from the first
        // page.
        this.reloadListData();
    }

    /**
     * Monitor held around the database delete calls in both single and batch deletion.
     */
    private final Object lockObj = new Object();

    private void reloadListData() {
        // Reloads from the first page with the current filter and keyword; used for the initial
        // load and when a favorited record is missing in favorite mode.
        loadRecords(0);
    }

    /**
     * Builds a new list of the loaded rows whose selected flag is set, skipping nulls; it returns
     * an empty list before the adapter exists or when nothing is loaded, so callers can always use
     * size().
     */
    public List<Record> getSelectedRecords() {
        List<Record> records = new ArrayList<>();
        if (recordAdapter == null) {
            return records;
        }
        List<Record> recordList = recordAdapter.getData();
        if (recordList.size() <= 0) {
            return records;
        }
        for (Record record : recordList) {
            if (record != null && record.isSelected()) {
                records.add(record);
            }
        }
        return records;
    }

    private void updateActionButtons() {
        // Writes the selected count into the delete and copy button labels; for example, 3
        // selected rows give "删除(3)" and "复制(3)".
        int count = getSelectedRecords().size();
        deleteSelectedButton.setText(String.format(Locale.getDefault(), "删除(%d)", count));
        copySelectedButton.setText(String.format(Locale.getDefault(), "复制(%d)", count));
    }

    private void updateSelectAllText() {
        // The label switches to "cancel select all" only when the list is non-empty and every
        // loaded row is selected; for example, 5 rows with 5 selected. An empty list always shows
        // "select all".
        List<Record> records = recordAdapter.getData();
        if (records.size() > 0) {
            if (records.size() == getSelectedRecords().size()) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
        } else {
            selectAllButton.setText("全选");
        }
    }

    public static final String[] MENU_ITEMS = {"复制", "分享", "备注", "删除"};
    private void shareRecord(Record record) {
        // Uses the same text builder as copyRecord, so sharing and copying produce identical
        // content.
        String shareContent = ShareUtils.buildShareText(record);
        ShareUtils.shareText(this, shareContent);
    }

    private void openRemarkActivity(Record record) {
        // The record id is sent as a String extra under "id", the same key and type used for the
        // detail screen.
        Intent intent = new Intent(this, RecordRemarkActivity.class);
        intent.putExtra("id", String.valueOf(record.getId()));
        startActivity(intent);
    }

    /**
     * Depends on initViews having created titleView, refreshLayout, the adapter and the batch
     * buttons; calling it earlier would dereference null fields.
     */
    private void bindListeners() {
        titleView.setOnCommonTitleBackClickListener(this);
        titleView.setOnCommonTitleIconClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The load-more listener is tied to recyclerView so the adapter can detect when the end of
        // the list is reached.
        recordAdapter.setOnLoadMoreListener(this, recyclerView);
        recordAdapter.setOnItemClickListener(this);
        // 批量操作栏吞掉触摸事件
        batchActionLayout.setOnTouchListener((view, event) -> consumeTouch(view, event));
        clearAllButton.setOnClickListener(this);
        deleteSelectedButton.setOnClickListener(this);
        copySelectedButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        // The bus observers are registered last, once the adapter they update exists.
        regListener();

    }

    private void setupSearch() {
        // Text changes drive the search; the other listeners handle the keyboard, the icon, the
        // clear button and focus.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示/隐藏搜索图标和清空按钮
                searchIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                searchClearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);

                // Each keystroke cancels the previously scheduled search and posts a new one, so
                // typing "abc" quickly results in a single query for "abc" 300 ms after the last
                // key.
                if (mPendingRunnable != null) {
                    mMainHandler.removeCallbacks(mPendingRunnable);
                }
                mPendingRunnable = () -> {
                    // The keyword is read and trimmed when the runnable runs, not when it is
                    // posted, and the query restarts from the first page.
                    mKeyword = s.toString().trim();
                    recordAdapter.setKeyword(mKeyword);
                    loadRecords(0);
                };
                // 300ms 防抖
                mMainHandler.postDelayed(mPendingRunnable, 300);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // 处理键盘上的搜索按钮
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard search action only hides the keyboard and consumes the event; the query
            // itself already comes from the text watcher.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 隐藏键盘
                hideKeyboard();
                return true;
            }
            return false;
        });

        // 点击搜索图标清空搜索
        searchIcon.setOnClickListener(v -> {
            // Clearing the text also fires onTextChanged, which hides both buttons and schedules a
            // delayed reload besides the immediate one below.
            searchInput.setText("");
            mKeyword = "";
            recordAdapter.setKeyword("");
            loadRecords(0);
        });

        // 点击清空按钮
        searchClearButton.setOnClickListener(v -> {
            searchInput.setText("");
            searchInput.clearFocus();
            mKeyword = "";
            recordAdapter.setKeyword("");
            hideKeyboard();
            loadRecords(0);
        });

        // 搜索框获得焦点时显示清空按钮
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            // Focus gain only reveals the clear button when there is text; losing focus leaves its
            // visibility unchanged.
            if (hasFocus && searchInput.getText().length() > 0) {
                searchClearButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void initViews() {
        this.titleView = this.findViewById(R.id.titleView);
        this.refreshLayout = this.findViewById(R.id.refreshLayout);
        this.recyclerView = this.findViewById(R.id.recyclerView);
        // A vertical LinearLayoutManager gives a single-column, top-to-bottom list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        /**
         * 纵向滚动
         */
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new ListDividerDecoration(this));

        this.batchActionLayout = findViewById(R.id.batchActionLayout);
        this.clearAllButton = findViewById(R.id.clearAllButton);
        this.deleteSelectedButton = findViewById(R.id.deleteSelectedButton);
        this.copySelectedButton = findViewById(R.id.copySelectedButton);
        this.selectAllButton = findViewById(R.id.selectAllButton);

        // The adapter starts with an empty list; rows arrive only through loadRecords.
        this.recordAdapter = new RecordAdapter(R.layout.record_item, new ArrayList<>());
        // The empty layout is attached to the list here; updateEmptyText later changes its text
        // for the favorites filter.
        this.recordAdapter.setEmptyView(R.layout.layout_empty_view, this.recyclerView);
        this.recordAdapter.setOnItemClickListener(this);
        this.recordAdapter.setOnItemLongClickListener(this);
        this.recyclerView.setAdapter(this.recordAdapter);

        // Records the raw coordinates of each ACTION_DOWN and returns false, so it never
        // intercepts; scrolling and clicks continue normally while touchX and touchY stay current
        // for the long-press popup.
        this.recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) e.getRawX();
                    touchY = (int) e.getRawY();
                }
                return false;
            }
        });

        // 初始化搜索布局
        this.searchInput = findViewById(R.id.searchInput);
        this.searchIcon = findViewById(R.id.searchIcon);
        this.searchClearButton = findViewById(R.id.searchClearButton);

        // 设置搜索功能
        setupSearch();
    }

    @Override
    public void onTitleBackClick() {
        finish();
    }

    @Override
    public void onTitleIconClick() {
        // Both labels reflect the current state, so choosing an item means "switch to the other
        // state".
        String editText = isEditMode ? "取消编辑" : "编辑";
        String favText = isFavoriteMode ? "显示全部" : "显示收藏";
        String[] menus = new String[]{editText, favText};

        // The anchor is the icon inside the title view; if it is not found, pos stays {0, 0} and
        // the popup falls back to the title view.
        View anchor = this.titleView.findViewById(com.hb.dialog.R.id.iv_icon);
        int[] pos = new int[2];
        if (anchor != null) anchor.getLocationOnScreen(pos);

        try {
            // The popup point is the icon's horizontal center at its bottom edge; for example, an
            // icon at (900, 60) sized 48x48 gives (924, 108).
            new ListPopup(this, menus)
                    .setSelectListener(this::onPopupMenuSelected)
                    .show(anchor != null ? anchor : this.titleView, pos[0] + (anchor != null ? anchor.getWidth() / 2 : 0), pos[1] + (anchor != null ? anchor.getHeight() : 0));
        } catch (Exception ex) {
            // If the popup throws, a plain dialog shows the same two items and routes the choice
            // through onEditMenuClick with the same indexes.
            new AlertDialog.Builder(this)
                    .setItems(menus, (dialog, which) -> {
                        onEditMenuClick(dialog, which);
                    })
                    .show();
        }
    }

    // 抽取一个处理方法，供AlertDialog使用
    private void onEditMenuClick(DialogInterface dialog, int which) {
        // Index 0 flips isEditMode and then enters or leaves edit mode; index 1 flips the
        // favorites filter. The indexes follow the order of the menus array.
        switch (which) {
            case 0:
                isEditMode = !isEditMode;
                if (isEditMode) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
                break;
            case 1:
                toggleFavoriteFilter();
                break;
        }
    }

    // 弹窗选择回调（PopupWindow）
    private void onPopupMenuSelected(int index, String label) {
        // Same handling as onEditMenuClick, for the popup path.
        switch (index) {
            case 0:
                isEditMode = !isEditMode;
                if (isEditMode) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
                break;
            case 1:
                toggleFavoriteFilter();
                break;
        }
    }

    private void onRefreshEvent(Object event) {
        // lastTappedRecordId holds the id of the last record tapped or long-pressed; -1 means none,
        // so events that arrive before any selection are ignored.
        if (lastTappedRecordId <= 0) {
            return;
        }
        // The record is read again from the database so that changes made on another screen, such
        // as a remark or a favorite toggle, appear in the list; if it is gone, a toast is shown
        // and nothing changes.
        Record record = DatabaseHelper.getInstance().selectRecordById(lastTappedRecordId);
        if (this.checkRecordMissing(record)) {
            return;
        }

        int position = -1;
        List<Record> records = this.recordAdapter.getData();
        // Finds the row by id among the loaded rows only; position stays -1 if the record is not
        // loaded.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getId() == lastTappedRecordId) {
                position = i;
                break;
            }
        }

        // In favorite mode, a record that is no longer a favorite is removed from the list, and a
        // favorite that is not loaded triggers a full reload so it appears.
        if (isFavoriteMode) {
            if (!record.isFavorite()) {
                if (position >= 0) {
                    this.recordAdapter.remove(position);
                }
                return;
            }
            if (position >= 0) {
                this.recordAdapter.getData().set(position, record);
                this.recordAdapter.refreshNotifyItemChanged(position);
            } else {
                reloadListData();
            }
        } else {
            // In the full list, only a row that is already loaded is replaced; unloaded records
            // are picked up by later pages.
            if (position >= 0) {
                this.recordAdapter.getData().set(position, record);
                this.recordAdapter.refreshNotifyItemChanged(position);
            }
        }
    }

    private void onDeleteEvent(Object event) {
        // The same lastTappedRecordId guard as refresh: the delete event drops the last tapped
        // record from the list by id and does nothing if it is not loaded.
        if (lastTappedRecordId <= 0) {
            return;
        }
        // Removes the first loaded row whose id matches; ids are compared with ==, which works
        // because getId() is compared against a long.
        List<Record> records = this.recordAdapter.getData();
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getId() == lastTappedRecordId) {
                this.recordAdapter.remove(i);
                break;
            }
        }
    }

    private void regListener() {
        // Both observers use this activity as lifecycle owner, so events are delivered only while
        // it is active and stop after it is destroyed.
        LiveEventBus
                .get("refresh_record")
                .observe(this, e -> onRefreshEvent(e));
        LiveEventBus
                .get("delete_record")
                .observe(this, e -> onDeleteEvent(e));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before views are found, views before listeners,
        // and listeners before the first load.
        setContentView(R.layout.activity_record);
        initViews();
        bindListeners();
        init();
    }

    // 加载全部记录或搜索记录：type=0 全量刷新，1 下拉刷新，2 加载更多，3 全量刷新
    private void loadRecords(int type) {
        // 根据类型设置页码/状态
        if (type == 2) { // 加载更多：从“当前数量”开始
            setPageOffsetToCount();
        } else if (type == 0) { // 全量刷新：从头开始
            resetPageOffset();
            // Modes 0 and 3 behave the same: they reset the offset and show the loading indicator.
            showLoading();
        } else if (type == 1) {// 下拉刷新
            resetPageOffset();
            startRefreshing();
        } else if (type == 3) {
            resetPageOffset();
            showLoading();
        }

        List<Record> records;
        // The query depends on two switches, the favorites filter and whether a keyword is set,
        // and both use the same pageOffset and pageSize.
        if (isFavoriteMode) {
            if (TextUtils.isEmpty(mKeyword)) {
                records = DatabaseHelper.getInstance().getFavoriteRecords(pageOffset, pageSize);
            } else {
                records = DatabaseHelper.getInstance().searchFavoriteRecords(mKeyword, pageOffset, pageSize);
            }
        } else {
            if (TextUtils.isEmpty(mKeyword)) {
                records = DatabaseHelper.getInstance().getAllRecordsByStartIndex(pageOffset, pageSize);
            } else {
                records = DatabaseHelper.getInstance().searchRecords(mKeyword, pageOffset, pageSize);
            }
        }

        // 根据结果更新列表
        if (type == 2) { // 加载更多
            // Load-more appends the rows; a short page ends paging. For example, with pageSize 20,
            // 7 rows means the end is reached, while 20 rows allows another request, which ends
            // paging if it returns nothing.
            if (records != null && records.size() > 0) {
                this.appendRecords(records);
                if (records.size() < pageSize) {
                    this.showLoadMoreEnd();
                } else {
                    this.showLoadMoreComplete();
                }
            } else {
                this.showLoadMoreEnd();
            }
        } else if (type == 0) { // 全量刷新
            this.hideLoading();
            // A full reload replaces the data; an empty or null result clears the list so the
            // empty view appears, and also ends paging.
            if (records != null && records.size() > 0) {
                this.replaceRecords(records);
                if (records.size() < pageSize) {
                    this.showLoadMoreEnd();
                } else {
                    this.showLoadMoreComplete();
                }
            } else {
                this.clearRecords();
                this.showLoadMoreEnd();
            }
        } else if (type == 1) { // 下拉刷新
            // Pull-to-refresh stops the spinner first, then replaces or clears the data in the
            // same way as mode 0.
            this.stopRefreshing();
            if (records != null && records.size() > 0) {
                this.replaceRecords(records);
                if (records.size() < pageSize) {
                    this.showLoadMoreEnd();
                } else {
                    this.showLoadMoreComplete();
                }
            } else {
                this.clearRecords();
                this.showLoadMoreEnd();
            }
        } else if (type == 3) {
            // Handled the same way as mode 0.
            this.hideLoading();
            if (records != null && records.size() > 0) {
                this.replaceRecords(records);
                if (records.size() < pageSize) {
                    this.showLoadMoreEnd();
                } else {
                    this.showLoadMoreComplete();
                }
            } else {
                this.clearRecords();
                this.showLoadMoreEnd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a search still waiting in the debounce delay, so it cannot query and touch the
        // adapter after the activity is destroyed.
        if (mMainHandler != null && mPendingRunnable != null) {
            mMainHandler.removeCallbacks(mPendingRunnable);
        }
    }

    @Override
    public void onRefresh() {
        // The labels are refreshed after the reload because the replaced rows may carry different
        // selection flags.
        loadRecords(1);
        updateActionButtons();
        updateSelectAllText();
    }

    @Override
    public void onLoadMoreRequested() {
        // After appending, the select-all label can change, because the new rows are unselected.
        loadRecords(2);
        updateActionButtons();
        updateSelectAllText();
    }

    // 切换收藏筛选
    private void toggleFavoriteFilter() {
        // Flipping the filter updates the title and the empty-view text, then reloads from the
        // first page while keeping the current keyword.
        isFavoriteMode = !isFavoriteMode;
        titleView.setTvTitle(isFavoriteMode ? "查看收藏记录" : "查看历史记录");
        updateEmptyText();
        loadRecords(0);
        if (isFavoriteMode) {
            ToastUtil.showShortToast("显示收藏记录");
        } else {
            ToastUtil.showShortToast("显示全部历史记录");
        }
    }

    // 更新空布局文案
    private void updateEmptyText() {
        // The empty view may not exist, and its text view is looked up by id, so each step is
        // null-checked.
        View emptyView = recordAdapter.getEmptyView();
        if (emptyView != null) {
            TextView tv = emptyView.findViewById(R.id.tv_content);
            if (tv != null) {
                tv.setText(isFavoriteMode ? "暂无收藏记录" : "暂无历史记录");
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The normal-mode click opens the detail screen with the id and the current keyword, and
        // remembers the id so bus events sent from there update this row.
        Record record = recordAdapter.getItem(position);
        if (this.checkRecordMissing(record)) {
            return;
        }
        if (record == null) {
            return;
        }
        lastTappedRecordId = record.getId();
        Intent intent = new Intent(this, RecordDetailActivity.class);
        intent.putExtra("id", String.valueOf(record.getId()));
        intent.putExtra("keyword", this.mKeyword);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Every path returns true, so the long press is reported as handled even when the record
        // is missing.
        Record record = recordAdapter.getItem(position);
        if (this.checkRecordMissing(record)) {
            return true;
        }
        if (record == null) {
            return true;
        }
        lastTappedRecordId = record.getId();
        // The five entries are listed in the order onRecordMenuSelected and the fallback dialog
        // expect; entry 3's label depends on the current favorite state.
        String favoriteText = record.isFavorite() ? "取消收藏" : "收藏";
        String[] items = new String[]{"复制", "分享", "备注", favoriteText, "删除"};
        Drawable oldBg = view.getBackground();
        // The row is highlighted while the menu is open; the previous background is restored on
        // dismiss only if the view is still attached.
        view.setBackgroundColor(Color.parseColor("#FFD9D9D9"));
        try {
            new ListPopup(this, items)
                    .setSelectListener((index, label) -> onRecordMenuSelected(record, position, index, label))
                    .setDismissListener(() -> setBackgroundIfAttached(view, oldBg))
                    .show(view, touchX, touchY);
        } catch (Exception e) {
            // On the fallback path the highlight is removed at once, before the dialog shows the
            // same five entries.
            view.setBackground(oldBg);
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case 0:
                            copyRecord(record);
                            break;
                        case 1:
                            shareRecord(record);
                            break;
                        case 2:
                            openRemarkActivity(record);
                            break;
                        case 3:
                            toggleFavorite(record, position);
                            break;
                        case 4:
                            confirmDeleteRecord(position, record);
                            break;
                    }
                }
            }).create().show();
        }
        return true;
    }

    // Popup回调：记录长按菜单
    private void onRecordMenuSelected(Record record, int position, int index, String label) {
        // The indexes match the items array built in onItemLongClick: copy, share, remark,
        // favorite toggle, delete.
        switch (index) {
            case 0:
                copyRecord(record);
                break;
            case 1:
                shareRecord(record);
                break;
            case 2:
                openRemarkActivity(record);
                break;
            case 3:
                toggleFavorite(record, position);
                break;
            case 4:
                confirmDeleteRecord(position, record);
                break;
        }
    }

    /**
     * Skips restoring a recycled or detached row, whose background may belong to another record.
     */
    private static void setBackgroundIfAttached(View v, Drawable bg) {
        if (ViewCompat.isAttachedToWindow(v)) {
            v.setBackground(bg);
        }
    }

    private void copyRecord(Record record) {
        // Copies the same text that shareRecord builds and confirms with a toast.
        String shareContent = ShareUtils.buildShareText(record);
        ClipboardUtils.copyToClipboard(shareContent);
        ToastUtil.showShortToast("复制成功");
    }

    /**
     * 切换收藏状态并刷新当前item
     */
    private void toggleFavorite(Record record, int position) {
        // The database is written first; the in-memory flag and the row change only if at least
        // one row was updated. In favorite mode, removing a favorite removes the row at the
        // position captured when the menu opened.
        boolean newFav = !record.isFavorite();
        int rows = DatabaseHelper.getInstance().updateFavoriteById(record.getId(), newFav);
        if (rows > 0) {
            record.setFavorite(newFav);
            // 刷新该项的收藏状态
            this.recordAdapter.notifyFavoriteChanged(position);
            ToastUtil.showShortToast(newFav ? "已收藏" : "已取消收藏");
            // 如果在收藏模式下取消收藏，移除该项
            if (isFavoriteMode && !newFav) {
                this.recordAdapter.remove(position);
            }
        } else {
            ToastUtil.showShortToast("操作失败");
        }
    }

    private void confirmDeleteRecord(int position, Record record) {
        // The record is checked again when the user confirms; on success, the row at the position
        // captured at the long press is removed.
        if (this.checkRecordMissing(record)) {
            return;
        }
        new MyAlertDialog(this).builder()
                .setTitle("删除")
                .setMsg("是否确定删除该条历史记录？")
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 检测记录是否存在，存在则删除
                        if (checkRecordMissing(record)) {
                            return;
                        }
                        synchronized (lockObj) {
                            // The list row is removed only when the database reports a deleted
                            // row; otherwise a failure toast is shown.
                            int i = DatabaseHelper.getInstance().deleteRecordById(record.getId());
                            if (i > 0) {
                                recordAdapter.remove(position);
                            } else {
                                ToastUtil.showShortToast("删除失败！");
                            }
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Reports null as missing with a toast; any non-null object counts as present.
     */
    public boolean checkRecordMissing(Object obj) {
        if (obj == null) {
            ToastUtil.showShortToast("此条记录不存在或已被删除！");
            return true;
        }
        return false;
    }

    private EditText searchInput;
    private ImageView searchIcon;
    private TextView searchClearButton;
    private LinearLayout batchActionLayout;
    private TextView deleteSelectedButton, copySelectedButton, selectAllButton;
    private TextView clearAllButton;
    private boolean isEditMode = false;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches clicks from the batch bar buttons by view id.
        if (id == R.id.clearAllButton) {
            showClearAllDialog();
        } else if (id == R.id.deleteSelectedButton) {
            showDeleteSelectedDialog();
        } else if (id == R.id.copySelectedButton) {
            copySelectedRecords();
        } else if (id == R.id.selectAllButton) {
            // Select-all selects every row unless every row is already selected, in which case it
            // clears them all; with an empty list it only shows a toast.
            int allSize = recordAdapter.getData().size();
            if (allSize > 0) {
                boolean isCancelSelectAll = false;
                if (allSize == getSelectedRecords().size()) {// 全选状态点击时→取消全选
                    isCancelSelectAll = true;
                }
                setAllSelected(!isCancelSelectAll);
            } else {
                ToastUtil.showShortToast("暂无历史记录");
            }
        }
    }

    private void showClearAllDialog() {
        new MyAlertDialog(this).builder()
                .setTitle("清空")
                .setMsg("是否清空全部历史记录？")
                .setPositiveButton("清空", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every stored record, reloads the now-empty list, then leaves
                        // edit mode and hides the batch bar.
                        DatabaseHelper.getInstance().deleteAllRecords();
                        loadRecords(0);
                        exitEditMode();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void showDeleteSelectedDialog() {
        // The selection is checked before the dialog opens and read again on confirm, so the count
        // shown and the rows deleted come from separate reads.
        List<Record> selectedRecords = getSelectedRecords();
        if (selectedRecords.size() <= 0) {
            ToastUtil.showShortToast("没有选择历史记录");
            return;
        }
        new MyAlertDialog(this).builder()
                .setTitle("删除")
                .setMsg("是否确定删除选定的" + selectedRecords.size() + "条历史记录？")
                .setPositiveButton("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Record> records = getSelectedRecords();
                        if (records.size() <= 0) {
                            ToastUtil.showShortToast("没有选择历史记录");
                            return;
                        }
                        List<Record> loadedRecords = recordAdapter.getData();
                        // When every loaded row is selected, for example 20 loaded and 20
                        // selected, the first page is reloaded afterwards to fetch any rows beyond
                        // those that were loaded.
                        boolean refreshList = (loadedRecords.size() == records.size());
                        // Iterates the adapter's own list and removes through the iterator, so
                        // deleting while iterating does not throw.
                        Iterator<Record> iterator = loadedRecords.iterator();
                        while (iterator.hasNext()) {
                            Record record = iterator.next();
                            if (record == null) {
                                continue;
                            }
                            if (!record.isSelected()) {
                                continue; // 处理下一个
                            }
                            if (!loadedRecords.contains(record)) {
                                continue; // 处理下一个
                            }
                            synchronized (lockObj) {
                                int i = DatabaseHelper.getInstance().deleteRecordById(record.getId());
                                if (i > 0) {
                                    // 获取位置并立即删除
                                    int recordPosition = loadedRecords.indexOf(record);

                                    // 使用迭代器安全删除
                                    iterator.remove();
                                    recordAdapter.notifyItemRemoved(recordPosition);
                                    recordAdapter.notifyItemRangeChanged(recordPosition, 1);
                                } else {
                                    ToastUtil.showShortToast("删除失败！");
                                    // The first failed delete stops the loop; rows deleted before
                                    // it stay deleted.
                                    break;
                                }
                            }
                        }
                        if (refreshList) {
                            loadRecords(0);
                        }
                        // The labels are updated after deletion because the selected count has
                        // changed.
                        updateActionButtons();
                        updateSelectAllText();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void copySelectedRecords() {
        // Joins each selected record's generated name with a blank line between entries; for
        // example, A, B and C give "A\n\nB\n\nC".
        List<Record> selectedRecords = getSelectedRecords();
        if (selectedRecords.size() <= 0) {
            ToastUtil.showShortToast("没有选择历史记录");
            return;
        }
        StringBuilder sb = new StringBuilder();
        int size = selectedRecords.size();
        for (int i = 0; i < size; i++) {
            Record record = selectedRecords.get(i);
            if (record == null) {
                continue;
            }
            sb.append(record.getThisTimeGeneratedSingleName());
            if (i != size - 1) { // 最后一项不需要添加换行符
                sb.append("\n\n");
            }
        }
        ClipboardUtils.copyToClipboard(sb.toString());
        ToastUtil.showShortToast("复制成功");
    }

    private void setAllSelected(boolean selected) {
        // Sets the flag on every loaded row, redraws the whole list, and refreshes both labels
        // even when the list is empty.
        List<Record> records = recordAdapter.getData();
        if (records.size() > 0) {
            for (Record record : records) {
                if (record == null) {
                    continue;
                }
                record.setSelected(selected);
            }
            recordAdapter.notifyDataSetChanged();
        }
        updateActionButtons();
        updateSelectAllText();
    }

    // 批量操作栏的触摸拦截
    private static boolean consumeTouch(View v, MotionEvent event) { return true; }
    /**
     * Long-press handler used in edit mode; it does nothing and returns false.
     */
    private static boolean ignoreLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) { return false; }

    /**
     * Edit-mode click handler: it flips the tapped row's selection and swaps the checkbox icon
     * directly in the tapped view instead of redrawing the adapter, then refreshes the labels.
     */
    private class SelectItemClickListener implements BaseQuickAdapter.OnItemClickListener {

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Record record = recordAdapter.getItem(position);
            if (RecordActivity.this.checkRecordMissing(record)) {
                return;
            }
            if (record == null) {
                return;
            }
            record.setSelected(!record.isSelected());
            ImageView ivCheckbox = view.findViewById(R.id.item_record_iv_selector);
            if (record.isSelected()) {
                ivCheckbox.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.icon_selected));
            } else {
                ivCheckbox.setImageDrawable(ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.icon_unselected));
            }
            updateActionButtons();
            updateSelectAllText();
        }
    }

    /**
     * Shows the batch bar, switches the click handler to selection toggling, mutes the long-press
     * menu and redraws the rows in selection mode. The caller has already set isEditMode.
     */
    private void enterEditMode() {
        batchActionLayout.setVisibility(View.VISIBLE);
        this.recordAdapter.setOnItemClickListener(new SelectItemClickListener());
        this.recordAdapter.setOnItemLongClickListener(RecordActivity::ignoreLongClick); // 编辑模式下长按不响应
        this.recordAdapter.setSelectionMode(true);
        this.recordAdapter.notifyDataSetChanged();
        updateActionButtons();
        updateSelectAllText();
    }

    /**
     * Resets isEditMode itself, so callers such as clear-all leave the flag consistent. It clears
     * every selection, hides the bar and restores the activity's own click and long-press
     * handlers.
     */
    private void exitEditMode() {
        isEditMode = false;
        List<Record> records = recordAdapter.getData();
        if (records.size() > 0) {
            for (Record record : records) {
                if (record == null) {
                    continue;
                }
                record.setSelected(false);
            }
        }
        batchActionLayout.setVisibility(View.GONE);
        this.recordAdapter.setOnItemClickListener(this);
        this.recordAdapter.setOnItemLongClickListener(this);
        this.recordAdapter.setSelectionMode(false);
        this.recordAdapter.notifyDataSetChanged();
        updateActionButtons();
        updateSelectAllText();
    }
}

/*
 * Runs the main card-drawing screen: it reads the selected roster from preferences and the
 * database, shuffles its items into a grid of face-down cards and lets each card be flipped once.
 * Each flip appends the card's text to a shared drawn list, saves a Record on a background thread
 * and can play a sound and speak the text. Settings are read from preferences into the adapter,
 * and LiveEventBus messages trigger a settings re-read or a roster reload. The first launch turns
 * legacy preference name lists into database rosters, and an update check may download a new APK.
 * applyPreference and loadSelectedRoster use the adapter, grid and sound controller built in
 * initView, so initView must run before initListener.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.misc.AppVersionUtils;
import app.misc.ClipboardUtils;
import app.misc.ColorPalette;
import app.misc.DateUtils;
import app.misc.DisplayUtils;
import app.misc.ImageStorageManager;
import app.misc.RosterItemUtils;
import app.misc.ShareUtils;
import app.misc.SoundPlaybackController;
import app.misc.ViewUtils;
import app.ui.GridSpacingItemDecoration;
import app.util.CollectionUtils;
import app.util.PaymentKeyUtil;
import app.util.PaymentStore;
import app.util.PrefsUtil;
import app.util.ToastUtil;
import app.util.TtsManager;

import cn.alrotor.app.alipay.bean.ApiResult;
import cn.alrotor.flipcarddraw.adapter.CardAdapter;
import cn.alrotor.flipcarddraw.base.BaseActivity2;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.CardBean;
import cn.alrotor.flipcarddraw.entity.Record;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;
import cn.alrotor.flipcarddraw.entity.TbFlipCardDrawConfig;
import cn.alrotor.flipcarddraw.service.DownloadService;
import cn.alrotor.jni.RandomGeneratorUtils;

import com.hb.dialog.R;
import com.hb.dialog.dialog.ContentFragmentDialog;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;

import dialog.CustomDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import thread.AsyncExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for the toolbar and buttons, and for the card adapter's single and
 * long item clicks.
 */
public class MainActivity extends BaseActivity2 implements View.OnClickListener, CardAdapter.ItemLongClickListener, CardAdapter.ItemClickListener {

    // Views
    private Button btnRestart, btnResult, btnNameList;

    /**
     * Card grid; its layout manager is replaced whenever preferences are applied, so the per-row
     * count can change at runtime.
     */
    private RecyclerView rv;

    /**
     * Holds the shuffled CardBeans of the current roster; each bean's status records how far its
     * flip has gone.
     */
    private CardAdapter adapter;

    // Settings
    private int flipTime = 1000;
    /**
     * Passed both to the adapter as read-only mode and to each flip animation.
     */
    private boolean hideAfterFlip = false;
    /**
     * Index handed to the sound controller on every flip while sound is on.
     */
    private int soundIndex = 0;
    /**
     * Read after the second flip listener ends, to decide whether the revealed text is spoken.
     */
    private boolean speech;

    // Name processing
    private List<String> drawnNames = new ArrayList<>();
    /**
     * Formatted date of the latest flip; reset to empty when a roster is (re)loaded.
     */
    private String date = "";
    /**
     * Text of the most recently flipped card, shown as this time's single result.
     */
    private String singleNameListItem = "";

    // Roster selection
    private long rosterId = -1;           // selected roster ID
    /**
     * Copied into every Record as the list index.
     */
    private int nameListId = 0;
    /**
     * Replaced with the loaded roster's title, or empty when the title is null.
     */
    private String nameListLabel = "名单1"; // display name

    /**
     * Guards every read and write of drawnNames.
     */
    private final Object lock = new Object();

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private CustomDialog customDialog;
    // APK url kept while waiting for the install-permission screen
    private String pendingApkUrl;
    /**
     * Item titles of the loaded roster; refreshIfRosterChanged compares them with the stored
     * roster to detect edited content.
     */
    private List<String> itemTitleList;

    /**
     * Collects RxJava subscriptions in onSubscribe so onDestroy can dispose any still running.
     */
    private final List<Disposable> disposables = new ArrayList<>();

    /**
     * Speech engine; it is initialized in initView and shut down in onDestroy.
     */
    private final TtsManager tts = new TtsManager();

    /**
     * Set by the first back press and cleared by a 2000 ms delayed task, so only a second press
     * inside that window exits.
     */
    private boolean backPressed = false;

    // == 音效 == //

    /**
     * 音效
     */
    private SoundPlaybackController soundPlayback;

    /**
     * 音效
     */
    private boolean soundOn;

    /**
     * Applies stored settings, loads the roster without any empty-roster prompt and starts the
     * update check.
     */
    @Override
    public void initListener() {
        applyPreference();

        // false means an empty roster only shows the empty view, without the dialog that a restart
        // would show.
        loadSelectedRoster(false);

        checkNewVersion();
    }

    /**
     * Registers event observers, handles first-launch migration, starts TTS and builds the grid
     * and its empty adapter.
     */
    @Override
    public void initView() {

        // Observers are bound to this activity's lifecycle, so events are only delivered while it
        // is active.
        setupLiveEventObservers();

        // A pending paid flag is cleared and turned into one stored payment record.
        if (PaymentKeyUtil.isPaid()) {
            PaymentKeyUtil.clearPaidKey();
            new PaymentStore(this).recordPayment();
        }
        // First launch: migrate old data to database
        if (PrefsUtil.consumeFirstUseFlag()) {
            // Default display label
            PrefsUtil.putValue("checkbox_index_title_display_name_list_label", true);
            // The legacy selected slot decides which migrated roster becomes selected_roster_id.
            int oldSelectedIndex = PrefsUtil.getInt2("radio_name_list_index", 0);
            // Walks the eight legacy slots name_list0 to name_list7; a non-empty slot becomes a
            // roster under its saved label, or "名单" plus the slot number when none was saved.
            for (int i = 0; i < 8; i++) {
                List<Object> defNames = (List<Object>) PrefsUtil.getObject("name_list" + i);
                if (defNames != null && defNames.size() > 0) {
                    String label = PrefsUtil.getString2("name_list_label" + i, "名单" + (i + 1));
                    Roster roster = new Roster();
                    roster.setTitle(label);
                    roster.setItemList(RosterItemUtils.toRosterItems(defNames));
                    long now = System.currentTimeMillis();
                    roster.setCreateTime(now);
                    roster.setUpdateTime(now);
                    long id = DatabaseHelper.getInstance().insertRoster(roster);
                    // Only the slot matching the old selection writes selected_roster_id. If that
                    // slot was empty and is neither 0 nor 1, nothing is written and
                    // loadSelectedRoster falls back to the unsaved default roster.
                    if (i == oldSelectedIndex) {
                        PrefsUtil.putValue("selected_roster_id", id);
                    }
                } else {
                    // Empty slots get seed data only at index 0 (the default roster) and index 1
                    // (a fruit list); other empty slots are skipped. With all slots empty and old
                    // index 0, two rosters are inserted and the first is selected.
                    if (i == 0) {
                        Roster defaultRoster = createDefaultRoster();
                        // Title and items are copied into a fresh Roster, so the -1 id that
                        // createDefaultRoster sets is not part of the insert.
                        Roster roster = new Roster();
                        roster.setTitle(defaultRoster.getTitle());
                        roster.setItemList(defaultRoster.getItemList());
                        long now = System.currentTimeMillis();
                        roster.setCreateTime(now);
                        roster.setUpdateTime(now);
                        long id = DatabaseHelper.getInstance().insertRoster(roster);
                        System.out.println("insert roster id = " + id);
                        if (i == oldSelectedIndex) {
                            PrefsUtil.putValue("selected_roster_id", id);
                        }
                    } else if (i == 1) {
                        List<Object> fruitNames = new ArrayList<>();
                        Collections.addAll(fruitNames, (Object[]) new String[]{"苹果🍎", "香蕉🍌", "梨子🍐", "草莓🍓", "菠萝🍍", "葡萄🍇", "西瓜🍉", "柠檬🍋", "樱桃🍒", "芒果🥭", "荔枝", "桃子🍑", "柑橘🍊", "猕猴桃🥝", "椰子🥥", "牛油果🥑", "西红柿🍅", "黄瓜🥒"});
                        Roster roster = new Roster();
                        roster.setTitle("水果🍎🍎🍎");
                        roster.setItemList(RosterItemUtils.toRosterItems(fruitNames));
                        long now = System.currentTimeMillis();
                        roster.setCreateTime(now);
                        roster.setUpdateTime(now);
                        long id = DatabaseHelper.getInstance().insertRoster(roster);
                        System.out.println("insert roster id = " + id);
                        if (i == oldSelectedIndex) {
                            PrefsUtil.putValue("selected_roster_id", id);
                        }
                    }
                }
            }
        }

        // Speech rate and pitch are re-applied once the engine reports ready, because
        // applyPreference may have run before initialization finished.
        tts.setOnTTSInitListener(new TtsManager.TtsInitListener() {
            @Override
            public void onInitSucceeded() {
                applySpeechSettings();
            }

            @Override
            public void onInitFailed() {

            }
        });
        tts.init(this);

        // Created here because onPause, onResume, onDestroy and every flip use it.
        soundPlayback = new SoundPlaybackController();

        btnRestart = findViewById(R.id.btn_restart);
        btnResult = findViewById(R.id.btn_result);
        btnNameList = findViewById(R.id.btn_name_list);
        rv = findViewById(R.id.rv);

        // Cards per row, read from preferences and limited to 1..20 by getRowNumber.
        int rowNumber = getRowNumber();
        rv.setLayoutManager(new GridLayoutManager(this, rowNumber));

        // Grid spacing
        int spacingPx = DisplayUtils.dpToPx(20.0);
        // 20 dp is converted to pixels and used for both spacing arguments.
        rv.addItemDecoration(new GridSpacingItemDecoration(spacingPx, spacingPx, true));

        // The adapter starts empty; loadSelectedRoster fills it with shuffled cards.
        adapter = new CardAdapter(R.layout.item_sample, new ArrayList<>());
        adapter.setEmptyView(R.layout.main_view_empty, rv);
        adapter.setOnItemSingleClickListener(this);
        adapter.setOnItemSingleLongClickListener(this);
        rv.setAdapter(adapter);

        ImageView ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);

        // Image folders of rosters that were never saved or were deleted are removed at start.
        AsyncExecutor.execute(() -> ImageStorageManager.cleanupOrphanImages(getApplicationContext()));
    }

    @Override
    public void initData() {
        // Routes the three buttons, the menu icon and the store icon to onClick.
        btnRestart.setOnClickListener(this);
        btnResult.setOnClickListener(this);
        btnNameList.setOnClickListener(this);
        ImageView ivMenu = findViewById(R.id.iv_menu);
        ivMenu.setOnClickListener(this);
        ImageView ivStore = findViewById(R.id.iv_store);
        ivStore.setOnClickListener(this);
    }

    /**
     * Shuts down speech, stops and releases sound and closes the shared database helper before the
     * base class teardown, then detaches the adapter and disposes unfinished subscriptions.
     */
    @Override
    protected void onDestroy() {

        // Free TTS resources
        tts.shutdown();

        soundPlayback.stop();
        soundPlayback.release();

        DatabaseHelper.getInstance().close();

        super.onDestroy();
        rv.setAdapter(null);
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }

    @Override
    protected void onPause() {
        // Sound is only paused when enabled; resume below restarts it, or stops it if sound was
        // turned off meanwhile.
        if (soundOn) {
            soundPlayback.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (soundOn) {
            soundPlayback.resume();
        } else {
            soundPlayback.stop();
        }
        super.onResume();
    }

    /**
     * 点击返回上一页面时的操作
     */
    @Override
    public void onBackPressed() {
        // Second press within 2000 ms of the first leaves the screen; otherwise the flag is armed
        // and a toast is shown.
        if (backPressed) {
            super.onBackPressed();
            dismissLoading();
            return;
        }
        backPressed = true;
        ToastUtil.showShortToast("再按一次退出程序");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000L);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; ids not listed are ignored.
        int id = view.getId();
        if (id == R.id.iv_menu) {
            // 设置
            showSettingsMenu();
        } else if (id == R.id.btn_restart) {
            restart();
        } else if (id == R.id.btn_result) {
            // this time result
            Record record = new Record();
            record.setNameListIndex(nameListId);
            record.setNameListLabel(nameListLabel);
            record.setTotalAmount(adapter.getData().size());
            // The lock guards drawnNames, which the flip callback appends to. Size and join are
            // read together so the drawn count and the names agree.
            synchronized (lock) {
                if (drawnNames != null && drawnNames.size() > 0) {
                    record.setAllGeneratedNames(StringUtils.join(drawnNames, ", "));
                    record.setAllGeneratedAmount(drawnNames.size());
                } else {
                    record.setAllGeneratedNames("");
                    record.setAllGeneratedAmount(0);
                }
                if (drawnNames != null && drawnNames.size() > 0) {
                    record.setRemainingAmount(adapter.getData().size() - drawnNames.size());
                } else {
                    record.setRemainingAmount(adapter.getData().size());
                }
            }
            // Remaining names are always empty; only the remaining count is filled in.
            record.setRemainingNames("");
            record.setThisTimeGeneratedSingleName(singleNameListItem);
            record.setDate(date);
            Intent intent = new Intent(this, ThisTimeResultDetailActivity.class);
            intent.putExtra("record", record);
            startActivity(intent);
        } else if (id == R.id.btn_name_list) {
            // records
            Intent intent = new Intent(this, RecordActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_store) {
            // roster management
            Intent intent = new Intent(this, RosterListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clear adapter data
     */
    public void clearAdapterData() {
        // Replaces the adapter data with a new empty list rather than clearing the current one.
        adapter.setNewData(new ArrayList<>());
    }

    /**
     * Ask whether to restart drawing
     */
    private void restart() {
        // Only the confirm button reloads; loadSelectedRoster(true) reshuffles, clears the draw
        // state and prompts if the roster is empty.
        new MyAlertDialog(this).builder().setTitle("提示").setMsg("确定要重新开始吗？").setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSelectedRoster(true);
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel
            }
        }).show();
    }

    /**
     * The three menu items map to indexes 0, 1 and 2 in onSettingsMenuClick.
     */
    private void showSettingsMenu() {
        final String[] items = new String[]{"设置", "关于翻卡片抽签", "意见反馈"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, (dialog, which) -> onSettingsMenuClick(dialog, which));
        AlertDialog dialog = builder.create();
        dialog.show();
        // Wrap content size
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The menu dialog shrinks to fit its items. The attributes are applied after show()
            // because the window is set up by then.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * 设置
     *
     * @param dialog
     * @param which
     */
    private void onSettingsMenuClick(DialogInterface dialog, int which) {
        // The menu is dismissed before navigating; an index outside 0..2 does nothing.
        dialog.dismiss();
        switch (which) {
            case 0://设置
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 200);
                break;
            case 1://关于
                Intent intent2 = new Intent(this, AboutThisSoftwareActivity.class);
                startActivity(intent2);
                break;
            case 2:
                Intent intent3 = new Intent(this, ProblemsFeedbackActivity.class);
                startActivity(intent3);
                break;
        }
    }

    /**
     * 转为CardBean集合
     *
     * @param rosterItems
     * @return
     */
    public List<CardBean> toCardBeans(List<RosterItem> rosterItems) {
        // Skips null items and items with empty titles, so the card count can be below the roster
        // size; null or empty input gives an empty list, never null. Items [A, "", null, B] give
        // two cards.
        List<CardBean> cardBeans = new ArrayList<>();
        if (rosterItems != null && rosterItems.size() > 0) {
            for (RosterItem rosterItem : rosterItems) {
                if (rosterItem != null && !TextUtils.isEmpty(rosterItem.getTitle())) {
                    CardBean cardBean = CardBean.fromRosterItem(rosterItem);
                    cardBeans.add(cardBean);
                }
            }
        }
        return cardBeans;
    }

    /**
     * 设置数据
     *
     * @param mList
     */
    public void setAdapterData(List<CardBean> mList) {
        // Replaces the cards in one step; callers shuffle the list first.
        adapter.setNewData(mList);
    }

    /**
     * 显示空View
     */
    public void showEmptyView() {
        // Does nothing if the adapter or grid has not been created yet.
        if (adapter != null && rv != null) {
            adapter.setEmptyView(R.layout.main_view_empty, rv);
        }
    }

    /**
     * 检查新版本
     */
    private void checkNewVersion() {

        // Fetches the remote config on an IO thread and handles it on the main thread; errors and
        // completion are ignored, so a failed check is silent.
        AboutThisSoftwareActivity.getConfigObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResult<TbFlipCardDrawConfig>>() {
                    @Override
                    public void onNext(ApiResult<TbFlipCardDrawConfig> result) {
                        if (result == null) {
                            return;
                        }
                        TbFlipCardDrawConfig config = result.getData();
                        if (config == null) {
                            return;
                        }
                        // A missing remote version code counts as 0, which never exceeds the local
                        // code. With local 12 and remote 13 plus a non-blank URL, the dialog is
                        // shown.
                        int newVersionCode = config.getNewVersionCode() == null ? 0 : config.getNewVersionCode();
                        String apkUrl = config.getDownloadUrl();
                        int localVersionCode = AppVersionUtils.getVersionCode(MainActivity.this);
                        if (localVersionCode < newVersionCode
                                && StringUtils.isNotBlank(apkUrl)) {
                            // A blank update message is shown as an empty body.
                            String message = StringUtils.isBlank(config.getUpdateMessage()) ? "" : config.getUpdateMessage();
                            customDialog = new CustomDialog(MainActivity.this,
                                    "更新提示",
                                    message,
                                    "下次再说", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    customDialog.dismiss();
                                }
                            },
                                    "立即更新",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            customDialog.dismiss();
                                            // From Android 8.0 an APK can only be installed after
                                            // the unknown-sources permission is granted. Without
                                            // it the URL is kept in pendingApkUrl and the settings
                                            // screen is opened with request code 777, which
                                            // onActivityResult handles.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                if (!MainActivity.this.getPackageManager().canRequestPackageInstalls()) {
                                                    pendingApkUrl = apkUrl;
                                                    Uri uri = Uri.parse("package:" + MainActivity.this.getPackageName());
                                                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                                                    startActivityForResult(intent, 777);
                                                } else {
                                                    Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                                    intent.putExtra("apkUrl", apkUrl);
                                                    startService(intent);
                                                }
                                            } else
                                                //版本是8.0以下
                                            {
                                                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                                intent.putExtra("apkUrl", apkUrl);
                                                startService(intent);
                                            }
                                        }
                                    }, false, false);
                            customDialog.show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so onDestroy can dispose the request if it is still running.
                        disposables.add(d);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the permission screen, a user who did not grant it is told so.
        // Once granted, the saved URL is downloaded.
        if (requestCode == 777) {
            // Below Android 8.0 there is no per-app install permission, so the saved URL is
            // downloaded directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!MainActivity.this.getPackageManager().canRequestPackageInstalls()) {
                    ToastUtil.showShortToast("未获得安装权限，无法安装新版本");
                } else {
                    Intent intent = new Intent(MainActivity.this, DownloadService.class);
                    intent.putExtra("apkUrl", pendingApkUrl);
                    startService(intent);
                }
            } else {
                Intent intent = new Intent(MainActivity.this, DownloadService.class);
                intent.putExtra("apkUrl", pendingApkUrl);
                startService(intent);
            }
        }
    }

    /**
     * Builds an 18-name roster in memory only. Its -1 id matches the "no roster selected" value
     * used in preferences.
     */
    private Roster createDefaultRoster() {
        String[] defaultStrs = new String[]{"李白", "杜甫", "白居易", "苏轼", "辛弃疾", "王维"
                , "孟浩然", "韩愈", "柳宗元", "欧阳修", "范仲淹", "陆游"
                , "李商隐", "杜牧", "王安石", "刘禹锡", "陶渊明", "曹植"};
        List<Object> objects = new ArrayList<>();
        Collections.addAll(objects, (Object[]) defaultStrs);
        Roster roster = new Roster();
        roster.setId(-1L);
        roster.setTitle("我最喜欢的诗人");
        roster.setItemList(RosterItemUtils.toRosterItems(objects));
        return roster;
    }

    /**
     * Used as the grid span count, i.e. cards per row. A stored 25 or 0 is replaced by the default
     * 4.
     */
    private int getRowNumber() {
        int rowNum = PrefsUtil.getInt2("row_card_number", 4);
        if (rowNum < 1 || rowNum > 20) {
            rowNum = 4;
        }
        return rowNum;
    }

    /**
     * 设置app
     */
    private void applyPreference() {
        // Copies each stored setting into the adapter and fields. It runs at start and whenever
        // key_setting_changed is posted.
        boolean showIndex = PrefsUtil.getBoolean2("checkbox_display_back_index", false);
        String customBackContent = PrefsUtil.getString2("custom_back_content", "");
        hideAfterFlip = PrefsUtil.getBoolean2("checkbox_hide_after_turn_over", false);
        // 文字颜色
        int textColor = PrefsUtil.getInt2("text_color_int", 0xFFF25542);
        adapter.setCardColor(textColor);
        // 最大文字大小
        int oldTextSize = PrefsUtil.getInt2("max_text_size", 14);
        // Stored sizes outside 2..80 fall back to 14; back sizes below fall back to 28.
        int textSize = clampMaxTextSize(oldTextSize);
        adapter.setTextSize(textSize);
        // 背面文字大小
        int oldBackTextSize = PrefsUtil.getInt2("back_text_size", 28);
        int backTextSize = clampBackTextSize(oldBackTextSize);
        adapter.setNumberTextSize(backTextSize);
        // 背面显示顺序
        adapter.setShowPosition(showIndex);
        // 背面显示内容
        adapter.setLabel(customBackContent);
        // 翻完后隐藏
        adapter.setReadOnly(hideAfterFlip);
        // 一行卡片数量
        int rowNumber = getRowNumber();
        // A new layout manager is built so a changed row count takes effect. The data list is
        // kept, so flipped cards keep their status, and the notify redraws them with the new
        // style.
        rv.setLayoutManager(new GridLayoutManager(MainActivity.this, rowNumber));
        adapter.notifyDataSetChanged();

        // Sound defaults to on and speech settings are re-read at the same time.
        soundOn = PrefsUtil.getBoolean2("checkbox_sound_open", true);
        soundIndex = PrefsUtil.getInt2("radio_sound_index", 0);

        applySpeechSettings();

        // 翻卡动画时间
        flipTime = PrefsUtil.getInt2("flip_time", 1000);

        // The display-label setting may have changed, so the title is rebuilt from the current
        // label.
        updateTitle(nameListLabel);
    }

    /**
     * Reset one-time draws state.
     */
    private void resetRosterDrawState() {
        // drawnNames is cleared under the lock, or created if null, so the next result starts from
        // zero.
        synchronized (lock) {
            if (drawnNames != null) {
                drawnNames.clear();
            } else {
                drawnNames = new ArrayList<>();
            }
        }
        singleNameListItem = "";
        date = "";
    }

    /**
     * 字符大小 最大is 80 小 is 2, 默认14.
     *
     * @param maxTextSize
     * @return
     */
    private int clampMaxTextSize(int maxTextSize) {
        // Keeps 2..80 inclusive and maps anything else to 14: 1 gives 14, 80 gives 80.
        int textSize = 14;
        if (maxTextSize < 2 || maxTextSize > 80) {
            textSize = 14;
        } else {
            textSize = maxTextSize;
        }
        return textSize;
    }

    /**
     * 背面字符大小 最大is 80 小 is 2 默认28.
     *
     * @param backTextSize
     * @return
     */
    private int clampBackTextSize(int backTextSize) {
        // Same rule with default 28: 81 gives 28, 2 gives 2.
        int textSize = 28;
        if (backTextSize < 2 || backTextSize > 80) {
            textSize = 28;
        } else {
            textSize = backTextSize;
        }
        return textSize;
    }

    /**
     * 更新列表名称
     *
     * @param title
     */
    private void updateTitle(String title) {
        // Shows the roster label when the preference is on (default true), else the app name;
        // nothing happens if the layout has no tv_right.
        boolean showRosterLabel = PrefsUtil.getBoolean2("checkbox_index_title_display_name_list_label", true);
        TextView textView = findViewById(R.id.tv_right);
        if (textView != null) {
            if (showRosterLabel) {
                textView.setText(title);
            } else {
                textView.setText(getResources().getString(R.string.app_main_name));
            }
        }
    }

    /**
     * 加载名单
     *
     * @param restoreData
     */
    private void loadSelectedRoster(boolean restoreData) {
        // Sound and speech from the previous draw are stopped before the cards are replaced.
        soundPlayback.stop();
        tts.stop();

        // Read selected roster ID from preferences
        rosterId = PrefsUtil.getLong2("selected_roster_id", -1);
        List<RosterItem> items = null;

        if (rosterId == -1) {
            // No roster selected, show default
            Roster defaultRoster = createDefaultRoster();
            items = defaultRoster.getItemList();
            itemTitleList = defaultRoster.getItemTitleList();
            nameListLabel = defaultRoster.getTitle() != null ? defaultRoster.getTitle() : "";
        } else {
            // Try to load by roster ID
            Roster roster = DatabaseHelper.getInstance().selectRosterById(rosterId);
            // A missing roster (for example deleted) writes -1 back to preferences, so later
            // checks in refreshIfRosterChanged compare against the default.
            if (roster != null) {
                items = roster.getItemList();
                itemTitleList = roster.getItemTitleList();
                nameListLabel = roster.getTitle() != null ? roster.getTitle() : "";
            } else {
                // Selected roster not found, reset to default
                rosterId = -1;
                PrefsUtil.putValue("selected_roster_id", rosterId);
                Roster defaultRoster = createDefaultRoster();
                items = defaultRoster.getItemList();
                itemTitleList = defaultRoster.getItemTitleList();
                nameListLabel = defaultRoster.getTitle() != null ? defaultRoster.getTitle() : "";
            }
        }
        updateTitle(nameListLabel);

        List<CardBean> cardBeans = toCardBeans(items);
        // An empty roster clears the grid; only a restart (restoreData true) adds the dialog
        // pointing to the roster list.
        if (cardBeans == null || cardBeans.size() == 0) {
            showEmptyView();
            clearAdapterData();
            if (restoreData) {
                new MyAlertDialog(MainActivity.this)
                        .builder()
                        .setTitle("提示")
                        .setMsg("名单内容为空，请先在名单中输入内容或切换到别的名单")
                        .setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, RosterListActivity.class);
                                startActivityForResult(intent, 200);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        } else {
            // Cards are shuffled before they reach the adapter, so each load gives a new order.
            shuffleList(cardBeans);
            setAdapterData(cardBeans);
        }

        // Runs for empty and non-empty rosters alike, so the drawn list never carries over to a
        // new load.
        resetRosterDrawState();
    }

    /**
     * 随机打乱顺序
     *
     * @param mList 列表
     * @param <T>
     */
    private <T> void shuffleList(List<T> mList) {
        // Lists of zero or one element are returned untouched. Otherwise each index i from the end
        // down to 1 is swapped with generateRandomNumberMaxInRange(0, i); three items take two
        // swaps.
        if (mList == null || mList.size() <= 1) {
            return;
        }
        RandomGeneratorUtils random = RandomGeneratorUtils.getInstance();
        for (int i = mList.size() - 1; i > 0; i--) {
            int randomNum = random.generateRandomNumberMaxInRange(0, i);
            T temp = mList.get(i);
            mList.set(i, mList.get(randomNum));
            mList.set(randomNum, temp);
        }
    }

    /**
     * Apply speech settings.
     */
    private void applySpeechSettings() {
        // Speech defaults to on; stored progress values (defaults 48 and 34) are converted to
        // engine rate and pitch by SettingsActivity helpers.
        speech = PrefsUtil.getBoolean2("checkbox_speech_open", true);

        // Speech rate
        int rateProgress = PrefsUtil.getInt2("speech_rate_int", 48);
        tts.setSpeechRate(SettingsActivity.rateFromProgress(rateProgress));

        // Speech pitch
        int pitchProgress = PrefsUtil.getInt2("speech_pitch_int", 34);
        tts.setPitch(SettingsActivity.pitchFromProgress(pitchProgress));
    }

    /**
     * Selecting, deleting and updating a roster all go through refreshIfRosterChanged; a settings
     * change re-applies preferences.
     */
    private void setupLiveEventObservers() {
        LiveEventBus.get("select_roster").observe(this, msg -> onSelectRoster(msg));
        LiveEventBus.get("delete_roster").observe(this, msg -> onRosterDeleted(msg));
        LiveEventBus.get("update_roster").observe(this, msg -> onUpdateRoster(msg));
        LiveEventBus.get("key_setting_changed").observe(this, msg -> onSettingChanged(msg));
    }

    private void onSelectRoster(Object msg) {
        refreshIfRosterChanged();
    }

    private void onRosterDeleted(Object msg) {
        refreshIfRosterChanged();
    }

    private void onUpdateRoster(Object msg) {
        refreshIfRosterChanged();
    }

    private void onSettingChanged(Object msg) {
        applyPreference();
    }

    /**
     * Refresh roster and reset state if the selected roster has changed
     * (by comparing with what's stored in preferences).
     * Called by LiveEventBus observers when roster changes.
     */
    private void refreshIfRosterChanged() {
        // Reloads when the stored selection differs, when the selected roster no longer exists or
        // when its item titles changed; otherwise only the title is updated and flipped cards
        // stay. Renaming a roster keeps the draw, while adding an item resets it. With rosterId -1
        // and the same selection, nothing happens.
        long selectedRosterId = PrefsUtil.getLong2("selected_roster_id", -1);
        if (this.rosterId != selectedRosterId) {
            loadSelectedRoster(false);
            return;
        }
        if (rosterId != -1) {
            Roster roster = DatabaseHelper.getInstance().selectRosterById(rosterId);
            if (roster == null) {
                loadSelectedRoster(false);
                return;
            }
            if (!CollectionUtils.listsEqual(itemTitleList, roster.getItemTitleList())) {
                // Roster content changed, reset state
                loadSelectedRoster(false);
                return;
            }
            // Update title in case it changed
            nameListLabel = roster.getTitle() != null ? roster.getTitle() : "";
            updateTitle(nameListLabel);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores an empty grid, positions out of range and cards whose status is no longer
        // NOT_CLICK, so each card flips only once.
        List<CardBean> adapterList = adapter.getData();
        if (adapterList.size() <= 0) {
            return;
        }
        if (position < 0 || position >= adapterList.size()) {
            return;
        }
        CardBean selected = adapterList.get(position);
        if (selected == null || selected.getStatus() != CardBean.NOT_CLICK) {
            // 只能翻一次
            return;
        }
        // Status is set to 1 before the views are checked. If the cover or content view is
        // missing, the card stays at 1 and can no longer be tapped.
        selected.setStatus(CardBean.CLICKED);
        View cover = view.findViewById(R.id.item_pick_name_card_cover);
        View content = view.findViewById(R.id.item_pick_name_card_content);
        if (cover == null || content == null) {
            return;
        }
        // The sound is stopped before playing so rapid flips restart the effect.
        if (soundOn) {
            soundPlayback.stop();
            soundPlayback.play(soundIndex);
        }
        // Status moves from CLICKED to HALF_TURN_OVER in the first listener and to
        // COMPLETE_TURN_OVER in the second.
        ViewUtils.flip(position, cover, content, flipTime, hideAfterFlip, new ViewUtils.FlipAnimationListener() {
            @Override
            public void onAnimationEnd() {
                selected.setStatus(CardBean.HALF_TURN_OVER);
                Date today = new Date();
                // The same Date gives both the formatted date string and the record's create time.
                date = DateUtils.formatDate(today);
                singleNameListItem = selected.getCardContent();
                final List<String> distributedNames;
                // The name is appended under the lock and a copy is taken, so the background task
                // reads a list no later flip can change.
                synchronized (lock) {
                    if (drawnNames == null) {
                        drawnNames = new ArrayList<>();
                    }
                    drawnNames.add(singleNameListItem);
                    distributedNames = new ArrayList<>(drawnNames);
                }
                // Field values are captured now so the saved Record describes this flip even if a
                // restart or another flip changes the fields before the task runs.
                final int nameListIdSnapshot = nameListId;
                final String nameListLabelSnapshot = nameListLabel;
                final String flipNameSnapshot = singleNameListItem;
                final String dateSnapshot = date;
                // With 18 cards, the third flip saves three generated names and a remaining amount
                // of 15.
                final int amountCardsSnapshot = adapterList.size();
                AsyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Record record = new Record();
                        record.setNameListIndex(nameListIdSnapshot);
                        record.setNameListLabel(nameListLabelSnapshot);
                        record.setTotalAmount(amountCardsSnapshot);
                        if (distributedNames != null && distributedNames.size() > 0) {
                            record.setAllGeneratedNames(StringUtils.join(distributedNames, ", "));
                            record.setAllGeneratedAmount(distributedNames.size());
                        } else {
                            record.setAllGeneratedNames("");
                            record.setAllGeneratedAmount(0);
                        }
                        if (distributedNames != null && distributedNames.size() > 0) {
                            record.setRemainingAmount(amountCardsSnapshot - distributedNames.size());
                        } else {
                            record.setRemainingAmount(amountCardsSnapshot);
                        }
                        record.setRemainingNames("");
                        record.setThisTimeGeneratedSingleName(flipNameSnapshot);
                        record.setDate(dateSnapshot);
                        record.setCreateTime(today);
                        DatabaseHelper.getInstance().insertRecord(record);
                    }
                });
            }
        }, new ViewUtils.FlipAnimationListener() {
            @Override
            public void onAnimationEnd() {
                selected.setStatus(CardBean.COMPLETE_TURN_OVER);
                // Speech is appended here, while the long-press dialog uses speakFlush.
                if (speech) {
                    tts.speakAppend(selected.getCardContent());
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Always returns true, so the long press is consumed even when no dialog is shown.
        List<CardBean> adapterList = adapter.getData();
        if (adapterList.size() <= 0) {
            return true;
        }
        if (position < 0 || position >= adapterList.size()) {
            return true;
        }
        CardBean item = adapterList.get(position);
        if (item == null) {
            return true;
        }
        // Only cards past HALF_TURN_OVER open the content dialog, so an unflipped card's text is
        // not shown.
        if (item.getStatus() >= CardBean.HALF_TURN_OVER) {
            int gradientStart = 0;
            int gradientEnd = 0;
            // Color precedence: template pair, then custom gradient, then a single custom color
            // with end 0; with none, or a null pair, both stay 0.
            if (item.hasTemplate()) {
                int[] pair = ColorPalette.getPair(item.getTemplateId());
                if (pair != null) {
                    gradientStart = pair[0];
                    gradientEnd = pair[1];
                }
            } else if (item.hasCustomGradient()) {
                gradientStart = item.getCustomColor();
                gradientEnd = item.getCustomEndColor();
            } else if (item.hasCustomColor()) {
                gradientStart = item.getCustomColor();
            }
            new ContentFragmentDialog()
                    .setContent(item.getCardContent())
                    .setImagePath(item.getImagePath())
                    .setGradientColors(gradientStart, gradientEnd)
                    .setOnCopyClickListener(new ContentFragmentDialog.OnCopyClickListener() {
                        @Override
                        public void onCopyClick(View view) {
                            // Copy, share and speak actions do nothing when the card text is
                            // empty.
                            if (StringUtils.isNotEmpty(item.getCardContent())) {
                                ClipboardUtils.copyToClipboard(item.getCardContent());
                                ToastUtil.showShortToast("复制成功");
                            }
                        }
                    })
                    .setOnShareClickListener(new ContentFragmentDialog.OnShareClickListener() {
                        @Override
                        public void onShareClick(View view) {
                            if (StringUtils.isNotEmpty(item.getCardContent())) {
                                ShareUtils.shareText(MainActivity.this, item.getCardContent());
                            }
                        }
                    })
                    .setOnSpeakClickListener(new ContentFragmentDialog.OnSpeakClickListener() {
                        @Override
                        public void onSpeakClick(View view) {
                            if (StringUtils.isNotEmpty(item.getCardContent())) {
                                tts.speakFlush(item.getCardContent());
                            }
                        }
                    })
                    .show(getSupportFragmentManager(), "content");
        }
        return true;
    }
}

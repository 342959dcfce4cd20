/*
 * Shows the saved rosters as a vertical list and lets the user reorder them by dragging; when a
 * drag ends, the new order is written back to the database. Tapping a row, or choosing select in
 * its popup menu, asks for confirmation, stores the roster id in preferences, posts a
 * "select_roster" event and closes the screen. The popup can also edit, copy, share or delete a
 * roster. The add and edit screens return through onActivityResult with codes 101 and 100, which
 * reloads the whole list. Adding a roster once four exist depends on the payment status, and the
 * payment dialog's confirm button reaches onConfirm.
 */
package cn.alrotor.flipcarddraw.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.alrotor.app.alipay.activity.PaymentMethodActivity2;
import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.adapter.RosterListAdapter;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Roster;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.hb.dialog.myDialog.MyAlertDialog;
import com.jeremyliao.liveeventbus.LiveEventBus;

import decoration.SpacingItemDecoration;

import dialog.CustomDialogFragment;

import app.util.PaymentStore;
import app.util.PrefsUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.misc.ClipboardUtils;
import app.misc.ImageStorageManager;
import app.misc.AppLogger;

import app.misc.ShareUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述：名单列表
 */
public class RosterListActivity extends BaseActivity implements CustomDialogFragment.ButtonListener {
    /**
     * Every handler shares this one adapter. Its data list gives the order that saveRosterOrder
     * persists and the positions that the click and popup handlers use.
     */
    private final RosterListAdapter rosterAdapter = new RosterListAdapter(R.layout.item_roster_list, new ArrayList<>());
    /**
     * Consulted only when the add button is pressed while four or more rosters already exist.
     */
    private final PaymentStore paymentChecker = new PaymentStore(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews and initTitleBar look up views by id.
        setContentView(R.layout.activity_list_roster);
        initViews();
        initTitleBar();
        initData();
    }

    private void initViews() {
        initRecyclerView();
    }

    /**
     * Empty; the list is filled from the database at the end of initRecyclerView.
     */
    private void initData() {

    }

    private void initTitleBar() {
        CommonTitleView titleView = findViewById(R.id.commonTitleView);
        titleView.setOnCommonTitleBackClickListener(this::finish);
        titleView.setOnCommonTitleTxSubmitClickListener(this::onAddRosterClick);
    }


    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this));

        // Drag start fades the row background from white to grey over 300 ms, and drag end fades
        // it back. ValueAnimator.ofArgb needs API 21, so below that there is no fade and the order
        // is saved immediately.
        OnItemDragListener itemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                AppLogger.logInfo("RosterListActivity", "drag start");
                int startColor = Color.parseColor("#FFD9D9D9");
                int endColor = Color.WHITE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The variable names are reversed relative to the direction: the fade runs
                    // from white (endColor) to grey (startColor).
                    final ValueAnimator anim = ValueAnimator.ofArgb(endColor, startColor);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            viewHolder.itemView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                        }
                    });
                    anim.setDuration(300);
                    anim.start();
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to) {
                // Only logs. This listener does not change the adapter data.
                AppLogger.logInfo("RosterListActivity", "move from: " + viewHolder.getAdapterPosition() + " to: " + target.getAdapterPosition());
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                AppLogger.logInfo("RosterListActivity", "drag end");
                int startColor = Color.parseColor("#FFD9D9D9");
                int endColor = Color.WHITE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final ValueAnimator anim = ValueAnimator.ofArgb(startColor, endColor);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            viewHolder.itemView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                        }
                    });
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            AppLogger.logInfo("RosterListActivity", "onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            AppLogger.logInfo("RosterListActivity", "onAnimationEnd");
                            // Listeners are removed before cancel, so cancelling here does not
                            // trigger onAnimationCancel on this finished animator.
                            cancelAnimator(anim);
                            clearViewAnimation(viewHolder.itemView);
                            // The order is saved only when the fade ends normally; the cancel
                            // branch below clears the view but does not save.
                            saveRosterOrder();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            AppLogger.logInfo("RosterListActivity", "onAnimationCancel");
                            cancelAnimator(anim);
                            clearViewAnimation(viewHolder.itemView);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            AppLogger.logInfo("RosterListActivity", "onAnimationRepeat");
                        }
                    });
                    anim.setDuration(300);
                    anim.start();

                } else {
                    // Below API 21 there is no fade to wait for, so the order is persisted right
                    // away.
                    saveRosterOrder();
                }
            }
        };
        // The callback is built around the adapter, and enableDragItem hands the same helper back
        // to the adapter so that long-press dragging can start.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(rosterAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
// 开启拖拽
        rosterAdapter.enableDragItem(itemTouchHelper);
        rosterAdapter.setOnItemDragListener(itemDragListener);
        recyclerView.setAdapter(rosterAdapter);
        // 设置点击事件
        rosterAdapter.setOnItemChildClickListener(this::onItemChildClick);

        rosterAdapter.setOnItemClickListener(this::onItemClick);
        // Loads the initial list from the database, replacing the empty list the adapter was
        // created with.
        rosterAdapter.setNewData(loadRosters());
    }

    /**
     * With three rosters the editor opens directly with request 101. With four or more, VALID also
     * opens it, NEVER_PAID and EXPIRED show the payment dialog with different text, and any other
     * status does nothing.
     */
    private void onAddRosterClick() {
        // 免费限制：超过4个名单时，才检查是否支付
        int rosterCount = DatabaseHelper.getInstance().getRosterCount();
        if (rosterCount >= 4) {
            PaymentStore.PaymentStatus status = paymentChecker.getPaymentStatus();

            if (status == PaymentStore.PaymentStatus.VALID) {
                // 付费功能生效中
                Intent intent = new Intent(this, EditRosterActivity.class);
                startActivityForResult(intent, 101);
                return;
            }

            if (status == PaymentStore.PaymentStatus.NEVER_PAID) {
                // 从未支付过，提示支付
                showPaymentDialog("支付提示", "4个名单可以免费使用，超过4个名单是收费功能。\n只需支付10元，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                return;
            }

            if (status == PaymentStore.PaymentStatus.EXPIRED) {
                // 收费功能已过期，提示续费
                showPaymentDialog("收费功能过期提示", "4个名单可以免费使用，超过4个名单是收费功能。\n当前收费功能已过期（已满一年），只需支付10元即可续费，即可获得收费功能一年的使用权限，即可在一年内无限制使用APP所有功能");
                return;
            }
            return;
        }

        Intent intent = new Intent(this, EditRosterActivity.class);
        startActivityForResult(intent, 101);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.tv_action_more) {
            // 处理更多逻辑
            showItemPopupMenu(view, position);
        }
    }

    /**
     * The position comes from the click, and a null item at that position is ignored.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Roster data = rosterAdapter.getItem(position);
        if (data == null) {
            return;
        }
        confirmSelectRoster(data);
    }

    private void selectRoster(Roster data, View view) {
        // The id is written before the event is posted, so a receiver that reads this preference
        // when the event arrives gets the new value.
        PrefsUtil.putValue("selected_roster_id", data.getId());
        LiveEventBus.get("select_roster").post(true);
        finish();
    }

    private List<Roster> loadRosters() {
        return DatabaseHelper.getInstance().getAllRosters(true);
    }

    /**
     * Numbers the rows from 1 in their current adapter order and updates only rows whose number
     * changed, all with one shared timestamp. Example: A(1), C(3), B(2) after a drag gives C=2 and
     * B=3, and A is skipped, so two rows are written. A null entry is skipped but still uses up
     * its number.
     */
    private void saveRosterOrder() {
        List<Roster> dataList = rosterAdapter.getData();
        if (dataList.isEmpty()) {
            return;
        }
        List<Roster> updateList = new ArrayList<>();
        long updateTime = System.currentTimeMillis();
        for (int i = 0, len = dataList.size(); i < len; i++) {
            Roster roster = dataList.get(i);
            if (roster != null && (roster.getOrderNo() != i + 1L)) {
                roster.setOrderNo(i + 1L);
                roster.setUpdateTime(updateTime);
                updateList.add(roster);
            }
        }
        AppLogger.logInfo("RosterListActivity", "updateList.size ---> " + updateList.size());
        if (!updateList.isEmpty()) {
            DatabaseHelper.getInstance().batchUpdateOrderNo(updateList);
        }
    }

    /**
     * Only the positive button selects the roster; the negative button just closes the dialog.
     */
    private void confirmSelectRoster(Roster roster) {
        new MyAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg("是否确定选择名单：" + roster.getTitle() + "？")
                .setPositiveButton("确定", view -> {
                    selectRoster(roster, view);
                })
                .setNegativeButton("取消", view -> {
                })
                .show();

    }

    /**
     * This activity implements the dialog's ButtonListener, so pressing confirm reaches onConfirm
     * below, which opens the payment screen.
     */
    private void showPaymentDialog(String tip, String content) {
        CustomDialogFragment.newBuilder()
                .setButtonMode(1)
                .setTitle(tip)
                .setContent(content)
                .setConfirmText("立即支付")
                .setCancelText("取消")
                .setDismissOnTouchOutside(false)
                .setPreventBackPress(false)
                .show(this);
    }

    /**
     * The position is captured when the menu opens. The roster is looked up again at that position
     * when an item is clicked.
     */
    private void showItemPopupMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view);//第二个参数是绑定的那个view
        //获取菜单填充器
        MenuInflater inflater = popupMenu.getMenuInflater();
        //填充菜单
        inflater.inflate(R.menu.roster_item_action, popupMenu.getMenu());
        //绑定菜单项的点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item == null) {
                    return true;
                }
                Roster roster = rosterAdapter.getItem(position);
                if (roster == null) {
                    return true;
                }
                if (item.getItemId() == R.id.action_edit) {
                    Intent intent = new Intent(RosterListActivity.this, EditRosterActivity.class);
                    intent.putExtra("id", String.valueOf(roster.getId()));
                    // The id travels as a String extra. Request 100 lets onActivityResult reload
                    // the list after an edit.
                    startActivityForResult(intent, 100);
                } else if (item.getItemId() == R.id.action_select) {
                    confirmSelectRoster(roster);
                } else if (item.getItemId() == R.id.action_copy) {
                    // Copy and share read the roster again from the database by id and build the
                    // text from that record, not from the adapter's copy. Nothing happens if the
                    // record is missing or the text is empty.
                    Roster dbRoster = DatabaseHelper.getInstance().selectRosterById(roster.getId());
                    if (dbRoster != null) {
                        String text = ShareUtils.buildShareText(dbRoster);
                        if (StringUtils.isNotEmpty(text)) {
                            ClipboardUtils.copyToClipboard(text);
                            ToastUtil.showShortToast("复制成功");
                        }
                    }
                } else if (item.getItemId() == R.id.action_share) {
                    Roster dbRoster = DatabaseHelper.getInstance().selectRosterById(roster.getId());
                    if (dbRoster != null) {
                        String text = ShareUtils.buildShareText(dbRoster);
                        if (StringUtils.isNotEmpty(text)) {
                            ShareUtils.shareText(RosterListActivity.this, text);
                        }
                    }
                } else if (item.getItemId() == R.id.action_delete) {
                    new MyAlertDialog(RosterListActivity.this).builder()
                            .setTitle("提示")
                            .setMsg("是否确定删除名单：" + roster.getTitle() + "？")
                            .setPositiveButton("确定", view -> {
                                deleteRoster(roster, position, view);
                            })
                            .setNegativeButton("取消", view -> {
                            })
                            .show();
                }
                return true;
            }

            // The database row is deleted first. The stored images are removed, the list row is
            // dropped and "delete_roster" is posted only when at least one row was deleted;
            // otherwise a failure toast is shown. The adapter row removed is the one at the
            // position captured when the menu opened.
            private void deleteRoster(Roster roster, int position, View view) {
                long rosterId = roster.getId();
                int deletedRows = DatabaseHelper.getInstance().deleteRosterById(rosterId);
                if (deletedRows > 0) {
                    ImageStorageManager.deleteRosterImages(RosterListActivity.this, rosterId);
                    rosterAdapter.remove(position);
                    LiveEventBus.get("delete_roster").post(true);
                } else {
                    ToastUtil.showShortToast("删除失败！");
                }
            }
        });
        //设置PopupMenu的销毁事件
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
            }
        });
        //显示菜单
        popupMenu.show();
    }

    @Override
    public void onConfirm(View view, int buttonIndex) {
        // Runs for any buttonIndex. The payment screen is started without a result code, so the
        // list is not reloaded when it returns.
        Intent intent = new Intent(this, PaymentMethodActivity2.class);
        startActivity(intent);
    }

    @Override
    public void onCancel(View view, int buttonIndex) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the edit request and 101 the add request. On RESULT_OK the whole list is reloaded
        // from the database, and any other result leaves it unchanged.
        if ((requestCode == 100 || requestCode == 101) && resultCode == RESULT_OK) {
            rosterAdapter.setNewData(loadRosters());
        }
    }

    /**
     * Null-safe. Removing the listeners before cancel keeps cancel from calling back into
     * onAnimationCancel, which would call this method again.
     */
    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * Only clears a view-level Animation. The ValueAnimator changes the background color directly,
     * so the row keeps the last color it was given, which is white after the drag-end fade.
     */
    private void clearViewAnimation(View view) {
        if (view != null) {
            if (view.getAnimation() != null) {
                view.getAnimation().cancel();
                view.clearAnimation();
            }
            view.clearAnimation();
        }
    }
}

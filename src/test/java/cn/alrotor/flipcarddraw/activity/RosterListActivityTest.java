/*
 * Exercises the roster list screen opened by the main screen's store button. It covers showing the
 * seeded rosters, choosing one for the main screen, reordering by drag, the row menu, and the
 * limit that asks for payment. rosters keeps main so tests can check the main screen's title after
 * the list acts. add writes extra rosters straight to the database. menu fires a chosen PopupMenu
 * item, and assertions read the adapter's data along with DatabaseHelper or PrefsUtil to confirm
 * what was stored.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.misc.RosterItemUtils;
import app.misc.ShareUtils;
import app.util.PaymentStore;
import app.util.PrefsUtil;

import cn.alrotor.app.alipay.activity.PaymentMethodActivity2;
import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RosterListActivityTest {

    /**
     * Set by rosters; read later to check the main screen's title and to reopen the list.
     */
    private MainActivity main;

    private RosterListActivity rosters() {
        main = AppStart.mainScreen();
        main.findViewById(R.id.iv_store).performClick();
        return AppStart.next(main, RosterListActivity.class);
    }

    private static RecyclerView list(RosterListActivity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static List<Roster> rows(RosterListActivity activity) {
        return ((cn.alrotor.flipcarddraw.adapter.RosterListAdapter) list(activity).getAdapter()).getData();
    }

    private static long add(String title, String... items) {
        Roster roster = new Roster();
        roster.setTitle(title);
        List<String> names = new ArrayList<>();
        java.util.Collections.addAll(names, items);
        // Plain names become roster items through RosterItemUtils before the roster is inserted.
        roster.setItemList(RosterItemUtils.toRosterItems(names));
        return DatabaseHelper.getInstance().insertRoster(roster);
    }

    private static void menu(RosterListActivity activity, int position, int itemId) {
        AppStart.row(list(activity), position).findViewById(R.id.tv_action_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is fired through the popup's listener by its id. The looper is then idled so
        // the resulting dialog or screen is ready.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsEachRosterWithItsCountAndTheSelectedMark() {
        RosterListActivity activity = rosters();
        // A fresh app holds two rosters. The first, with 18 items, is the selected one, and only
        // it shows the selected mark.
        assertEquals(2, rows(activity).size());
        View first = AppStart.row(list(activity), 0);
        assertEquals("我最喜欢的诗人", ((TextView) first.findViewById(R.id.tv_roster_name)).getText().toString());
        assertEquals("共 18 项", ((TextView) first.findViewById(R.id.tv_roster_count)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, AppStart.row(list(activity), 1).findViewById(R.id.iv_selected).getVisibility());
    }

    @Test
    public void tappingARowAsksThenSelectsItForTheMainScreen() {
        RosterListActivity activity = rosters();
        AppStart.row(list(activity), 1).performClick();
        // The tap only asks for confirmation first. The positive answer stores the roster's id
        // under selected_roster_id, finishes the list and updates the main screen's title.
        assertEquals("是否确定选择名单：水果🍎🍎🍎？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(rows(activity).get(1).getId(), PrefsUtil.getLong2("selected_roster_id", -1));
        assertEquals("水果🍎🍎🍎", ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void draggingARowSavesTheNewOrder() throws Exception {
        RosterListActivity activity = rosters();
        RecyclerView list = list(activity);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself as an item decoration, so the loop finds it there. Its
        // callback field is private and is read by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                helper = (ItemTouchHelper) list.getItemDecorationAt(i);
            }
        }
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) AppStart.field(helper, "mCallback");
        assertTrue(callback.isLongPressDragEnabled());
        // Asking for row 0 lays rows out, so findViewHolderForAdapterPosition returns holders for
        // both positions.
        AppStart.row(list, 0);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // Simulates a drag without touch events: row 0 is selected for dragging, moved over row 1,
        // then released with clearView.
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, first, second);
        callback.clearView(list, first);
        // Runs 400 ms of main-looper time before reading the database, so work posted after the
        // drag ends has run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        List<Roster> stored = DatabaseHelper.getInstance().getAllRosters(true);
        assertEquals("水果🍎🍎🍎", stored.get(0).getTitle());
        assertEquals("我最喜欢的诗人", stored.get(1).getTitle());
        // Reopening from the main screen shows the stored order, not just the adapter's in-memory
        // order.
        main.findViewById(R.id.iv_store).performClick();
        RosterListActivity again = AppStart.next(main, RosterListActivity.class);
        assertEquals("水果🍎🍎🍎", rows(again).get(0).getTitle());
    }

    @Test
    public void rowMenuCopiesAndDeletesFallingBackToTheDefaultRoster() {
        RosterListActivity activity = rosters();
        Roster poets = DatabaseHelper.getInstance().selectRosterById(rows(activity).get(0).getId());
        // poets is loaded from the database so that the copied share text is compared with the
        // full saved roster.
        menu(activity, 0, R.id.action_copy);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ShareUtils.buildShareText(poets), cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit opens the editor already filled with the roster's title.
        menu(activity, 0, R.id.action_edit);
        EditRosterActivity edit = AppStart.next(activity, EditRosterActivity.class);
        assertEquals("我最喜欢的诗人", ((TextView) edit.findViewById(R.id.et_roster_title)).getText().toString());

        // Deleting the selected roster after confirmation leaves one roster and resets
        // selected_roster_id to -1. The main screen's title then shows 我最喜欢的诗人.
        menu(activity, 0, R.id.action_delete);
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(activity).size());
        assertEquals(1, DatabaseHelper.getInstance().getRosterCount());
        assertEquals(-1, PrefsUtil.getLong2("selected_roster_id", 0));
        assertEquals("我最喜欢的诗人", ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
    }

    @Test
    public void aFifthRosterNeedsThePaidTierUntilAPaymentIsRecorded() {
        RosterListActivity activity = rosters();
        // With the two seeded rosters, adding opens the editor directly.
        activity.findViewById(R.id.tv_submit).performClick();
        AppStart.next(activity, EditRosterActivity.class);

        // Two more rosters make four, so the next add shows a payment prompt fragment instead. The
        // prompt has no cancel button, and its confirm opens the payment screen.
        add("名单三", "a");
        add("名单四", "b");
        activity.findViewById(R.id.tv_submit).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        View view = prompt.getView();
        assertEquals("支付提示", ((TextView) view.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.dialog_cancel).getVisibility());
        view.findViewById(R.id.dialog_confirm).performClick();
        AppStart.next(activity, PaymentMethodActivity2.class);

        // Once a payment is recorded, adding opens the editor again even with four rosters.
        new PaymentStore(RuntimeEnvironment.getApplication()).recordPayment();
        activity.findViewById(R.id.tv_submit).performClick();
        AppStart.next(activity, EditRosterActivity.class);
    }
}

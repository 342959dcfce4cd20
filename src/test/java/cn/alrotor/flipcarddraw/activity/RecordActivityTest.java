/*
 * Drives the draw-history screen end to end under Robolectric. Each test seeds records through
 * history, opens the screen from the main screen's records button, then acts on rows, popups and
 * dialogs. Results are checked against both the adapter's list and the stored records. The rows,
 * choose and clipboard helpers read the adapter data, pick an option in the latest popup window
 * and read copied text. Each test builds its own main screen and records, so the tests do not
 * depend on running in any order.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.misc.ShareUtils;
import app.util.PrefsUtil;

import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.Record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    private MainActivity main;

    /** The app's start, then the records button; {@code names} are drawn oldest first. */
    private RecordActivity history(String... names) {
        main = AppStart.mainScreen();
        // Creation times are spaced a minute apart and end one minute before now. With 25 names,
        // names[0] is 25 minutes old and names[24] is one minute old, so the last name given
        // becomes the newest row.
        long now = System.currentTimeMillis();
        for (int i = 0; i < names.length; i++) {
            Record record = new Record();
            // Labels alternate by index, with even indexes getting 名单甲 and odd ones 名单乙. The day
            // digit cycles through 1 to 9, so the date text keeps its single-digit form.
            record.setNameListLabel("名单" + (i % 2 == 0 ? "甲" : "乙"));
            record.setTotalAmount(18);
            record.setAllGeneratedNames(names[i]);
            record.setAllGeneratedAmount(1);
            record.setRemainingAmount(17);
            record.setThisTimeGeneratedSingleName(names[i]);
            record.setDate("2026-12-0" + (1 + i % 9) + " 10:00:00");
            record.setCreateTime(new Date(now - (names.length - i) * 60000L));
            DatabaseHelper.getInstance().insertRecord(record);
        }
        main.findViewById(R.id.btn_name_list).performClick();
        // The records button starts the history screen, and the returned RecordActivity is the one
        // that click started.
        return AppStart.next(main, RecordActivity.class);
    }

    private static List<Record> rows(RecordActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Reads the adapter's own data list, so counts include rows that are not bound to views.
        return ((cn.alrotor.flipcarddraw.adapter.RecordAdapter) list.getAdapter()).getData();
    }

    private static void choose(int index) {
        // Robolectric tracks popup windows shown in the application. The latest is the row or
        // title menu just opened, and its content is a ListView of options.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        items.performItemClick(items, index, index);
        // Runs work the item click posted to the main looper, so its effects are visible to the
        // next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // If nothing was copied, getPrimaryClip is null and the test errors instead of failing an
        // assertion.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void listShowsNewestFirstTwentyAPageAndLoadsMoreAtTheEnd() {
        String[] names = new String[25];
        for (int i = 0; i < names.length; i++) {
            names[i] = "卡片" + i;
        }
        RecordActivity records = history(names);
        // There are 25 stored records, but the first page shows 20, newest first, so row 0 is
        // 卡片24.
        assertEquals(20, rows(records).size());
        assertEquals("卡片24", rows(records).get(0).getThisTimeGeneratedSingleName());

        // Reaching row 20, the end of the first page, loads the next page. The 20 loaded rows plus
        // the remaining 5 give 25, ending with the oldest, 卡片0.
        AppStart.row(records.findViewById(R.id.recyclerView), 20);
        ShadowLooper.idleMainLooper();
        assertEquals(25, rows(records).size());
        assertEquals("卡片0", rows(records).get(24).getThisTimeGeneratedSingleName());

        DatabaseHelper.getInstance().deleteAllRecords();
        // After the database is emptied, refreshing reloads the list. The adapter's data is then
        // empty, and a single placeholder row shows the empty-history text.
        records.onRefresh();
        TextView empty = AppStart.row(records.findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_content);
        assertEquals(0, rows(records).size());
        assertEquals("暂无历史记录", empty.getText().toString());
    }

    @Test
    public void searchFiltersOnEveryWordAfterAPauseAndHighlights() {
        RecordActivity records = history("苹果", "香蕉", "苹果派");
        EditText search = records.findViewById(R.id.searchInput);
        // There are two space-separated words, and a record must contain both, so only 苹果派 can
        // remain.
        search.setText("苹果 派");
        // At 100 ms the filter has not run yet and all 3 rows remain. After 300 ms more it has
        // run, which shows the search waits for a pause in typing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, rows(records).size());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, rows(records).size());
        View row = AppStart.row(records.findViewById(R.id.recyclerView), 0);
        CharSequence result = ((TextView) row.findViewById(R.id.item_record_tv_result)).getText();
        // There is one background span per matched word, since 苹果 and 派 are each highlighted once
        // in 苹果派.
        assertEquals(2, ((Spanned) result).getSpans(0, result.length(), BackgroundColorSpan.class).length);

        // Clearing restores all 3 rows without any idling, so it does not wait for the pause.
        records.findViewById(R.id.searchClearButton).performClick();
        assertEquals(3, rows(records).size());
    }

    @Test
    public void rowMenuCopiesFavouritesAndDeletes() {
        RecordActivity records = history("李白", "杜甫");
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // history gives 杜甫 the later creation time, so it is row 0.
        Record newest = rows(records).get(0);

        AppStart.row(list, 0).performLongClick();
        choose(0);
        // Row-menu option 0 puts the same share text that ShareUtils builds for the record on the
        // clipboard.
        assertEquals(ShareUtils.buildShareText(newest), clipboard(records));

        AppStart.row(list, 0).performLongClick();
        // Option 3 stores the favourite flag and shows the bean icon on the row.
        choose(3);
        assertTrue(DatabaseHelper.getInstance().selectRecordById(newest.getId()).isFavorite());
        assertEquals(View.VISIBLE, AppStart.row(list, 0).findViewById(R.id.item_record_iv_bean).getVisibility());

        // Title-menu option 1 switches the list to favourites only, which leaves the single
        // favourite.
        records.onTitleIconClick();
        choose(1);
        assertEquals(1, rows(records).size());
        AppStart.row(list, 0).performLongClick();
        // Option 3 on a favourite clears the flag, so the favourites view empties and shows its
        // own empty text.
        choose(3);
        assertEquals(0, rows(records).size());
        assertEquals("暂无收藏记录", ((TextView) AppStart.row(list, 0).findViewById(R.id.tv_content)).getText().toString());

        records.onTitleIconClick();
        // Choosing option 1 again returns to the full list, where row 1 is the older 李白.
        choose(1);
        AppStart.row(list, 1).performLongClick();
        // Option 4 deletes only after the confirmation's positive answer, removing one of the two
        // rows from both the list and the database.
        choose(4);
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(records).size());
        assertEquals(1, DatabaseHelper.getInstance().getAllRecords(1, 20).size());
    }

    @Test
    public void editModeSelectsCopiesAndDeletes() {
        RecordActivity records = history("一", "二", "三");
        RecyclerView list = records.findViewById(R.id.recyclerView);
        // Title-menu option 0 enters edit mode. The batch bar appears, and long clicks are no
        // longer handled, so performLongClick returns false.
        records.onTitleIconClick();
        choose(0);
        assertEquals(View.VISIBLE, records.findViewById(R.id.batchActionLayout).getVisibility());
        assertFalse(AppStart.row(list, 0).performLongClick());

        // Rows are newest first, so taps on rows 0 and 2 select 三 and 一. Copying joins the
        // selected names in list order with a blank line between them.
        AppStart.row(list, 0).performClick();
        AppStart.row(list, 2).performClick();
        assertEquals(View.VISIBLE, AppStart.row(list, 0).findViewById(R.id.item_record_iv_selector).getVisibility());
        records.findViewById(R.id.copySelectedButton).performClick();
        assertEquals("三\n\n一", clipboard(records));

        // Deleting the selection after confirmation leaves only 二.
        records.findViewById(R.id.deleteSelectedButton).performClick();
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows(records).size());
        assertEquals("二", rows(records).get(0).getThisTimeGeneratedSingleName());

        // Select all marks the remaining row. Clear all, once confirmed, empties the database and
        // leaves edit mode, which hides the batch bar.
        records.findViewById(R.id.selectAllButton).performClick();
        assertTrue(rows(records).get(0).isSelected());
        records.findViewById(R.id.clearAllButton).performClick();
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, DatabaseHelper.getInstance().getAllRecords(1, 20).size());
        assertEquals(View.GONE, records.findViewById(R.id.batchActionLayout).getVisibility());
    }

    @Test
    public void detailShowsTheRecordAndItsSheetActs() {
        RecordActivity records = history("王维", "孟浩然");
        RecyclerView list = records.findViewById(R.id.recyclerView);
        Record newest = rows(records).get(0);
        // Outside edit mode, a tap opens the detail screen, whose text is ShareUtils.formatRecord
        // of that record.
        AppStart.row(list, 0).performClick();
        RecordDetailActivity detail = AppStart.next(records, RecordDetailActivity.class);
        TextView content = detail.findViewById(R.id.tv_content);
        assertEquals(ShareUtils.formatRecord(newest), content.getText().toString());

        detail.onTitleIconClick();
        // The title icon shows an AlertDialog list, and its item 0 copies the same formatted text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(ShareUtils.formatRecord(newest), clipboard(detail));

        detail.onTitleIconClick();
        // Item 3 marks the record as a favourite. After idling, both the title's sub icon and the
        // row on the list behind show it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        ShadowLooper.idleMainLooper();
        CommonTitleView title = detail.findViewById(R.id.title_view);
        assertEquals(View.VISIBLE, title.findViewById(R.id.iv_icon_sub).getVisibility());
        assertEquals(View.VISIBLE, AppStart.row(list, 0).findViewById(R.id.item_record_iv_bean).getVisibility());

        detail.onTitleIconClick();
        // Item 5 reveals the zoom controls. Tapping the first control stores 13 under
        // record_detail_text_size.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        ZoomControls zoom = detail.findViewById(R.id.zoom_controls);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        ((ViewGroup) zoom).getChildAt(0).performClick();
        assertEquals(13, PrefsUtil.getInt2("record_detail_text_size", 0));

        detail.onTitleIconClick();
        // Item 4 deletes after confirmation and closes the detail screen, leaving only 王维 on the
        // list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        assertEquals(1, rows(records).size());
        assertEquals("王维", rows(records).get(0).getThisTimeGeneratedSingleName());
    }

    @Test
    public void remarkCountsCutsAndSaves() {
        RecordActivity records = history("欧阳修");
        RecyclerView list = records.findViewById(R.id.recyclerView);
        AppStart.row(list, 0).performLongClick();
        // Row-menu option 2 opens the remark editor for that record.
        choose(2);
        RecordRemarkActivity remark = AppStart.next(records, RecordRemarkActivity.class);
        EditText edit = remark.findViewById(R.id.et_ramrk);
        TextView count = remark.findViewById(R.id.tv_count);

        edit.setText("好");
        assertEquals("1/1000字", count.getText().toString());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 1005; i++) {
            tooLong.append('字');
        }
        // The 1005 characters are cut to 1000. After idling, a toast reports the 5 that were
        // removed.
        edit.setText(tooLong);
        assertEquals(1000, edit.getText().length());
        ShadowLooper.idleMainLooper();
        assertEquals("文字被截取,因为文字已经超出最大限制(5个)!", ShadowToast.getTextOfLatestToast());

        edit.setText("第一名");
        // Submitting saves the remark, toasts success and closes the editor. The list row then
        // shows the remark section with the saved text.
        remark.findViewById(R.id.tv_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("备注提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(remark.isFinishing());
        assertEquals("第一名", DatabaseHelper.getInstance().getAllRecords(1, 20).get(0).getRemark());
        View row = AppStart.row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_record_ll_remarks).getVisibility());
        assertEquals("第一名", ((TextView) row.findViewById(R.id.item_record_tv_remark_data)).getText().toString());
    }
}

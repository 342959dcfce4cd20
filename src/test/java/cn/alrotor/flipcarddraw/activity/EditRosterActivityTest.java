/*
 * Robolectric tests that drive the roster editor through its screens. Each test reaches the editor
 * from the main screen by way of the roster list, changes titles and items through the item
 * RecyclerView and its dialog fragments, saves, and then checks toasts, the database and the list.
 * The list field is set by newRoster and read by save, so newRoster must run before save in a
 * test. save passes the editor's result back to the list by hand with receiveResult. image fakes a
 * gallery pick by registering a PNG stream and a display-name cursor on the content resolver.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import app.misc.ImageStorageManager;

import com.github.chrisbanes.photoview.PhotoView;
import app.util.PaymentStore;

import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.dialog.GradientPickerDialog;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.RosterItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditRosterActivityTest {

    /**
     * Roster list that newRoster opened the editor from; save uses it to find the pending request
     * and receive the result, and the first test reads its rows after saving.
     */
    private RosterListActivity list;

    /** Main screen, roster icon, then the title's 新增. */
    private EditRosterActivity newRoster() {
        MainActivity main = AppStart.mainScreen();
        main.findViewById(R.id.iv_store).performClick();
        list = AppStart.next(main, RosterListActivity.class);
        // On the list screen tv_submit adds a roster; save clicks the same id on the editor to
        // save.
        list.findViewById(R.id.tv_submit).performClick();
        return AppStart.next(list, EditRosterActivity.class);
    }

    /**
     * Item rows of the editor; positions given to AppStart.row index this RecyclerView.
     */
    private static RecyclerView items(EditRosterActivity edit) {
        return edit.findViewById(R.id.rv_roster_items);
    }

    /**
     * Fills the title field of one item row; the first test passes padded text here and expects it
     * trimmed once saved.
     */
    private static void type(EditRosterActivity edit, int position, String text) {
        ((EditText) AppStart.row(items(edit), position).findViewById(R.id.et_item_title)).setText(text);
    }

    /**
     * Reads the text from the toast's own view, which is a TextView here; the batch import sheet's
     * toast is read with getTextOfLatestToast instead.
     */
    private static String styledToast() {
        // Runs posted main-thread work first, so a toast raised by the preceding click is the
        // latest one.
        ShadowLooper.idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return ((TextView) toast.getView()).getText().toString();
    }

    /** Saves and hands the result back to the roster list, as the system does. */
    private void save(EditRosterActivity edit) {
        edit.findViewById(R.id.tv_submit).performClick();
        // Lets the save click's posted work, such as a dialog or finish, run before the state is
        // checked.
        ShadowLooper.idleMainLooper();
        // A failed check or the payment prompt leaves the editor open, and then no result is
        // handed back.
        if (edit.isFinishing()) {
            // The request is the intent the list started the editor with; receiveResult needs it
            // to route the result to the list.
            Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
            shadowOf(list).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        }
    }

    /**
     * Builds a 40x30 PNG in memory, registers it under a content URI, and answers name + ".png" as
     * the display name; the third test expects the item titles without the ".png".
     */
    private static Uri image(Activity activity, String name) {
        Uri uri = Uri.parse("content://gallery.example/images/" + name);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity.getContentResolver()).setCursor(uri, new NameCursor(name + ".png"));
        return uri;
    }

    /** What the gallery's provider answers for a picked file's display name. */
    private static class NameCursor extends BaseCursor {
        private final String name;

        NameCursor(String name) {
            this.name = name;
        }

        @Override
        public boolean moveToFirst() {
            return true;
        }

        @Override
        public int getColumnIndexOrThrow(String column) {
            return 0;
        }

        @Override
        public String getString(int column) {
            return name;
        }

        @Override
        public void close() {
        }
    }

    @Test
    public void newRosterChecksItsFieldsThenSavesTrimmedAndListsIt() {
        EditRosterActivity edit = newRoster();
        TextView count = edit.findViewById(R.id.tv_edit_roster_count);
        assertEquals("共 1 个选项", count.getText().toString());
        AppStart.row(items(edit), 0).findViewById(R.id.iv_item_delete).performClick();
        assertEquals("至少保留一个选项", styledToast());

        edit.findViewById(R.id.btn_add_item).performClick();
        edit.findViewById(R.id.btn_add_item).performClick();
        assertEquals("共 3 个选项", count.getText().toString());
        AppStart.row(items(edit), 2).findViewById(R.id.iv_item_delete).performClick();
        assertEquals("共 2 个选项", count.getText().toString());

        save(edit);
        assertEquals("请输入名单标题", styledToast());
        ((EditText) edit.findViewById(R.id.et_roster_title)).setText("  值日生 ");
        type(edit, 0, " 小明 ");
        save(edit);
        assertEquals("第2个选项名称未填写，请输入内容或删除该选项", styledToast());
        type(edit, 1, "小红");
        save(edit);

        assertTrue(edit.isFinishing());
        // Index 2 takes the third roster, so two rosters are expected to exist before this one.
        Roster saved = DatabaseHelper.getInstance().getAllRosters(true).get(2);
        assertEquals("值日生", saved.getTitle());
        assertEquals("小明", saved.getItemList().get(0).getTitle());
        // The new roster shows in the list's third row only after the result handed back in save
        // reaches the list.
        View row = AppStart.row(list.findViewById(R.id.recyclerView), 2);
        assertEquals("值日生", ((TextView) row.findViewById(R.id.tv_roster_name)).getText().toString());
    }

    @Test
    public void moreThanTwentyItemsNeedThePaidTier() {
        EditRosterActivity edit = newRoster();
        ((EditText) edit.findViewById(R.id.et_roster_title)).setText("全班");
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 21; i++) {
            // Every entry is followed by an empty line, and the count of 21 shows that blank lines
            // do not become items.
            lines.append("学生").append(i).append("\n\n");
        }
        edit.findViewById(R.id.btn_import).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("BatchImportDialog")).getView();
        sheet.findViewById(R.id.btn_manual_input).performClick();
        // Importing with the input still empty must be refused with a toast.
        sheet.findViewById(R.id.btn_import).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请输入选项内容", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edit_options_input)).setText(lines);
        sheet.findViewById(R.id.btn_import).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("共 21 个选项", ((TextView) edit.findViewById(R.id.tv_edit_roster_count)).getText().toString());

        save(edit);
        View prompt = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment")).getView();
        assertEquals("支付提示", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        assertFalse(edit.isFinishing());

        new PaymentStore(RuntimeEnvironment.getApplication()).recordPayment();
        save(edit);
        assertTrue(edit.isFinishing());
        assertEquals(21, DatabaseHelper.getInstance().getAllRosters(true).get(2).getItemList().size());
    }

    @Test
    public void itemStylesComeFromPresetsAndTheGalleryAndShowOnTheItem() {
        EditRosterActivity edit = newRoster();
        ((EditText) edit.findViewById(R.id.et_roster_title)).setText("图片名单");
        type(edit, 0, "红");
        AppStart.row(items(edit), 0).findViewById(R.id.layout_bg_image).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog");
        // Lays out the dialog so the ViewPager2 binds its pages before they are looked up.
        AppStart.layout(picker.getDialog().getWindow().getDecorView());
        ViewPager2 pages = picker.getView().findViewById(R.id.view_pager);
        // The ViewPager2's first child is its inner RecyclerView, and the layout manager hands
        // back the page at position 0.
        View presetPage = ((RecyclerView) pages.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        RecyclerView presets = presetPage.findViewById(R.id.preset_recycler_view);
        // The preset at adapter position 2 is expected to be saved as template id 3.
        AppStart.row(presets, 2).performClick();
        presetPage.findViewById(R.id.fab_apply).performClick();
        ShadowLooper.idleMainLooper();
        View first = AppStart.row(items(edit), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_bg_image).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.layout_click_hint).getVisibility());

        edit.findViewById(R.id.btn_import).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("BatchImportDialog")).getView();
        sheet.findViewById(R.id.btn_command_import).performClick();
        // Cancelling the sheet after choosing command import still leaves a pending gallery
        // request, which is answered below.
        sheet.findViewById(R.id.btn_cancel).performClick();
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("images", image(edit, "猫")));
        data.getClipData().addItem(new ClipData.Item(image(edit, "狗")));
        // Two picked images added to the one existing item give the 3 items counted next.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        assertEquals("共 3 个选项", ((TextView) edit.findViewById(R.id.tv_edit_roster_count)).getText().toString());

        save(edit);
        Roster saved = DatabaseHelper.getInstance().getAllRosters(true).get(2);
        List<RosterItem> savedItems = saved.getItemList();
        assertEquals(3, savedItems.get(0).getTemplateId());
        assertEquals("猫", savedItems.get(1).getTitle());
        assertEquals("狗", savedItems.get(2).getTitle());
        File cat = new File(savedItems.get(1).getImagePath());
        // Picked images are stored in the roster's own image folder, keyed by the saved id.
        assertEquals(ImageStorageManager.getRosterImageDir(edit, saved.getId()), cat.getParentFile());
        assertTrue(cat.exists());

        Intent again = new Intent(list, EditRosterActivity.class).putExtra("id", String.valueOf(saved.getId()));
        // Reopened directly with the id as a string extra, not from the list, so the save below
        // clicks submit instead of calling save().
        EditRosterActivity reopened = AppStart.open(EditRosterActivity.class, again);
        AppStart.row(items(reopened), 1).findViewById(R.id.iv_item_delete).performClick();
        reopened.findViewById(R.id.tv_submit).performClick();
        assertFalse(cat.exists());

        AppStart.row(items(reopened), 0).findViewById(R.id.layout_bg_image).performLongClick();
        ShadowLooper.idleMainLooper();
        View detail = ((DialogFragment) reopened.getSupportFragmentManager().findFragmentByTag("content")).getView();
        assertNotNull(detail);
        assertEquals("红", ((TextView) detail.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fl_image_container).getVisibility());
        detail.findViewById(R.id.iv_fullscreen).performClick();
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        PhotoView photo = fullscreen.findViewById(R.id.iv_fullscreen_image);
        // The fullscreen image keeps the gradient background of the preset chosen earlier.
        assertTrue(photo.getBackground() instanceof GradientDrawable);
        // Tapping the photo closes the fullscreen dialog.
        photo.performClick();
        assertFalse(fullscreen.isShowing());
    }

    @Test
    public void aCustomGradientComesFromTwoPickedColours() {
        EditRosterActivity edit = newRoster();
        AppStart.row(items(edit), 0).findViewById(R.id.layout_bg_image).performClick();
        ShadowLooper.idleMainLooper();
        GradientPickerDialog picker = (GradientPickerDialog) edit.getSupportFragmentManager().findFragmentByTag("ImagePickerDialog");
        AppStart.layout(picker.getDialog().getWindow().getDecorView());
        ViewPager2 pages = picker.getView().findViewById(R.id.view_pager);
        // The page is changed without animation and laid out again, so position 1 is bound before
        // findViewByPosition.
        pages.setCurrentItem(1, false);
        AppStart.layout(picker.getDialog().getWindow().getDecorView());
        View customPage = ((RecyclerView) pages.getChildAt(0)).getLayoutManager().findViewByPosition(1);

        customPage.findViewById(R.id.btn_start_color).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(edit.getSupportFragmentManager().findFragmentByTag("color-picker-dialog"));
        // The colour picker reports the chosen colours back to the gradient picker.
        picker.onColorSelected(1, 0xFF112233);
        picker.onColorSelected(2, 0xFF445566);
        // The start colour is shown as #RRGGBB, with the alpha byte left out.
        assertEquals("#112233", ((TextView) customPage.findViewById(R.id.tv_start_color)).getText().toString());
        customPage.findViewById(R.id.fab_apply).performClick();
        ShadowLooper.idleMainLooper();

        // Nothing is saved yet, so the colours are read from the adapter's item model.
        RosterItem item = ((cn.alrotor.flipcarddraw.adapter.RosterItemEditAdapter) items(edit).getAdapter()).getData().get(0);
        assertEquals(0xFF112233, item.getCustomColor());
        assertEquals(0xFF445566, item.getCustomEndColor());
        assertEquals(View.VISIBLE, AppStart.row(items(edit), 0).findViewById(R.id.iv_bg_image).getVisibility());
    }
}

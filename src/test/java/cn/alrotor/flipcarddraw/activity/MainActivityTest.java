/*
 * Robolectric tests for the main card screen: flipping a card, its detail dialog, restart, the
 * round's result page, event-bus updates and double back to exit. A card is flipped by a tap and
 * an 1100 ms advance of the main looper clock. Draw records show up asynchronously, so
 * waitForRecords polls the database. The tests expect a default roster titled 我最喜欢的诗人 with 18
 * cards.
 */
package cn.alrotor.flipcarddraw.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.adapter.CardAdapter;
import cn.alrotor.flipcarddraw.database.DatabaseHelper;
import cn.alrotor.flipcarddraw.entity.CardBean;
import cn.alrotor.flipcarddraw.entity.Roster;
import cn.alrotor.flipcarddraw.entity.Record;

import com.jeremyliao.liveeventbus.LiveEventBus;

import app.util.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Polls up to 100 times, 20 ms apart (about two seconds), and returns as soon as
     * getAllRecords(1, 20) holds at least count records; otherwise it fails.
     */
    private static List<Record> waitForRecords(int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<Record> records = DatabaseHelper.getInstance().getAllRecords(1, 20);
            if (records.size() >= count) {
                return records;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no record saved");
    }

    private static String flip(MainActivity main, int position) {
        View card = AppStart.row(main.findViewById(R.id.rv), position);
        AppStart.tap(card);
        // Advances the clock past the flip so the card's face is showing before its text is read.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return ((TextView) card.findViewById(R.id.item_pick_name_card_tv_content)).getText().toString();
    }

    @Test
    public void tappingACardFlipsItOnceAndSavesTheDraw() throws Exception {
        MainActivity main = AppStart.mainScreen();
        AppStart.speechEngineReady();
        RecyclerView cards = main.findViewById(R.id.rv);
        View card = AppStart.row(cards, 0);
        View cover = card.findViewById(R.id.item_pick_name_card_cover);
        View content = card.findViewById(R.id.item_pick_name_card_content);
        String name = ((TextView) card.findViewById(R.id.item_pick_name_card_tv_content)).getText().toString();

        AppStart.tap(card);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        Record record = waitForRecords(1).get(0);
        assertEquals("我最喜欢的诗人", record.getNameListLabel());
        assertEquals(18, record.getTotalAmount());
        assertEquals(name, record.getThisTimeGeneratedSingleName());
        assertEquals(name, record.getAllGeneratedNames());
        assertEquals(1, record.getAllGeneratedAmount());
        assertEquals(17, record.getRemainingAmount());
        // The private SoundPool is reached through AppStart.field by the field names soundPlayback
        // and soundPool.
        SoundPool sounds = (SoundPool) AppStart.field(AppStart.field(main, "soundPlayback"), "soundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.flip_sound_1));
        assertEquals(name, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        AppStart.tap(card);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // Gives any background save time to land before the records are counted again.
        Thread.sleep(100);
        assertEquals(1, DatabaseHelper.getInstance().getAllRecords(1, 20).size());
    }

    @Test
    public void longPressOnAFlippedCardOpensItsDetailWithCopyAndTextSize() {
        MainActivity main = AppStart.mainScreen();
        RecyclerView cards = main.findViewById(R.id.rv);
        assertFalse(AppStart.row(cards, 1).performLongClick());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("content"));

        String name = flip(main, 0);
        assertTrue(AppStart.row(cards, 0).performLongClick());
        ShadowLooper.idleMainLooper();
        DialogFragment detail = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("content");
        View view = detail.getView();
        assertEquals(name, ((TextView) view.findViewById(R.id.tv_dialog_content)).getText().toString());

        view.findViewById(R.id.img_copy).performClick();
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.img_add).performClick();
        view.findViewById(R.id.img_add).performClick();
        view.findViewById(R.id.img_sub).performClick();
        assertEquals(17, PrefsUtil.getInt2("dialog_text_size", 0));

        main.recreate(); // the device turns: a detail rebuilt without its content is not left open
        ShadowLooper.idleMainLooper();
        // recreate replaces the activity, and the new instance is taken from the shadow's
        // controller.
        MainActivity turned = (MainActivity) ((ActivityController<?>) AppStart.field(shadowOf(main), "controller")).get();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("content"));
    }

    @Test
    public void restartAsksThenReshufflesTheSameRosterFaceDown() {
        MainActivity main = AppStart.mainScreen();
        CardAdapter adapter = (CardAdapter) ((RecyclerView) main.findViewById(R.id.rv)).getAdapter();
        Set<String> names = new HashSet<>();
        for (CardBean card : adapter.getData()) {
            names.add(card.getCardContent());
        }
        flip(main, 0);

        main.findViewById(R.id.btn_restart).performClick();
        AppStart.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, adapter.getData().get(0).getStatus());

        main.findViewById(R.id.btn_restart).performClick();
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        Set<String> shuffled = new HashSet<>();
        for (CardBean card : adapter.getData()) {
            assertEquals(0, card.getStatus());
            shuffled.add(card.getCardContent());
        }
        assertEquals(names, shuffled);
        assertEquals(View.VISIBLE, AppStart.row(main.findViewById(R.id.rv), 0).findViewById(R.id.item_pick_name_card_cover).getVisibility());

        Roster empty = new Roster();
        empty.setTitle("空名单");
        empty.setItemList(new ArrayList<>());
        // insertRoster's return value is stored as the selected roster id.
        PrefsUtil.putValue("selected_roster_id", DatabaseHelper.getInstance().insertRoster(empty));
        main.findViewById(R.id.btn_restart).performClick();
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, adapter.getData().size());
        AppStart.answer(AlertDialog.BUTTON_POSITIVE);
        AppStart.next(main, RosterListActivity.class);
    }

    @Test
    public void resultPageShowsThisRoundAndCopiesIt() {
        MainActivity main = AppStart.mainScreen();
        String first = flip(main, 0);
        String second = flip(main, 1);
        main.findViewById(R.id.btn_result).performClick();
        ThisTimeResultDetailActivity result = AppStart.next(main, ThisTimeResultDetailActivity.class);
        String text = ((TextView) result.findViewById(R.id.this_time_result_detail_result)).getText().toString();
        assertTrue(text, text.startsWith("时间: "));
        assertTrue(text, text.contains("名单名称: 我最喜欢的诗人\n卡片总数量: 18\n所有已翻开的卡片数量: 2\n剩余未翻开的卡片数量: 16\n"
                + "所有已翻开的卡片内容: " + first + ", " + second + "\n本次翻开的卡片内容: " + second));

        result.onTitleIconSubClick();
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        sheet.clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        result.onTitleIconSubClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ZoomControls zoom = result.findViewById(R.id.this_time_result_detail_zoom);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        ((ViewGroup) zoom).getChildAt(1).performClick();
        assertEquals(15, PrefsUtil.getInt2("this_time_result_detail_text_size", 0));
    }

    @Test
    public void rosterAndSettingEventsReachTheScreen() {
        MainActivity main = AppStart.mainScreen();
        TextView title = main.findViewById(R.id.tv_right);
        RecyclerView cards = main.findViewById(R.id.rv);
        Roster fruit = null;
        for (Roster roster : DatabaseHelper.getInstance().getAllRosters(true)) {
            // Keeps the last roster whose title starts with 水果.
            if (roster.getTitle().startsWith("水果")) {
                fruit = roster;
            }
        }
        PrefsUtil.putValue("selected_roster_id", fruit.getId());
        LiveEventBus.get("select_roster").post(true);
        ShadowLooper.idleMainLooper();
        assertEquals("水果🍎🍎🍎", title.getText().toString());
        assertEquals(fruit.getItemTitleList().size(), cards.getAdapter().getItemCount());

        String drawn = flip(main, 0);
        fruit.setTitle("水果");
        DatabaseHelper.getInstance().updateRosterById(fruit);
        LiveEventBus.get("update_roster").post(true);
        ShadowLooper.idleMainLooper();
        assertEquals("水果", title.getText().toString());
        assertEquals(drawn, ((CardAdapter) cards.getAdapter()).getData().get(0).getCardContent());
        assertEquals(3, ((CardAdapter) cards.getAdapter()).getData().get(0).getStatus());

        PrefsUtil.putValue("row_card_number", 3);
        PrefsUtil.putValue("checkbox_index_title_display_name_list_label", false);
        LiveEventBus.get("key_setting_changed").post(true);
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        assertEquals("翻卡片抽签", title.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = AppStart.mainScreen();
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

/*
 * Checks the settings screen opened from the main screen's menu. Moved sliders, checkboxes, text
 * and a picked colour update their labels. Once saved, they are stored and change how the main
 * screen lays out, draws and flips cards. Restoring defaults or leaving with back stores nothing.
 * Small helpers read a label or checkbox, or set a slider, by view id, and assertDefaults gathers
 * the default values the tests expect.
 */
package cn.alrotor.flipcarddraw.activity;

import android.graphics.drawable.StateListDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.PrefsUtil;

import cn.alrotor.flipcarddraw.AppStart;
import cn.alrotor.flipcarddraw.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private MainActivity main;

    /** Main screen, menu, then 设置. */
    private SettingsActivity settings() {
        main = AppStart.mainScreen();
        AppStart.menu(main, 0);
        return AppStart.next(main, SettingsActivity.class);
    }

    private static String text(SettingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    private static boolean checked(SettingsActivity s, int id) {
        return ((CheckBox) s.findViewById(id)).isChecked();
    }

    private static void slide(SettingsActivity s, int id, int progress) {
        ((SeekBar) s.findViewById(id)).setProgress(progress);
    }

    private static void assertDefaults(SettingsActivity s) {
        assertEquals("14", text(s, R.id.tv_max_text_size));
        assertEquals("28", text(s, R.id.tv_back_text_size));
        assertEquals("4", text(s, R.id.tv_row_card_number));
        assertEquals("1000ms", text(s, R.id.tv_flip_time));
        assertFalse(checked(s, R.id.checkbox_display_back_index));
        assertEquals("翻", text(s, R.id.et_custom_back));
        assertFalse(checked(s, R.id.checkbox_hide_after_turn_over));
        assertEquals("#F25542", text(s, R.id.bt_select_color));
        assertTrue(checked(s, R.id.checkbox_sound_open));
        assertTrue(((RadioButton) ((RadioGroup) s.findViewById(R.id.audio_radio_group)).getChildAt(0)).isChecked());
        assertTrue(checked(s, R.id.checkbox_speech_open));
        assertEquals("1.0x", text(s, R.id.tv_speech_rate));
        assertEquals("1.0x", text(s, R.id.tv_speech_pitch));
        assertTrue(checked(s, R.id.checkbox_index_title_display_name_list_label));
    }

    @Test
    public void changedSettingsAreSavedAndTakeEffectOnTheMainScreen() {
        SettingsActivity s = settings();
        assertDefaults(s);

        slide(s, R.id.sb_row_card_number, 2);
        slide(s, R.id.sb_back_text_size, 38);
        slide(s, R.id.sb_flip_time, 400);
        slide(s, R.id.sb_speech_rate, 100);
        // Labels differ from raw progress: 2 shows 3, 38 shows 40, 400 shows 500ms, and
        // speech-rate progress 100 shows 2.0x.
        assertEquals("3", text(s, R.id.tv_row_card_number));
        assertEquals("40", text(s, R.id.tv_back_text_size));
        assertEquals("500ms", text(s, R.id.tv_flip_time));
        assertEquals("2.0x", text(s, R.id.tv_speech_rate));
        ((EditText) s.findViewById(R.id.et_custom_back)).setText("抽");
        ((CheckBox) s.findViewById(R.id.checkbox_hide_after_turn_over)).setChecked(true);
        ((CheckBox) s.findViewById(R.id.checkbox_index_title_display_name_list_label)).setChecked(false);
        // The colour button opens a ColorPickerDialog fragment. The choice is then delivered by
        // calling onColorSelected directly, and the button shows it as #RRGGBB with the alpha
        // dropped.
        s.findViewById(R.id.bt_select_color).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.getSupportFragmentManager().getFragments().get(0) instanceof ColorPickerDialog);
        s.onColorSelected(0, 0xFF3F51B5);
        assertEquals("#3F51B5", text(s, R.id.bt_select_color));

        // The preview sound pool is private and is reached by reflection through soundController.
        // Nothing has played at first, and choosing the third sound plays flip_sound_3 at once.
        SoundPool sounds = (SoundPool) AppStart.field(AppStart.field(s, "soundController"), "soundPool");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.flip_sound_1));
        View third = ((RadioGroup) s.findViewById(R.id.audio_radio_group)).getChildAt(2);
        AppStart.tap(third);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.flip_sound_3));

        s.findViewById(R.id.speech_test).performClick();
        ShadowLooper.idleMainLooper();
        // Without a ready TTS engine, the test button only shows a toast. After
        // AppStart.speechEngineReady, the same button speaks non-empty text.
        assertEquals("语音播报不可用，请检查系统TTS设置", ShadowToast.getTextOfLatestToast());
        AppStart.speechEngineReady();
        s.findViewById(R.id.speech_test).performClick();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().isEmpty());

        s.findViewById(R.id.button_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(s.isFinishing());
        // Save stores the values and finishes, and radio_sound_index 2 is the third button.
        assertEquals(3, PrefsUtil.getInt2("row_card_number", 0));
        assertEquals(2, PrefsUtil.getInt2("radio_sound_index", 0));

        RecyclerView cards = main.findViewById(R.id.rv);
        // The main screen now has 3 columns. Its title is no longer the roster label, because the
        // label-display option was turned off.
        assertEquals(3, ((GridLayoutManager) cards.getLayoutManager()).getSpanCount());
        assertEquals("翻卡片抽签", ((TextView) main.findViewById(R.id.tv_right)).getText().toString());
        View card = AppStart.row(cards, 0);
        TextView back = card.findViewById(R.id.item_pick_name_card_number);
        assertEquals("抽", back.getText().toString());
        // The back text size in pixels is 40sp times scaledDensity, checked within 0.5.
        assertEquals(40f * main.getResources().getDisplayMetrics().scaledDensity, back.getTextSize(), 0.5f);
        StateListDrawable cover = (StateListDrawable) card.findViewById(R.id.item_pick_name_card_cover).getBackground();
        assertEquals(0xFF3F51B5, ((android.graphics.drawable.GradientDrawable) cover.getCurrent()).getColor().getDefaultColor());

        AppStart.tap(card);
        // With a 500 ms flip and hide-after-turn-over on, the card content is INVISIBLE 550 ms
        // after a tap. The main screen's own sound pool played flip_sound_3.
        ShadowLooper.idleMainLooper(550, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.item_pick_name_card_content).getVisibility());
        SoundPool mainSounds = (SoundPool) AppStart.field(AppStart.field(main, "soundPlayback"), "soundPool");
        assertTrue(shadowOf(mainSounds).wasResourcePlayed(R.raw.flip_sound_3));
    }

    @Test
    public void restoreDefaultsResetsTheControlsWithoutSavingAndBackLeaves() {
        SettingsActivity s = settings();
        slide(s, R.id.sb_max_text_size, 30);
        ((CheckBox) s.findViewById(R.id.checkbox_sound_open)).setChecked(false);
        ((EditText) s.findViewById(R.id.et_custom_back)).setText("抽");
        s.onColorSelected(0, 0xFF000000);
        s.findViewById(R.id.button_restore_default).performClick();
        // Restoring defaults resets every control checked by assertDefaults but writes nothing, so
        // max_text_size is still absent, as the -1 fallback shows.
        assertDefaults(s);
        assertEquals(-1, PrefsUtil.getInt2("max_text_size", -1));

        // Back finishes the screen without saving either.
        s.findViewById(R.id.button_back).performClick();
        assertTrue(s.isFinishing());
        assertEquals(-1, PrefsUtil.getInt2("max_text_size", -1));
    }
}

/*
 * Lets the user edit card-draw display, animation, sound and speech settings, keeping every change
 * in the widgets until an explicit save. onCreate reads each value from PrefsUtil into a seek bar,
 * check box, edit text, radio group or the textColor field. The seek bar listeners keep their
 * labels in step using the same offsets that saveSettings applies when writing the values back.
 * Saving runs through PermissionHelper, either straight from the save button or from the
 * permission result callback, and ends by posting a settings-changed event and closing the screen.
 * A SoundPlaybackController previews the chosen sound and follows the activity's pause, resume and
 * destroy, while a TtsManager speaks a random test sentence at the rate and pitch currently on the
 * seek bars.
 */
package cn.alrotor.flipcarddraw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.misc.PermissionHelper;
import app.misc.SoundPlaybackController;
import app.util.PrefsUtil;
import app.util.ToastUtil;
import app.util.TtsManager;

import cn.alrotor.app.alipay.activity.PaymentMethodActivity2;
import cn.alrotor.app.libcommon.views.CommonTitleView;
import cn.alrotor.flipcarddraw.R;
import cn.alrotor.flipcarddraw.base.BaseActivity;
import cn.alrotor.jni.RandomGeneratorUtils;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jeremyliao.liveeventbus.LiveEventBus;

import dialog.CustomDialogFragment;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

// 设置界面，用于配置字体大小、动画效果、声音等参数
public class SettingsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, ColorPickerDialogListener, CustomDialogFragment.ButtonListener {
    /**
     * Sample lines for the speech test; playSpeechTest picks one at random by index, so the array
     * must not be empty.
     */
    private static final String[] testSentences = {
        "春眠不觉晓，处处闻啼鸟。",
        "这是一次语音播报测试。",
        "数字一二三四五，字母 A B C D E。",
        "数字测试：1，2，3，4，5，6，7，8，9，0；电话号码：13800138000。",
        "符号与字母测试：A，B，C，@，#，$，小数点：3.14，百分比：50%。",
        "日期与时间测试：2024年5月20日，下午3点45分，周一。"
    };
    private AppCompatSeekBar rowCardSeekBar;
    private TextView flipTimeText;
    private AppCompatSeekBar flipTimeSeekBar;
    private AppCompatCheckBox displayBackIndexCheckBox;
    private EditText customBackEdit;
    private AppCompatCheckBox hideAfterTurnOverCheckBox;
    private AppCompatCheckBox soundCheckBox;
    private AppCompatCheckBox speechCheckBox;
    private AppCompatSeekBar speechRateSeekBar;
    private AppCompatSeekBar speechPitchSeekBar;
    private TextView speechRateText;
    private TextView speechPitchText;
    private ImageView speechTestImageView;
    private TtsManager ttsEngine;
    private AppCompatCheckBox indexTitleCheckBox;
    private RadioGroup soundRadioGroup;
    private HorizontalScrollView radioScrollView;
    /**
     * Sound index read from preferences in onCreate, used to check the matching radio button and
     * scroll it into view; saving does not use this field and reads the checked button from the
     * group instead.
     */
    private int selectedSoundIndex;
    private SoundPlaybackController soundController;
    private Button resetButton;
    private Button saveButton;
    private Button backButton;
    private TextView colorPreviewText;
    private TextView maxTextSizeText;
    private AppCompatSeekBar maxTextSizeSeekBar;
    private TextView backTextSizeText;
    private AppCompatSeekBar backTextSizeSeekBar;
    private TextView rowCardText;
    /**
     * Working text color: loaded from preferences, changed by the color picker and the reset
     * button, and stored only when settings are saved. The literal matches the default used both
     * when loading and when resetting.
     */
    private int textColor = 0xFFF25542;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        soundController = new SoundPlaybackController();
        CommonTitleView commonTitleView = findViewById(R.id.commonTitleView);
        commonTitleView.setOnCommonTitleBackClickListener(new CommonTitleView.TitleBackClickListener() {
            @Override
            public void onTitleBackClick() {
                finish();
            }
        });
        // Preferences hold the color as a full ARGB int, so the alpha byte is kept here even
        // though the preview label does not show it.
        textColor = PrefsUtil.getInt2("text_color_int", 0xFFF25542);
        colorPreviewText = findViewById(R.id.bt_select_color);
        colorPreviewText.setBackgroundColor(textColor);
        colorPreviewText.setText(formatColorHex(textColor));
        colorPreviewText.setOnClickListener(this);
        maxTextSizeText = findViewById(R.id.tv_max_text_size);
        maxTextSizeSeekBar = findViewById(R.id.sb_max_text_size);
        backTextSizeText = findViewById(R.id.tv_back_text_size);
        backTextSizeSeekBar = findViewById(R.id.sb_back_text_size);
        rowCardText = findViewById(R.id.tv_row_card_number);
        rowCardSeekBar = findViewById(R.id.sb_row_card_number);
        flipTimeText = findViewById(R.id.tv_flip_time);
        flipTimeSeekBar = findViewById(R.id.sb_flip_time);
        displayBackIndexCheckBox = findViewById(R.id.checkbox_display_back_index);
        customBackEdit = findViewById(R.id.et_custom_back);
        hideAfterTurnOverCheckBox = findViewById(R.id.checkbox_hide_after_turn_over);
        soundCheckBox = findViewById(R.id.checkbox_sound_open);
        speechCheckBox = findViewById(R.id.checkbox_speech_open);
        speechRateSeekBar = findViewById(R.id.sb_speech_rate);
        speechPitchSeekBar = findViewById(R.id.sb_speech_pitch);
        speechRateText = findViewById(R.id.tv_speech_rate);
        speechPitchText = findViewById(R.id.tv_speech_pitch);
        indexTitleCheckBox = findViewById(R.id.checkbox_index_title_display_name_list_label);
        soundRadioGroup = findViewById(R.id.audio_radio_group);
        // Previews the chosen sound, stopping any sound already playing first so previews never
        // overlap.
        soundRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group != null) {
                    View radioButton = group.findViewById(checkedId);
                    // isPressed is true only while the user is touching the button, so the
                    // setChecked calls in onCreate and in the reset branch change the selection
                    // without playing anything.
                    if (radioButton != null && radioButton.isPressed()) {
                        // The sound played is the button's position among the group's children,
                        // the same index saveSettings stores as radio_sound_index.
                        int index = group.indexOfChild(radioButton);
                        soundController.stop();
                        soundController.play(index);
                    }
                }
            }
        });
        resetButton = findViewById(R.id.button_restore_default);
        resetButton.setOnClickListener(this);
        saveButton = findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
        backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this);
        int savedMaxTextSize = PrefsUtil.getInt2("max_text_size", 14);
        // Progress is the size minus 2, so a stored 14 gives progress 12 and progress 0 stands for
        // size 2; the listener and saveSettings add the 2 back.
        maxTextSizeSeekBar.setProgress(savedMaxTextSize - 2);
        maxTextSizeText.setText(String.valueOf(savedMaxTextSize));
        maxTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxTextSizeText.setText(String.valueOf(progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int savedBackTextSize = PrefsUtil.getInt2("back_text_size", 28);
        // Same offset of 2 as the max text size: the default 28 becomes progress 26.
        backTextSizeSeekBar.setProgress(savedBackTextSize - 2);
        backTextSizeText.setText(String.valueOf(savedBackTextSize));
        backTextSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                backTextSizeText.setText(String.valueOf(progress + 2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int savedRowCardNumber = PrefsUtil.getInt2("row_card_number", 4);
        // The row count starts at 1 and the bar starts at 0, so the default 4 becomes progress 3.
        rowCardSeekBar.setProgress(savedRowCardNumber - 1);
        rowCardText.setText(String.valueOf(savedRowCardNumber));
        rowCardSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rowCardText.setText(String.valueOf(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        int savedFlipTime = PrefsUtil.getInt2("flip_time", 1000);
        // Flip time is in milliseconds with a floor of 100, so the default 1000 becomes progress
        // 900 and the label reads 1000ms.
        flipTimeSeekBar.setProgress(savedFlipTime - 100);
        flipTimeText.setText(String.format("%sms", savedFlipTime));
        flipTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                flipTimeText.setText(String.format("%sms", progress + 100));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        boolean isDisplayBackIndex = PrefsUtil.getBoolean2("checkbox_display_back_index", false);
        displayBackIndexCheckBox.setChecked(isDisplayBackIndex);
        String savedCustomContent = PrefsUtil.getString2("custom_back_content", "");
        // An empty stored text counts as unset, so saving a cleared field brings back the default
        // back text the next time the screen opens.
        String customBackContent = StringUtils.isNotEmpty(savedCustomContent)
            ? savedCustomContent
            : getResources().getString(R.string.default_custom_back_text);
        customBackEdit.setText(customBackContent);
        // The cursor is moved to the end of the loaded text only when the field already has focus.
        if (customBackEdit.hasFocus()) {
            customBackEdit.setSelection(customBackEdit.getText().length());
        }
        hideAfterTurnOverCheckBox.setChecked(PrefsUtil.getBoolean2("checkbox_hide_after_turn_over", false));
        soundCheckBox.setChecked(PrefsUtil.getBoolean2("checkbox_sound_open", true));
        speechCheckBox.setChecked(PrefsUtil.getBoolean2("checkbox_speech_open", true));
        // Both speech bars run from 0 to 100. The stored value is the raw progress, which
        // rateFromProgress and pitchFromProgress convert only when it is displayed or spoken.
        speechRateSeekBar.setMax(100);
        int savedSpeechRate = PrefsUtil.getInt2("speech_rate_int", 48);
        speechRateSeekBar.setProgress(savedSpeechRate);
        speechRateText.setText(formatRate(savedSpeechRate));
        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechRateText.setText(formatRate(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speechPitchSeekBar.setMax(100);
        int savedSpeechPitch = PrefsUtil.getInt2("speech_pitch_int", 34);
        speechPitchSeekBar.setProgress(savedSpeechPitch);
        speechPitchText.setText(formatPitch(savedSpeechPitch));
        speechPitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechPitchText.setText(formatPitch(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        boolean showIndexTitle = PrefsUtil.getBoolean2("checkbox_index_title_display_name_list_label", true);
        indexTitleCheckBox.setChecked(showIndexTitle);
        selectedSoundIndex = PrefsUtil.getInt2("radio_sound_index", 0);
        // The stored index must be a valid child position, because the child is cast to
        // RadioButton and checked directly. Checking it here plays nothing, since the button is
        // not pressed.
        RadioButton checkedRadio = (RadioButton) soundRadioGroup.getChildAt(selectedSoundIndex);
        checkedRadio.setChecked(true);
        radioScrollView = findViewById(R.id.hor_radio_sv);
        // Posted so it runs after layout, when getLeft of the selected button is known. The scroll
        // leaves that button one 4.5th of the screen width from the left edge: on a 1080 px screen
        // a button at left 600 scrolls to 360, so it sits 240 px in.
        radioScrollView.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                radioScrollView.scrollTo(soundRadioGroup.getChildAt(selectedSoundIndex).getLeft() - ((int) (screenWidth / 4.5)), 0);
            }
        });
        ttsEngine = new TtsManager();
        // playSpeechTest checks isReady before each use and only shows a toast when it is false.
        ttsEngine.init(this);
        speechTestImageView = findViewById(R.id.speech_test);
        speechTestImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpeechTestClicked(v);
            }
        });
    }

    /**
     * Masks off the alpha byte and prints the remaining 24 bits as six uppercase hex digits, for
     * example 0x80123456 gives #123456.
     */
    private String formatColorHex(int color) {
        return "#" + String.format("%06X", 0xFFFFFF & color);
    }

    /**
     * Maps the checked button to its child position. A null group, or no checked button (id -1),
     * both give 0, the first sound.
     */
    private int getCheckedRadioIndex(RadioGroup radioGroup) {
        if (radioGroup != null) {
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId != -1) {
                View radioButton = radioGroup.findViewById(checkedId);
                return radioGroup.indexOfChild(radioButton);
            }
        }
        return 0;
    }

    /**
     * Maps progress from 0 to 100 linearly onto a pitch from 0.5 to 2.0, clamping out-of-range
     * progress first.
     */
    public static float pitchFromProgress(int progress) {
        int clamped = Math.max(0, Math.min(progress, 100));
        float rawPitch = 0.5f + 1.5f * (clamped / 100.0f);
        // Rounds to one decimal. The default 34 gives 0.5 + 0.51 = 1.01, shown as 1.0; progress 0
        // gives 0.5 and progress 100 gives 2.0.
        return Math.round(rawPitch * 10.0f) / 10.0f;
    }

    public static String formatPitch(int progress) {
        float pitch = pitchFromProgress(progress);
        // Locale.CHINA keeps the decimal separator a dot whatever the device locale, so progress
        // 34 shows as 1.0x.
        return String.format(Locale.CHINA, "%.1fx", pitch);
    }

    /**
     * Maps progress from 0 to 100 linearly onto a speech rate from 0.1 to 2.0, clamping first.
     */
    public static float rateFromProgress(int progress) {
        int clamped = Math.max(0, Math.min(progress, 100));
        float rawRate = 0.1f + 1.9f * (clamped / 100.0f);
        // Rounds to one decimal. The default 48 gives 0.1 + 0.912 = 1.012, so 1.0; progress 0
        // gives 0.1 and progress 100 gives 2.0.
        return Math.round(rawRate * 10.0f) / 10.0f;
    }

    public static String formatRate(int progress) {
        float rate = rateFromProgress(progress);
        return String.format(Locale.CHINA, "%.1fx", rate);
    }

    private void onSpeechTestClicked(View view) {
        playSpeechTest();
    }

    /**
     * Writes every widget back under the same keys onCreate reads, undoing the display offsets
     * (plus 2, plus 1, plus 100), then posts the change event and closes. It is called only from
     * the PermissionHelper callbacks in onClick and onRequestPermissionsResult.
     */
    private void saveSettings() {
        PrefsUtil.putValue("max_text_size", maxTextSizeSeekBar.getProgress() + 2);
        PrefsUtil.putValue("back_text_size", backTextSizeSeekBar.getProgress() + 2);
        PrefsUtil.putValue("row_card_number", rowCardSeekBar.getProgress() + 1);
        PrefsUtil.putValue("flip_time", flipTimeSeekBar.getProgress() + 100);
        PrefsUtil.putValue("checkbox_display_back_index", displayBackIndexCheckBox.isChecked());
        PrefsUtil.putValue("custom_back_content", customBackEdit.getText().toString());
        PrefsUtil.putValue("checkbox_hide_after_turn_over", hideAfterTurnOverCheckBox.isChecked());
        PrefsUtil.putValue("text_color_int", textColor);
        PrefsUtil.putValue("checkbox_sound_open", soundCheckBox.isChecked());
        PrefsUtil.putValue("checkbox_speech_open", speechCheckBox.isChecked());
        // Rate and pitch are stored as raw progress, so the bars restore exactly; conversion to a
        // rate or pitch happens only when speaking.
        PrefsUtil.putValue("speech_rate_int", speechRateSeekBar.getProgress());
        PrefsUtil.putValue("speech_pitch_int", speechPitchSeekBar.getProgress());
        PrefsUtil.putValue("checkbox_index_title_display_name_list_label", indexTitleCheckBox.isChecked());
        PrefsUtil.putValue("radio_sound_index", getCheckedRadioIndex(soundRadioGroup));
        // Posts TRUE on key_setting_changed for any observer of that key, and does so before
        // finish closes the screen.
        LiveEventBus.get("key_setting_changed").post(Boolean.TRUE);
        finish();
    }

    private void openColorPicker() {
        // Opens on the current textColor. Dialog id 0 is the id onColorSelected checks before
        // accepting a picked color.
        ColorPickerDialog.newBuilder()
            .setColor(textColor)
            .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
            .setDialogId(0)
            .setDialogTitle(R.string.mcdp_dialog_title)
            .setPresetsButtonText(R.string.mcdp_presets)
            .setCustomButtonText(R.string.mcdp_custom)
            .setSelectedButtonText(R.string.mcdp_ok)
            .show(SettingsActivity.this);
    }

    private void playSpeechTest() {
        // When the engine is not ready, only a toast is shown and nothing is spoken.
        if (!ttsEngine.isReady()) {
            ToastUtil.showShortToast("语音播报不可用，请检查系统TTS设置");
        } else {
            // Uses the bars' current positions, which may not be saved yet, so the user can hear a
            // change before saving it.
            float rate = rateFromProgress(speechRateSeekBar.getProgress());
            float pitch = pitchFromProgress(speechPitchSeekBar.getProgress());
            ttsEngine.setSpeechRate(rate);
            ttsEngine.setPitch(pitch);
            // Draws an index between 0 and the last array position, so adding sentences needs no
            // other change.
            int randomIndex = RandomGeneratorUtils.getInstance().generateRandomNumberMaxInRange(0, testSentences.length - 1);
            ttsEngine.speakFlush(testSentences[randomIndex]);
        }
    }

    /**
     * The confirm button of a CustomDialogFragment opens the payment method screen; the cancel
     * button does nothing.
     */
    @Override
    public void onConfirm(View view, int which) {
        startActivity(new Intent(this, PaymentMethodActivity2.class));
    }

    @Override
    public void onCancel(View view, int which) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Resets the widgets to the same defaults onCreate falls back to, without touching stored
        // preferences; the user still has to save for the reset to last.
        if (id == R.id.button_restore_default) {
            // Each progress and label pair uses the offsets from onCreate: 12 shows 14, 26 shows
            // 28 and 3 shows 4.
            maxTextSizeSeekBar.setProgress(12);
            maxTextSizeText.setText(String.valueOf(14));
            backTextSizeSeekBar.setProgress(26);
            backTextSizeText.setText(String.valueOf(28));
            rowCardSeekBar.setProgress(3);
            rowCardText.setText(String.valueOf(4));
            displayBackIndexCheckBox.setChecked(false);
            customBackEdit.setText(getResources().getString(R.string.default_custom_back_text));
            if (customBackEdit.hasFocus()) {
                customBackEdit.setSelection(customBackEdit.getText().length());
            }
            hideAfterTurnOverCheckBox.setChecked(false);
            // 900 plus the 100 ms floor is the default of 1000 ms.
            flipTimeSeekBar.setProgress(900);
            flipTimeText.setText(String.format("%sms", 1000));
            textColor = 0xFFF25542;
            colorPreviewText.setBackgroundColor(textColor);
            colorPreviewText.setText(formatColorHex(textColor));
            soundCheckBox.setChecked(true);
            speechCheckBox.setChecked(true);
            // 48 and 34 are the stored speech defaults, and both display as 1.0x.
            speechRateSeekBar.setProgress(48);
            speechRateText.setText(formatRate(48));
            speechPitchSeekBar.setProgress(34);
            speechPitchText.setText(formatPitch(34));
            indexTitleCheckBox.setChecked(true);
            // Checks the first sound without playing it, because the button is not pressed, then
            // posts a smooth scroll back to that button's left edge.
            RadioButton defaultRadio = (RadioButton) soundRadioGroup.getChildAt(0);
            defaultRadio.setChecked(true);
            radioScrollView.post(new Runnable() {
                @Override
                public void run() {
                    radioScrollView.smoothScrollTo(soundRadioGroup.getChildAt(0).getLeft(), 0);
                }
            });
        } else if (id == R.id.button_save) {
            // The save waits on PermissionHelper. The same saveSettings callback is also passed in
            // onRequestPermissionsResult, so the save can finish from the permission result as
            // well.
            PermissionHelper.requestPermissions(this, () -> saveSettings());
        } else if (id == R.id.button_back) {
            finish();
        } else if (id == R.id.bt_select_color) {
            openColorPicker();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission result to PermissionHelper together with the save callback, so a
        // save started by the save button can complete from here.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this, () -> saveSettings());
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Ignores colors from any dialog other than the one opened with id 0. The picked color is
        // held in textColor until the user saves.
        if (dialogId == 0) {
            textColor = color;
            colorPreviewText.setBackgroundColor(color);
            colorPreviewText.setText(formatColorHex(textColor));
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    protected void onDestroy() {
        // Stops and frees the sound player, and shuts down the speech engine if one was created,
        // before the activity goes away.
        soundController.stop();
        soundController.release();
        if (ttsEngine != null) {
            ttsEngine.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The sound preview pauses while the screen is hidden and resumes in onResume.
        soundController.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        soundController.resume();
        super.onResume();
    }
}

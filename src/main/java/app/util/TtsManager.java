/*
 * Wraps a TextToSpeech engine for Chinese speech. init creates the engine, whose callback
 * onInitStatus sets the language, defaults and the ready flag and then notifies the listener.
 * Speaking and tuning calls do nothing or return false until ready is true. The listener has to be
 * set before init to hear the outcome, and after shutdown init must run again.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsManager {

    public interface TtsInitListener {
        void onInitSucceeded();
        void onInitFailed();
    }

    private TextToSpeech tts;
    /**
     * Set true only after a successful init with Chinese available; every speak and tuning call
     * checks it first.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Read only when the init outcome is reported, so a listener set afterwards misses an outcome
     * already delivered.
     */
    private TtsInitListener initListener;

    public TtsManager() {
    }

    private void onInitStatus(int status) {
        Log.d("TTSManager", "initTextToSpeech onInit: status = " + status);

        // A success status is not enough: if setLanguage reports missing data or no support for
        // Chinese, the manager stays not ready and reports failure.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            int res = tts.setLanguage(Locale.CHINA);
            if (res != TextToSpeech.LANG_MISSING_DATA && res != TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.d("TTSManager", "语音播报初始化成功");
                ready.set(true);

                // Pitch and rate are reset to 1.0 on every successful init, overriding earlier
                // setter calls.
                tts.setPitch(1.0f);
                tts.setSpeechRate(1.0f);

                if (initListener != null) {
                    initListener.onInitSucceeded();
                }
            } else {
                Log.w("TTSManager", "语音播报数据丢失或不支持，系统不支持中文播报 result = " + res);
                ready.set(false);
                if (initListener != null) {
                    initListener.onInitFailed();
                }
            }
        } else {
            Log.e("TTSManager", "语音播报初始化失败 status = " + status);
            ready.set(false);
            if (initListener != null) {
                initListener.onInitFailed();
            }
        }
    }

    public void init(Context context) {
        try {
            // The engine reports its status later through onInitStatus; only an exception from the
            // constructor reports failure at once.
            tts = new TextToSpeech(context, this::onInitStatus);
        } catch (Exception e) {
            Log.e("TTSManager", "TTS 初始化异常: ", e);
            ready.set(false);
            if (initListener != null) {
                initListener.onInitFailed();
            }
        }
    }

    public boolean isReady() {
        return ready.get();
    }

    public boolean setPitch(float value) {
        if (!ready.get()) return false;
        if (tts == null) return false;
        // Clamped to 0.5–2.0 before reaching the engine, e.g. 3.0 becomes 2.0 and 0.2 becomes 0.5.
        float p = Math.max(0.5f, Math.min(2.0f, value));
        try {
            return tts.setPitch(p) == TextToSpeech.SUCCESS;
        } catch (Exception e) {
            Log.e("TTSManager", "Failed to set pitch", e);
            return false;
        }
    }

    public boolean setSpeechRate(float value) {
        if (!ready.get()) return false;
        if (tts == null) return false;
        // Clamped to 0.1–2.0, e.g. 0.05 becomes 0.1 and 5.0 becomes 2.0.
        float r = Math.max(0.1f, Math.min(2.0f, value));
        try {
            return tts.setSpeechRate(r) == TextToSpeech.SUCCESS;
        } catch (Exception e) {
            Log.e("TTSManager", "Failed to set speech rate", e);
            return false;
        }
    }

    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            // Clearing both the engine and the flag turns later calls into no-ops until init runs
            // again.
            tts = null;
            ready.set(false);
        }
    }

    public void speakAppend(String text) {
        if (!ready.get()) return;
        if (TextUtils.isEmpty(text)) return;
        if (tts != null) {
            // From API 21 the overload also takes a params bundle and an utterance ID, both null
            // here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_ADD places the text after any speech already queued.
                tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }
    }

    public void speakFlush(String text) {
        if (!ready.get()) return;
        if (TextUtils.isEmpty(text)) return;
        if (tts != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops current and queued speech and speaks this text at once.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    public void stop() {
        if (tts != null) {
            // Stops current and queued speech only; the engine and ready flag stay as they are.
            tts.stop();
        }
    }

    public void setOnTTSInitListener(TtsInitListener listener) {
        this.initListener = listener;
    }
}

/*
 * Loads the three flip sounds into a single-stream SoundPool at construction and plays one chosen
 * by index. SoundPool loads asynchronously, so a play right after construction can produce no
 * sound.
 */
package app.misc;

import android.media.AudioAttributes;
import android.media.SoundPool;

import cn.alrotor.app.libcommon.BaseApplication;
import cn.alrotor.flipcarddraw.R;

/**
 * 翻卡音效。音效的顺序与设置页的单选按钮顺序一致，index 即按钮位置。
 */
public class SoundPlaybackController {

    private static final int[] SOUNDS = {R.raw.flip_sound_1, R.raw.flip_sound_2, R.raw.flip_sound_3};

    private final SoundPool soundPool;
    private final int[] soundIds = new int[SOUNDS.length];
    /**
     * Stream id of the last play; 0 means none, which is also what SoundPool.play returns when it
     * fails.
     */
    private int streamId;

    public SoundPlaybackController() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (int i = 0; i < SOUNDS.length; i++) {
            soundIds[i] = soundPool.load(BaseApplication.getInstance(), SOUNDS[i], 1);
        }
    }

    /**
     * 播放第 index 个音效，超出范围时播放第一个
     */
    public void play(int index) {
        // Index 5 or -1 both play the first sound.
        int i = index >= 0 && index < soundIds.length ? index : 0;
        streamId = soundPool.play(soundIds[i], 1f, 1f, 1, 0, 1f);
    }

    public void stop() {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    /**
     * autoPause and autoResume act on every stream of this pool, not only the last one played.
     */
    public void pause() {
        soundPool.autoPause();
    }

    public void resume() {
        soundPool.autoResume();
    }

    /**
     * After release the pool can no longer play, so no other method should be called afterwards.
     */
    public void release() {
        soundPool.release();
    }
}

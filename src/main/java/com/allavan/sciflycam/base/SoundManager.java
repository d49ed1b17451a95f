/*
 * Plays the camera's shutter, focus, focus-failure and timer sounds through one shared SoundPool
 * reached via a lazily created singleton. preload must run before play, because play looks up the
 * pool ID that preload stored under each key constant.
 */
package com.allavan.sciflycam.base;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalverex.asuszenflash.R;

public class SoundManager {
    /** keys of sound to play */
    public static final int SOUND_SHUTTER = 0;

    public static final int SOUND_FOUCE = 1;

    public static final int SOUND_FOUCE_FAIL = 2;

    public static final int SOUND_TIMER = 3;

    private final static int SOUND_MAX = 4; // max sound number to play

    private static SoundManager mSingleton = null;

    private SoundPool mSoundPool;

    /**
     * Indexed by the SOUND_* keys; each slot holds zero until preload stores the pool's load ID.
     */
    private int[] mSoundsFD = new int[SOUND_MAX];

    public static SoundManager getSingleton() {
        if (mSingleton == null) {
            mSingleton = new SoundManager();
        }

        return mSingleton;
    }

    private SoundManager() {
        mSoundPool = new SoundPool(SOUND_MAX, AudioManager.STREAM_NOTIFICATION, 0);
    }

    public void preload(Context context) {
        mSoundsFD[SOUND_SHUTTER] = mSoundPool.load(context, R.raw.snd_capture, 1);
        mSoundsFD[SOUND_FOUCE] = mSoundPool.load(context, R.raw.camera_focus, 1);
        mSoundsFD[SOUND_FOUCE_FAIL] = mSoundPool.load(context, R.raw.focus_failure, 1);
        mSoundsFD[SOUND_TIMER] = mSoundPool.load(context, R.raw.camera_timer, 1);
    }

    public void play(int sound) {
        // Plays at full left and right volume, priority 0, no loop, normal rate; a key outside 0
        // to 3 throws ArrayIndexOutOfBoundsException.
        mSoundPool.play(mSoundsFD[sound], 1, 1, 0, 0, 1);
    }
}

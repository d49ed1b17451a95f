/*
 * Runs a background thread that, while sampling is enabled, reads an ambient light sensor value
 * every 50 ms and keeps the highest reading seen. autoOptimalize records the current reading as a
 * baseline and turns sampling on. analyseOptimalityPower turns sampling off and maps the baseline,
 * and how far readings rose above it, to a flash power kept in mFlashPower. getAutoPower either
 * derives a small power from two brightness values or, for a negative base, scales down that
 * stored power. The thread starts as soon as an instance is built and runs until release
 * interrupts and joins it.
 */
package com.allavan.sciflycam.base;

import android.util.Log;

import com.talvevio.FlashManager;

import java.util.Random;

public class OptimalityParameter implements Runnable{
    private static final String TAG = "OptimalityParameter";
    private static final boolean GET_REAL_DATA = true;
    private static final short DEFAULT_FLASH_POWER = 26;

    private static final short AMBLIGHT_LOW_THRESHOLD = 32;
    private static final short AMBLIGHT_MID_THRESHOLD = 0x70;
    private static final short AMBLIGHT_DIFF_HIGH = 16;
    private static final short AMBLIGHT_DIFF_MID = 2;

    private short mFlashPower = DEFAULT_FLASH_POWER;
    private volatile int mBaseALS = 0;
    private volatile int mMaxALS = 0;
    /**
     * Starts true, so the new thread idles until autoOptimalize clears it.
     */
    private volatile boolean mStopGetALS = true;
    volatile Thread mTheThead = null;

    public OptimalityParameter() {
        mTheThead = new Thread(this);
        mTheThead.start();
}

    /*
     * Takes the current ALS as the baseline and starts tracking the maximum ALS.
     */
    public void autoOptimalize() {
        mBaseALS = getALS();
        mMaxALS = mBaseALS;
        mStopGetALS = false;
    }

    @Override
    public void run() {
        // Only the thread created in the constructor may run this loop; a direct call to run from
        // any other thread throws.
        if (mTheThead != Thread.currentThread()) {
            throw new RuntimeException();
        }
        while (!Thread.interrupted() && mTheThead != null) {
            if (!mStopGetALS) {
                int tmp = getALS();
                // Keeps the running maximum, e.g. a baseline of 20 followed by readings 25, 40 and
                // 30 leaves mMaxALS at 40.
                mMaxALS = (tmp > mMaxALS) ? tmp : mMaxALS;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so it is set again here;
                // otherwise the loop condition would not see the interrupt and the thread would
                // not stop.
                Thread.currentThread().interrupt();
            }
        }
    }

    private int getALS() {
        // With no FlashManager instance every reading is 0, so the baseline and maximum stay 0 and
        // the lowest-light branch is chosen.
        return FlashManager.isInstance() ? FlashManager.getInstance(null).getALS() : 0;
    }

    /*
     * Stops ALS tracking and picks the flash power from the baseline ALS and its rise.
     */
    public int analyseOptimalityPower() {
        int diff = 0;
        mStopGetALS = true;
        // A rise below the baseline counts as zero. Example: baseline 20 and maximum 40 give diff
        // 20, which is at least 16 with a baseline under 32, so the power becomes 0x46.
        diff = mMaxALS > mBaseALS ? mMaxALS - mBaseALS : 0;
        if (mBaseALS < AMBLIGHT_LOW_THRESHOLD) {
            if (diff >= AMBLIGHT_DIFF_HIGH)
                mFlashPower = 0x46;
            else if (diff >= AMBLIGHT_DIFF_MID)
                mFlashPower = 0x64;
            else
                mFlashPower = 0x64;
        } else if (mBaseALS < AMBLIGHT_MID_THRESHOLD) {
            if (diff >= AMBLIGHT_DIFF_HIGH)
                mFlashPower = 0x5a;
            else
                mFlashPower = 0x82;
        }  else {
            if (diff >= AMBLIGHT_DIFF_HIGH)
                mFlashPower = 0x96;
            else
                mFlashPower = 0xfa;
        }
        Log.d(TAG, "Auto Optimalize before ALS ="
                + mBaseALS + ", after ALS = " + mMaxALS + ", power = " + mFlashPower);
        return mFlashPower;
    }

    void release() {
        if (mTheThead != null) {
            mTheThead.interrupt();
            try {
                mTheThead.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mTheThead.interrupt();
            }
        }
    }

    static Random test1 = new Random(100);
	/*
     * Picks a flash power from the base brightness and its difference to the
     * current brightness; a negative base falls back to the analysed power.
     */
	public short getAutoPower(int baseBrightness, int brightness) {
        // 4 is kept whenever the brightness rose by 10 or more, in either base range.
        short flashPower = 4;

        if (baseBrightness > -1) {
			int luxDiff = brightness - baseBrightness;
            if (baseBrightness <= 0x19) {
               if (luxDiff < 10) {
                   // Example: base 20 with brightness 27 gives a diff of 7 and power 10;
                   // brightness 22 gives a diff of 2 and power 70.
                   flashPower = (luxDiff >= 5) ?
                        (short)10:
                        (short)70;
                }
            } else {
                if (luxDiff < 10) {
                    flashPower = (luxDiff >= 5) ?
                        (short)7 :
                        (short)15;
                }
            }
        } else {
           // Integer division, so an analysed power of 0x64 (100) gives 10, and the default of 26
           // gives 2.
           flashPower = (short)(mFlashPower/10);
		}

		return flashPower;
	}
}

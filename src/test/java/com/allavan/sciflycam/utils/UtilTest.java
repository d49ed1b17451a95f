/*
 * Checks that `Util.roundOrientation` snaps a sensor angle to 0, 90, 180 or 270, and that with an
 * orientation already held it moves only once the angle is far enough from it.
 */
package com.allavan.sciflycam.utils;

import static org.junit.Assert.assertEquals;

import android.view.OrientationEventListener;

import org.junit.Test;

public class UtilTest {

    @Test
    public void roundOrientationSnapsToQuartersWithHysteresis() {
        int unknown = OrientationEventListener.ORIENTATION_UNKNOWN;
        // With nothing held, the nearest quarter wins: 44 goes to 0, 46 to 90, and 350 wraps round
        // to 0.
        assertEquals(0, Util.roundOrientation(44, unknown));
        assertEquals(90, Util.roundOrientation(46, unknown));
        assertEquals(0, Util.roundOrientation(350, unknown));
        // a change needs 50 degrees from the orientation held
        assertEquals(0, Util.roundOrientation(49, 0));
        assertEquals(90, Util.roundOrientation(50, 0));
        // 315 is 45 degrees from 0, short of 50, so 0 is kept; 310 is 50 away and goes to 270.
        assertEquals(0, Util.roundOrientation(315, 0));
        assertEquals(270, Util.roundOrientation(310, 0));
        // 135 is 45 degrees from the held 180, so 180 is kept.
        assertEquals(180, Util.roundOrientation(135, 180));
    }
}

/*
 * Checks two properties of CameraPreference under Robolectric. Clearing the main preference file
 * must leave the advanced file's values in place, and every key getter must return a key distinct
 * from all the others.
 */
package com.allavan.sciflycam.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferenceTest {

    @Test
    public void clearingMainKeepsAdvanced() {
        CameraPreference.initPreferences(RuntimeEnvironment.getApplication());
        String key = CameraPreference.getSceneModePreferenceKey();
        // The same key is written to both files with different values, so a clear that reached the
        // wrong file shows up in one of the asserts.
        CameraPreference.setStringValue("CAMERA_PREFRENCES_MAIN", key, "night");
        CameraPreference.setStringValue("CAMERA_PREFRENCES_ADV", key, "beach");
        CameraPreference.setIntValue("CAMERA_PREFRENCES_ADV", CameraPreference.getRunTimePreferenceKey(), 3);

        // as CameraActivity does at every start
        CameraPreference.clearPreferences("CAMERA_PREFRENCES_MAIN");

        assertFalse(CameraPreference.contains("CAMERA_PREFRENCES_MAIN", key));
        assertEquals("auto", CameraPreference.getStringValue("CAMERA_PREFRENCES_MAIN", key, "auto"));
        assertTrue(CameraPreference.contains("CAMERA_PREFRENCES_ADV", key));
        assertEquals("beach", CameraPreference.getStringValue("CAMERA_PREFRENCES_ADV", key, "auto"));
        assertEquals(3, CameraPreference.getIntValue("CAMERA_PREFRENCES_ADV",
                CameraPreference.getRunTimePreferenceKey(), 0));
    }

    @Test
    public void everyKeyIsItsOwnString() throws Exception {
        Set<String> keys = new HashSet<String>();
        int count = 0;
        for (Method m : CameraPreference.class.getMethods()) {
            // Picks every public method named get…Key, plus getExternalFlashTps. && binds tighter
            // than ||, so that one name needs no other test.
            if (m.getName().startsWith("get") && m.getName().contains("Key")
                    || m.getName().equals("getExternalFlashTps")) {
                // Getters with no parameter are called once. The others are called with the ints 0
                // and 1, so indexed keys must also differ between the two indexes.
                Object[][] args = m.getParameterTypes().length == 0
                        ? new Object[][] {{}} : new Object[][] {{0}, {1}};
                for (Object[] a : args) {
                    keys.add((String) m.invoke(null, a));
                    count++;
                }
            }
        }
        // Any two calls that return the same string make the set smaller than the call count.
        assertEquals(count, keys.size());
    }
}

/*
 * Exercises DeviceDataManager under Robolectric against the database it reads. A listener captures
 * the two configurations a query answers with, and the device and configuration read back from the
 * settings file. Each helper call builds a fresh manager with that listener, and the fields keep
 * the values of the last callback.
 */
package com.allavan.sciflycam.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDataManagerTest {
    /**
     * Set by onQueryALLDatabaseFinish to the two configurations a query answers with, stored as
     * u03 and u04. Both are null when no row matches.
     */
    private ConfigData u03;
    private ConfigData u04;

    private DeviceData readDevice;
    private ConfigData readConfig;

    private DeviceDataManager manager() {
        DeviceDataManager manager = new DeviceDataManager(RuntimeEnvironment.getApplication());
        manager.setOnDatabaseListener(new DeviceDataManager.OnDatabaseListener() {
            public boolean onUploadFinish(int value) { return false; }
            public void onQueryDatabaseFinish(DeviceData deviceData, ConfigData configData) { }
            public void onQueryALLDatabaseFinish(ConfigData configDataF1, ConfigData configDataU04) {
                u03 = configDataF1;
                u04 = configDataU04;
            }
            public boolean onWriteXMLFinish() { return false; }
            public boolean onReadXMLFinish(DeviceData data, ConfigData cd) {
                readDevice = data;
                readConfig = cd;
                return false;
            }
            public void onRequestServerFinish(DeviceData data, ConfigData configData) { }
        });
        return manager;
    }

    /**
     * queryDatabase must answer through the listener before it returns, because the asserts read
     * the fields right after the call.
     */
    private void query(String model, String manufacturer, long version) {
        manager().queryDatabase(model, manufacturer, version);
    }

    @Test
    public void modelLookupRetriesWithoutLastCharacterAndBoundsFirmware() {
        // ASUS_Z00LDD must find both configurations, with charger values 0x64 and 0x78.
        // ASUS_Z00LDDC must find none, and a different manufacturer must find none either.
        query("ASUS_Z00LDD", "asus", -1L);
        assertEquals(0x64, u03.getChargerShort());
        assertEquals(0x78, u04.getChargerShort());
        query("ASUS_Z00LDDC", "asus", -1L);
        assertNull(u03);
        assertNull(u04);
        query("ASUS_Z00LD", "Google", -1L);
        assertNull(u03);

        // ASUS_Z00AD has rows from firmware 2.17 (Delta 5 / 6) and 2.20.40.59 (Delta 7 / 8)
        query("ASUS_Z00AD", "asus", 2001900000000L);
        // 2001900000000 must select the 2.17 row, and 2002100000000 the later one.
        assertEquals(5, u03.getDeltaShort());
        assertEquals(6, u04.getDeltaShort());
        assertTrue(u03.getSupportDevice());
        query("ASUS_Z00AD", "asus", 2002100000000L);
        assertEquals(7, u03.getDeltaShort());
        assertEquals(8, u04.getDeltaShort());
        query("ASUS_Z00AD", "asus", 1000000000000L); // older than every row: the first, not supported
        assertEquals(5, u03.getDeltaShort());
        assertFalse(u03.getSupportDevice());
        assertFalse(u04.getSupportDevice());
        query("ASUS_Z00AD", "asus", -1L); // version unknown: the first row
        assertEquals(5, u03.getDeltaShort());
        assertTrue(u03.getSupportDevice());
    }

    @Test
    public void newDataForAKnownModelIsItsNewestVersion() {
        DeviceData device = new DeviceData();
        device.setManufacturer("asus");
        device.setMobileModel("ASUS_Z00AD");
        ConfigData config = new ConfigData();
        config.setDelta("0x09");
        manager().insertDatabase(RuntimeEnvironment.getApplication(), device, config);
        // The version that chose the 2.17 row before now returns the inserted Delta 0x09, read as
        // 9, so the new row answers for that model.
        query("ASUS_Z00AD", "asus", 2001900000000L);
        assertEquals(9, u03.getDeltaShort());
    }

    @Test
    public void settingsFileReadsBackWhatWasWritten() {
        ConfigData config = new ConfigData();
        config.setDistance("0x10,0x20,0x30");
        config.setResol("2");
        // Writing and reading go through separate managers, so the values must come from the file
        // and not from memory.
        manager().writeXML(new DeviceData(), config);
        manager().readXML();
        assertEquals("0x10,0x20,0x30", readConfig.getDistance());
        assertEquals("2", readConfig.getResol());
        assertEquals("", readDevice.getSignature()); // an empty element reads as empty
        XMLAdapter xml = new XMLAdapter(RuntimeEnvironment.getApplication());
        // The values just read are written back first, so the later refusal is known to come from
        // the null flag alone.
        assertTrue(xml.Write(readDevice, readConfig));
        readDevice.setCameraFlag(null); // a value the file cannot hold: refused, the saved file stays
        assertFalse(xml.Write(readDevice, readConfig));
        manager().readXML();
        assertEquals("2", readConfig.getResol());
    }
}

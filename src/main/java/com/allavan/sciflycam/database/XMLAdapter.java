/*
 * Saves one DeviceData and ConfigData pair as an XML file in the app's private files directory,
 * and reads the pair back. Write builds the whole document in memory through writeXml, then
 * overwrites the file with it. ReadXML walks the file with a pull parser, rebuilds both objects
 * and hands them to a DeviceDataManager.OnDatabaseListener. The two sides share only the path set
 * in the constructor and the element names. A name must match on both sides for a value to survive
 * a round trip.
 */
package com.allavan.sciflycam.database;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XMLAdapter {
    private Context mcontext = null;
    /**
     * Absolute path of the config file, used by both Write and ReadXML. It is empty until the
     * constructor fills it.
     */
    private String FILE_PATH = "";
    /**
     * The leading slash is needed because the constructor appends this name to the string form of
     * getFilesDir(), which has no trailing separator.
     */
    private final String FILE_NAME = "/flashCameraConfig.xml";

    public XMLAdapter(Context c) {
        mcontext = c;
        FILE_PATH = mcontext.getFilesDir() + FILE_NAME;
    }

    /**
     * Writes both objects into one string under a DATA root, with a DeviceData section and a
     * ConfigData section holding one child element per field. Integer fields become text through +
     * "". Any exception is swallowed and null is returned; Write treats null as failure, so
     * nothing is written to disk.
     */
    private String writeXml(DeviceData device, ConfigData config) {
        String result = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Start document
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "DATA");

            // add DeviceInfo
            serializer.startTag(null, "DeviceData");
            serializer.startTag(null, "Manufacturer");
            serializer.text(device.getManufacturer());
            serializer.endTag(null, "Manufacturer");
            // The element is named MobileMode although it carries getMobileModel(). ReadXML looks
            // for the same name, so a rename has to be made in both places.
            serializer.startTag(null, "MobileMode");
            serializer.text(device.getMobileModel());
            serializer.endTag(null, "MobileMode");
            serializer.startTag(null, "Signature");
            serializer.text(device.getSignature());
            serializer.endTag(null, "Signature");
            serializer.startTag(null, "SupportStatus");
            // SupportStatus, ConfigTime and DevTypeId are written as decimal text and read back
            // with Integer.valueOf, so a value written here that does not parse as an int makes
            // the whole read fail.
            serializer.text(device.getSupportStatus() + "");
            serializer.endTag(null, "SupportStatus");
            serializer.startTag(null, "ConfigTime");
            serializer.text(device.getConfigTime() + "");
            serializer.endTag(null, "ConfigTime");
            serializer.startTag(null, "CameraFlag");
            serializer.text(device.getCameraFlag());
            serializer.endTag(null, "CameraFlag");
            serializer.startTag(null, "SoftwareVersion");
            serializer.text(device.getSoftwareVersion());
            serializer.endTag(null, "SoftwareVersion");
            serializer.startTag(null, "HardwareVersion");
            serializer.text(device.getHardwareVersion());
            serializer.endTag(null, "HardwareVersion");
            serializer.startTag(null, "DevTypeId");
            serializer.text(device.getDevTypeId() + "");
            serializer.endTag(null, "DevTypeId");
            serializer.endTag(null, "DeviceData");

            // add ConfigInfo
            serializer.startTag(null, "ConfigData");
            serializer.startTag(null, "ALS");
            serializer.text(config.getALS());
            serializer.endTag(null, "ALS");
            serializer.startTag(null, "ISO");
            serializer.text(config.getISO());
            serializer.endTag(null, "ISO");
            serializer.startTag(null, "Shutter");
            serializer.text(config.getShutter());
            serializer.endTag(null, "Shutter");
            serializer.startTag(null, "Distance");
            serializer.text(config.getDistance());
            serializer.endTag(null, "Distance");
            serializer.startTag(null, "LED");
            serializer.text(config.getLED());
            serializer.endTag(null, "LED");
            serializer.startTag(null, "Charger");
            serializer.text(config.getCharger());
            serializer.endTag(null, "Charger");
            serializer.startTag(null, "Threshold");
            serializer.text(config.getThreshold());
            serializer.endTag(null, "Threshold");
            serializer.startTag(null, "Delta");
            serializer.text(config.getDelta());
            serializer.endTag(null, "Delta");
            serializer.startTag(null, "Reserved1");
            serializer.text(config.getReserved1());
            serializer.endTag(null, "Reserved1");
            serializer.startTag(null, "Reserved2");
            serializer.text(config.getReserved2());
            serializer.endTag(null, "Reserved2");
            serializer.startTag(null, "Reserved3");
            serializer.text(config.getReserved3());
            serializer.endTag(null, "Reserved3");
            serializer.startTag(null, "Reserved4");
            serializer.text(config.getReserved4());
            serializer.endTag(null, "Reserved4");
            serializer.startTag(null, "HeadOTG");
            serializer.text(config.getHeadOTG());
            serializer.endTag(null, "HeadOTG");
            serializer.startTag(null, "Tune");
            serializer.text(config.getTune());
            serializer.endTag(null, "Tune");
            serializer.startTag(null, "Resol");
            serializer.text(config.getResol());
            serializer.endTag(null, "Resol");
            serializer.endTag(null, "ConfigData");

            // End document
            serializer.endTag(null, "DATA");
            serializer.endDocument();

            // The string is taken only after endDocument, which closes and flushes any open tags
            // into the writer.
            result = writer.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns true only when serialization produced a string and the bytes were written. A missing
     * file is created; an existing one is truncated by FileOutputStream, so old contents are
     * replaced rather than appended. Any IOException, including one from createNewFile, yields
     * false.
     */
    public boolean Write(DeviceData device, ConfigData config) {
        boolean isScuccess = false;
        try {
            File file = new File(FILE_PATH);
            String xml = writeXml(device, config);
            // Because of short-circuiting, createNewFile runs only when the file is absent, and a
            // null xml leaves the disk untouched.
            if (xml != null && (file.exists() || file.createNewFile())) {
                Log.d("configlog", file.toString());
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(xml.getBytes());
                }
                // This line is reached only after try-with-resources has closed the stream without
                // error.
                isScuccess = true;
            }
        } catch (FileNotFoundException e) {
            isScuccess = false;
        } catch (IOException e) {
            isScuccess = false;
        }
        return isScuccess;
    }

    /**
     * Reports through listener.onReadXMLFinish once on each path. It passes (null, null) when the
     * file is missing or any exception occurs while parsing. Otherwise it passes the objects it
     * built, either of which is null if its section element never appeared.
     */
    public void ReadXML(DeviceDataManager.OnDatabaseListener listener) {
        DeviceData deviceData = null;
        ConfigData configData = null;

        File file = new File(FILE_PATH);
        if (!file.exists()) {
            Log.d("configlog", FILE_PATH + "is not exit!");
            listener.onReadXMLFinish(null, null);
            return;
        }

        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            int curTag = parser.getEventType();
            // START_TAG events for DeviceData and ConfigData create fresh objects. For a leaf, its
            // branch advances onto the text, and the loop's next() then steps past the closing
            // tag. A leaf that appears before its section start meets a null object and throws a
            // NullPointerException, which the catch below handles.
            while (curTag != XmlPullParser.END_DOCUMENT) {
                switch (curTag) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("DeviceData")) {
                        deviceData = new DeviceData();
                    } else if (parser.getName().equals("Manufacturer")) {
                        // For <Manufacturer>abc</Manufacturer>, next() lands on the TEXT event and
                        // getText() returns "abc". For an empty element, next() lands on END_TAG,
                        // where getText() returns null, so the setter receives null.
                        parser.next();
                        deviceData.setManufacturer(parser.getText());
                    } else if (parser.getName().equals("MobileMode")) {
                        parser.next();
                        deviceData.setMobileModel(parser.getText());
                    } else if (parser.getName().equals("Signature")) {
                        // nextText() reads the text and leaves the parser on END_TAG. Unlike the
                        // next()/getText() pair, it returns "" for an empty element.
                        deviceData.setSignature(parser.nextText());
                    } else if (parser.getName().equals("SupportStatus")) {
                        parser.next();
                        // Integer.valueOf throws NumberFormatException for text such as "abc" or
                        // for null. That sends the whole read to the catch block and discards
                        // everything parsed so far.
                        deviceData.setSupportStatus(Integer.valueOf(parser.getText()));
                    } else if (parser.getName().equals("ConfigTime")) {
                        parser.next();
                        deviceData.setConfigTime(Integer.valueOf(parser.getText()));
                    } else if (parser.getName().equals("CameraFlag")) {
                        parser.next();
                        deviceData.setCameraFlag(parser.getText());
                    } else if (parser.getName().equals("SoftwareVersion")) {
                        parser.next();
                        deviceData.setSoftwareVersion(parser.getText());
                    } else if (parser.getName().equals("HardwareVersion")) {
                        parser.next();
                        deviceData.setHardwareVersion(parser.getText());
                    } else if (parser.getName().equals("DevTypeId")) {
                        parser.next();
                        deviceData.setDevTypeId(Integer.valueOf(parser.getText()));
                    } else if (parser.getName().equals("ConfigData")) {
                        configData = new ConfigData();
                    } else if (parser.getName().equals("ALS")) {
                        parser.next();
                        configData.setALS(parser.getText());
                    } else if (parser.getName().equals("ISO")) {
                        parser.next();
                        configData.setISO(parser.getText());
                    } else if (parser.getName().equals("Shutter")) {
                        parser.next();
                        configData.setShutter(parser.getText());
                    } else if (parser.getName().equals("Distance")) {
                        parser.next();
                        configData.setDistance(parser.getText());
                    } else if (parser.getName().equals("LED")) {
                        parser.next();
                        configData.setLED(parser.getText());
                    } else if (parser.getName().equals("Charger")) {
                        parser.next();
                        configData.setCharger(parser.getText());
                    } else if (parser.getName().equals("Threshold")) {
                        parser.next();
                        configData.setThreshold(parser.getText());
                    } else if (parser.getName().equals("Delta")) {
                        parser.next();
                        configData.setDelta(parser.getText());
                    } else if (parser.getName().equals("Reserved1")) {
                        parser.next();
                        configData.setReserved1(parser.getText());
                    } else if (parser.getName().equals("Reserved2")) {
                        parser.next();
                        configData.setReserved2(parser.getText());
                    } else if (parser.getName().equals("Reserved3")) {
                        parser.next();
                        configData.setReserved3(parser.getText());
                    } else if (parser.getName().equals("Reserved4")) {
                        parser.next();
                        configData.setReserved4(parser.getText());
                    } else if (parser.getName().equals("HeadOTG")) {
                        parser.next();
                        configData.setHeadOTG(parser.getText());
                    } else if (parser.getName().equals("Tune")) {
                        parser.next();
                        configData.setTune(parser.getText());
                    } else if (parser.getName().equals("Resol")) {
                        parser.next();
                        configData.setResol(parser.getText());
                    }
                    // Tag names not listed above fall through untouched, so extra elements in the
                    // file are ignored.
                    break;
                case XmlPullParser.END_TAG:
                    break;
                }
                curTag = parser.next();
            }
        } catch (Exception e) {
            // On failure, partial results are dropped and the caller gets both nulls, the same as
            // for a missing file.
            listener.onReadXMLFinish(null, null);
            e.printStackTrace();
            return;
        }
        listener.onReadXMLFinish(deviceData, configData);
    }

}

package com.allavan.sciflycam.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Tools {

    /** drops the device databases copied into the files folder, so the ones in assets are copied again */
    public static void deleteDatabase(Context context) {
        // Deleting a file that is not there does nothing.
        new File(context.getFilesDir(), "flashCameraDB.db").delete();
        new File(context.getFilesDir(), "flashCameraDBForU04.db").delete();
    }

    /** whether the storage holds at least sizeMB megabytes free */
    public static boolean isAvaiableSpace(int sizeMB) {
        // Integer division rounds down: 99.9 MB free counts as 99.
        return Environment.getExternalStorageDirectory().getUsableSpace() / (1024 * 1024) >= sizeMB;
    }
}

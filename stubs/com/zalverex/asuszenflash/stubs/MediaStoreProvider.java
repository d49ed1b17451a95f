/*
 * Stand-in for Android's media provider (MediaStore, authority "media": the images and video tables,
 * with the file of a row opened by its _data) and for its media scanner (MediaScannerConnection.scanFile
 * adds or updates the row of each file with its path, then reports the row's uri on the main thread,
 * later, as on a phone). Use: @Config(shadows = MediaStoreProvider.Scanner.class), then
 * MediaStoreProvider.install().
 */
package com.zalverex.asuszenflash.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " mime_type TEXT, _size INTEGER, orientation INTEGER, datetaken INTEGER, date_modified INTEGER,"
            + " width INTEGER, height INTEGER)";

    private SQLiteDatabase db;

    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    // content://media/external/images/media[/id]
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : null;
        if (selection == null || selection.isEmpty()) {
            return id;
        }
        return id == null ? selection : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every uri, whereas Android's media provider reports the MIME type of its
        // image and video uris.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {"_data"}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opens the file read-only whatever mode is asked, unlike Android's media provider, which
        // also opens media files for writing.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                final MediaScannerConnection.OnScanCompletedListener callback) {
            for (final String path : paths) {
                File file = new File(path);
                // Only an ".mp4" suffix counts as video, and every other file is recorded as
                // image/jpeg with width, height and orientation left empty, whereas Android's
                // scanner works out the type and these values from the file itself.
                boolean video = path.endsWith(".mp4");
                Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put("_data", path);
                values.put("_display_name", file.getName());
                values.put("mime_type", video ? "video/mp4" : "image/jpeg");
                values.put("_size", file.length());
                values.put("datetaken", file.lastModified());
                Cursor c = context.getContentResolver().query(table, new String[] {"_id"}, "_data=?",
                        new String[] {path}, null);
                final Uri uri = c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0))
                        : context.getContentResolver().insert(table, values);
                c.close();
                context.getContentResolver().update(uri, values, null, null);
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onScanCompleted(path, uri);
                        }
                    });
                }
            }
        }
    }
}

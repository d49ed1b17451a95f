/*
 * Checks that ExifUtility stores a list of tag strings inside a JPEG's maker note and reads the
 * same list back, both when rewriting a file in place and when writing a byte array out to a new
 * path. Each test encodes a small single-colour JPEG in memory, runs a read, set, write sequence
 * on ExifUtility, then rereads the result with a separate instance. It also decodes the image to
 * confirm the pixel data still opens at 64 by 48. The raw maker-note text is read through
 * ExifInterface to pin down where the tag block sits relative to other maker-note text.
 */
package com.teltario.utility.exif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory run real codecs, so the bytes
 * written and decoded here are genuine JPEG data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExifUtilityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Encodes a 64 by 48 solid-colour bitmap at quality 90; these dimensions are exactly what
     * assertDecodes checks, so changing one means changing the other.
     */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private String jpegFile() throws Exception {
        // TemporaryFolder.newFile throws if the name already exists, so jpegFile can be called
        // only once per test; each test gets a fresh folder.
        File file = folder.newFile("p.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(jpeg());
        out.close();
        return file.getPath();
    }

    /**
     * Uses plain ExifInterface rather than ExifUtility, so the tests see the exact maker-note
     * text, including any text outside the tag block.
     */
    private static String makerNote(String path) throws Exception {
        ExifInterface exif = new ExifInterface();
        exif.readExif(path);
        return exif.getTagStringValue(ExifInterface.TAG_MAKER_NOTE);
    }

    /**
     * A null decode or a different size would mean the EXIF rewrite damaged the compressed image
     * data.
     */
    private static void assertDecodes(String path) throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertNotNull(bitmap);
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void zenCircleTagsWrittenToFileAndBytesReadBack() throws Exception {
        String path = jpegFile();
        ExifUtility utility = new ExifUtility();
        utility.readExif(path);
        // A freshly encoded JPEG has no tag block, and the getter then returns null rather than an
        // empty list.
        assertNull(utility.getZenCircleTags());
        utility.setZenCircleTags(Arrays.asList("FlashCamera", "LowNoiseMode"));
        // The one-argument writeExif rewrites the file that was read and reports success as a
        // boolean.
        assertEquals(true, utility.writeExif(path));

        // A separate instance proves the list comes from the file on disk, not from state held by
        // utility.
        ExifUtility reader = new ExifUtility();
        reader.readExif(path);
        assertEquals(Arrays.asList("FlashCamera", "LowNoiseMode"), reader.getZenCircleTags());
        assertDecodes(path);

        // the camera's bytes into a new file, as ExifUtil.writeASUSTags does
        String other = new File(folder.getRoot(), "q.jpg").getPath();
        ExifUtility bytes = new ExifUtility();
        byte[] data = jpeg();
        // readExif also accepts the encoded bytes directly, so no source file is needed before
        // writing.
        bytes.readExif(data);
        bytes.setZenCircleTagsPrepend(Arrays.asList("FlashCamera"));
        // The two-argument form writes the given bytes plus the tags to other, a path that does
        // not exist yet.
        assertEquals(true, bytes.writeExif(data, other));
        reader.readExif(other);
        assertEquals(Arrays.asList("FlashCamera"), reader.getZenCircleTags());
        assertDecodes(other);
    }

    @Test
    public void prependKeepsTheMakerNoteAfterAndAppendReplacesOrAddsAfter() throws Exception {
        String path = jpegFile();
        ExifInterface exif = new ExifInterface();
        exif.readExif(path);
        // Seeds the maker note with vendor text so the following steps can show where the tag
        // block is placed relative to it.
        exif.setTag(exif.buildTag(ExifInterface.TAG_MAKER_NOTE, "VENDOR"));
        exif.forceRewriteExif(path);

        ExifUtility utility = new ExifUtility();
        utility.readExif(path);
        utility.setZenCircleTagsAppend(Arrays.asList("A", "B"));
        utility.writeExif(path);
        // Append leaves the existing text first and adds the block after it.
        assertEquals("VENDOR<ZenCircleTag>A,B</ZenCircleTag>", makerNote(path));

        utility.readExif(path);
        utility.setZenCircleTagsAppend(Arrays.asList("C"));
        utility.writeExif(path);
        // A second append replaces the block already at the end instead of adding another, so A,B
        // becomes C.
        assertEquals("VENDOR<ZenCircleTag>C</ZenCircleTag>", makerNote(path));

        utility.readExif(path);
        utility.setZenCircleTagsPrepend(Arrays.asList("D"));
        utility.writeExif(path);
        // Prepend puts a new block in front and leaves both the vendor text and the trailing block
        // as they were.
        assertEquals("<ZenCircleTag>D</ZenCircleTag>VENDOR<ZenCircleTag>C</ZenCircleTag>", makerNote(path));
        utility.readExif(path);
        // With two blocks in the maker note, the reader returns the first one, D, not C.
        assertEquals(Arrays.asList("D"), utility.getZenCircleTags());
        assertDecodes(path);
    }

    @Test
    public void missingFileIsNotWritten() throws Exception {
        ExifUtility utility = new ExifUtility();
        utility.readExif(jpeg());
        utility.setZenCircleTags(Arrays.asList("A"));
        // The one-argument writeExif does not create a missing file; it returns false, unlike the
        // two-argument form used above.
        assertFalse(utility.writeExif(new File(folder.getRoot(), "none.jpg").getPath()));
    }
}

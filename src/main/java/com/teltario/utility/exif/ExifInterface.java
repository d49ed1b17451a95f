/*
 * Keeps two views of one JPEG's EXIF in step: a Sanselan TiffOutputSet used for writing, and a
 * list of ExifTag values used for lookups. readExif fills both from the image, and setTag replaces
 * one tag's value in both. writeExif rewrites the image's EXIF losslessly from the output set, or
 * strips the EXIF when no set is held. Lookups go by tag number and return the first matching tag
 * in the list.
 */
package com.teltario.utility.exif;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * EXIF of a JPEG, read and written by Apache Sanselan. Tags are named by their number;
 * those built here are tags of the Exif IFD (where the MakerNote sits) of one-byte types.
 */
public class ExifInterface {
    public static final int TAG_MAKER_NOTE = ExifTagConstants.EXIF_TAG_MAKER_NOTE.tag;

    /** the EXIF to write; null when none is held */
    private TiffOutputSet mOutputSet;
    /**
     * Tags are kept in the order they were read or set. readExif adds every field of every
     * directory, so the same tag number can appear more than once, and getTag then returns the
     * first.
     */
    private final List<ExifTag> mTags = new ArrayList<ExifTag>();

    public void readExif(byte[] jpeg) throws IOException {
        // Clears first, so for a JPEG without EXIF nothing is held afterwards and writeExif would
        // remove the EXIF.
        clearExif();
        try {
            IImageMetadata metadata = Sanselan.getMetadata(jpeg);
            TiffImageMetadata exif = metadata instanceof JpegImageMetadata
                    ? ((JpegImageMetadata) metadata).getExif() : null;
            if (exif == null) {
                return;
            }
            mOutputSet = exif.getOutputSet();
            for (Object item : exif.getAllFields()) {
                TiffField field = (TiffField) item;
                // A value of four bytes or fewer sits in the field's offset slot, so it is cut to
                // its byte length. A longer value is taken from the oversize value.
                byte[] value = field.isLocalValue()
                        ? Arrays.copyOf(field.valueOffsetBytes, field.getBytesLength())
                        : field.oversizeValue;
                mTags.add(new ExifTag(field.tagInfo, value));
            }
        } catch (ImageReadException e) {
            throw new IOException(e);
        } catch (ImageWriteException e) {
            throw new IOException(e);
        }
    }

    public void readExif(String inFileName) throws IOException {
        readExif(Files.readAllBytes(new File(inFileName).toPath()));
    }

    /** a tag of the Exif IFD with a String or byte[] value; null for an unknown tag */
    public ExifTag buildTag(int tagId, Object val) {
        for (TagInfo info : ExifTagConstants.ALL_EXIF_TAGS) {
            if (info.tag == tagId) {
                // The first tag in Sanselan's EXIF list with that number wins. A String is encoded
                // with the platform default charset, and any other value that is not a byte[]
                // throws ClassCastException.
                return new ExifTag(info, val instanceof String ? ((String) val).getBytes() : (byte[]) val);
            }
        }
        return null;
    }

    public void setTag(ExifTag tag) {
        try {
            if (mOutputSet == null) {
                mOutputSet = new TiffOutputSet();
            }
            // Always goes to the Exif IFD, with the first data type Sanselan lists for the tag,
            // and any field with that number is removed first. The count is the value's byte
            // length, which matches one-byte types.
            TiffOutputDirectory exif = mOutputSet.getOrCreateExifDirectory();
            exif.removeField(tag.mInfo.tag);
            exif.add(new TiffOutputField(tag.mInfo, tag.mInfo.dataTypes[0], tag.mValue.length, tag.mValue));
        } catch (ImageWriteException e) {
            throw new IllegalStateException(e);
        }
        // The list follows the output set. The previous tag with the same number, if any, is
        // dropped (remove(null) changes nothing), and the new tag goes to the end.
        mTags.remove(getTag(tag.mInfo.tag));
        mTags.add(tag);
    }

    public String getTagStringValue(int tagId) {
        ExifTag tag = getTag(tagId);
        // Decoded with the platform default charset, so a NUL terminator read from the file stays
        // in the string.
        return tag == null ? null : new String(tag.mValue);
    }

    public byte[] getTagByteValues(int tagId) {
        ExifTag tag = getTag(tagId);
        // Returns the held array itself, not a copy.
        return tag == null ? null : tag.mValue;
    }

    /** the tags held, or null when there are none */
    public List<ExifTag> getAllTags() {
        return mTags.isEmpty() ? null : new ArrayList<ExifTag>(mTags);
    }

    public void clearExif() {
        mOutputSet = null;
        mTags.clear();
    }

    /** writes the JPEG with the EXIF held into the file */
    public void writeExif(byte[] jpeg, String exifOutFileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (mOutputSet == null) {
                new ExifRewriter().removeExifMetadata(jpeg, out);
            } else {
                new ExifRewriter().updateExifMetadataLossless(jpeg, out, mOutputSet);
            }
        } catch (ImageReadException e) {
            throw new IOException(e);
        } catch (ImageWriteException e) {
            throw new IOException(e);
        }
        // The file is opened only after the rewrite succeeded, so a failed rewrite leaves the
        // output file as it was.
        FileOutputStream file = new FileOutputStream(exifOutFileName);
        try {
            file.write(out.toByteArray());
        } finally {
            file.close();
        }
    }

    /** puts the EXIF held into the JPEG file */
    public void forceRewriteExif(String filename) throws IOException {
        // The whole file is read before it is written, so the same name serves as both input and
        // output.
        writeExif(Files.readAllBytes(new File(filename).toPath()), filename);
    }

    private ExifTag getTag(int tagId) {
        for (ExifTag tag : mTags) {
            if (tag.mInfo.tag == tagId) {
                return tag;
            }
        }
        return null;
    }
}

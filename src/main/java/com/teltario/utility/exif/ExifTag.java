package com.teltario.utility.exif;

import org.apache.sanselan.formats.tiff.constants.TagInfo;

/** One EXIF tag: what Sanselan knows of it, and its raw value. */
public class ExifTag {
    /**
     * Sanselan's description of the tag: its number and types.
     */
    final TagInfo mInfo;
    /**
     * The raw bytes as given; the array is held, not copied.
     */
    final byte[] mValue;

    ExifTag(TagInfo info, byte[] value) {
        mInfo = info;
        mValue = value;
    }
}

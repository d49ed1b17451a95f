/*
 * Wraps one ExifInterface to read EXIF data from JPEG bytes or a file, edit the maker-note tag,
 * and write the result back. Tags are stored in the maker note as a comma-joined list between
 * <ZenCircleTag> and </ZenCircleTag> markers, and getZenCircleTags splits the first such block
 * back into a list. The set methods either replace the whole maker note, replace or add the block
 * within the existing note text, or put the block in front of the existing note bytes. Edits only
 * change the interface's state until a writeExif call stores them, so the order is read, then set,
 * then write.
 */
package com.teltario.utility.exif;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExifUtility {

    private static final String TAG = "ExifUtility";
    private static final char DELIMITER_CHARACTER = ',';
    private static final String ZENCIRCLE_TAG_PREFIX = "<ZenCircleTag>";
    private static final String ZENCIRCLE_TAG_SUFFIX = "</ZenCircleTag>";
    /**
     * The lazy group stops at the first closing marker, and "+" needs at least one character, so a
     * marker pair with nothing between them does not count as found.
     */
    private static final String FIND_REGEX = ZENCIRCLE_TAG_PREFIX + "(.+?)"
            + ZENCIRCLE_TAG_SUFFIX;
    /**
     * The lookbehind and lookahead match only the text between the markers, so a replacement swaps
     * the contents and keeps both markers; "*?" also matches empty contents.
     */
    private static final String REPLACE_REGEX = "(?<=" + ZENCIRCLE_TAG_PREFIX +")(.*?)(?="
            + ZENCIRCLE_TAG_SUFFIX + ")";
    private static final int TAG_MAKER_NOTE = ExifInterface.TAG_MAKER_NOTE;
    private ExifInterface mExifInterface;

    public ExifUtility() {
        mExifInterface = new ExifInterface();
    }

    public boolean readExif(byte[] jpegData) {
        boolean success = false;
        try {
            if (mExifInterface != null) {
                mExifInterface.readExif(jpegData);
                // Any EXIF data from which no tags can be read is dropped here, yet the method
                // still reports success.
                checkExif();
                success = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read jepg data", e);
        }
        return success;
    }

    public boolean readExif(String jpegFilePath) {
        boolean success = false;
        try {
            if (mExifInterface != null) {
                mExifInterface.readExif(jpegFilePath);
                checkExif();
                success = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to read jpeg file in path: " + jpegFilePath, e);
            // A failed file read clears the EXIF state before returning false.
            mExifInterface.clearExif();
        }
        return success;
    }

    public List<String> getZenCircleTags() {
        List<String> tagList = null;
        if (mExifInterface != null) {
            String strValue = getMakerNoteTagStringValue();
            if (strValue != null) {
                Pattern findPattern = Pattern.compile(FIND_REGEX);
                Matcher matcher = findPattern.matcher(strValue);
                boolean success = matcher.find();
                if (success) {
                    String delimiterStr = String.valueOf(DELIMITER_CHARACTER);
                    String tagString = matcher.group(1);
                    // Example: "a,b,c" gives [a, b, c]; String.split drops trailing empty strings,
                    // so "a,b," gives [a, b].
                    String[] strArray = tagString.split(delimiterStr);
                    // Arrays.asList returns a fixed-size list, so callers cannot add or remove
                    // items; null is returned when there is no maker note or no tag block.
                    tagList = Arrays.asList(strArray);
                }
            }
        }
        return tagList;
    }

    public boolean setZenCircleTags(List<String> tagList) {
        boolean success = false;
        if (mExifInterface != null && tagList != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(ZENCIRCLE_TAG_PREFIX);
            // Example: [a, b] builds "<ZenCircleTag>a,b</ZenCircleTag>"; an empty list builds the
            // two markers alone, which getZenCircleTags will not find.
            for (int i = 0; i < tagList.size(); i++) {
                String stringValue = tagList.get(i);
                if (i > 0) {
                    stringBuilder.append(DELIMITER_CHARACTER);
                }
                stringBuilder.append(stringValue);
            }
            stringBuilder.append(ZENCIRCLE_TAG_SUFFIX);
            ExifTag exifTag = mExifInterface
                    .buildTag(TAG_MAKER_NOTE, stringBuilder.toString());
            mExifInterface.setTag(exifTag);
            success = true;
        }
        return success;
    }

    public boolean setZenCircleTagsAppend(List<String> tagList) {
        boolean success = false;
        if (mExifInterface != null && tagList != null) {
            String oldTagString = mExifInterface.getTagStringValue(TAG_MAKER_NOTE);
            // With no maker note at all, this falls back to the full replace above.
            if (oldTagString == null) {
                success = setZenCircleTags(tagList);
            } else {
                String zencircleTagString = packZenCircleTags(tagList);
                boolean hasZenCircleTags = hasZenCircleTags(oldTagString);
                String resultStr = null;
                if (hasZenCircleTags) {
                    // Replaces rather than merges. Example: "X<ZenCircleTag>a</ZenCircleTag>Y"
                    // with [b, c] becomes "X<ZenCircleTag>b,c</ZenCircleTag>Y".
                    resultStr = replaceZenCircleTagString(oldTagString, zencircleTagString);
                } else if (!hasZenCircleTags) {
                    if (oldTagString != null) {
                        resultStr = oldTagString;
                    }
                    // With no block yet, a new block is added after the existing note text, which
                    // is non-null on this path.
                    resultStr +=
                            ZENCIRCLE_TAG_PREFIX + zencircleTagString + ZENCIRCLE_TAG_SUFFIX;
                }
                ExifTag exifTag = mExifInterface.buildTag(TAG_MAKER_NOTE,
                        resultStr);
                mExifInterface.setTag(exifTag);
                success = true;
            }
        }
        return success;
    }

    public boolean setZenCircleTagsPrepend(List<String> tagList) {
        boolean success = false;
        if (mExifInterface != null && tagList != null) {
            String tagString = packZenCircleTags(tagList);
            String resultStr = ZENCIRCLE_TAG_PREFIX + tagString + ZENCIRCLE_TAG_SUFFIX;
            // Works on the raw bytes, so the existing note is kept byte for byte after the new
            // block; getBytes uses the platform default charset.
            byte[] oldTagByteContent = mExifInterface.getTagByteValues(ExifInterface.TAG_MAKER_NOTE);
            byte[] strByte = resultStr.getBytes();
            byte[] buffer = null;
            if (oldTagByteContent == null) {
                buffer = strByte;
            } else {
                int bufferSize = strByte.length + oldTagByteContent.length;
                buffer = new byte[bufferSize];
                System.arraycopy(strByte, 0, buffer, 0, strByte.length);
                System.arraycopy(oldTagByteContent, 0, buffer, strByte.length, oldTagByteContent.length);
            }
            ExifTag exifTag = mExifInterface.buildTag(ExifInterface.TAG_MAKER_NOTE, buffer);
            mExifInterface.setTag(exifTag);
            success = true;
        }
        return success;
    }

    public boolean writeExif(String filePath) {
        boolean success = false;
        try {
            if (filePath == null) {
                // This exception is not caught below, so a null path reaches the caller instead of
                // returning false.
                throw new IllegalArgumentException("filePath is null");
            }
            if (mExifInterface != null) {
                File file = new File(filePath);
                if (!file.exists()) {
                    throw new FileNotFoundException();
                }
                // Rewrites the EXIF data held in the interface into the existing file.
                mExifInterface.forceRewriteExif(filePath);
                success = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "The file path does not exist: " + filePath, e);
        } catch (IOException e) {
            Log.e(TAG, "Write EXIF failed: " + filePath, e);
        }
        return success;
    }

    public boolean writeExif(byte[] data, String filePath) {
        boolean success = false;
        try {
            if (mExifInterface != null) {
                mExifInterface.writeExif(data, filePath);
                success = true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "The file path does not exist: " + filePath, e);
        } catch (IOException e) {
            Log.e(TAG, "Write EXIF failed: " + filePath, e);
        }
        return success;
    }

    private String getMakerNoteTagStringValue() {
        String strValue = null;
        if (mExifInterface != null) {
            strValue = mExifInterface.getTagStringValue(TAG_MAKER_NOTE);
        }
        return strValue;
    }

    private boolean hasZenCircleTags(String inputStr) {
        boolean hasTags = false;
        if (inputStr == null) {
            return hasTags;
        }
        Pattern findPattern = Pattern.compile(FIND_REGEX);
        Matcher matcher = findPattern.matcher(inputStr);
        hasTags = matcher.find();
        return hasTags;
    }

    private String replaceZenCircleTagString(String inputStr, String replacement) {
        Pattern replacePattern = Pattern.compile(REPLACE_REGEX);
        Matcher matcher = replacePattern.matcher(inputStr);
        // quoteReplacement makes "$" and "\" in tag text literal rather than group references.
        String resultStr = matcher.replaceFirst(Matcher.quoteReplacement(replacement));
        return resultStr;
    }

    private String packZenCircleTags(List<String> tagList) {
        String resultStr = null;
        if (tagList != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < tagList.size(); i++) {
                String stringValue = tagList.get(i);
                if (i > 0) {
                    stringBuilder.append(DELIMITER_CHARACTER);
                }
                stringBuilder.append(stringValue);
            }
            resultStr = stringBuilder.toString();
        }
        return resultStr;
    }

    /**
     * Keeps the previous string and appends each new item that it does not already contain.
     * Example: "a,b" and "b,c" give "a,b,c", while "c,c" gives "a,b,c,c" because the new items are
     * not checked against each other. Returns null if either input is null.
     */
    private static String mergeZenCircleTags(String prevTagString, String newTagString) {
        String resultStr = null;
        if (prevTagString != null && newTagString != null) {
            StringBuilder resultStringBuilder = new StringBuilder(prevTagString);
            String delimiterStr = String.valueOf(DELIMITER_CHARACTER);
            List<String> prevStrList = Arrays.asList(prevTagString.split(delimiterStr));
            String[] newStrArray = newTagString.split(delimiterStr);
            for (String str : newStrArray) {
                if (!prevStrList.contains(str)) {
                    resultStringBuilder.append(DELIMITER_CHARACTER + str);
                }
            }
            resultStr = resultStringBuilder.toString();
        }
        return resultStr;
    }

    /**
     * Expects a non-null mExifInterface, which both read methods check before calling.
     */
    private void checkExif() {
        // Drop the EXIF data when no tags could be read from it.
        if (mExifInterface.getAllTags() == null) {
            mExifInterface.clearExif();
        }
    }
}

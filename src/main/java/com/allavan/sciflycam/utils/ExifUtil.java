/*
 * Copies EXIF metadata from one JPEG file onto another with Sanselan, can replace embedded JPEG
 * image data with a white-balance-corrected re-encoding, and also reads orientation and reads or
 * writes app-specific tags through ExifUtility. copyExifData drives the copy: it builds output
 * sets for both files with getSanselanOutputSet, pairs each source directory with a destination
 * directory via getOrCreateExifDirectory, merges fields, then rewrites the destination through a
 * temporary file. getExifOrientation, writeASUSTags and readASUSTags stand alone and share no
 * state.
 */
package com.allavan.sciflycam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;
import android.widget.Toast;

import com.teltario.utility.exif.ExifUtility;
import com.allavan.sciflycam.base.CameraPreference;
import com.allavan.sciflycam.base.ExposureCorrect;
import com.zalverex.asuszenflash.CameraApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.JpegImageData;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.constants.TiffFieldTypeConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class ExifUtil {

    private static final String TAG = "ExifUtil";
    // copy exif data from source to destination, dropping excluded tags and setting the user comment
    public static boolean copyExifData(final File source,
            final File destination, final List<TagInfo> excludeList,
            final String userComment, ExposureCorrect exifCorrect,
            int position) {
        // Returns true only when the rewritten file has replaced destination; each read, write or
        // rename failure returns false, and the finally block closes the stream and deletes any
        // leftover temp file.
        TiffOutputSet oldOutputSet;
        TiffOutputSet newOutputSet;
        OutputStream os = null;
        File tmp = null;
        // The rewrite goes to a sibling file named after destination plus ".tmp", so destination
        // changes only at the rename, after the whole write has succeeded.
        String tmpName = destination.getAbsolutePath() + ".tmp";

        try {
            tmp = new File(tmpName);
            // Intel order is only the fallback for a source without EXIF; passing the source's
            // order as the destination's fallback means a destination without EXIF always matches
            // it.
            oldOutputSet = getSanselanOutputSet(source,
                    TiffConstants.BYTE_ORDER_INTEL);
            // Get the new output set to copy the obsolete output set data
            // to. Also update byteOrder to concur with the obsolete
            // outputSets byteOrder
            newOutputSet = getSanselanOutputSet(destination,
                    oldOutputSet.byteOrder);

            // A mismatch occurs only when destination already carries EXIF in the other byte
            // order; fields are not converted between orders, so the copy stops here.
            if (oldOutputSet.byteOrder != newOutputSet.byteOrder) {

                return false;

            } else {
                newOutputSet.getOrCreateExifDirectory();
                List directoryList = oldOutputSet.getDirectories();

                for (int j = 0; j < directoryList.size(); j++) {

                    TiffOutputDirectory outDir = (TiffOutputDirectory) directoryList
                            .get(j);

                    // Get the corresponding directory from the destination
                    TiffOutputDirectory dstDir = getOrCreateExifDirectory(
                            newOutputSet, outDir);
                    // dstDir is null only when addDirectory rejected the newly created directory;
                    // that source directory is then skipped entirely.
                    if (dstDir != null) {
                        // writes Jpeg image data to the destination.
                        if (1 == outDir.type
                                || 2 == outDir.type) {
                            // For directories of type 1 or 2 the embedded JPEG data is carried
                            // over; with a correction object and a position other than
                            // Constants.originalIndex it is decoded, corrected and re-encoded,
                            // otherwise the raw data is copied unchanged.
                            if (exifCorrect != null
                                    && position != Constants.originalIndex) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = false;
                                options.inPurgeable = true;
                                Bitmap bitmapTemp = BitmapFactory
                                        .decodeByteArray(outDir
                                                .getRawJpegImageData().data, 0, outDir
                                                .getRawJpegImageData().data.length,
                                                options);
                                // Correction uses the u and v entries at position; since
                                // originalIndex is already excluded, the last argument is 2 when
                                // position is below Constants.index and 0 otherwise.
                                exifCorrect.whitebalance_correct(bitmapTemp,
                                        bitmapTemp.getWidth(),
                                        bitmapTemp.getHeight(),
                                        Constants.u[position],
                                        Constants.v[position],
                                                position < Constants.index
                                                && position != Constants.originalIndex ? 2
                                                        : 0);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Re-encoded at JPEG quality 10; the new JpegImageData keeps the
                                // source offset but takes its length and bytes from this new
                                // encoding.
                                bitmapTemp.compress(Bitmap.CompressFormat.JPEG,
                                        10, baos);
                                dstDir.setJpegImageData(new JpegImageData(
                                        outDir.getRawJpegImageData().offset, baos.size(),
                                        baos.toByteArray()));
                            } else {
                                dstDir.setJpegImageData(outDir
                                        .getRawJpegImageData());
                            }
                        }
                        List fieldsDstList = outDir.getFields();

                        // Destination fields absent from the source are kept; each source field
                        // replaces the destination field with the same tag, and an excluded tag is
                        // removed from the destination even if only the destination had it.
                        for (int i = 0; i < fieldsDstList.size(); i++) {
                            TiffOutputField fieldDst = (TiffOutputField) fieldsDstList
                                    .get(i);
                            if (excludeList != null
                                    && excludeList.contains(fieldDst.tagInfo)) {
                                // excluded field is removed from the destination
                                dstDir.removeField(fieldDst.tagInfo);
                            } else {
                                // Removing before adding keeps one field per tag instead of a
                                // duplicate next to the old value.
                                dstDir.removeField(fieldDst.tagInfo);
                                dstDir.add(fieldDst);
                            }

                        }
                    }
                }
                // A null userComment leaves whichever user comment the merge produced; a non-null
                // one replaces it.
                if (null != userComment) {
                    TiffOutputDirectory exif = newOutputSet.getOrCreateExifDirectory();
                    if (null != exif) {
                        exif.removeField(ExifTagConstants.EXIF_TAG_USER_COMMENT.tag);
                        // Encoded as ASCII in the source byte order, which equals newOutputSet's
                        // order once the check above has passed.
                        byte[] newValue = ExifTagConstants.EXIF_TAG_USER_COMMENT.encodeValue(
                                TiffFieldTypeConstants.FIELD_TYPE_ASCII,
                                userComment, oldOutputSet.byteOrder);
                        TiffOutputField newOutputField = new TiffOutputField(
                                ExifTagConstants.EXIF_TAG_USER_COMMENT,
                                ExifTagConstants.EXIF_TAG_USER_COMMENT.dataTypes[0],
                                newValue.length, newValue);
                        exif.add(newOutputField);
                    }
                }
                try {
                    os = new BufferedOutputStream(new FileOutputStream(tmp));
                    ExifRewriter er = new ExifRewriter();

                    // The image data is read from destination while the output goes to the
                    // separate temp file, so destination is never read and written at once.
                    er.updateExifMetadataLossless(destination, os, newOutputSet);
                    // Closed and nulled before the rename so the file is complete on disk and the
                    // finally block does not close it again.
                    os.close();
                    os = null;

                    if (!tmp.renameTo(destination)) {
                        return false;
                    }
                } catch (ImageReadException e) {
                    e.printStackTrace();
                    return false;
                } catch (ImageWriteException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

            }

        } catch (ImageReadException e) {
            e.printStackTrace();
            return false;
        } catch (ImageWriteException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (null != os)
                try {
                    os.close();
                } catch (IOException ignore) {
                }

            // After a successful rename the temp name no longer exists; any earlier exit leaves
            // the file behind, so it is removed here.
            if (null != tmp && tmp.exists()) {
                tmp.delete();
            }
        }

        return true;
    }

    /**
     * Get the output set to modify this image.
     *
     * @param img the image
     * @param defaultByteOrder byte order used when the image has no exif data
     * @return an output set from the image.
     * @throws IOException if the image cannot be read.
     * @throws ImageReadException if the image metadata cannot be parsed.
     * @throws ImageWriteException if the output set cannot be built.
     */
    private static TiffOutputSet getSanselanOutputSet(final File img,
            final int defaultByteOrder) throws IOException, ImageReadException,
            ImageWriteException {

        TiffOutputSet outputSet = null;
        TiffImageMetadata exif = null;

        // The metadata is treated as JPEG metadata; an image without EXIF falls through to a new
        // empty output set.
        IImageMetadata metadata = Sanselan.getMetadata(img);
        JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;

        if (null != jpegMetadata) {
            exif = jpegMetadata.getExif();
            if (null != exif) {
                outputSet = exif.getOutputSet();
            }
        }

        if (null == outputSet)
            outputSet = new TiffOutputSet(exif != null ? exif.contents.header.byteOrder: defaultByteOrder);

        return outputSet;
    }

    /**
     * Finds the directory of the same type in the output set, or creates it.
     *
     * @param outputSet the output set
     * @param outDir the directory whose type is looked up
     * @return the matching directory, or null if it could not be added.
     */
    private static TiffOutputDirectory getOrCreateExifDirectory(
            final TiffOutputSet outputSet, TiffOutputDirectory outDir) {
        // Matches by directory type; when none exists an empty directory of that type is added so
        // the copied fields have a target.
        TiffOutputDirectory exif = outputSet.findDirectory(outDir.type);

        if (null == exif) {
            exif = new TiffOutputDirectory(outDir.type);
            try {
                outputSet.addDirectory(exif);
            } catch (ImageWriteException e) {
                return null;
            }
        }

        return exif;
    }

    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            // An unreadable file is only logged; exif stays null and 0 is returned.
            exif = new ExifInterface(filepath);

        } catch (IOException ex) {
            Log.d(TAG, "cannot read exif"  + ex);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                // Only the three rotation values map to degrees, e.g. ORIENTATION_ROTATE_270 gives
                // 270; missing (-1), normal, flipped or other values all give 0.
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }

            }
        }
        return degree;
    }

    public static void writeASUSTags(byte[] jpegData,String filePath) {
        Log.i(TAG,"writeASUSTags : " + filePath);
        // Tag order is app name first, then the external flash mode when the flash preference is
        // on; both are prepended to existing tags.
        List<String> tags = new ArrayList<String>();
        String name = CameraApplication.getInstance().getApkName();
        if (name != null) {
            // Spaces are stripped, so a name like "My Cam" is stored as "MyCam".
            tags.add(name.replaceAll(" ", ""));
        }
        boolean openFlash = CameraPreference.getBooleanValue(
                "CAMERA_PREFRENCES_MAIN", CameraPreference
                        .getFlashLightStatePreferenceKey(), false);
        if (openFlash) {
            // Read only when the flash state stored in "CAMERA_PREFRENCES_MAIN" is true; the mode
            // string defaults to "LowNoiseMode" when unset.
            String externalFlash = CameraPreference.getStringValue(
                    "CAMERA_PREFRENCES_ADV", CameraPreference
                            .getExternalFlashModePreferenceKey(),
                    "LowNoiseMode");
            tags.add(externalFlash);
        }
        ExifUtility exf = new ExifUtility();
        // EXIF is parsed from the in-memory JPEG bytes, and writeExif then writes those bytes with
        // the updated tags to filePath.
        exf.readExif(jpegData);
        exf.setZenCircleTagsPrepend(tags);
        exf.writeExif(jpegData,filePath);
    }

    public static void readASUSTags(Context context,String path) {
        // A null path returns with no toast.
        if (null == path) {
            return;
        }
        File file = new File(path);
        if (null == file) {
            return;
        }
        ExifUtility exf = new ExifUtility();
        exf.readExif(file.getPath());
        List<String> asusTags = exf.getZenCircleTags();
        if (null == asusTags) {
            return;
        }
        // Each tag is logged and followed by two spaces, e.g. tags "A" and "B" become "A  B  ".
        String tags = "";
        for (int i = 0; i < asusTags.size(); i++) {
            Log.i(TAG,"asus tag : " +asusTags.get(i));
            tags += asusTags.get(i) + "  ";
        }
        // An empty tag list leaves tags empty, so no toast is shown; a null context also
        // suppresses it.
        if (context != null && tags != null && tags.length() >0) {
            Toast.makeText(context,tags,Toast.LENGTH_SHORT).show();
        }
    }
}

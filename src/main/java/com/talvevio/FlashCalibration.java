/*
 * Runs a camera calibration by feeding captured frames to a LibAnalyzeLoop analyzer and saving the
 * resulting number pair per device model. CalibrationInit stores the camera and parses its
 * flattened parameters to learn the ISO key and the device strings for auto, 100, 200, 400 and
 * 800. CalibrationStart either resets the analyzer at a fixed ISO, or asks it for a start stage
 * and falls back to a per-model table in public Downloads. Each frame then goes through
 * CalibrationLoop, which downscales it and passes its pixels on; when analysis ends, a table row
 * is appended and ISO returns to auto, after one retry at ISO 200 if saving fails.
 */
package com.talvevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;

public class FlashCalibration {

	/**
	 * Stays null unless the constructor kept it; CalibrationInit then returns false, and the file
	 * writers use it to broadcast media-scanner intents.
	 */
	private Context mCalibrationContext = null;
	private Camera mCalibrationCamera = null;
	private Camera.Parameters mCalibrationCameraParameters = null;
	
	/**
	 * Filled by _FindIsoKeyword from the camera's parameter string; when no matching entries exist
	 * they fall back to the plain strings "iso", "auto", "100", "200", "400" and "800".
	 */
	private String stIso_Setting = null;
	private String stIso_auto = null;
	private String stIso_100 = null;
	private String stIso_200 = null;
	private String stIso_400 = null;
	private String stIso_800 = null;
 
	/**
	 * Set by CalibrationSavedJpeg from the saved JPEG's EXIF tags; ExifInterface gives null for a
	 * missing tag.
	 */
	private String stExif_Exp_Time = null;
	private String stExif_Iso_Speed = null;

	/**
	 * Downscaled copy of the latest frame, recycled before each replacement and on close so pixel
	 * memory is released.
	 */
	private Bitmap m_Jpeg2Bmp = null;

	/**
	 * Result pair returned by CalibrationGetMagicNumber; filled from the analyzer after a start
	 * stage or a finished run, or from the closest matching table row.
	 */
	private int iBigNumber = 0;
	private int iSmallNumber = 0;
	
	/**
	 * Zero means the first attempt, which runs at ISO 100; after one failed save it is 1 and the
	 * retry runs at ISO 200, and a further failure resets it and switches to auto.
	 */
	private int iCalibrationErrTimes = 0;

	private LibAnalyzeLoop mLibAnalyzeLoop = new LibAnalyzeLoop();
	
	/**
	 * Without the context kept below, CalibrationInit refuses to start and no calibration can run
	 * on this instance.
	 */
	public FlashCalibration(Context mContext) {
		Calendar mCalendar = Calendar.getInstance();
		if (null != mCalendar) {
			int calendar_Year = mCalendar.get(Calendar.YEAR);
			int calendar_Month = mCalendar.get(Calendar.MONTH);
			// The context is only kept during January and February 2015
			if ((2015 == calendar_Year) && (calendar_Month <= 1)) {
				mCalibrationContext = mContext;
			}
		}
	}

	/**
	 * Clears the context as well, so CalibrationInit returns false afterwards and a new instance
	 * is needed to calibrate again.
	 */
	public void CalibrationClose() {
		if(null != m_Jpeg2Bmp)
			m_Jpeg2Bmp.recycle();
		m_Jpeg2Bmp = null;
		mCalibrationContext = null;
		mCalibrationCamera = null;
		mCalibrationCameraParameters = null;
	}
	
	public int CalibrationGetMagicNumber(Boolean bIsFirst) {
		if (bIsFirst) {return iBigNumber;}
		return iSmallNumber;
	}
	
	/**
	 * The analyzer is reinitialised after the single step whatever its result.
	 */
	public Boolean CalibrationSetPrivateAnalyzeData(Bitmap mBmpSrc) {
		Boolean bResult = CalibrationLoop(mBmpSrc);
		mLibAnalyzeLoop.AnalyzeLoopInit();
		return bResult;
	}

	public int CalibrationGetPrivateAnalyzeData(Boolean bTop) {
		return LibAnalyzeLoop.GetPrivateAnalyzeIndexData(0xffff, bTop);
	}
	
	/**
	 * On IOException the trace is printed and both EXIF fields keep their previous values.
	 */
	private void _ReadJpegExifData(String stFilepath) {
		try {
			ExifInterface exifInterface = new ExifInterface(stFilepath);
			if (null != exifInterface) {
				stExif_Exp_Time = exifInterface
						.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
				stExif_Iso_Speed = exifInterface
						.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void CalibrationSavedJpeg(String stFilepath) {
		if (null != stFilepath) {
			_ReadJpegExifData(stFilepath);
		}
	}
	
	/**
	 * Maps 100, 200, 400 and 800 to the device's own value strings; any other number, 0 or 300 for
	 * example, selects auto. Needs CalibrationInit first so the key and values are set.
	 */
	public void CalibrationAdjustIso(int iso) {
		if (null != mCalibrationCamera) {
			mCalibrationCameraParameters = mCalibrationCamera.getParameters();
			if (null != mCalibrationCameraParameters) {
				switch (iso) {
				case 100:
					mCalibrationCameraParameters.set(stIso_Setting, stIso_100);
					break;
				case 200:
					mCalibrationCameraParameters.set(stIso_Setting, stIso_200);
					break;
				case 400:
					mCalibrationCameraParameters.set(stIso_Setting, stIso_400);
					break;
				case 800:
					mCalibrationCameraParameters.set(stIso_Setting, stIso_800);
					break;
				default:
					mCalibrationCameraParameters.set(stIso_Setting, stIso_auto);
					break;
				}
				// getParameters returns a copy, so changes only reach the camera when written back
				// here.
				mCalibrationCamera.setParameters(mCalibrationCameraParameters);
			}
		}
	}

	/**
	 * Overwrites Camera_Parameter.txt in public Downloads with the full parameter string, then
	 * broadcasts a media scan so the file becomes visible; write errors are only logged.
	 */
	private void _ToSaveCameraFlatten(String stFlatten) {
		try {
			File fFlattenFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							+ File.separator, "Camera_Parameter.txt");
      if (null != fFlattenFile) {
        Writer mWriter = new BufferedWriter(new FileWriter(fFlattenFile));
      	if (null != mWriter) {
      		mWriter.write(stFlatten);
      		mWriter.flush();
      		mWriter.close();
      		Uri mContentUri = Uri.fromFile(fFlattenFile);
          Intent mMediaScanIntent = new Intent(
              Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          mMediaScanIntent.setData(mContentUri);
          mCalibrationContext.sendBroadcast(mMediaScanIntent);
        }
      }
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		}
	}

	/**
	 * The flattened string has the form "key=value;key=value", and each pass splits one entry off
	 * at ';'. Example: "iso-values=auto,ISO100,ISO200;iso=auto" gives stIso_auto "auto", stIso_100
	 * "ISO100" (digits "100"), stIso_200 "ISO200", and the second entry gives the key "iso".
	 */
	private void _FindIsoKeyword() {
		String stCameraFlatten = mCalibrationCamera.getParameters().flatten();
		String stIsoTemp1 = null;
		String stIsoTemp2 = null;
		if (null != stCameraFlatten) {
			_ToSaveCameraFlatten(stCameraFlatten);
		}
		// The loop stops as soon as the remaining text holds no "iso", so trailing unrelated
		// entries are never split.
		while ((null != stCameraFlatten)
				&& (true == stCameraFlatten.contains("iso"))) {
			if (stCameraFlatten.contains(";")) {
				stIsoTemp1 = stCameraFlatten.substring(0,
						stCameraFlatten.indexOf(";"));
				stCameraFlatten = stCameraFlatten.substring(stCameraFlatten
						.indexOf(";") + 1);
			} else {
				stIsoTemp1 = stCameraFlatten.toString();
				stCameraFlatten = null;
			}
			// Once a list containing an "auto" value has been parsed, later value lists are
			// skipped.
			if ((null == stIso_auto) && (true == stIsoTemp1.contains("iso"))
					&& (true == stIsoTemp1.contains("values"))) {
				stIsoTemp1 = stIsoTemp1.substring(stIsoTemp1.indexOf("=") + 1);
				while (null != stIsoTemp1) {
					if (stIsoTemp1.contains(",")) {
						stIsoTemp2 = stIsoTemp1.substring(0,
								stIsoTemp1.indexOf(","));
					} else {
						stIsoTemp2 = stIsoTemp1.toString();
					}
					if (stIsoTemp2.contains("auto")) {
						stIso_auto = stIsoTemp2.toString();
					} else if (stIsoTemp2.replaceAll("\\D", "").equals("100")) {
						stIso_100 = stIsoTemp2.toString();
					} else if (stIsoTemp2.replaceAll("\\D", "").equals("200")) {
						stIso_200 = stIsoTemp2.toString();
					} else if (stIsoTemp2.replaceAll("\\D", "").equals("400")) {
						stIso_400 = stIsoTemp2.toString();
					} else if (stIsoTemp2.replaceAll("\\D", "").equals("800")) {
						stIso_800 = stIsoTemp2.toString();
					}
					if (stIsoTemp1.contains(",")) {
						stIsoTemp1 = stIsoTemp1.substring(stIsoTemp1
								.indexOf(",") + 1);
					} else {
						stIsoTemp1 = null;
					}
				}
			} else if ((null == stIso_Setting)
					&& (true == stIsoTemp1.contains("iso"))
					&& (true == stIsoTemp1.contains("auto"))) {
				// Keeps the text before '=', so "iso=auto" yields the key "iso".
				stIso_Setting = stIsoTemp1.substring(0, stIsoTemp1.indexOf("="));
			} else if (true == stIsoTemp1.contains("iso")) {
			}
		}
		// If no list held an "auto" value, all five values are replaced by the plain defaults,
		// including any numeric ones found.
		if (null == stIso_auto) {
			stIso_auto = "auto";
			stIso_100 = "100";
			stIso_200 = "200";
			stIso_400 = "400";
			stIso_800 = "800";
		}
		if (null == stIso_Setting) {
			stIso_Setting = "iso";
		}
	}

	/**
	 * Reads rows "<model>,<big>,<small>,<magic>," as written by _ToSaveCalibrationData and, among
	 * rows containing Build.MODEL, keeps the pair whose magic is closest to the given value; ties
	 * go to the later row. Example: device 50, rows with magic 40 and 55 give differences 10 and
	 * 5, so the second row wins. Returns false if the file is missing, no row matches, or reading
	 * fails.
	 */
	private Boolean _LookupTimingTable(int iDeviceMagicData) {
		String stTimingParameter = null;
		int iTempBig = 0;
		int iTempSmall = 0;
		int iTempMagic = 0;
		int iTempMagicDiff1 = 0;
		int iTempMagicDiff2 = 0xffff;
		try {
			File fTimingTableFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							+ File.separator, "Camera_Calibration.txt");
			if ((null != fTimingTableFile) && (true==fTimingTableFile.exists())) {
			  BufferedReader bufReader = new BufferedReader(new FileReader(fTimingTableFile));
				if (null != bufReader) {
					while (null != (stTimingParameter = bufReader.readLine())) {
						if (true == stTimingParameter.contains(Build.MODEL)) {
							stTimingParameter = stTimingParameter
									.substring(stTimingParameter.indexOf(Build.MODEL));
							stTimingParameter = stTimingParameter
									.substring(stTimingParameter.indexOf(",") + 1);
							iTempBig = Integer.parseInt(stTimingParameter
									.substring(0, stTimingParameter.indexOf(",")));
							stTimingParameter = stTimingParameter
									.substring(stTimingParameter.indexOf(",") + 1);
							iTempSmall = Integer.parseInt(stTimingParameter
									.substring(0, stTimingParameter.indexOf(",")));
							stTimingParameter = stTimingParameter
									.substring(stTimingParameter.indexOf(",") + 1);
							// Each matching row needs the trailing comma after the magic value, or
							// the final substring has no end index.
							iTempMagic = Integer.parseInt(stTimingParameter
									.substring(0, stTimingParameter.indexOf(",")));
							if (iTempMagic - iDeviceMagicData < 0) {
								iTempMagicDiff1 = iDeviceMagicData - iTempMagic;
							} else {
								iTempMagicDiff1 = iTempMagic - iDeviceMagicData;
							}
							if (iTempMagicDiff1 <= iTempMagicDiff2) {
								iBigNumber = iTempBig;
								iSmallNumber = iTempSmall;
								iTempMagicDiff2 = iTempMagicDiff1;
							}
						}
					}
					bufReader.close();
					// The 0xffff starting difference doubles as the marker that no row matched.
					if (0xffff==iTempMagicDiff2) {
						return false;
					}
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Appends one row per call, leaving earlier rows in place. Returns false when the small number
	 * is 0, in which case a marker line follows the row, or when writing fails.
	 */
	private boolean _ToSaveCalibrationData() {
		FileOutputStream bufWriter = null;
		boolean bResult = true;
		try {
			File fCalibrationTimingFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							+ File.separator, "Camera_Calibration.txt");
      if (null != fCalibrationTimingFile) {
      	bufWriter  = new FileOutputStream(fCalibrationTimingFile, true);
      	if (null != bufWriter) {
      		iBigNumber = LibAnalyzeLoop.AnalyzeLoopGetMagicNumber(0);
      		iSmallNumber = LibAnalyzeLoop.AnalyzeLoopGetMagicNumber(1);
      		String stTempData = Build.MODEL
      				+ "," + iBigNumber + "," + iSmallNumber + ","
      				+ LibAnalyzeLoop.AnalyzeLoopGetMagicNumber(2) + "," + "\r\n";
      		bufWriter.write(stTempData.getBytes());
      		if (0==iSmallNumber) { 
      			bResult = false;
      			stTempData = "===Calibration can't found data===\r\n";
      			bufWriter.write(stTempData.getBytes());
      		}
      		bufWriter.flush();
      		bufWriter.close();
      		Uri mContentUri = Uri.fromFile(fCalibrationTimingFile);
          Intent mMediaScanIntent = new Intent(
              Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
          mMediaScanIntent.setData(mContentUri);
          mCalibrationContext.sendBroadcast(mMediaScanIntent);
        }
      }
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
			bResult = false;
		}
  	return bResult;
	}

	/**
	 * Must run before CalibrationStart or CalibrationLoop, since it sets the camera and the ISO
	 * strings they use.
	 */
	public Boolean CalibrationInit(Camera mCamera) {
		Boolean bResult = false;
		if ((null != mCalibrationContext) && (null != mCamera)) {
			mCalibrationCamera = mCamera;
			mCalibrationCameraParameters = mCamera.getParameters();
			_FindIsoKeyword();
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Acts only when forced; returns true whenever the camera is set, even if its parameters could
	 * not be read.
	 */
	public Boolean CalibrationStart(Boolean bIsForceRestart) {
		Boolean bResult = false;
		
		if ((null != mCalibrationCamera) && (bIsForceRestart)) {
			mCalibrationCameraParameters = mCalibrationCamera.getParameters();
			if (null != mCalibrationCameraParameters) {
				if (0 == iCalibrationErrTimes) {
					mCalibrationCameraParameters.set(stIso_Setting, stIso_100);
				} else {
					mCalibrationCameraParameters.set(stIso_Setting, stIso_200);
				}
				mCalibrationCamera.setParameters(mCalibrationCameraParameters);
			}
			mLibAnalyzeLoop.AnalyzeLoopInit();
			bResult = true;
		}
		
		return bResult;
	}

	/**
	 * If the analyzer accepts the start stage its pair is taken; otherwise ISO is set to 100 and
	 * the table supplies the pair, which keeps its previous values when no row matches. Returns
	 * true whenever the camera is set.
	 */
	public Boolean CalibrationStart( int iDeviceMagicData) {
		Boolean bResult = false;
		if (null != mCalibrationCamera) {
			if (mLibAnalyzeLoop.AnalyzeLoopCalibrationStartStage(iDeviceMagicData)) {
				iBigNumber = mLibAnalyzeLoop.AnalyzeLoopGetMagicNumber(0);
				iSmallNumber = mLibAnalyzeLoop.AnalyzeLoopGetMagicNumber(1);
			} else {
				mCalibrationCameraParameters = mCalibrationCamera.getParameters();
				if (null != mCalibrationCameraParameters) {
					mCalibrationCameraParameters.set(stIso_Setting, stIso_100);
					mCalibrationCamera.setParameters(mCalibrationCameraParameters);
				}
				_LookupTimingTable(iDeviceMagicData);
			} 
			bResult = true;
		}
		return bResult;
	}
	
	private Boolean _CaibrationLoopStage(Bitmap _mScaledBmpSrc) {
		// Pixels are copied row by row with stride equal to the width, as packed ARGB ints for the
		// analyzer.
		int[] bmp_RawData = new int[_mScaledBmpSrc.getWidth()*_mScaledBmpSrc.getHeight()];
		if ((null != bmp_RawData) && (bmp_RawData.length==(_mScaledBmpSrc.getWidth()*_mScaledBmpSrc.getHeight()))) {
			_mScaledBmpSrc.getPixels(bmp_RawData, 0, _mScaledBmpSrc.getWidth(), 0, 0, _mScaledBmpSrc.getWidth(), _mScaledBmpSrc.getHeight());
			// True means the analyzer wants more frames; false means the run ended and its result
			// is handled below.
			if (mLibAnalyzeLoop.AnalyzeLoopCalibrationLoopStage(bmp_RawData, _mScaledBmpSrc.getWidth(), _mScaledBmpSrc.getHeight())) {
				return true;
			} else {
				// The save is evaluated first, so even the retry's failure appends a row before
				// switching to auto.
				if ((true == _ToSaveCalibrationData()) || (iCalibrationErrTimes > 0)) {
					iCalibrationErrTimes = 0;
					mCalibrationCameraParameters = mCalibrationCamera.getParameters();
					mCalibrationCameraParameters.set(stIso_Setting, stIso_auto);
					mCalibrationCamera.setParameters(mCalibrationCameraParameters);
				} else {
					iCalibrationErrTimes++;
					// With the counter now 1, this restarts at ISO 200 and resets the analyzer,
					// returning true so the caller keeps sending frames.
					if (CalibrationStart(true)) {
						return true; 
					} else {
						iCalibrationErrTimes = 0;
						
					}
				}
			}
		}
		return false;
	}
	
	public Boolean CalibrationLoop(Bitmap mBmpSrc) {
		// Widths over 1280 are divided by 8, others by 4, using integer division: 1920x1080 gives
		// 240x135, and 1280x720 gives 320x180.
		int scaleRate = 4;
		if ((null != mCalibrationCamera) && (null != mBmpSrc)) {
			if (mBmpSrc.getWidth() > 1280) {
				scaleRate = 8;
			} else {
				scaleRate = 4;
			}
			if (null != m_Jpeg2Bmp)
				m_Jpeg2Bmp.recycle();
				// Runs whether or not a previous bitmap existed; only the recycle call depends on
				// the null check.
				m_Jpeg2Bmp = Bitmap.createScaledBitmap(
						mBmpSrc, 
						mBmpSrc.getWidth()/scaleRate, 
						mBmpSrc.getHeight()/scaleRate, 
						false);
			if ( (null != m_Jpeg2Bmp) && (_CaibrationLoopStage(m_Jpeg2Bmp)) ) {
				return true;
			}
		}
		return false;
	}

}

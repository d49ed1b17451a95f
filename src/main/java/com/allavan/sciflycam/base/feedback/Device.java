/*
 * Gathers device details for feedback reporting: telephony values, build fields, the Wi-Fi MAC
 * address and a number stored by setBBNumber. The static TelephonyManager is assigned only by
 * getDeviceInfo, so until that runs every telephony getter returns its fixed fallback literal or
 * 0. After that, a getter still falls back whenever the manager reports null. getTtag builds an
 * identifier from getDeviceCode and getDeviceSoftwareVersion.
 */
package com.allavan.sciflycam.base.feedback;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class Device {

	final private static String TAG = "Device";
	/**
	 * Shared by all telephony getters; null until getDeviceInfo(Context) assigns it.
	 */
	private static TelephonyManager tm;

	/**
	 * Calls tm.getDeviceId() twice, once for the null check and once for the value. The literal is
	 * returned when tm or the reported value is null.
	 */
	public static String getDeviceId() {
		return (null == tm) || (null == tm.getDeviceId()) ? "860671021350241"
				: tm.getDeviceId();
	}

	public static String getIfId() {
		return "SysIdea";
	}

	public static String getDeviceSoftwareVersion() {
		return (null == tm) || (null == tm.getDeviceSoftwareVersion()) ? "88"
				: tm.getDeviceSoftwareVersion();
	}

	public static String getLine1Number() {
		return (null == tm) || (null == tm.getLine1Number()) ? "10086+"
				: tm.getLine1Number();
	}

	public static String getNetworkCountryIso() {
		return (null == tm) || (null == tm.getNetworkCountryIso()) ? "cn" : tm
				.getNetworkCountryIso();
	}

	public static String getNetworkOperator() {
		return (null == tm) || (null == tm.getNetworkOperator()) ? "46000" : tm
				.getNetworkOperator();
	}

	public static String getNetworkOperatorName() {
		return (null == tm) || (null == tm.getNetworkOperatorName()) ? "ChinaNet"
				: tm.getNetworkOperatorName();
	}

	/**
	 * Returns 0 when tm is unset and the manager's own value otherwise, with no null check because
	 * the result is an int.
	 */
	public static int getNetworkType() {
		return null == tm ? 0 : tm.getNetworkType();

	}

	public static int getPhoneType() {
		return null == tm ? 0 : tm.getPhoneType();
	}

	public static String getSubscriberId() {
		return (null == tm) || (null == tm.getSubscriberId()) ? "460020195093888"
				: tm.getSubscriberId();
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceCode() {
		String Ldeviceid = "BQ00ADRD0000MB01";
		Log.d(TAG, "device code : " + Ldeviceid);
		return Ldeviceid;
	}

	/**
	 * Example: with tm unset, the software version falls back to "88", which gives
	 * "BQ00ADRD0000MB01_88_1".
	 */
	public static String getTtag() {
		StringBuffer  stringBuffer = new StringBuffer();
		stringBuffer.append(getDeviceCode()).append("_")
		.append(getDeviceSoftwareVersion()).append("_")
		.append("1");
		String ttag = "";
		if (stringBuffer.toString() != null) {
			Log.d(TAG, "getTtag : " + stringBuffer.toString());
			ttag = stringBuffer.toString();
		} else {
			ttag = "";
		}
		return ttag;
	}

	/**
	 * Reads the wlan0 address by running cat in a separate process and keeps the first line,
	 * trimmed. The loop ends at the first non-null line or at end of stream. Returns null when the
	 * process prints nothing or an IOException is thrown.
	 */
	public static String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}
	/**
	 * Static value set through setBBNumber. getBBNumber returns null until then, and each set
	 * replaces the previous value.
	 */
	private static String bbnumber = null;
	public static void setBBNumber(String bbnum){
		bbnumber = bbnum;
		Log.i(TAG, "setBBNumber: "+bbnumber);
	}
	
	public  static String getBBNumber(){
		Log.i(TAG, "getBBNumber: "+bbnumber);
		return bbnumber;
	}
	
	/**
	 * Must run before the telephony getters can return device values, since it is the only place
	 * tm is assigned. It then logs the telephony and build fields in two Log.i messages; the local
	 * strings exist only to build those messages.
	 */
	@SuppressWarnings("unused")
	public static void getDeviceInfo(Context context) {
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "\nDeviceId(IMEI) = " + tm.getDeviceId();
		String softwareVersion = "\nDeviceSoftwareVersion = "
				+ tm.getDeviceSoftwareVersion();
		String line1Number = "\nLine1Number = " + tm.getLine1Number();
		String networkCountryIso = "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
		String networkOperator = "\nNetworkOperator = " + tm.getNetworkOperator();
		String networkOperatorName = "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
		String networkType = "\nNetworkType = " + (tm.getNetworkType());
		String phoneType = "\nPhoneType = " + (tm.getPhoneType());
		String simCountryIso = "\nSimCountryIso = " + tm.getSimCountryIso();
		String simOperator = "\nSimOperator = " + tm.getSimOperator();
		String simOperatorName = "\nSimOperatorName = " + tm.getSimOperatorName();
		String simSerialNumber = "\nSimSerialNumber = " + tm.getSimSerialNumber();
		String simState = "\nSimState = " + (tm.getSimState());
		String subscriberId = "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		String voiceMailNumber = "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		String deviceName = "\nDeviceName = " + android.os.Build.MODEL;

		Log.i(TAG, deviceId + softwareVersion + line1Number + networkCountryIso
				+ networkOperator + networkOperatorName + networkType + phoneType
				+ simCountryIso + simOperator + simOperatorName + simSerialNumber
				+ simState + subscriberId + voiceMailNumber + deviceName);

		String str = "Product: " + Build.PRODUCT;
		str += "\n CPU_ABI: " + Build.CPU_ABI;
		str += "\n TAGS: " + Build.TAGS;
		str += "\n VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
		str += "\n MODEL: " + Build.MODEL;
		str += "\n SDK: " + Build.VERSION.SDK;
		str += "\n VERSION.RELEASE: " + Build.VERSION.RELEASE;
		str += "\n DEVICE: " + Build.DEVICE;
		str += "\n DISPLAY: " + Build.DISPLAY;
		str += "\n BRAND: " + Build.BRAND;
		str += "\n BOARD: " + Build.BOARD;
		str += "\n FINGERPRINT: " + Build.FINGERPRINT;
		str += "\n ID: " + Build.ID;
		str += "\n MANUFACTURER: " + Build.MANUFACTURER;
		str += "\n USER: " + Build.USER;
		Log.i(TAG, "phoneInfo :" + str);
	}

}

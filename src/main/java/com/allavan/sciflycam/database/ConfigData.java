/*
 * Holds a device's camera and sensor settings as text, mostly comma-separated lists of hexadecimal
 * or decimal levels, and turns them into numeric arrays on request. Each setter stores a raw
 * string. The array getters split that string on commas and cache the pieces in a matching strXxx
 * field, which the numeric converters then read by index. Numeric conversion runs StringChangeInt,
 * then intChangeByte, then getByte or getShort, keeping only the low 8 or 16 bits. ConfigKey and
 * getAllValue line up by position, and Println writes the values to the debug log.
 */
package com.allavan.sciflycam.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ConfigData implements Parcelable {
	private boolean bSupportDevice = true;
	private int DevTypeld = 0x00;
	/**
	 * A multi-level value is one string with its levels separated by commas. This default has
	 * three levels, so getALSArray yields three entries.
	 */
	private String ALS = "0x00,0x01,0x02";
	private String LED = "0x00";
	private String Distance = "0x00,0x01,0x02";
	private String Charger = "0x00";
	private String Threshold = "0x00";
	private String Delta = "0x00";
	private String Reserved1 = "0x0000";
	private String Reserved2 = "0x0000";
	private String Reserved3 = "0x0000";
	private String Reserved4 = "0x0000";
	private String HeadsetOTG = "0x00";
	private String ISO = "0x00,0x01,0x02";
	private String Shutter = "0x0000,0x0001,0x0002";
	private String Tune = "0x00";
	/**
	 * Unlike the hex fields above, these defaults have no 0x prefix, so StringChangeInt reads them
	 * as decimal, while ExposureTime and Brightness are parsed as doubles.
	 */
	private String Resol="0";
	private String ExposureTime="0,0,0";
	private String Brightness="0,0,0";
	/**
	 * These caches are filled by the matching array getters. The numeric converters index into
	 * them right after calling that getter, so each conversion works on a fresh split of the
	 * current string.
	 */
	private String[] strResolArray = null;
	private String[] strALSArray = null;
	private String[] strISO = null;
	private String[] strSHUTTER = null;
	private String[] strDistance = null;
	private String[] strExposureTime=null;
	private String[] strBrightness=null;
	
	/**
	 * Has the same order and length (15) as the array built by getAllValue, so ConfigKey[i] names
	 * getAllValue()[i]. DevTypeld, ExposureTime and Brightness appear in neither.
	 */
	public String[] ConfigKey = { "ALS","ISO", "Shutter", "Distance", "LED",
			"Charger", "Threshold", "Delta", "Reserved1", "Reserved2",
			"Reserved3", "Reserved4", "HeadsetOTG", "Tune","Resol" };

	
	public ConfigData() {
		super();
	}


	/**
	 * 设置是否支持的设备
	 * 
	 * @param value
	 */
	public void setSupportDevice(boolean value) {
		bSupportDevice = value;
	}

	/**
	 * 获取是否支持的设备
	 * 
	 * @return
	 */
	public boolean getSupportDevice() {
		return bSupportDevice;
	}

	/**
	 * 设置DevTypeld
	 * 
	 * @param DevTypeld
	 */
	public void setDevTypeld(int DevTypeld) {
		this.DevTypeld = DevTypeld;
	}

	/**
	 * 获取DevTypeld
	 * 
	 * @return
	 */
	public int getDevTypeld() {
		return DevTypeld;
	}

	/**
	 * 设置ALS
	 * 
	 * @param ALS
	 */
	public void setALS(String ALS) {
		this.ALS = ALS;
	}

	/**
	 * 获取ALS
	 * 
	 * @return 以String类型返回
	 */
	public String getALS() {
		return ALS;
	}
	

	/**
	 * 如果是多档的情况 拼成一个String[] 可以自己进行判断使用哪一档
	 * 
	 * @return ALS
	 */
	public String[] getALSArray() {
		if (ALS == null)
			return null;

		// Example: "0x00,0x01,0x02" splits into three strings, and the split also replaces the
		// cached strALSArray.
		strALSArray = ALS.split(",");

		return strALSArray;
	}

	/**
	 * 设置Resol
	 * 
	 * @param Resol
	 */
	public void setResol(String Resol) {
		this.Resol = Resol;
	}

	/**
	 * 获取Resolution
	 * 
	 * @return 以String类型返回
	 */
	public String getResol() {
		return Resol;
	}
	
	/**
	 * 如果是多档的情况 拼成一个String[] 可以自己进行判断使用哪一档
	 * 
	 * @return ResolArray
	 */
	public String[] getResolArray() {
		// Resol defaults to "0", a single level, so by default this returns a one-element array.
		if (Resol == null)
			return null;

		strResolArray = Resol.split(",");

		return strResolArray;
	}

	/**
	 * 功能：多档情况下去显示的一种方法 把16进制转换成十进制
	 * @return 以short类型返回
	 */
	public short[] getALSshortArray() {
		// The getALSArray call in the size expression runs before the loop, so strALSArray already
		// holds the freshly split levels. For example, "0x00,0x01,0x02" becomes {0, 1, 2}.
		short[] ALSShort = new short[getALSArray().length];

		for (int i = 0; i < ALSShort.length; i++)
			ALSShort[i] = getConfigShort(strALSArray[i]);

		return ALSShort;
	}

	/**
	 * 设置Distance
	 * 
	 * @param Distance
	 */
	public void setDistance(String Distance) {
		this.Distance = Distance;
	}

	/**
	 * 获取Distance
	 * 
	 * @return 以String类型返回
	 */
	public String getDistance() {
		return Distance;
	}

	/**
	 * 如果是多档的情况 拼成一个String[] 可以自己进行判断使用哪一档
	 * 
	 * @return Distance
	 */
	public String[] getDistanceArray() {
		if (Distance == null)
			return null;

		strDistance = Distance.split(",");

		return strDistance;
	}

	/**
	 * 功能：多档情况下去显示的一种方法 把16进制转换成十进制
	 * @return 以short类型返回
	 */
	public short[] getDistanceshortArray() {
		// Follows the same pattern as getALSshortArray: sizing the array re-splits Distance into
		// strDistance before the loop reads it.
		short[] DistanceShort = new short[getDistanceArray().length];

		for (int i = 0; i < DistanceShort.length; i++)
			DistanceShort[i] = getConfigShort(strDistance[i]);

		return DistanceShort;
	}

	/**
	 * 设置LED
	 * 
	 * @param LED
	 */
	public void setLED(String LED) {
		this.LED = LED;
	}

	/**
	 * 获取 LED
	 * @return 以String类型返回
	 */
	public String getLED() {
		return LED;
	}

	/**
	 * 获取LED byte类型
	 * 
	 * @return
	 */
	public byte getLEDByte() {
		// LED is a single value, so it is converted whole. For example, "0x1FF" keeps its low byte
		// 0xFF, which as a Java byte is -1.
		return getConfigByte(LED);
	}

	/**
	 * 设置Charger
	 * 
	 * @param Charger
	 */
	public void setCharger(String Charger) {
		this.Charger = Charger;
	}

	/**
	 * 获取Charger
	 * 
	 * @return 以String类型返回
	 */
	public String getCharger() {
		return Charger;
	}

	/**
	 * 获取Charger 以 short 类型返回
	 * 
	 * @return
	 */
	public short getChargerShort() {
		return getConfigShort(Charger);
	}

	/**
	 * 设置Threshold
	 * 
	 * @param value
	 */
	public void setThreshold(String value) {
		Threshold = value;
	}

	/**
	 * 获取Threshold
	 * 
	 * @return 以String类型返回
	 */
	public String getThreshold() {
		return Threshold;
	}

	/**
	 * 获取Threshold 以 short 类型返回
	 * 
	 * @return
	 */
	public short getThresholdShort() {
		return getConfigShort(Threshold);
	}

	/**
	 * 设置Delta
	 * 
	 * @param value
	 */
	public void setDelta(String value) {
		Delta = value;
	}

	/**
	 * 获取Delta
	 * 
	 * @return 以String类型返回
	 */
	public String getDelta() {
		return Delta;
	}

	/**
	 * 获取Delta short类型
	 * 
	 * @return
	 */
	public short getDeltaShort() {
		return getConfigShort(Delta);
	}

	/**
	 * 设置Reserved1
	 * 
	 * @param value
	 */
	public void setReserved1(String value) {
		Reserved1 = value;
	}

	/**
	 * 获取保留的位Reserved1
	 * 
	 * @return String类型
	 */
	public String getReserved1() {
		return Reserved1;
	}

	/**
	 * 获取保留的位Reserved1 short类型
	 * 
	 * @return short类型
	 */
	public short getReserved1Short() {
		return getConfigShort(Reserved1);
	}

	/**
	 * 设置Reserved2
	 * 
	 * @param value
	 */
	public void setReserved2(String value) {
		Reserved2 = value;
	}

	/**
	 * 获取保留的位Reserved2
	 * 
	 * @return String类型
	 */
	public String getReserved2() {
		return Reserved2;
	}

	/**
	 * 获取保留的位Reserved2 short类型
	 * 
	 * @return short类型
	 */
	public short getReserved2Short() {
		return getConfigShort(Reserved2);
	}

	/**
	 * 设置Reserved3
	 * 
	 * @param value
	 */
	public void setReserved3(String value) {
		Reserved3 = value;
	}

	/**
	 * 获取保留的位Reserved3
	 * 
	 * @return String类型
	 */
	public String getReserved3() {
		return Reserved3;
	}

	/**
	 * 获取保留的位Reserved3 short类型
	 * 
	 * @return short类型
	 */
	public short getReserved3Short() {
		return getConfigShort(Reserved3);
	}

	/**
	 * 设置Reserved4
	 * 
	 * @param value
	 */
	public void setReserved4(String value) {
		Reserved4 = value;
	}

	/**
	 * 获取保留的位Reserved4
	 * 
	 * @return
	 */
	public String getReserved4() {
		return Reserved4;
	}

	/**
	 * 获取保留的位Reserved4 short类型
	 * 
	 * @return
	 */
	public short getReserved4Short() {
		return getConfigShort(Reserved4);
	}

	/**
	 * 设置 HeadsetOTG
	 * 
	 * @param value
	 */
	public void setHeadOTG(String value) {
		HeadsetOTG = value;
	}

	/**
	 * 获取HeadsetOTG
	 * 
	 * @return
	 */
	public String getHeadOTG() {
		return HeadsetOTG;
	}

	/**
	 * HeadsetOTG byte 类型
	 * 
	 * @return
	 */
	public byte getHeadsetOTGByte() {
		return getConfigByte(HeadsetOTG);
	}

	/**
	 * 设置ISO
	 * 
	 * @param value
	 */
	public void setISO(String value) {
		ISO = value;
	}

	/**
	 * 多档显示的情况 获取ISO
	 * 
	 * @return
	 */
	public String[] getISOArray() {
		strISO = ISO.split(",");
		return strISO;
	}

	/**
	 * 获取ISO
	 * 
	 * @return 以String类型返回
	 */
	public String getISO() {
		return ISO;
	}

	/**
	 * 多档显示的情况 ISO short类型
	 * 
	 * @return
	 */
	public short[] getISOShortArray() {
		// Each ISO level is cut to 16 bits, so a level above 0xFFFF loses its high bits.
		short[] ISOShort = new short[getISOArray().length];

		for (int i = 0; i < ISOShort.length; i++)
			ISOShort[i] = getConfigShort(strISO[i]);

		return ISOShort;
	}

	/**
	 * 设置Shutter
	 * 
	 * @param value
	 */
	public void setShutter(String value) {
		Shutter = value;
	}

	/**
	 * 获取 Shutter
	 * 
	 * @return
	 */
	public String[] getShutterArray() {
		strSHUTTER = Shutter.split(",");
		return strSHUTTER;
	}

	/**
	 * 获取 Shutter
	 * 
	 * @return 以String类型返回
	 */
	public String getShutter() {
		return Shutter;
	}

	/**
	 * 多档情况下显示的一种方法 Shutter 转换成int类型
	 * 
	 * @return 以int类型返回
	 */
	public int[] getShutterIntArray() {
		// Keeps each shutter level as a full int with no truncation. For example, "0x10000" gives
		// 65536 here but 0 from getShutterShortArray.
		int[] shutterShort = new int[getShutterArray().length];
		for (int i = 0; i < shutterShort.length; i++)
			shutterShort[i] = StringChangeInt(strSHUTTER[i]);

		return shutterShort;
	}

	/**
	 * 设置Tune
	 * 
	 * @param value
	 */
	public void setTune(String value) {
		Tune = value;
	}

	/**
	 * 获取Tune String类型返回
	 * 
	 * @return 以String类型返回
	 */
	public String getTune() {
		return Tune;
	}

	/**
	 * 获取 Tune short类型
	 * 
	 * @return
	 */
	public short getTuneShort() {
		return getConfigShort(Tune);
	}

	/**
	 * 获取ALS byte
	 * 
	 * @return
	 */
	public byte[] getALSByte() {
		// Each ALS level keeps only its low 8 bits. For example, "0x0102" becomes 2.
		byte[] ALSShort = new byte[getALSArray().length];

		for (int i = 0; i < ALSShort.length; i++)
			ALSShort[i] = getConfigByte(strALSArray[i]);

		return ALSShort;
	}

	/**
	 * 获取 Charger Byte
	 * 
	 * @return
	 */
	public byte getChargerByte() {
		return getConfigByte(Charger);
	}

	/**
	 * 获取 Threshold Byte
	 * 
	 * @return
	 */
	public byte getThresholdByte() {
		return getConfigByte(Threshold);
	}

	/**
	 * 获取Delta Byte
	 * 
	 * @return
	 */
	public byte getDeltaByte() {
		return getConfigByte(Delta);
	}

	public void setBrightness(String value) {
		this.Brightness = value;
	}

	public String getBrightness() {
		return this.Brightness;
	}

	public String[] getBrightnessArray() {
		strBrightness = Brightness.split(",");
		return strBrightness;
	}

	public double[] getBrightnessDoubleArray() {
		// Each level is parsed with Double.valueOf, so a decimal like "1.5" keeps its fraction,
		// and a level that fails to parse becomes 0.0 through getConfigDouble.
		double[] brightnessDouble = new double[getBrightnessArray().length];
		for (int i = 0; i < brightnessDouble.length; i++) {
			brightnessDouble[i] = getConfigDouble(strBrightness[i]);
		}
		return brightnessDouble;
	}

	public void setExposureTime(String value) {
		this.ExposureTime = value;
	}

	public String getExposureTime() {
		return this.ExposureTime;
	}

	public String[] getExposureTimeArray() {
		strExposureTime = ExposureTime.split(",");
		return strExposureTime;
	}

	public double[] getExposureTimeDoubleArray() {
		// Follows the same split-then-parse path as getBrightnessDoubleArray, reading
		// strExposureTime after the size expression fills it.
		double[] exposureTimeDouble = new double[getExposureTimeArray().length];
		for (int i = 0; i < exposureTimeDouble.length; i++) {
			exposureTimeDouble[i] = getConfigDouble(strExposureTime[i]);
		}
		return exposureTimeDouble;
	}

	public short[] getShutterShortArray() {
		// Example: "0x8000" parses to 32768, and after the 16-bit cast it becomes -32768.
		short[] shutterShort = new short[getShutterArray().length];
		for (int i = 0; i < shutterShort.length; i++)
			shutterShort[i] = getConfigShort(strSHUTTER[i]);

		return shutterShort;
	}
	
	private double getConfigDouble(String str) {
		double data = 0.0;
		// Any exception while parsing is printed and turned into 0.0, so one bad level does not
		// stop the rest of a double array from filling.
		try {
			data = Double.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
			data = 0.0;
		}
		return data;
	}

	// 取低8位
	private byte getConfigByte(String str) {
		// Example: "300" has no 0x, so it is read as decimal. 300 is 0x12C, which splits into
		// bytes {0x2C, 0x01, 0, 0}, and the result is 0x2C, which is 44.
		int data = 0x00;
		data = StringChangeInt(str);
		byte[] byteData = intChangeByte(data);

		return getByte(byteData);
	}

	// 取低16位
	private short getConfigShort(String str) {
		int data = 0x00;
		// Example: "0x1234" parses to 4660, splits into {0x34, 0x12, 0, 0}, and getShort rebuilds
		// 0x1234.
		data = StringChangeInt(str);
		byte[] byteData = intChangeByte(data);

		return getShort(byteData);
	}

	private int StringChangeInt(String str) {
		int data = 0;

		// Text containing 0x has its first two characters dropped and the rest read in base 16.
		// Anything else is read in base 10. Text that does not parse, or a hex value above
		// 0x7FFFFFFF, throws NumberFormatException to the caller, which differs from the 0.0
		// fallback in getConfigDouble.
		if (str.indexOf("0x") > -1) {
			str = str.substring(2);
			data = Integer.parseInt(str, 16); // 把16进制转换成10进制
		} else
			data = Integer.parseInt(str, 10); // 按10进制解析

		return data;
	}

	private byte[] intChangeByte(int data) {
		// Stores the int in little-endian order: index 0 holds the lowest byte and index 3 the
		// highest.
		byte byteNum[] = new byte[4];

		byteNum[0] = (byte) (data & 0xff);
		byteNum[1] = (byte) ((data & 0xff00) >> 8);
		byteNum[2] = (byte) ((data & 0xff0000) >> 16);
		// The shift is arithmetic, but the byte cast keeps only the low 8 bits, so index 3 still
		// receives the top byte.
		byteNum[3] = (byte) (((data & 0xff000000) >> 24));

		return byteNum;
	}

	private byte getByte(byte[] buf) {
		// Masking with 0xff and casting back returns the low byte unchanged, so inputs from 0x80
		// to 0xFF come out negative.
		return (byte) (((buf[0] & 0xff)));
	}

	private short getShort(byte[] buf) {
		// Uses byte 0 as the low half and byte 1 as the high half. The 0xff00 mask drops the sign
		// extension of buf[1], and the short cast makes values 0x8000 and above negative.
		return (short) (((buf[0] & 0xff)) | ((buf[1] << 8) & 0xff00));
	}

	public String[] getAllValue() {
		// Returns the raw strings, not parsed values, in the same order as ConfigKey.
		String[] ConfigValue = { ALS, ISO, Shutter, Distance, LED, Charger,
				Threshold, Delta, Reserved1, Reserved2, Reserved3, Reserved4,
				HeadsetOTG, Tune,Resol};

		return ConfigValue;
	}
	
	public void Println() {
		// Uses a different order from ConfigKey: it starts with DevTypeld and puts Distance and
		// Resol last.
		String ConfigValue = this.getDevTypeld() + "  " + this.getALS() + "  "
				+ this.getLED() + "  " + this.getCharger() + "  "
				+ this.getThreshold() + "  " + this.getDelta() + "  "
				+ this.getReserved1() + "  " + this.getReserved2() + "  "
				+ this.getReserved3() + "  " + this.getReserved4() + "  "
				+ this.getHeadOTG() + "  " + this.getISO() + "  "
				+ this.getShutter() + "  " + this.getTune() + "  "
				+ this.getDistance()+"  "
				+ this.getResol();
		// The values are logged at debug level under the tag tracelog, as two separate entries.
		Log.d("tracelog", "ConfigData:" + ConfigValue);
		Log.d("tracelog", "SUPPORT:" + this.getSupportDevice());

	}

	@Override
	public int describeContents() {
		// Zero means no special objects, such as file descriptors, are flagged in the contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}

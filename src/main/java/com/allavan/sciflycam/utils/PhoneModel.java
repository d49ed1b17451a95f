/*
 * Identifies the running device from the build's manufacturer and model strings, and turns the
 * build's incremental version into one number. The static initializer runs once when the class
 * loads. It parses the version into PhoneImageVersion, then fills the per-model ASUS lists. The
 * isASUS_* checks look up the model in these lists, and most of them also require the manufacturer
 * to equal asus, ignoring case. The remaining checks compare only the model or only the
 * manufacturer, and isSupportFlashModel, getModelName and isSpecialPhone build on the ASUS checks.
 */
package com.allavan.sciflycam.utils;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检查手机型号
 *
 */
public class PhoneModel {

	/**
	 * Compared with the model string ignoring case, one exact value per constant.
	 */
	private static final String SM_NOTE2_1 = "GT-N7100";

	private static final String SM_NOTE2_2 = "GT-N710";

	private static final String SM_NOTE2_3 = "GT-N7108D";

	private static final String SM_NOTE2_4 = "GT-N7105";

	private static final String SM_NOTE2_5 = "GT-N7102";

	private static final String SM_NOTE2_6 = "GT-N7108";

	private static final String SM_NOTE2_7 = "SCH-N719";

	private static final String SM_S5_1 = "SM-G9006V";

	private static final String SM_S5_2 = "SM-G900I";

	private static final String SM_S5_3 = "SM-G9006";

	private static final String SM_S5_4 = "SM-G900";

	private static final String SM_S3_1 = "GT-I930";

	private static final String SM_S3_2 = "GT-I9300";

	private static final String SM_S3_3 = "GT-I9305";

	private static final String MX2 = "M045";

	private static final String ASUS = "ASUS_Z008DC";

	private static final String ASUS_ZE500CL = "Z00D";

	/**
	 * Compared with Build.MANUFACTURER ignoring case, so "ASUS" and "asus" both pass.
	 */
	private static final String ASUS_MANUFACTURER = "asus";

	private static final String VENDOR_SAMSUNG = "samsung";

	private static final String VENDOR_HUAWEI = "HUAWEI";

	/**
	 * Used by isMT7 as a case-sensitive substring, unlike its two neighbours.
	 */
	private static final String SM_MT7 = "HUAWEI MT7";

	private static final String SM_MT7_1 = "HUAWEI MT7-L09";

	private static final String SM_MT7_2 = "HUAWEI MT7-TL00";

	/**
	 * Read once at class load; every check below compares against these cached values.
	 */
	public static final String PhoneModel = Build.MODEL;

	public static final String PhoneManuF = Build.MANUFACTURER;

	public static final String PhoneIncremental = Build.VERSION.INCREMENTAL;

	// Each dot-separated part of the incremental version, zero-padded to four digits; -1 if unparsable
	public static long PhoneImageVersion = -1;
	
	/**
	 * Each list holds the exact model strings grouped under one ASUS name; ArrayList.contains uses
	 * equals, so a match must agree in case.
	 */
	private static final ArrayList<String> ASUS_ZE550KL;
	private static final ArrayList<String> ASUS_ZE550KG;
	private static final ArrayList<String> ASUS_ZE551KL;
	private static final ArrayList<String> ASUS_ZE600KL;
	private static final ArrayList<String> ASUS_ZE601KL;
	private static final ArrayList<String> ASUS_ZD551KL;
	private static final ArrayList<String> ASUS_ZE500KL;
	private static final ArrayList<String> ASUS_ZE500KG;
	private static final ArrayList<String> ASUS_ZE550ML;
	private static final ArrayList<String> ASUS_ZX551ML;
	private static final ArrayList<String> ASUS_ZC550KL;
	private static final ArrayList<String> ASUS_ZB551KL;
	
	static{
			Log.i("neddy", "" + PhoneIncremental);
			
    		// PhoneImageVersion's -1 initializer comes earlier in textual order, so it runs first
    		// and the value set here is the one that stays.
    		try {
    			String sVersion = "";
    			String sVersionTemp = "";
    			// The greedy middle part runs from the first digits and dot to the last dot and
    			// its digits, and multiple matches are joined end to end.
    			String sVersionPattern = "\\d*\\..*\\.\\d*";
        		Pattern p = Pattern.compile(sVersionPattern);
        		Matcher m = p.matcher(PhoneIncremental);
				while (m.find()) {
					String sGroup = m.group();
					sVersion += sGroup;
					Log.i("neddy", "" + sGroup);
				}
				
				String [] sArray;
				// Example: "1.2.3" splits to 1, 2, 3, which are padded to 0001, 0002 and 0003,
				// giving "000100020003" and the value 100020003.
				sArray = sVersion.split("\\.");
				if(sArray != null){
					for(int i = 0; i < sArray.length; i++){
						if(sArray[i] == null){
							
						}else{
							// Parts shorter than four characters are left-padded with zeros to
							// four; longer parts are appended as they are.
							switch(sArray[i].length()){
								case 1:
									sVersionTemp += "000";
									sVersionTemp += sArray[i]; 
									break;
								case 2:
									sVersionTemp += "00";
									sVersionTemp += sArray[i];
									break;
								case 3:
									sVersionTemp += "0";
									sVersionTemp += sArray[i];
									break;
								default:
									sVersionTemp += sArray[i];
							}
						
						}
					}
				}
				// Throws NumberFormatException, caught below so the value stays -1, when no match
				// left sVersionTemp empty, a part held a non-digit, or the digits exceed the long
				// range.
				PhoneImageVersion = Long.valueOf(sVersionTemp);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
    		
    		Log.i("neddy", "" + PhoneImageVersion);
	
		ASUS_ZE550KL = new ArrayList<String>();
		ASUS_ZE550KL.add("ASUS_Z00LD");
		ASUS_ZE550KL.add("ASUS_Z00LDD");
		ASUS_ZE550KL.add("ASUS_Z00LDC");
		ASUS_ZE550KG = new ArrayList<String>();
		ASUS_ZE550KG.add("ASUS_Z00WD");
		ASUS_ZE551KL = new ArrayList<String>();
		ASUS_ZE551KL.add("ASUS_Z00TD");
		ASUS_ZE551KL.add("ASUS_Z00TDA");
		ASUS_ZE551KL.add("ASUS_Z00TDB");
		ASUS_ZE600KL = new ArrayList<String>();
		ASUS_ZE600KL.add("ASUS_Z00MD");
		ASUS_ZE600KL.add("ASUS_Z00MDD");
		ASUS_ZE601KL = new ArrayList<String>();
		ASUS_ZE601KL.add("ASUS_Z011D");
		ASUS_ZE601KL.add("ASUS_Z011DD");
		ASUS_ZD551KL = new ArrayList<String>();
		ASUS_ZD551KL.add("ASUS_Z00UD");
		ASUS_ZD551KL.add("ASUS_Z00UDA");
		ASUS_ZD551KL.add("ASUS_Z00UDB");
		ASUS_ZD551KL.add("ASUS_Z00UDC");
		ASUS_ZD551KL.add("ASUS_Z00UDE");
		ASUS_ZD551KL.add("ASUS_Z00UDF");
		ASUS_ZE500KL = new ArrayList<String>();
		ASUS_ZE500KL.add("ASUS_Z00ED");
		ASUS_ZE500KL.add("ASUS_Z00EDA");
		ASUS_ZE500KL.add("ASUS_Z00EDB");
		ASUS_ZE500KL.add("ASUS_Z00EDE");
		ASUS_ZE500KL.add("ASUS_Z00EDF");
		ASUS_ZE500KL.add("ASUS_Z00EDG");
		ASUS_ZE500KG = new ArrayList<String>();
		ASUS_ZE500KG.add("ASUS_Z00RD");
		ASUS_ZE550ML = new ArrayList<String>();
		ASUS_ZE550ML.add("ASUS_Z008D");
		ASUS_ZE550ML.add("ASUS_Z008");
		ASUS_ZE550ML.add("ASUS_Z008DC");
		ASUS_ZE550ML.add("ASUS_Z00AD");
		ASUS_ZE550ML.add("ASUS_Z00A");
		ASUS_ZE550ML.add("ASUS_Z00ADA");
		ASUS_ZE550ML.add("ASUS_Z00AD");
		ASUS_ZE550ML.add("ASUS_Z00ADB");
		ASUS_ZX551ML = new ArrayList<String>();
		ASUS_ZX551ML.add("ASUS_Z00XS");
		ASUS_ZX551ML.add("ASUS_Z00XSB");
		ASUS_ZX551ML.add("ASUS_Z00XSA");
		ASUS_ZX551ML.add("ASUS_Z00XSC");
		ASUS_ZC550KL = new ArrayList<String>();
		ASUS_ZC550KL.add("ASUS_Z010D");
		ASUS_ZC550KL.add("ASUS_Z010DA");
		ASUS_ZC550KL.add("ASUS_Z010DB");
		ASUS_ZC550KL.add("ASUS_Z010DC");
		ASUS_ZC550KL.add("ASUS_Z010DD");
		ASUS_ZC550KL.add("ASUS_Z010DE");

		ASUS_ZB551KL = new ArrayList<String>();
		ASUS_ZB551KL.add("ASUS_X013D");
		ASUS_ZB551KL.add("ASUS_X013DA");
		ASUS_ZB551KL.add("ASUS_X013DB");
		ASUS_ZB551KL.add("ASUS_X013DC");
	}

	/**
	 * Manufacturer is tested first, then the model must equal one list entry exactly; the other
	 * list-based checks below follow the same pattern.
	 */
	public static boolean isASUS_ZE550KL() {
		return PhoneManuF.equalsIgnoreCase(ASUS_MANUFACTURER) && ASUS_ZE550KL
				.contains(PhoneModel);
	}
	
	public static boolean isASUS_ZE550KG() {
		return PhoneManuF.equalsIgnoreCase(ASUS_MANUFACTURER) && ASUS_ZE550KG
				.contains(PhoneModel);
	}
	
	public static boolean isASUS_ZE551KL() {
		return PhoneManuF.equalsIgnoreCase(ASUS_MANUFACTURER) && ASUS_ZE551KL
				.contains(PhoneModel);
	}
	
	public static boolean isASUS_ZE600KL() {
		return PhoneManuF.equalsIgnoreCase(ASUS_MANUFACTURER) && ASUS_ZE600KL
				.contains(PhoneModel);
	}
	
	public static boolean isASUS_ZE601KL() {
		return PhoneManuF.equalsIgnoreCase(ASUS_MANUFACTURER) && ASUS_ZE601KL
				.contains(PhoneModel);
	}

	/**
	 * Only the model is compared, ignoring case; the manufacturer is not checked.
	 */
	public static boolean isMx2() {
		return PhoneModel.equalsIgnoreCase(MX2);
	}

	/**
	 * Model-only comparison; the same string also sits in the ZE550ML list, which adds the
	 * manufacturer test.
	 */
	public static boolean isASUS_Z008DC() {
		return PhoneModel.equalsIgnoreCase(ASUS);
	}

	public static boolean isASUS_ZE500CL() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && PhoneModel.equalsIgnoreCase(
				ASUS_ZE500CL);
	}
	
	public static boolean isASUS_ZD551KL() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZD551KL.contains(
				PhoneModel);
	}
	
	public static boolean isASUS_ZE500KL() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZE500KL.contains(
				PhoneModel);
	}
	
	public static boolean isASUS_ZE500KG() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZE500KG.contains(
				PhoneModel);
	}
	
	public static boolean isASUS_ZE550ML() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZE550ML.contains(
				PhoneModel);
	}
	
	public static boolean isASUS_ZX551ML() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZX551ML.contains(
				PhoneModel);
	}

	public static boolean isASUS_ZC550KL() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZC550KL.contains(
				PhoneModel);
	}
	
	public static boolean isASUS_ZB551KL() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) && ASUS_ZB551KL.contains(
				PhoneModel);
	}
	
	/**
	 * True when the model is in any of the twelve ASUS lists or equals Z00D ignoring case; the
	 * outer manufacturer test repeats the one inside every helper.
	 */
	public static boolean isSupportFlashModel() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER) &&(isASUS_ZE500KG()
		 || isASUS_ZE550ML() || isASUS_ZE500KL() || isASUS_ZE550KL() 
		 || isASUS_ZE550KG() || isASUS_ZE551KL() || isASUS_ZE600KL()
		 || isASUS_ZE601KL() || isASUS_ZE500CL() || isASUS_ZD551KL()
		 || isASUS_ZX551ML() || isASUS_ZC550KL() || isASUS_ZB551KL());
		 
	}
	
	public static boolean isASUS() {
		return PhoneManuF.equalsIgnoreCase(
				ASUS_MANUFACTURER);
	}
	
	/**
	 * Exact, case-insensitive matches only, so a model that merely starts with one of these
	 * strings does not count.
	 */
	public static boolean isNOTE2() {
		return PhoneModel.equalsIgnoreCase(SM_NOTE2_1)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_2)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_3)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_4)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_5)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_6)
				|| PhoneModel.equalsIgnoreCase(SM_NOTE2_7);
	}

	public static boolean isS3() {
		return PhoneModel.equalsIgnoreCase(SM_S3_1)
				|| PhoneModel.equalsIgnoreCase(SM_S3_2)
				|| PhoneModel.equalsIgnoreCase(SM_S3_3);
	}

	public static boolean isS5() {
		return PhoneModel.equalsIgnoreCase(SM_S5_1)
				|| PhoneModel.equalsIgnoreCase(SM_S5_2)
				|| PhoneModel.equalsIgnoreCase(SM_S5_3)
				|| PhoneModel.equalsIgnoreCase(SM_S5_4);
	}

	/**
	 * Manufacturer only; the Samsung model checks above do not call this.
	 */
	public static boolean isSamsungPhone() {
		return PhoneManuF.equalsIgnoreCase(VENDOR_SAMSUNG);
	}	
	
	/**
	 * The first two tests ignore case; the last is a case-sensitive substring test, so any model
	 * containing "HUAWEI MT7" passes, including both exact names.
	 */
	public static boolean isMT7() {
		return PhoneModel.equalsIgnoreCase(SM_MT7_1)
				|| PhoneModel.equalsIgnoreCase(SM_MT7_2)
				|| PhoneModel.contains(SM_MT7);
	}

	public static boolean isHuaweiPhone() {
		return PhoneManuF.equalsIgnoreCase(VENDOR_HUAWEI);
	}
	
	/**
	 * Only ZE500KL models get a prefix: on a Z00ED, a width of 3264 gives "8M_ASUS_Z00ED" and 4160
	 * gives "13M_ASUS_Z00ED"; every other device gets the bare model.
	 */
	public static String getModelName(int videoWidth) {
		if (isASUS_ZE500KL())
		{
			if (videoWidth <= 3264) {
				return "8M_" + PhoneModel;
			}
			else {
				return "13M_" + PhoneModel;
			}
		}
		else {
			return PhoneModel;
		}
	}
	
	/**
	 * Returns the same result as isASUS_ZE500KL.
	 */
	public static boolean isSpecialPhone() {
		if (isASUS_ZE500KL()) {
			return true;
		} else {
			return false;
		}
	}

}

/*
 * Drives a USB-attached external flash unit through a process-wide singleton. Construction
 * registers a broadcast receiver, requests USB permission for the first matching device and starts
 * a per-phone configuration query whose results arrive through a database listener. When
 * permission is granted, the receiver opens the device: it builds an OTG link and controller,
 * selects a config, pushes setup bytes and starts a thread that polls charge status. beginFlash
 * and beginShutter read the light sensor, send a delay adjustment, wait 50 ms, then send a shutter
 * command with a value looked up in the config tables. Detach closes the device; release tears
 * everything down and clears the singleton.
 */
package com.talvevio;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.allavan.sciflycam.database.ConfigData;
import com.allavan.sciflycam.database.DeviceData;
import com.allavan.sciflycam.database.DeviceDataManager;
import com.allavan.sciflycam.utils.PhoneModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class FlashManager {
	private static final String TAG = "FlashManager";
	private static final boolean DEBUG = false;
	
	/**
	 * USB identifiers checked by requestDevicePermission and isZenFlashInsert: a device matches
	 * when its vendor id equals either vendor constant and its product id equals PRODUCT_ID.
	 */
	public static final int VENDOR_ID = 5325;
	public static final int PRODUCT_ID = 4636;
	public static final int VENDOR_ID_FOR_02A = 11132;

	/**
	 * beginShutter fires only when the supplied brightness is at or below this value, unless
	 * expert mode is on.
	 */
	public static final int BRIGHTNESS_LIMITE = 45;
	
	/**
	 * Bounds that getFlashPowerWithDistance clamps the distance into before the table lookup.
	 */
	private static final int MAX_DISTANCE = 50;
	private static final int MIN_DISTANCE = 0;
	
	/**
	 * Charger byte sent by stopCharge. setupFlashParameter compares the config's charger byte with
	 * it to choose debug value 10 instead of 11.
	 */
	private static final int SETUP_STOP_CHARGE = 255;
	
	/**
	 * The package name is put under ACTION_USB_PERMISSION_KEY in the request, and DeviceReceiver
	 * accepts the reply only when that extra matches this package.
	 */
	public static final String ACTION_USB_PERMISSION = "com.ieostek.RealFlashCamera.USB_PERMISSION";
	public static final String ACTION_USB_PERMISSION_KEY = "KEY";
	public static final String ACTION_USB_PERMISSION_OLD = "com.zalverex.asuszenflash.USB_PERMISSION";

	private static final int DEBUG_STEP_MSG = 100;

	/**
	 * Created lazily by getInstance and set back to null by release, so the next getInstance
	 * builds a fresh manager.
	 */
	private static FlashManager gFlashManager = null;
	private Context mContext = null;

	private DeviceReceiver mDeviceReceiver = null;
	private FlashController mFlashController = null;
	private FlashComm mFlashComm = null;
	private UsbManager mUsbManager = null;

	/**
	 * The active config that every lookup reads. The _u03 and _u04 fields are candidates filled by
	 * onQueryALLDatabaseFinish. open picks between them by the controller's ROM id.
	 */
	private ConfigData mConfigData = null;
	private ConfigData mConfigData_u03 = null;
	private ConfigData mConfigData_u04 = null;
	private DeviceDataManager mDeviceDataManager = null;

	/**
	 * Created on the first open and reused afterwards. While it is null, isFlashChargeReady does
	 * not wait on charging.
	 */
	private ChargeQuery mChargeQuery = null;

	/**
	 * Set true only when a permission reply carries this package's name. updateDevicePermission
	 * rescans for devices while it is false.
	 */
	private boolean mBDeviceUsable = false;

	/**
	 * Callback interface for attach, detach, error and warning events. The int constants are state
	 * codes passed to those callbacks.
	 */
	public interface FlashManagerListener {
		public final static int NOFLASH_TOO_CLOSE = 0;
		public final static int NOFLASH_TOO_BRIGHT = 1;
		public final static int NOFLASH_TOO_LOW_BATTERY = 2;
		public final static int NOT_SUPPORT_DEVICE = 3;
		public final static int UPGRADE_APK = 4;

		public abstract void onFlashAttached(int state);
		public abstract void onFlashDetached(int state);
		public abstract void onFlashError(int state);
		public abstract void onFlashWarnings(int state);
		public abstract void onNeednotFlash(int state);
	};

	private FlashManagerListener mFlashManagerListener;
	
	@SuppressLint("HandlerLeak")
	private Handler debugHandler = new Handler() {
		@Override  
        public void handleMessage(Message msg) {
			if(DEBUG_STEP_MSG == msg.what) {
				String str = (String)msg.obj;
				Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
			}
        }
	};

	private boolean mBSupportModel = false;
	/**
	 * Set by the permission-granted path and cleared on detach. onQueryALLDatabaseFinish reads it
	 * to decide whether to report an attach late.
	 */
	private boolean mBFlashAttached = false;
	private boolean mBQueryDatabaseDone = false;
	/**
	 * Stays -1 after each open until beginShutter stores a non-zero delay timing.
	 */
	private short mCurrentDelayTiming = (short) -1;

	/**
	 * Receives configuration results from DeviceDataManager and moves them into the manager's
	 * config and support flags.
	 */
	private class MyOnDatabaseListener  implements DeviceDataManager.OnDatabaseListener {
		/**
		 * If either result is null, the phone is marked unsupported. Otherwise the config becomes
		 * active. In both cases the query is then marked done.
		 */
		public void onQueryDatabaseFinish (DeviceData devicedata, ConfigData configdata) {
			if(devicedata == null || configdata == null) {
		    	Log.d(TAG, "no surch device info in local DB!!");
		    	mBSupportModel = false;
			}  else {
				devicedata.Println();
				configdata.Println();
				mConfigData = configdata;
				mBSupportModel = true;
		    }
			mBQueryDatabaseDone = true;
		}
		/**
		 * Chooses the u04 config when the open controller reports that ROM id and such a config
		 * exists; otherwise it takes u03, which may be null. With no device open, isUO4 is false,
		 * so u03 is chosen here and open repeats the choice later.
		 */
		public void onQueryALLDatabaseFinish(ConfigData configdata_u03, ConfigData configdata_u04) {
			mConfigData_u03 = configdata_u03;
			mConfigData_u04 = configdata_u04;
			if(isUO4() && (configdata_u04 != null)) {
				mConfigData = configdata_u04;
			} else {
				mConfigData = configdata_u03;
			}
			
			if (mConfigData != null)
				mBSupportModel = true;
		    else
		    	mBSupportModel = false;

			mBQueryDatabaseDone = true;
			// On special phones the attach may already have been handled before any config
			// existed. This block therefore warns NOT_SUPPORT_DEVICE, reports the pending attach
			// if a config arrived, and pushes the setup bytes.
			if (PhoneModel.isSpecialPhone()) {
				if(mFlashManagerListener != null)
					mFlashManagerListener.onFlashWarnings(FlashManagerListener.NOT_SUPPORT_DEVICE);
				
				if(mBFlashAttached && (mConfigData != null)) {
					if(mFlashManagerListener != null)
						mFlashManagerListener.onFlashAttached(0);
				}

				setupFlashParameter();
			}
		}
		/**
		 * Adopts a config returned from the server and stores it in the local database through
		 * insertDatabase. Unlike the query callbacks, it leaves mBSupportModel and
		 * mBQueryDatabaseDone unchanged.
		 */
		public void onRequestServerFinish(DeviceData devicedata, ConfigData configdata) {
			if(devicedata == null || configdata == null) {
		    	Log.d(TAG, "no surch device info!!");
			} else {
				devicedata.Println();
				configdata.Println();
				mConfigData = configdata;
				if(mDeviceDataManager != null)
					mDeviceDataManager.insertDatabase(mContext, devicedata, configdata);
		    }
		}
		public boolean onWriteXMLFinish() {
			return false;
		}
		public boolean onReadXMLFinish(DeviceData devicedata, ConfigData configdata) {
			return false;
		}
		public boolean onUploadFinish(int uploadState) {
			return false;
		}
	}

	/**
	 * The receiver is registered before findDevice so that the permission reply broadcast
	 * triggered by findDevice can be received.
	 */
	private FlashManager(Context context) {
		mContext = context;
		mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

		registerIntent();

		findDevice();
		getFlashParamterOfDevice();
	}

	public void setListener(FlashManagerListener listener) {
		mFlashManagerListener = listener;
	}

	/**
	 * Not synchronized. The context from the first call is kept, and contexts passed later are
	 * ignored while the instance exists.
	 */
	public static FlashManager getInstance(Context context) {
		if(gFlashManager == null) {
			gFlashManager = new FlashManager(context);
		}

		return gFlashManager;
	}

	public static boolean isInstance() {
		if(gFlashManager == null) {
			return false;
		}

		return true;
	}

	/**
	 * Only a matching flash device gets a request. The reply comes back as an
	 * ACTION_USB_PERMISSION broadcast that DeviceReceiver handles. Returns true when a request was
	 * sent.
	 */
	public boolean requestDevicePermission(UsbDevice device) {
		boolean result = false;
		if(((device.getVendorId() == VENDOR_ID) || (device.getVendorId() == VENDOR_ID_FOR_02A)) && device.getProductId() == PRODUCT_ID){

			Intent intent = new Intent();
			intent.setAction(ACTION_USB_PERMISSION);
			intent.putExtra(ACTION_USB_PERMISSION_KEY, mContext.getPackageName());
			PendingIntent newIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

			mUsbManager.requestPermission(device, newIntent);
			result = true;
		}
		return result;
	}

	/**
	 * flash_power must be within 2 to 70 inclusive, otherwise false is returned and nothing is
	 * sent. A failed delay adjustment aborts. A missing ALS match still fires, with value 0. On
	 * success the charge poller restarts, so isFlashChargeReady reads false until the unit reports
	 * it is charged.
	 */
	public boolean beginFlash(short flash_power, short iso_value, byte adjust) {
        	boolean result = false;

		if(flash_power < 2 || flash_power > 70){
			Log.e(TAG, "External flash power not correct. " + flash_power);
			debugMessage("beginFlash para error", 2000);
			return result;
		}
		
		if(mFlashController != null) {
			byte als = mFlashController.getALS();
			debugMessage("beginFlash getALS ok", 2000);
			DataReturn dataReturn = getMagicNumber((short)als, iso_value);
			if(!dataReturn.mOk) {
				dataReturn.mMagicNumber = 0;
				debugMessage("beginFlash dataBase not find value", 2000);
			}

			if(!mFlashController.sendDelayAdjust(adjust)) {
				debugMessage("beginFlash sendDelayAdjust error!! value:" + adjust, 2000);
				return false;
			}

			debugMessage("beginFlash sendDelayAdjust adjust ok value: " + adjust, 2000);
			// Pause between the delay-adjust and shutter commands. An interrupt only prints the
			// trace, and the shutter command is still sent.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(!mFlashController.sendShutterCmd(dataReturn.mMagicNumber, flash_power,false)) {
			 	Log.e(TAG, "sendShutterCmd to external flash device fault!");
			 	debugMessage("beginFlash error", 2000);
			} else {
			 	if(mChargeQuery != null) {
			 		if(!mChargeQuery.isRuning()) {
						mChargeQuery.start();
					}
			 	}
			 	result = true;
		   }
		} else {
	    	Log.e(TAG, "External flash device not ready!");
		}
		
		return result;
	}
	
	/**
	 * Two-step lookup. The distance selects a guide number from the ISO-specific table, then the
	 * guide number selects a flash power. Each loop stops at the first threshold not below the
	 * value. Example, ISO "200" and distance 22: 22 exceeds 10, 15 and 20 but not 25, so index 3
	 * gives gn 35. Then 35 exceeds 10 through 30 but not 35, so index 5 gives power 10.
	 */
	public short getFlashPowerWithDistance(short distance, String currentISO){
		// guide number thresholds and the flash power used up to each of them
		final short to_gn[] = { 10, 15, 20, 25, 30, 35, 40 };
		final short to_fp[] = { 2, 3, 4, 5, 7, 10, 15, 70 };
		final int DISTANCE_ARRAY[] = {5, 10, 15, 20};

		// A distance of exactly 1024 is replaced by 5 before clamping.
		if(distance == 1024) {
			distance = 5;
		}
		if(distance < MIN_DISTANCE){
			distance = MIN_DISTANCE;
		}
		if(distance > MAX_DISTANCE){
			distance = MAX_DISTANCE;
		}
		
		// A null ISO becomes "100", which matches no named branch and therefore uses the default
		// table.
		if (currentISO == null) {
			currentISO = "100";
		}
		short index;
		short gn;
		if(currentISO.equals("50")){
			short to_gn_iso50[] = { 15, 30, 48};
			final int DISTANCE_ARRAY_ISO50[] = {5, 10};
			// The index ends between 0 and the threshold count. That count is one less than the
			// guide-number table length, so the index always lands in the table. Example: ISO 50
			// at distance 50 passes both thresholds, giving gn 48. 48 then exceeds all seven to_gn
			// entries, so the power is to_fp[7] = 70.
			for(index = 0; index < DISTANCE_ARRAY_ISO50.length && distance > DISTANCE_ARRAY_ISO50[index]; index++) continue;
			index = (short) (index >= to_gn_iso50.length ?( to_gn_iso50.length - 1):index);
			index = (short) (index < 0 ? 0:index);
			gn = to_gn_iso50[index];
		}else if(currentISO.equals("200")){
			short to_gn_iso200[] = {15, 20, 30, 35, 40, 48};
			final int DISTANCE_ARRAY_ISO200[] = {10, 15, 20, 25, 30};
			for(index = 0; index < DISTANCE_ARRAY_ISO200.length && distance > DISTANCE_ARRAY_ISO200[index]; index++) continue;
			index = (short) (index >= to_gn_iso200.length ?( to_gn_iso200.length - 1):index);
			index = (short) (index < 0 ? 0 : index);
			gn = to_gn_iso200[index];
		} else if(currentISO.equals("400")){
			short to_gn_iso400[] = {10, 15, 20, 25, 30, 35, 40};
			final int DISTANCE_ARRAY_ISO400[] = {10, 15, 20, 25, 30, 35};
			for(index = 0; index < DISTANCE_ARRAY_ISO400.length && distance > DISTANCE_ARRAY_ISO400[index]; index++) continue;
			index = (short) (index >= to_gn_iso400.length ? (to_gn_iso400.length - 1):index);
			index = (short) (index < 0 ? 0:index);
			gn = to_gn_iso400[index];
		} else {
			short to_gn_default[] = {10, 20, 30, 40, 48};
			for(index = 0; index < DISTANCE_ARRAY.length && distance > DISTANCE_ARRAY[index]; index++) continue;
			index = (short) (index >= to_gn_default.length ? (to_gn_default.length - 1):index);
			index = (short) (index < 0 ? 0:index);
			gn = to_gn_default[index];
		}
		for(index=0; index < to_gn.length && gn > to_gn[index]; index++) continue;
		index = (short) (index >= to_fp.length ? (to_fp.length - 1):index);
		index = (short) (index < 0 ? 0:index);
		// index is reused to hold the chosen flash power, which is the return value.
		index = to_fp[index];
		return index;
	}

    /**
     * Does nothing and returns false when brightness exceeds the limit outside expert mode.
     * Distance is passed in tenths by integer division, for example 25 becomes 2, but the lookup
     * only logs it. A zero timing from the lookup is reported via onFlashError(0) instead of
     * firing. The delay-adjust result is not checked here, unlike in beginFlash.
     */
    public boolean beginShutter(short isoValue, short distance, short flash_power, byte adjustTiming, String resolution, int brightness, boolean isExpertMode) {
        boolean result = false;

		if(mFlashController != null) {
			byte baseALS = mFlashController.getALS();
			if(isExpertMode || brightness <= BRIGHTNESS_LIMITE){
				short delayTiming = getFlashDelayTiming(baseALS, isoValue, (short) (distance/10), resolution);
				if(0 == delayTiming){
					if(mFlashManagerListener != null)
						mFlashManagerListener.onFlashError(0);
				} else {
					mCurrentDelayTiming = delayTiming;
					mFlashController.sendDelayAdjust(adjustTiming);

				 	try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}


					if(!mFlashController.sendShutterCmd(delayTiming, flash_power,false)) {
					 	Log.e(TAG, "sendShutterCmd to external flash device fault!");
					 	debugMessage("beginFlash error", 2000);
				   	} else {
					 	if(mChargeQuery != null && !mChargeQuery.isRuning())
							mChargeQuery.start();
				   		result = true;
				   	}
				}
			}
		} else {
	     	Log.e(TAG, "External flash device not ready!");
		}
		return result;
    }

	/**
	 * Tears down in order: unregister the receiver, detach the database listener, release the
	 * controller and the comm link, then clear the singleton. A second call skips unregistering
	 * because mContext is already null.
	 */
	public void release() {
		if(mContext != null) {
			mContext.unregisterReceiver(mDeviceReceiver);
			mContext = null;
		}
		
		if(mDeviceDataManager != null) {
			mDeviceDataManager.setOnDatabaseListener(null);
			mDeviceDataManager = null;
		}
		
		if(mFlashController != null) {
			mFlashController.release();
			mFlashController = null;
		}

		if(null != mFlashComm) {
			mFlashComm.unInit();
			mFlashComm = null;
		}

		gFlashManager = null;
	}

	/**
	 * Requires an open controller and comm link plus a config whose supportDevice flag is set.
	 */
	public boolean isAvailable() {
		if(mFlashController != null && mFlashComm != null && mConfigData != null && mConfigData.getSupportDevice())
			return true;

		return false;
	}
	
	/**
	 * Same check without the config, for special phones whose config may arrive late.
	 */
	public boolean isAvailableForSpecialPhone() {
		if(mFlashController != null && mFlashComm != null)
			return true;

		return false;
	}
	
	/**
	 * Ready when available and either no poller exists yet or the poller has finished after seeing
	 * the unit charged.
	 */
	public boolean isFlashChargeReady() {
		if(isAvailable() && (mChargeQuery == null || mChargeQuery.isCanFlash())) {
			return true;
		}

		return false;
	}

	/**
	 * Controller and comm link are released together, keyed on mFlashComm. The poller is stopped
	 * and joined. The receiver and singleton stay in place, so a later permission grant can reopen
	 * the device.
	 */
	public void close() {
		if(null != mFlashComm) {
			mFlashController.release();
			mFlashController = null;
			mFlashComm.unInit();
			mFlashComm = null;
		}

		if (mChargeQuery != null) {
			mChargeQuery.stop();
		}
	}
	
	/**
	 * Sends the setup command with the charger byte replaced by the stop value, keeping the
	 * config's delta, threshold and LED bytes.
	 */
	public void stopCharge() {
		if (isAvailable() && (mConfigData != null)) {
			mFlashController.sendSetupCmd((byte)SETUP_STOP_CHARGE, 
												mConfigData.getDeltaByte(),
												mConfigData.getThresholdByte(),
												mConfigData.getLEDByte());
		}
	}

	/**
	 * Returns the controller's ROM-id flag, and false while no device is open.
	 */
	public boolean isUO4() {
		return mFlashController != null ? mFlashController.getRomId() : false;
	}

	/**
	 * Order matters: the comm link must exist before the controller is created on it, and the
	 * controller must exist before isUO4 can pick a config. The 50 ms wait follows the ALS
	 * accuracy command. If neither candidate config exists, the current config is kept. Setup is
	 * then pushed and charge polling starts.
	 */
	public void open(UsbDevice device) {
		mFlashComm = new OTGComm();
		mFlashComm.init(mContext, device);

		mFlashController = new FlashController();
		mFlashController.create(mFlashComm);

		mFlashController.debugWrite(1098, 5);

		mFlashController.setALSMoreAccuracy();

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if(isUO4() && (mConfigData_u04 != null)) {
			mConfigData = mConfigData_u04;
		}else if(mConfigData_u03 != null){
			mConfigData = mConfigData_u03;
		}

		mCurrentDelayTiming = (short) -1;
		setupFlashParameter();

		if (mChargeQuery == null) {
			mChargeQuery = new ChargeQuery();
		}

		mChargeQuery.start();
	}

	/**
	 * Returns 0 when the flash is not available. Otherwise it returns the controller's byte
	 * reading widened to int.
	 */
	public int getALS() {
		int als = 0;
		if(isAvailable()) {
			als = (int)mFlashController.getALS();
		}
		return als;
	}

	/**
	 * Sends the four config bytes, waits 50 ms, then writes 10 if the config's charger byte is the
	 * stop value and 11 otherwise. Without an available device and config nothing is sent.
	 */
	public void setupFlashParameter() {
		if( (mConfigData != null) &&
			isAvailable()) {
			mFlashController.sendSetupCmd(
							mConfigData.getChargerByte(),
							mConfigData.getDeltaByte(),
							mConfigData.getThresholdByte(),
							mConfigData.getLEDByte());
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			short data = 11;
			if(mConfigData.getChargerByte() == SETUP_STOP_CHARGE) { // stop charge
				data = 10;
			}

			mFlashController.debugWrite(1100, data);
		} else
			debugMessage("mConfigData is null", 2000);
	}

	/**
	 * Passes raw bytes through to the controller. Returns false when no device is open.
	 */
	public boolean sendCommand(byte[] cmdDate){
		return mFlashController != null ? mFlashController.sendCommand(cmdDate) : false;
	}

	/**
	 * Requests permission for the first matching device and stops. Any further matching devices
	 * get no request.
	 */
	private void findDevice() {
		HashMap<String, UsbDevice> usbDevList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = usbDevList.values().iterator();
		while(deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();

			if(requestDevicePermission(device))
				return;
		}
	}

	/**
	 * Checks only that a matching device is plugged in, not that permission was granted or that it
	 * is open.
	 */
	public boolean isZenFlashInsert(){
		if(mUsbManager != null){
			HashMap<String, UsbDevice> usbDevList = mUsbManager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = usbDevList.values().iterator();
			while(deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				if(((device.getVendorId() == VENDOR_ID) || (device.getVendorId() == VENDOR_ID_FOR_02A)) && device.getProductId() == PRODUCT_ID){
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * Rescans only while the flash is available but no permission reply for this package has been
	 * accepted.
	 */
	public void updateDevicePermission() {
		if(isAvailable() && !mBDeviceUsable) {
			findDevice();
		}
	}

	/**
	 * Skipped on special phones. Those phones get their config through
	 * getFlashParamterWithResolution and onQueryALLDatabaseFinish.
	 */
	private void getFlashParamterOfDevice() {
		if (!PhoneModel.isSpecialPhone()) {
			mDeviceDataManager = new DeviceDataManager(mContext);
			mDeviceDataManager.setOnDatabaseListener(new MyOnDatabaseListener());
			String modelName = PhoneModel.PhoneModel;
			String MF = PhoneModel.PhoneManuF.toString();
			Log.d(TAG, "device name: " + modelName + "  MF = " + MF);
			mDeviceDataManager.queryDatabase(modelName, MF, PhoneModel.PhoneImageVersion);
		}
	}

	/**
	 * Runs only while no config is loaded. The model name is derived from the resolution, and
	 * mDeviceDataManager is replaced by a new instance with a fresh listener.
	 */
	public void getFlashParamterWithResolution(int resolution) {
		if (mConfigData == null) {
			mDeviceDataManager = new DeviceDataManager(mContext);
			mDeviceDataManager.setOnDatabaseListener(new MyOnDatabaseListener());
			String modelName = PhoneModel.getModelName(resolution);
			String MF = PhoneModel.PhoneManuF.toString();
			Log.d(TAG, "device name: " + modelName + "  MF = " + MF);
			mDeviceDataManager.queryDatabase(modelName, MF, PhoneModel.PhoneImageVersion);
		}
	}

	private void registerIntent() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(ACTION_USB_PERMISSION);
		mDeviceReceiver = new DeviceReceiver();
		mContext.registerReceiver(mDeviceReceiver, filter);
	}
	
	/**
	 * Simulates an unplug by calling the receiver directly on the caller's thread. The detach
	 * branch then closes the device and notifies the listener.
	 */
	public void detachDevice() {
		if(mDeviceReceiver != null) {
			Intent intent = new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED);
			mDeviceReceiver.onReceive(mContext, intent);
		}
	}

	/**
	 * Dispatches on the action. Detach closes the device and reports onFlashDetached. A permission
	 * reply for this package opens the granted device and may report an attach.
	 */
	public class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
				debugMessage("mic plug in/out", 2000);
			}
			if(intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				synchronized(this) {
					debugMessage("ACTION_USB_DEVICE_DETACHED ", 2000);
			    	FlashManager flash_manager = FlashManager.getInstance(context);
					flash_manager.close();
					mBFlashAttached = false;
					if(mFlashManagerListener != null)
						mFlashManagerListener.onFlashDetached(0);
			    }
			}
			// new permission
			if(intent.getAction().equals(ACTION_USB_PERMISSION)){
				// A reply without this package's name in the KEY extra, or arriving after release,
				// marks the device unusable and is otherwise ignored.
				if(mContext == null || !mContext.getPackageName().equals(intent.getStringExtra(ACTION_USB_PERMISSION_KEY))) {
					mBDeviceUsable = false;
				} else {
					mBDeviceUsable = true;
					synchronized(this) {
						UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
							if (device != null) {
								debugMessage("ACTION_USB_DEVICE_ATTACHED " + device.toString(), 2000);
								FlashManager.getInstance(context).open(device);
								mBFlashAttached = true;
								if (mFlashManagerListener != null) {
									// An attach is reported when a config exists and supports the
									// device. With no config yet, it is reported only on special
									// phones whose query is still pending;
									// onQueryALLDatabaseFinish reports it later otherwise.
									if (mConfigData == null) {
										if(PhoneModel.isSpecialPhone() && !mBQueryDatabaseDone)
											mFlashManagerListener.onFlashAttached(0);
									} else {
										if (mConfigData == null || mConfigData.getSupportDevice()) {
											mFlashManagerListener.onFlashAttached(0);
										}
									}
								}
							}
						} else {
							debugMessage(" permission denied for device ", 2000);
						}
					}
				}
			}
			//old permission
			if(intent.getAction().equals(ACTION_USB_PERMISSION_OLD)) {
				mBDeviceUsable = false;
			}
	    }//onReceive
	}

	/**
	 * Narrows the config rows in stages: exact ISO run, then resolution or an "all" row, nearest
	 * distance, nearest ALS, and exact exposure time. The shutter value at the start of the final
	 * run is returned. Each stage searches only inside the previous run, so rows must be grouped
	 * so equal values are contiguous. When a stage finds nothing in a non-empty range, the result
	 * stays 0.
	 */
	private short getFlashDelayTimingForAsus(byte alsValue, short isoValue, short distanceValue, double exposureTimeValue, String resolution) {
		short delayTiming = 0;
		if(mConfigData != null){			
			final short alsArrray[] = mConfigData.getALSshortArray();
			final short isoArray[] = mConfigData.getISOShortArray();
			final short distanceArray[] = mConfigData.getDistanceshortArray();
			final String resolutionArray[] = mConfigData.getResolArray();
			final short shutterArray[] = mConfigData.getShutterShortArray();
			final double exposureTimeArray[] = mConfigData.getExposureTimeDoubleArray();

			if(isoArray.length != shutterArray.length) {
				Log.e(TAG, "DB Shutter List Error");
			}
			int startIndex = 0, endIndex = shutterArray.length;
			FindIndex findIndex = new FindIndex();
			findIndex = findIndexFromArray(isoArray, isoValue, startIndex, endIndex);
			if(findIndex.mIsFound) {
				findIndex = findStringFromArray(resolutionArray, resolution, findIndex.mStartIndex, findIndex.mEndIndex);
			}
			if(findIndex.mIsFound) {
				findIndex = findIndexWithMiniDiff(distanceArray, distanceValue, findIndex.mStartIndex, findIndex.mEndIndex);
			}
			if(findIndex.mIsFound) {
				findIndex = findIndexWithMiniDiff(alsArrray, alsValue, findIndex.mStartIndex, findIndex.mEndIndex);
			}
			if(findIndex.mIsFound) {
				findIndex = findDoubleFromArray(exposureTimeArray, exposureTimeValue, findIndex.mStartIndex, findIndex.mEndIndex);
			}
			
			if (findIndex.mIsFound) {
				delayTiming = shutterArray[findIndex.mStartIndex];
			} else {
				if (findIndex.mEndIndex - findIndex.mStartIndex < 2) {
					delayTiming = shutterArray[findIndex.mStartIndex];
				}
			}
			Log.i(TAG, "alsValue = " + (0xffff & alsValue) + ", iso = " + (0xffff & isoValue) + ", distance = " + (0xffff & distanceValue) + ", resolution = " + resolution + "........shutter Timer = " + (0xffff & delayTiming));
		}
		return delayTiming;
	}

	/**
	 * Same staged lookup using only ISO and resolution. The ALS and distance arguments appear only
	 * in the log line.
	 */
	private short getFlashDelayTiming(byte alsValue, short isoValue, short distanceValue, String resolution) {
		short delayTiming = 0;

		if(mConfigData == null)
			return delayTiming;

		final short alsArrray[] = mConfigData.getALSshortArray();
		final short isoArray[] = mConfigData.getISOShortArray();
		final short distanceArray[] = mConfigData.getDistanceshortArray();
		final String resolutionArray[] = mConfigData.getResolArray();
		final short shutterArray[] = mConfigData.getShutterShortArray();
		
		if(isoArray.length != shutterArray.length) {
			Log.e(TAG, "DB Shutter List Error");
		}
		int startIndex = 0, endIndex = shutterArray.length;
		FindIndex findIndex = new FindIndex();
		findIndex = findIndexFromArray(isoArray, isoValue, startIndex, endIndex);
		if(findIndex.mIsFound) {
			findIndex = findStringFromArray(resolutionArray, resolution, findIndex.mStartIndex, findIndex.mEndIndex);
		}
		
		if (findIndex.mIsFound) {
			delayTiming = shutterArray[findIndex.mStartIndex];
		} else {
			if (findIndex.mEndIndex - findIndex.mStartIndex < 2) {
				delayTiming = shutterArray[findIndex.mStartIndex];
			}
		}
		Log.i(TAG, "alsValue = " + (0xffff & alsValue) + ", iso = " + (0xffff & isoValue) + ", distance = " + (0xffff & distanceValue) + ", resolution = " + resolution + "........shutter Timer = " + (0xffff & delayTiming));
		return delayTiming;
	}

	/**
	 * True whenever any config is loaded, even one whose supportDevice flag is false, unlike
	 * isAvailable and checkUpgrade.
	 */
	public boolean isSupportDevice() {
		boolean result = false;
		if(mConfigData != null) {
			result = true;
		}
		return result;
	}

	public void debugMessage(String mesg, int time) {
	}

	/**
	 * A half-open row range [mStartIndex, mEndIndex). A value of -1 means the bound was never set.
	 */
	private class FindIndex {
		public int mStartIndex = -1;
		public int mEndIndex = -1;
		public boolean mIsFound = false;

		public FindIndex() {
		}
	}

	/**
	 * Returns the first contiguous run equal to findValue within the range. Example:
	 * {100,100,200,200,400} searched for 200 over 0..5 gives start 2 and end 4. When the run
	 * reaches the range end, end becomes inEndIndex. When the value is absent, start stays -1 and
	 * mIsFound is false.
	 */
	private FindIndex findIndexFromArray(short []valueArray, short findValue, int inStartIndex, int inEndIndex) {
		FindIndex findIndex = new FindIndex();
		for(int i = inStartIndex; i < inEndIndex; i++) {
			if(findIndex.mStartIndex == -1) {
				if(valueArray[i] == findValue) {
					findIndex.mStartIndex = i;
				}
			} else if(valueArray[i] != findValue) {
				findIndex.mEndIndex = i;

				break;
			}
		}
		
		if(findIndex.mEndIndex == -1) {
			findIndex.mEndIndex = inEndIndex;
		}

		if(findIndex.mStartIndex != -1 && findIndex.mEndIndex != -1) {
			findIndex.mIsFound = true;
		}
		
		return findIndex;
	}
	
	
	/**
	 * Picks the element nearest to findValue, taking the first one on a tie because the comparison
	 * is strict, then returns that element's run. Example: {1,1,3,3} searched for 2 picks 1, so
	 * the result is [0,2). With an empty range, miniDiff stays 0 and the result is not found.
	 */
	private FindIndex findIndexWithMiniDiff(short []valueArray, short findValue, int inStartIndex, int inEndIndex){
		int dis = 1 << 30;
		int miniDiff = 0;
		for (int i = inStartIndex; i < inEndIndex; i++) {
			if(dis > Math.abs(valueArray[i] - findValue)){
				dis = Math.abs(valueArray[i] - findValue);
				miniDiff = valueArray[i] - findValue;
			}
		}
		
		return findIndexFromArray(valueArray, (short)(miniDiff + findValue), inStartIndex, inEndIndex);
		
	}
	/**
	 * Same run search for doubles, using exact == comparison, so the searched exposure time must
	 * equal the stored value bit for bit.
	 */
	private FindIndex findDoubleFromArray(double[] doubleValues, double findValue, int inStartIndex, int inEndIndex) {
		FindIndex findIndex = new FindIndex();
		for(int i = inStartIndex; i < inEndIndex; i++) {
			if(findIndex.mStartIndex == -1) {
				Log.d("flashdbg" , "doubleValues[i] = " + doubleValues[i]);
				if(doubleValues[i] == findValue) {
					findIndex.mStartIndex = i;
				}
			} else if(doubleValues[i] != findValue) {
				findIndex.mEndIndex = i;

				break;
			}
		}
		
		if(findIndex.mEndIndex == -1) {
			findIndex.mEndIndex = inEndIndex;
		}

		if(findIndex.mStartIndex != -1 && findIndex.mEndIndex != -1) {
			findIndex.mIsFound = true;
		}
		
		return findIndex;

	}
	/**
	 * Matching ignores case. A row equal to "all" before any match ends the scan, and the range
	 * runs from that row to inEndIndex. Example: {"1080p","1080p","ALL"} searched for "720p" gives
	 * [2,3). Once a match has started, a later "all" row ends the run like any other differing
	 * value.
	 */
	private FindIndex findStringFromArray(String []stringValue, String findValue, int inStartIndex, int inEndIndex) {
		FindIndex findIndex = new FindIndex();
		
		for(int i = inStartIndex; i < inEndIndex; i++) {
			if(findIndex.mStartIndex == -1) {
				if(stringValue[i].equalsIgnoreCase(findValue)) {
					findIndex.mStartIndex = i;
				}
				if(stringValue[i].equalsIgnoreCase("all")){
					findIndex.mStartIndex = i;
					break;
				}
			} else if(!stringValue[i].equalsIgnoreCase(findValue)) {
				findIndex.mEndIndex = i;

				break;
			}
		}
		
		if(findIndex.mEndIndex == -1) {
			findIndex.mEndIndex = inEndIndex;
		}

		if(findIndex.mStartIndex != -1 && findIndex.mEndIndex != -1) {
			findIndex.mIsFound = true;
		}
		
		return findIndex;

	}

	/**
	 * Result of getMagicNumber. mOk stays false when no shutter entry could be read.
	 */
	private class DataReturn {
		public boolean mOk = false;
		public short mMagicNumber = 0;

		public DataReturn() {

        }
	}

	/**
	 * Finds the ALS entry nearest to als, then the first index holding that entry, and returns the
	 * shutter value at that index. Example: ALS {10,20,30} with als 24: the nearest is 20, so
	 * miniDiff is -4. The second loop matches 20+4 = 24 at index 1, returning shutterList[1].
	 * Entries are signed bytes widened to short. If no index matches, index 0 is used.
	 */
	private DataReturn getMagicNumber(short als, short iso_value) {
		DataReturn dataReturn = new DataReturn();
		if(mConfigData != null) {
			int shutterIndex = 0;
			
			byte listOfALS[] = mConfigData.getALSByte();
			short shutterList[] = mConfigData.getShutterShortArray();
			
			if(listOfALS == null || shutterList == null) {
				return dataReturn;
			}
			
			int index = 0, size = listOfALS.length, dis = 1 << 15, miniDiff = 0;
			
			for(index = 0; index < size; index++) {
				short oneALS = (short) listOfALS[index];
				int iDis = Math.abs(als - oneALS);
				if (iDis < dis) {
					dis = iDis;
					miniDiff = oneALS - als;
				}
			}
			for(index = 0; index < size; index++) {
				short oneALS = (short) (listOfALS[index] - miniDiff);

				if(als == oneALS) {
					shutterIndex = index;
					break;
				}
			}
				
			if(shutterIndex >= 0 && shutterIndex < shutterList.length) {
				dataReturn.mMagicNumber = shutterList[shutterIndex];
				dataReturn.mOk = true;
			}
		} else
			debugMessage("getMagicNumber mConfigData is null", 2000);
		
		return dataReturn;
	}

	/**
	 * Returns {"ALL"} as soon as any entry equals "ALL" in any case. Otherwise it returns the
	 * distinct resolutions in TreeSet string order, which is lexicographic, so "720" sorts after
	 * "1080". Returns null with no config or no entries.
	 */
	public String[] getResolutionFromDB() {
		if (mConfigData != null) {
			Set<String> supportResolution = new TreeSet<String>();
			String[] resolution = mConfigData.getResolArray();
			String[] resolutionFromDB = new String[1];
			resolutionFromDB[0] = "ALL";
			for (int i = 0; i < resolution.length; i++) {
				if ((resolutionFromDB[0]).equalsIgnoreCase(resolution[i])) {
					return resolutionFromDB;
				} else {
					supportResolution.add(resolution[i]);
				}
			}
			
			if (supportResolution == null || supportResolution.size() == 0) {
				return null;
			} else {
				try {
					resolutionFromDB = new String[supportResolution.size()];
					resolutionFromDB = supportResolution.toArray(resolutionFromDB);
					return resolutionFromDB;
				} catch (Throwable e) {
					Log.e(TAG, "get support resolution Exception" + e);
				}
			}
		}
		
		return null;
	}

	public boolean isQueryDatabaseDone() {
		return mBQueryDatabaseDone;
	}
	
	public boolean checkSupport() {
		return mBSupportModel;
	}

	/**
	 * Unlike checkSupport, which only says a config was found, this reads the config's
	 * supportDevice flag.
	 */
	public boolean checkUpgrade() {
		return mConfigData != null ? mConfigData.getSupportDevice() : false;
	}

	public short getCurrentDelayTiming() {
		return mCurrentDelayTiming;
	}
	
	/**
	 * Returns the exposure time at the start of the resolution's run, or at an "all" row. Returns
	 * 0 when nothing matches or no config is loaded. The scan is bounded by the exposure array's
	 * length, so the resolution array must be at least that long.
	 */
	public double getShutterSpeed(String resolution) {
		double exposure_time = 0;
		if (mConfigData != null) {
			final String resolutionArray[] = mConfigData.getResolArray();
			final double shutterSpeedArray[] = mConfigData.getExposureTimeDoubleArray();
			FindIndex findIndex = new FindIndex();
			int startIndex = 0, endIndex = shutterSpeedArray.length;
			findIndex = findStringFromArray(resolutionArray, resolution,
					startIndex, endIndex);

			if (findIndex.mIsFound) {
				exposure_time = shutterSpeedArray[findIndex.mStartIndex];
			} else {
				if (findIndex.mEndIndex - findIndex.mStartIndex < 2) {
					exposure_time = shutterSpeedArray[findIndex.mStartIndex];
				}
			}
		}
		return exposure_time;
	}
	/**
	 * Polls the unit's charge status on its own thread every 400 ms. It ends when the unit reports
	 * charged, when the link disappears or is not OTG, or when stopped. mStartQuery is volatile
	 * because this thread and callers of stop and isCanFlash share it.
	 */
	private class ChargeQuery implements Runnable{
		private volatile boolean mStartQuery = true;
		private Thread mTheThead = null;

		public ChargeQuery() {

		}

		/**
		 * Each call creates a new thread and sets the flag back to true, so isCanFlash reads false
		 * until the new poll completes.
		 */
		public void start() {
			mStartQuery = true;
			mTheThead = new Thread(this);
			try {
				mTheThead.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		}

		/**
		 * The interrupt wakes the 400 ms sleep, and the cleared flag then ends the loop, so join
		 * returns promptly. If join itself is interrupted, the worker is interrupted again.
		 */
		public void stop() {
			mStartQuery = false;
			if(mTheThead != null) {
				try {
					mTheThead.interrupt();
					mTheThead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					mTheThead.interrupt();
				}
			}
		}

		/**
		 * True only after a thread has been created and polling cleared the flag. Both a charged
		 * unit and stop() clear it. A poll that ends because the link is gone leaves it false.
		 */
		public boolean isCanFlash() {
			if (mTheThead == null || mStartQuery) {
				return false;
			} else {
				return true;
			}
		}

		public boolean isRuning() {
			return (mTheThead != null) ? mTheThead.isAlive() : false;
		}

		/**
		 * Copies the shared fields on each pass so that close() nulling them from another thread
		 * cannot break this iteration between the null check and the calls.
		 */
		public void run() {
			while (mStartQuery) {
				FlashComm flashComm = mFlashComm;
				FlashController flashController = mFlashController;
				if (flashComm != null && (flashComm.getDeviceType() == FlashComm.DEVICE_TYPE_OTG)) {
					if (flashController != null) {
						if (flashController.getChargeStatus()) {
							mStartQuery = false;
							break;
						} else {
							try {
								Thread.sleep(400);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}
	}
}

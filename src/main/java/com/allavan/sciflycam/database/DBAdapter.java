/*
 * Keeps a local SQLite copy of a database bundled in the app's assets and maps its rows to
 * DeviceData and ConfigData objects. Rows in app_dev_type describe a phone model per manufacturer
 * and factory software version. Rows in app_f1_config hold key/value settings linked to a device
 * by DevTypeId. queryData, insertData, updataDatabase and getFatherMobileModel open the file
 * through openDatabase, which first copies it from assets when it is absent, run their queries and
 * close it again, so the shared database field is reopened often. queryData picks the matching
 * device row, loads its settings and reports both to an optional listener, retrying once with a
 * shortened model name through the shared times counter.
 */
package com.allavan.sciflycam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBAdapter {
	private static final String TAG = "DBAdapter";

	public static final String KEY_ROWID =  "DevTypeId";
	public static final String KEY_MF = "Manufacturer";
	public static final String KEY_MM = "MobileModel";
	public static final String KEY_HV = "HardwareVersion";
	public static final String KEY_SV = "SoftwareVersion";
	public static final String KEY_CF = "CameraFlag";
	public static final String KEY_CT = "ConfigTime";
	public static final String KEY_SS = "SupportStatus";
	public static final String KEY_MD5 = "Signature";
	public static final String KEY_FSV = "FactorySoftVersion";
	
	public static final String KEY_CK = "ConfigKey";
	public static final String KEY_CV = "ConfigValue";
	
	public static final String KEY_VER = "verIndex";
	
	public static final String DATABASE_TABLE_APP_DEV_TYPE = "app_dev_type";
	private static final String DATABASE_TABLE_APP_F1_CONFIG = "app_f1_config";
	
	private final Context context;
	private SQLiteDatabase database;
	
	private String filePath;
	/**
	 * The leading slash lets the name be appended to the files directory; openDatabase strips it
	 * to name the asset.
	 */
	private final String fileName = "/flashCameraDB.db";
	/**
	 * Counts nested queryData calls for the current lookup: 1 on the first attempt, which alone
	 * may retry, and 2 inside the retry. It is reset to 0 when a lookup completes.
	 */
	private int times;
	/**
	 * May be null; queryData checks before notifying.
	 */
	private DeviceDataManager.OnDatabaseListener mOnDatabaseListener;
	
	
 	/**
 	 * Stores the context and listener only; no database is opened until a method calls
 	 * openDatabase.
 	 */
 	public DBAdapter(Context ctx,DeviceDataManager.OnDatabaseListener onDatabaseListener) {
		this.context = ctx;
		mOnDatabaseListener = onDatabaseListener;
		
	}
 	
 	/**
 	 * Returns an open handle to the copy in the app's files directory, or null if the asset copy
 	 * fails. Any earlier handle is closed first. When the file is missing, the asset is streamed
 	 * over in 1024-byte chunks and the method calls itself, which then finds the file and takes
 	 * the open branch.
 	 */
 	private SQLiteDatabase openDatabase(Context context) {
		close();
		filePath =  context.getFilesDir() + fileName;
		System.out.println("filePath:"+filePath);
	    File jhPath = new File(filePath);
	    
	    //查看数据库文件是否存在  
	    if (jhPath.exists()) {
	    	//存在则直接返回打开的数据库  
	        Log.i(TAG, "db is exist");
	        database =  SQLiteDatabase.openOrCreateDatabase(jhPath, null);
	        return database ;
	    } else {
	    	//不存在则从assets中复制数据库文件后再打开
	    	try (InputStream is =context.getAssets().open(fileName.substring(1));
			    FileOutputStream fos = new FileOutputStream(jhPath)) {
			    Log.i(TAG,""+is);
			    Log.i(TAG, "fos=" + fos);
			    Log.i(TAG, "jhPath=" + jhPath);
			    byte[] buffer = new byte[1024];
			    int count = 0;
				while ((count = is.read(buffer)) > 0) {
					Log.i(TAG,"get");
					fos.write(buffer, 0, count);
			    }
			    fos.flush();
				//关闭文件流  
				fos.close();  
				is.close();  
				
				database =  openDatabase(context);
				return database;
				
			} catch (IOException e) {
					e.printStackTrace();
					// Removes a partly written copy so the next call repeats the asset copy
					// instead of opening a truncated file.
					jhPath.delete();
			}
	    }
	    return null;
 	}
 	
	/**
	 * The field keeps its reference after closing, so null checks elsewhere only tell whether a
	 * database was ever assigned, not whether it is open.
	 */
	public void close() {
		if(database != null){
			database.close();
		}
	}

	//设备的信息及配置参数添加到数据库
	public void insertData(Context context,DeviceData devicedata, ConfigData configdata) {
		// The device row gets a new DevTypeId. Re-reading the rows for this model and manufacturer
		// and taking the last one in verIndex order gives the id copied into configdata, so the
		// config rows point at that device. If the lookup cursor is null, no config rows are
		// written.
		insertTitle_type(devicedata);
		Cursor cursor = getDeviceData(devicedata.getMobileModel(), devicedata.getManufacturer());
		if(cursor != null){
			if(cursor.moveToLast()){
				configdata.setDevTypeld(Integer.valueOf(cursor.getString(0)));
			}
			cursor.close();
			insertTitle_config(configdata);
		}
	}

	public void alterData() {
		
	}

	public void deleteData() {
		
	}
	//查询设备的信息并将查询到的信息封装到对象中
	public ConfigData queryData(String devicename,String devicemanufacturer,Long factorySoftVersion) {
		// Example: model "AB12X" is not found, so the query repeats with "AB12". If that also
		// misses, times is 2, no further retry happens and the listener receives nulls.
		times++;
		DeviceData mDeviceData = new DeviceData();
		ConfigData mConfigData = new ConfigData();

		openDatabase(context);
		Cursor mCursor = getDeviceData(devicename, devicemanufacturer);
		if (mCursor != null && mCursor.getCount() >= 1) {
			//如果数据库中有此手机的数据 判断Manufacturer相同 并取出对应的DevTypeId
			mDeviceData = getRightDeviceData(mCursor, factorySoftVersion);
			mConfigData = queryDatabaseConfig(mDeviceData);
		}else{
			mDeviceData = null;
			mConfigData = null;
			Log.d("tracer", "at "+times+" can not find :" + devicename);
			//将要搜索的设备型号的倒数第一个字符删除
			if(times == 1){
				if (mCursor != null) {
					mCursor.close();
				}
				String name = cutString(devicename);
				// The nested call closes the database, resets times and notifies the listener
				// itself, so this level returns its result without doing so again.
				mConfigData = queryData(name,devicemanufacturer,factorySoftVersion);
				return mConfigData;
			}
		}
		
		if (mCursor != null) {
			mCursor.close();
		}
		// Reached on a hit at either level or on the retry's miss; resetting times lets the next
		// lookup retry again.
		close();
		times =0;
		
		if(mOnDatabaseListener != null){
			mOnDatabaseListener.onQueryDatabaseFinish(mDeviceData,mConfigData);
		}
		return mConfigData;
	}
	//将设备型号原始名字的倒数第一个字符删除
	private String cutString(String devicename){
		// Requires a non-empty name: for an empty one, substring(0, -1) throws.
		String newName = devicename.substring(0, devicename.length()-1);
		return newName;
	}
	//判断有哪些版本 结合当前手机的版本 查询当前手机应该使用哪个版本的参数
	//如果比以前的版本号高就使用相近的以前的版本号
	//如果相同就使用当前的 
	//如果比支持的最低版本号还低则只是在通信列表中 但是参数还是使用支持的最低版本号 并且在APP中给用户显示不能使用
	private DeviceData getRightDeviceData(Cursor cursor,Long factrorySoftVersion){
		DeviceData mDeviceData = null;
		if(cursor != null){
			ArrayList<DeviceData> datalist = null;
			
			if (cursor.moveToFirst()) {
				datalist = new ArrayList<DeviceData>();
				do {
					datalist.add(setDeviceData(cursor));
					
				} while (cursor.moveToNext());
			}
			if(datalist != null && datalist.size() >0){
				for(int i =0;i < datalist.size();i++){
					Log.i(TAG, datalist.get(i).getFactorySoftVersion().longValue()+" "+factrorySoftVersion.longValue());
				}

				// Rows arrive in verIndex ascending order, so scanning from the end returns the
				// latest row whose factory software version does not exceed the phone's. Example:
				// stored versions 100, 200, 300 and phone 250 skip the 300 row and return the 200
				// row.
				for(int i = datalist.size() - 1;i >= 0;i--){

					if(datalist.get(i).getFactorySoftVersion() <= factrorySoftVersion){
						return datalist.get(i);
					}

				}
				// No row qualified. With -1 the first row is returned unchanged. Otherwise the
				// phone is older than every stored version, so the first row's settings are still
				// used but it is flagged unsupported. Example: phone 50 against 100, 200, 300
				// returns the 100 row with supportDevice false.
				if(factrorySoftVersion == -1){
					return datalist.get(0);
				}else{
					datalist.get(0).setSupportDevice(false);
					return datalist.get(0);
				}
			}
		}
		
		// Null only when the cursor is null or has no rows.
		return mDeviceData;
	}
	
	/**
	 * Builds one ConfigData from all config rows of the device's DevTypeId, with each row filling
	 * one setting, and carries over the device's support flag. Returns null for a null device or
	 * when no config rows exist. It closes the database whenever a cursor was obtained.
	 */
	private ConfigData queryDatabaseConfig(DeviceData deviceData){
		ConfigData mConfigData = null;
		if(deviceData != null){
			int devTypeId = deviceData.getDevTypeId();
			Cursor cursor = getConfigData(devTypeId);
			if(cursor != null){

		        if (cursor.moveToFirst()) {
		        	mConfigData = new ConfigData();
		        	mConfigData.setSupportDevice(deviceData.getSupportDevice());
		        	do{

		        		SetConfigData(cursor,mConfigData);
		        	}while (cursor.moveToNext());

		        }
		        
				cursor.close();
				close();
			}
		}
		
		return mConfigData;
	}
	
	
	//从数据库的第2列开始封装到对象中
	private void SetConfigData(Cursor c,ConfigData mConfigData) 
	{
		// Column 0 is DevTypeId, 1 the setting name and 2 its value, matching the getConfigData
		// projection. Names not listed below are ignored, and values are stored as text.
		mConfigData.setDevTypeld(Integer.valueOf(c.getString(0)));
		
		if (c.getString(1).equals("ALS")){
			mConfigData.setALS(c.getString(2));
		}else if (c.getString(1).equals("LED")){
			mConfigData.setLED(c.getString(2));
		}else if (c.getString(1).equals("Charger")){
			mConfigData.setCharger(c.getString(2));
		}else if (c.getString(1).equals("Threshold")){
			mConfigData.setThreshold(c.getString(2));
		}else if (c.getString(1).equals("Delta")){
			mConfigData.setDelta(c.getString(2));
		}else if (c.getString(1).equals("Reserved1")){
			mConfigData.setReserved1(c.getString(2));
		}else if (c.getString(1).equals("Reserved2")){
			mConfigData.setReserved2(c.getString(2));
		}else if (c.getString(1).equals("Reserved3")){
			mConfigData.setReserved3(c.getString(2));
		}else if (c.getString(1).equals("Reserved4")){
			mConfigData.setReserved4(c.getString(2));
		}else if (c.getString(1).equals("HeadsetOTG")){
			mConfigData.setHeadOTG(c.getString(2));
		}else if (c.getString(1).equals("ISO")){
			mConfigData.setISO(c.getString(2));
		}else if (c.getString(1).equals("Shutter")){
			mConfigData.setShutter(c.getString(2));
		}else if (c.getString(1).equals("Tune")){
			mConfigData.setTune(c.getString(2));
		}else if (c.getString(1).equals("Distance")){
			mConfigData.setDistance(c.getString(2));
		}else if (c.getString(1).equals("Resol")){
			mConfigData.setResol(c.getString(2));
		}else if (c.getString(1).equals("Brightness")){
			mConfigData.setBrightness(c.getString(2));
		}else if (c.getString(1).equals("ExposureTime")){
			mConfigData.setExposureTime(c.getString(2));
		}
	}
	//从数据库的第1列开始封装到对象中
	private DeviceData setDeviceData(Cursor c) {
		DeviceData mDeviceData = new DeviceData();
		// Column order follows the projection in getDeviceData. DevTypeId, ConfigTime and
		// SupportStatus must hold integer text, or Integer.valueOf throws NumberFormatException.
		mDeviceData.setDevTypeId(Integer.valueOf(c.getString(0)));
		mDeviceData.setManufacturer(c.getString(1));
		mDeviceData.setMobileModel(c.getString(2));
		mDeviceData.setHardwareVersion(c.getString(3));
		mDeviceData.setSoftwareVersion(c.getString(4));
		mDeviceData.setCameraFlag(c.getString(5));
		mDeviceData.setConfigTime(Integer.valueOf(c.getString(6)));
		mDeviceData.setSupportStatus(Integer.valueOf(c.getString(7)));
		mDeviceData.setSignature(c.getString(8));
		
		// Index 9 is FactorySoftVersion, which exists only in getDeviceData's projection, so
		// cursors from getAllTitles_type cannot be passed here.
		mDeviceData.setFactorySoftVersion(c.getString(9));
		return mDeviceData;
	}
	
	//更新数据
	public void updataDatabase(Context context,DeviceData devicedata, ConfigData configdata) {
		// Updates the device row selected by DevTypeId, then each config row matched by DevTypeId
		// and key. update only changes existing rows, so a key with no row stays absent.
		// FactorySoftVersion and verIndex are not written.
		openDatabase(context);
		if(database != null){
			Log.d("tracer", "updataDatabase");
			ContentValues updataDevice =  new ContentValues();
			updataDevice.put(KEY_MF, devicedata.getManufacturer());
			updataDevice.put(KEY_MM,devicedata.getMobileModel());
			updataDevice.put(KEY_HV,devicedata.getHardwareVersion());
			updataDevice.put(KEY_SV,devicedata.getSoftwareVersion());
			updataDevice.put(KEY_CF,devicedata.getCameraFlag());
			updataDevice.put(KEY_CT,devicedata.getConfigTime());
			updataDevice.put(KEY_SS,devicedata.getSupportStatus());
			updataDevice.put(KEY_MD5,devicedata.getSignature());
			database.update(DATABASE_TABLE_APP_DEV_TYPE, 
					updataDevice,KEY_ROWID + "=?", new String[] {""+devicedata.getDevTypeId()});
			
			ContentValues updataConfig = new ContentValues();
			configdata.setDevTypeld(devicedata.getDevTypeId());
			
			// ConfigKey and getAllValue() are read as parallel arrays by index. Reusing one
			// ContentValues works because each put replaces the previous value for that column.
			for(int i = 0;i < configdata.ConfigKey.length;i++){
				
				updataConfig.put(KEY_ROWID, configdata.getDevTypeld());
				updataConfig.put(KEY_CK, configdata.ConfigKey[i]);
				updataConfig.put(KEY_CV, configdata.getAllValue()[i]);
				database.update(DATABASE_TABLE_APP_F1_CONFIG, 
						updataConfig, KEY_ROWID + "=? AND "+ KEY_CK + "=?", 
						new String[] {""+devicedata.getDevTypeId(),configdata.ConfigKey[i]});
			}
			close();
		}
	}

	// ---insert device infomation to type data base---
	private long insertTitle_type(DeviceData devicedata) {
		openDatabase(context);
		ContentValues initialValues = new ContentValues();
		// The new id is one more than the largest DevTypeId, or one more than the row count when
		// the table is empty. For example, a largest id of 57 gives 58, and verIndex receives the
		// same number. getDeviceNUM reopens the database, and that handle is the one used below.
		initialValues.put(KEY_ROWID, getDeviceNUM() + 1 );
		initialValues.put(KEY_VER, initialValues.getAsInteger(KEY_ROWID));
		initialValues.put(KEY_MF, devicedata.getManufacturer());
		initialValues.put(KEY_MM,devicedata.getMobileModel());
		initialValues.put(KEY_HV,devicedata.getHardwareVersion());
		initialValues.put(KEY_SV,devicedata.getSoftwareVersion());
		initialValues.put(KEY_CF,devicedata.getCameraFlag());
		initialValues.put(KEY_CT,devicedata.getConfigTime());
		initialValues.put(KEY_SS,devicedata.getSupportStatus());
		initialValues.put(KEY_MD5,devicedata.getSignature());
		
		// Returns 1 once the insert is attempted, not the insert result; returns 0 only when the
		// database field is null.
		if(database==null){
			return 0;
		}else{
			database.insert(DATABASE_TABLE_APP_DEV_TYPE, null, initialValues);
			close();
			return 1;
		}
		
	}


	// ---insert  configure data  into config database---
	private void insertTitle_config(ConfigData configdata) {
		openDatabase(context);
		ContentValues initialValues = new ContentValues();
		if(database!=null){
			configdata.Println();
			// Writes one row per configuration key, each pairing the DevTypeId set by insertData
			// with that key and its value.
			for(int i = 0;i < configdata.ConfigKey.length;i++){
				Log.d("tracer",configdata.getDevTypeld()+"    "+configdata.ConfigKey[i]+"   "+configdata.getAllValue()[i]);
				initialValues.put(KEY_ROWID, configdata.getDevTypeld());
				initialValues.put(KEY_CK, configdata.ConfigKey[i]);
				initialValues.put(KEY_CV, configdata.getAllValue()[i]);
				database.insert(DATABASE_TABLE_APP_F1_CONFIG, null, initialValues);
			}
			close();
		}
		
	}
	
	/**
	 * Rows come with the highest DevTypeId first, which getDeviceNUM relies on to read the largest
	 * id from the first row.
	 */
	private Cursor getAllTitles_type() {
		if(database != null){
			return database.query(DATABASE_TABLE_APP_DEV_TYPE, new String[] { KEY_ROWID, KEY_MF, KEY_MM,
					KEY_HV, KEY_SV, KEY_CF, KEY_CT, KEY_SS,KEY_MD5 }, null, null, null, null,
					KEY_ROWID + " desc");
		}else{
			return null;
		}
		
	}

	/**
	 * Does not call openDatabase; the caller must already hold an open handle.
	 */
	public Cursor getAllTitles_config() {
		if(database != null){
			return database.query(DATABASE_TABLE_APP_F1_CONFIG, new String[] { KEY_ROWID, KEY_CK, KEY_CV}
			, null, null, null, null, null);
		}else{
			return null;
		}
		
	}
	 // ---retrieves a particular title---
	public Cursor getDeviceData(String deviceName,String manufacturer) throws SQLException {
		
		Cursor mCursor = null;
		// Runs only when a handle was assigned earlier, then reopens the file; a caller that never
		// opened the database gets null. Rows are distinct and ordered by verIndex ascending,
		// which getRightDeviceData and insertData rely on.
		if(database != null){
			openDatabase(context);
			mCursor = database.query(true, DATABASE_TABLE_APP_DEV_TYPE,
					new String[] { KEY_ROWID, KEY_MF, KEY_MM,KEY_HV, KEY_SV, KEY_CF, KEY_CT, KEY_SS,KEY_MD5,KEY_FSV }, 
					KEY_MM + "=? AND " + KEY_MF + "=?",
					new String[] { String.valueOf(deviceName), String.valueOf(manufacturer) },
					null, null, KEY_VER+" ASC", null);
		}
		
		return  mCursor;
		
	}
	
	private Cursor getConfigData(int rowId) throws SQLException {
		Cursor mCursor = null;
		if(database != null){
			// Returns distinct rows in no set order; the id is compared as quoted text.
			mCursor = database.query(true, DATABASE_TABLE_APP_F1_CONFIG,
					new String[] { KEY_ROWID, KEY_CK, KEY_CV}, 
					KEY_ROWID + "=\"" + rowId + "\"", null,	null, null, null, null);
		}
		return mCursor;
	}
	
	//得到类型表中最大的DevTypeId 没有时返回数据数量
	private int getDeviceNUM(){
		int num ;
		openDatabase(context);
		String maxDevTypeId = null;
		Cursor cursor = getAllTitles_type();
		if(cursor != null){
			
			// The first row of the descending query holds the largest DevTypeId. An empty table
			// leaves maxDevTypeId null, and the cursor's count is used instead.
			if(cursor.moveToFirst()){
				 maxDevTypeId = cursor.getString(0);
			}
			cursor.close();
			if(maxDevTypeId == null){
				num = cursor.getCount();
			}else{
				num = Integer.parseInt(maxDevTypeId);
			}
			
		}else{
			return 0;
		}
		
		return num;
	}

	
	//查找父机型
	public String getFatherMobileModel(String mobileModel,String mobileFactroy){
		String mobileModelName = null;
		// With 0 as the factory version, only rows at version 0 or lower match directly; otherwise
		// the first row is used. queryData also notifies the listener as a side effect.
		ConfigData mConfigData = queryData(mobileModel,mobileFactroy,0l);
		if(mConfigData == null){
			return mobileModelName;
		}else{
			return queryFatherMobileModel(mConfigData.getDevTypeld());
		}
	}
	/**
	 * Returns MobileModel (column 2) of the row with this DevTypeId only when its DevFather column
	 * is "0", otherwise null. It opens and closes the database itself.
	 */
	private String queryFatherMobileModel(int devTypeId){
		openDatabase(context);
		Cursor mCursor =database.query(true, DATABASE_TABLE_APP_DEV_TYPE, new String[] { KEY_ROWID, KEY_MF, KEY_MM,
				KEY_HV, KEY_SV, KEY_CF, KEY_CT, KEY_SS,KEY_MD5 }, 
				"DevFather=\"" + "0" + "\"" + " AND " + KEY_ROWID + 
				"=\"" + devTypeId + "\""
				, null, null, null, null, null);
		String fatherMobileModel = null;
		if (mCursor != null && mCursor.getCount() >= 1) {
			if (mCursor.moveToFirst()) {
				fatherMobileModel = mCursor.getString(2);
			}
			
		}

		mCursor.close();
		
		close();
		
		return fatherMobileModel;
	}
	
}

/*
 * Looks up and stores per-device camera configuration in an SQLite file that is copied from the
 * app's assets into internal storage on first use. A lookup by model and manufacturer reads the
 * matching rows from the device-type table and picks the row whose factory software version fits
 * the caller's version. It then gathers that row's key/value pairs from the config table into a
 * ConfigData, retrying once with the model name shortened by one character. Each operation reopens
 * the database, which first closes any handle held in the shared database field, and closes it
 * again when done. Inserts assign the next device id from the largest one already stored.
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

public class DBAdapterU04{

	private static final String TAG = "DBAdapter";
	
    /**数据库字段 */
    
    public static final String KEY_ROWID	   = "DevTypeId";
    /**
     * Ordering column for device-type rows. Inserts give it the same value as the new DevTypeId,
     * so newer rows sort last in ascending order.
     */
    public static final String KEY_VER 		= "verIndex";
    public static final String KEY_MF          = "Manufacturer";
    public static final String KEY_MM          = "MobileModel";
    public static final String KEY_HV = "HardwareVersion";
    public static final String KEY_SV  = "SoftwareVersion";
    public static final String KEY_CF = "CameraFlag";
    public static final String KEY_CT = "ConfigTime";
    public static final String KEY_SS = "SupportStatus";
    public static final String KEY_MD5  = "Signature";
    public static final String KEY_FSV  = "FactorySoftVersion";
    
    /**
     * Columns of the config table, which holds a row for each key of a device, joined to the
     * device-type table by DevTypeId.
     */
    public static final String KEY_CK          = "ConfigKey";
    public static final String KEY_CV          = "ConfigValue";
	 
    /**
     * 本地数据库表名
     */
    public static final String DATABASE_TABLE_APP_DEV_TYPE = "app_dev_type";
    private static final String DATABASE_TABLE_APP_F1_CONFIG = "app_f1_config";

    private final Context context; 
    /**
     * Shared handle reused by every query and insert. openDatabase replaces it, and close() closes
     * it but leaves the reference set, so a non-null value does not mean the handle is still open.
     */
    private SQLiteDatabase database;
	private String filePath;
	/**
	 * The leading slash is needed because this is appended directly to the path from
	 * getFilesDir().
	 */
	private final String fileName = "/flashCameraDBForU04.db";
	private DeviceDataManager.OnDatabaseListener mOnDatabaseListener;

	/**
	 * Attempt counter for queryData: 1 on the first pass and 2 on the single retry with a
	 * shortened name. It is reset to 0 once a result has been delivered.
	 */
	private int times = 0;

    public DBAdapterU04(Context ctx,DeviceDataManager.OnDatabaseListener onDatabaseListener) {
        this.context = ctx;
        this.mOnDatabaseListener = onDatabaseListener;
    }
	
	/**
	 * Closes the current handle, then opens the database file in internal storage, copying it
	 * first from the asset of the same name if the file is absent. Returns null if the copy fails.
	 */
	private SQLiteDatabase openDatabase(Context context){
		close();
		filePath = context.getFilesDir()+fileName;
		System.out.println("filePath:"+filePath);
		File jhPath = new File(filePath);
		//查看数据库文件是否存在  
		if(jhPath.exists()){
			Log.i(TAG, "db is exist");
			//存在则直接返回打开的数据库  
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);  
			return database;  
		}else{  
			//不存在则从assets复制数据库文件后再打开  
			try(InputStream is = context.getAssets().open("flashCameraDBForU04.db");	
				FileOutputStream fos = new FileOutputStream(jhPath)){  
				Log.i(TAG, is+"");  
				Log.i(TAG, "fos="+fos);  
				Log.i(TAG, "jhPath="+jhPath);  
				byte[] buffer = new byte[1024];    
				int count = 0;    
				// Copies 1024 bytes at a time until read reports the end of the stream.
				while((count = is.read(buffer)) > 0){  
					Log.i(TAG, "get");  
					fos.write(buffer, 0, count);    
				}     
				fos.flush();    
				fos.close();    
				is.close();   
				// The recursive call now finds the file present and takes the open branch, so the
				// copy runs at most once per call.
				database = openDatabase(context);
				return database;
			}catch(IOException e){    
				e.printStackTrace();    
				// Removes the partly written file so the next call copies the asset again instead
				// of opening a truncated database.
				jhPath.delete();
			}
		} 
		return null;
	}
	
   public void close()
    {
    	if(database != null)
    	{
			database.close();
    	}
    }
   
 /**
  * Drops the last character, e.g. "MODEL2" becomes "MODEL". An empty name throws
  * StringIndexOutOfBoundsException.
  */
 private String cutString(String devicename)
  {
 	 String newName = devicename.substring(0, devicename.length()-1);
 	 return newName;
  }

   /**
    * Returns the config for the best matching device row and also passes both results to the
    * listener, or passes nulls when neither the full nor the shortened model name matches. version
    * must not be null, because getRightDeviceData unboxes it when rows exist.
    */
   public ConfigData queryData(String devicename,String devicemanufacturer,Long version)
   {
	        times++;
	        DeviceData mDeviceData=new DeviceData();
	        ConfigData mConfigData = new ConfigData();
	        // getDeviceData only queries when the field is non-null, so the handle is opened here
	        // first.
	        openDatabase(context);
	    	Cursor cursor = getDeviceData(devicename,devicemanufacturer);
	    if(cursor==null || cursor.getCount()<1)
	    {
	    	mDeviceData=null;
	    	mConfigData=null;
	    	Log.d("xiangy", "at "+times+" can not find :"+devicename);
	    	// Only the first pass retries. On the second pass an empty result falls through and
	    	// nulls are reported.
	    	if(times ==1)
	    	{
	    		if(cursor!=null)
	    		cursor.close();
	    		// The nested call reports to the listener, closes the database and resets times
	    		// itself, so this pass returns without doing any of that again.
	    		mConfigData = queryData(cutString(devicename),devicemanufacturer,version);
	    		return mConfigData;
	    	}
	       
	    }else
	    {
            mDeviceData = getRightDeviceData(cursor,version);
            mConfigData = queryDatabaseConfig(mDeviceData);
	    }
        
    	if(cursor!=null)
    	cursor.close();
    	close();

    	// Reset so the next lookup starts with a retry available again.
    	times=0;
    	if(mOnDatabaseListener!=null)
        mOnDatabaseListener.onQueryDatabaseFinish(mDeviceData,mConfigData);
    	
    	return mConfigData;
    	
   }
   /**
    * Rows arrive in ascending verIndex order, and scanning from the end returns the newest row
    * whose factory software version is at or below version. E.g. rows with versions 100, 200 and
    * 300 and a version of 250 give the 200 row. If no row fits, the first row is returned, marked
    * unsupported unless version is -1. The cursor is left open for the caller to close.
    */
   private DeviceData getRightDeviceData(Cursor cursor,Long version)
   {
  	 if(cursor!=null)
   	 {
   	      ArrayList<DeviceData> deviceDataList = null;
  		  if(cursor.moveToFirst())
                {
                    deviceDataList = new ArrayList<DeviceData>();
                	do {
                		deviceDataList.add(setDeviceData(cursor));
                	} while (cursor.moveToNext());
                }
  		  
  		  if(deviceDataList != null && deviceDataList.size()>0)
  		  {
  			  for(int i = deviceDataList.size()-1;i >= 0;i--)
  			  {
  				  if(deviceDataList.get(i).getFactorySoftVersion() <= version)
  				  {
  					  return deviceDataList.get(i);
  				  }
  			  }
  			  if(version == -1)
			  {
				  return deviceDataList.get(0);
			  }
  			  deviceDataList.get(0).setSupportDevice(false);
  			  return deviceDataList.get(0);
  			  
  		  }
   	 } 
  	  return null;  
   }
   /**
    * Returns null for a null device or for one with no config rows. Otherwise it returns a
    * ConfigData carrying the device's support flag and every recognised key found for its
    * DevTypeId.
    */
   private ConfigData queryDatabaseConfig(DeviceData mDeviceData)
   {
	    ConfigData mConfigData = null;
       if(mDeviceData!=null)
    	{
      	 int deviceId = mDeviceData.getDevTypeId();
           Cursor cursor = getConfigData(deviceId);
            if(cursor!=null)
            {
                if(cursor.moveToFirst())
                {
               	 mConfigData = new ConfigData();
               	 mConfigData.setSupportDevice(mDeviceData.getSupportDevice());
                	do {
                		SetConfigData(cursor,mConfigData);
                	} while (cursor.moveToNext());
                }
                cursor.close();
            }
      	}
        return mConfigData;
   }
   
   /**
    * Expects the columns DevTypeId, ConfigKey and ConfigValue in that order. The key is matched
    * exactly and case-sensitively, a later row with the same key overwrites an earlier one, and
    * unknown keys are ignored.
    */
   private void SetConfigData(Cursor c,ConfigData mConfigData)
   {
  	 mConfigData.setDevTypeld(Integer.valueOf(c.getString(0)));
  	 
  	 if(c.getString(1).equals("ALS"))
  	 {
  		 mConfigData.setALS(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("LED"))
  	 {
  		 mConfigData.setLED(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Charger"))
  	 {
  		 mConfigData.setCharger(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Threshold"))
  	 {
  		 mConfigData.setThreshold(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Delta"))
  	 {
  		 mConfigData.setDelta(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Reserved1"))
  	 {
  		 mConfigData.setReserved1(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Reserved2"))
  	 {
  		 mConfigData.setReserved2(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Reserved3"))
  	 {
  		 mConfigData.setReserved3(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Reserved4"))
  	 {
  		 mConfigData.setReserved4(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("HeadsetOTG"))
  	 {
  		 mConfigData.setHeadOTG(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("ISO"))
  	 {
  		 mConfigData.setISO(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Shutter"))
  	 {
  		 mConfigData.setShutter(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Tune"))
  	 {
  		 mConfigData.setTune(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Distance"))
  	 {
  		 mConfigData.setDistance(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Resol"))
  	 {
  		 mConfigData.setResol(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("Brightness"))
  	 {
  		 mConfigData.setBrightness(c.getString(2));
  	 }
  	 else if(c.getString(1).equals("ExposureTime"))
  	 {
  		 mConfigData.setExposureTime(c.getString(2));
  	 }
   }
   /**
    * Column indices follow the projection in getDeviceData, ending with FactorySoftVersion at 9.
    * The id, ConfigTime and SupportStatus columns must hold integer text, or Integer.valueOf
    * throws.
    */
   private DeviceData setDeviceData(Cursor c)
   {
  	 DeviceData mDeviceData = new DeviceData();
  	 mDeviceData.setDevTypeId(Integer.valueOf(c.getString(0)));
  	 mDeviceData.setManufacturer(c.getString(1));
  	 
  	 mDeviceData.setMobileModel(c.getString(2));
  	 mDeviceData.setHardwareVersion(c.getString(3));
  	 mDeviceData.setSoftwareVersion(c.getString(4));
  	 mDeviceData.setCameraFlag(c.getString(5));
  	 mDeviceData.setConfigTime(Integer.valueOf(c.getString(6)));
  	 mDeviceData.setSupportStatus(Integer.valueOf(c.getString(7)));
  	 mDeviceData.setSignature(c.getString(8));
  	 mDeviceData.setFactorySoftVersion(c.getString(9));
  	 
  	 return mDeviceData;
   }
    /**
     * Inserts the device row, then reads back the matching rows and takes the id of the last one
     * by verIndex for the config rows. Config is written only if that query returns a cursor.
     */
    public void insertData(Context context,DeviceData devicedata,ConfigData configdata) {
   		
   		   insertTitle_type(devicedata);
   		   // insertTitle_type has closed the handle, but the field stays non-null, so
   		   // getDeviceData reopens the database before querying.
   		   Cursor cursor = getDeviceData(devicedata.getMobileModel(),devicedata.getManufacturer());
   		   if(cursor!=null)
   		   {
   			   if(cursor.moveToLast())
   			   {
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
    /**
     * Returns 1 once the insert is issued, whatever insert itself returns, and 0 when no handle is
     * available.
     */
    private long insertTitle_type(DeviceData devicedata)
    {
    	
    	openDatabase(context);
        long result = 0;
        ContentValues initialValues = new ContentValues();
        // getDeviceNUM reopens the database and returns the largest stored id, so stored ids 1 to
        // 7 give 8 here.
        initialValues.put(KEY_ROWID, getDeviceNUM()+1); 
        // verIndex copies the new id so the row sorts after older ones in getDeviceData.
        initialValues.put(KEY_VER, initialValues.getAsInteger(KEY_ROWID));
        initialValues.put(KEY_MF, devicedata.getManufacturer());
        initialValues.put(KEY_MM, devicedata.getMobileModel());
        initialValues.put(KEY_HV, devicedata.getHardwareVersion());
        initialValues.put(KEY_SV, devicedata.getSoftwareVersion());
        initialValues.put(KEY_CF, devicedata.getCameraFlag());
        initialValues.put(KEY_CT, devicedata.getConfigTime());
        initialValues.put(KEY_SS, devicedata.getSupportStatus());
        initialValues.put(KEY_MD5, devicedata.getSignature());
        
        if(database == null)
        {
        	result = 0;
        }
        else {
        	result = 1;
        	database.insert(DATABASE_TABLE_APP_DEV_TYPE, null, initialValues);
        	close() ;
        }
        return result;
    }
    
    /**
     * Inserts one config row for each entry of ConfigKey, paired with the getAllValue() entry at
     * the same index, so getAllValue() needs at least as many entries.
     */
    private void insertTitle_config(ConfigData configdata)
    {
    	
    	openDatabase(context);
        // One ContentValues is reused, and each put overwrites the previous key's values before
        // the next insert.
        ContentValues initialValues = new ContentValues();
        
        if(database != null)
        {
            configdata.Println();
	        for(int i =0;i<configdata.ConfigKey.length;i++)
    		{
	            
			    Log.d("xiangy", configdata.getDevTypeld()+"    "+configdata.ConfigKey[i]+"   "+configdata.getAllValue()[i]);
			    
			    initialValues.put(KEY_ROWID, configdata.getDevTypeld()); 
	            initialValues.put(KEY_CK, configdata.ConfigKey[i]);
	            initialValues.put(KEY_CV, configdata.getAllValue()[i]);
		    	database.insert(DATABASE_TABLE_APP_F1_CONFIG, null, initialValues);
    		}
	        close() ;
        }
    	
    }
    
    /**
     * Rewrites the device-type row with the given DevTypeId and, for each key, the config row
     * matching both that id and that key. An update changes existing rows only, so a key with no
     * stored row is not added.
     */
    public void updataDatabase(Context context,DeviceData devicedata,ConfigData configdata)
    {
    	openDatabase(context);
        if(database != null)
        {
        	Log.d("xiangy","updataDatabase");
        	 ContentValues updataDevice = new ContentValues();
       	     updataDevice.put(KEY_MF, devicedata.getManufacturer());
             updataDevice.put(KEY_MM, devicedata.getMobileModel());
             updataDevice.put(KEY_HV, devicedata.getHardwareVersion());
             updataDevice.put(KEY_SV, devicedata.getSoftwareVersion());
             updataDevice.put(KEY_CF, devicedata.getCameraFlag());
             updataDevice.put(KEY_CT, devicedata.getConfigTime());
             updataDevice.put(KEY_SS, devicedata.getSupportStatus());
             updataDevice.put(KEY_MD5, devicedata.getSignature());
        	 database.update(DATABASE_TABLE_APP_DEV_TYPE, updataDevice, KEY_ROWID+"=?", new String[]{devicedata.getDevTypeId()+""});
        	 
        	 ContentValues updataConfig = new ContentValues();
        	 // Ties the config to the device id used in the where clauses below.
        	 configdata.setDevTypeld(devicedata.getDevTypeId());
        	 for(int i =0;i<configdata.ConfigKey.length;i++)
     		 {
        		 updataConfig.put(KEY_ROWID, configdata.getDevTypeld()); 
 	             updataConfig.put(KEY_CK, configdata.ConfigKey[i]);
 	             updataConfig.put(KEY_CV, configdata.getAllValue()[i]);
 	             database.update(DATABASE_TABLE_APP_F1_CONFIG, updataConfig, KEY_ROWID+"=? AND "+KEY_CK+"=?",  new String[]{devicedata.getDevTypeId()+"",configdata.ConfigKey[i]});

     		 }
        	 close();
        }	
    }
    
    /**
     * Sorted by DevTypeId in descending order so the first row holds the largest id. Returns null
     * when no handle reference exists.
     */
    private Cursor getAllTitles_type() {
    	Cursor mCursor = null;
    	if(database != null)
    	{
	         mCursor = database.query(DATABASE_TABLE_APP_DEV_TYPE, new String[] {KEY_ROWID,
	                                                KEY_MF, KEY_MM,KEY_HV,KEY_SV,KEY_CF,KEY_CT,
	                                                KEY_SS,KEY_MD5}, null,
	                                                null ,null, null, KEY_ROWID+" desc");
    	}
        return mCursor ;
    }
    public Cursor getAllTitles_config() {
    	Cursor mCursor = null;
    	if(database != null)
    	{
    		mCursor = database.query(DATABASE_TABLE_APP_F1_CONFIG, new String[] {KEY_ROWID,KEY_CK,KEY_CV}, null,
    				null, null, null,null);

    	}

        return mCursor ;
    }
    /**
     * Matches model and manufacturer exactly and sorts by verIndex in ascending order, the order
     * getRightDeviceData relies on. It queries only if a handle reference exists, and then reopens
     * the database, which closes the previous handle.
     */
    public Cursor getDeviceData(String devicename,String devicemanufacturer) throws SQLException {

        Cursor mCursor = null;
        if(database!=null)
        {
        	      openDatabase(context);
                  mCursor =

                      database.query(true, DATABASE_TABLE_APP_DEV_TYPE, new String[] {
                                     KEY_ROWID,KEY_MF, KEY_MM,KEY_HV,KEY_SV,KEY_CF,KEY_CT,
                                     KEY_SS,KEY_MD5,KEY_FSV }, KEY_MM+"=? AND "+KEY_MF+"=?",
                                     new String[] {String.valueOf(devicename), String.valueOf(devicemanufacturer)},
                                     null, null, KEY_VER+" ASC", null);
        }
        return mCursor;
    }
    /**
     * Selects all config rows of one device id, with the id written into the where clause as a
     * quoted literal. Returns null when no handle reference exists.
     */
    private Cursor getConfigData(int id) throws SQLException {

        Cursor mCursor = null;
        
        if(database!=null)
        {
            mCursor =
                database.query(true, DATABASE_TABLE_APP_F1_CONFIG, new String[] {
                               KEY_ROWID,KEY_CK, KEY_CV}, KEY_ROWID+"="+"\""+ (id) +"\""
                               ,
                               null, null, null, null, null);
        }
        return mCursor;
    }

    /**
     * Returns the largest DevTypeId, read from the first row of the descending query. An id that
     * is not integer text throws NumberFormatException. The database is left open for
     * insertTitle_type to use.
     */
    private int getDeviceNUM(){
		int num = 0;
		String maxDevTypeId = null;
		openDatabase(context);
	    Cursor cursor = getAllTitles_type();
	    if(cursor!=null)
	    {
	        if(cursor.moveToFirst())
	        {
		        maxDevTypeId = cursor.getString(0);
	        }
	        cursor.close();
	        // Reached when the table has no rows or the first id is null.
	        if(maxDevTypeId == null)
	        {
		        num =cursor.getCount();
	        }
	        else {
		        num = Integer.parseInt(maxDevTypeId);
	        }
	      
	    }
        return num;      
    }
}

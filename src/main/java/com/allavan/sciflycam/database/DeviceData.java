/*
 * Holds one device-type record as read from or written to the device database, with defaults that
 * apply until a setter overrides them. The factory software version is kept as text and parsed on
 * read, and a support flag set by the lookup travels with the record.
 */
package com.allavan.sciflycam.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * 数据库的返回数据
 */
public class DeviceData implements Parcelable{
	/**
	 * Lookups set this to false when no stored row's factory software version fits the requested
	 * one.
	 */
	private boolean bSupportDevice = true;
    private int DevTypeId = 0;
    /**
     * Stored as text and parsed by getFactorySoftVersion.
     */
    private String FactorySoftVersion = "0";
    private String Manufacturer = "SAMPLEMAKER"; 
    private String MobileModel = "SAMPLEMAKER";
    private String HardwareVersion = "1.0.0";
    private String SoftwareVersion = "1.0.0";
    private String CameraFlag = "1";
    private int ConfigTime = 0;
    private int SupportStatus = 1;
    private String Signature = "";
    
    public void setSupportDevice( boolean value)
    {
    	bSupportDevice = value;
    }
    public boolean getSupportDevice()
    {
      return  bSupportDevice ;
    }
    
    public void setFactorySoftVersion( String value)
    {
    	   FactorySoftVersion = value;
    }
    /**
     * Parses the stored text as a long. Text that does not parse, such as "1.0", or a null value
     * logs the exception and gives 0.
     */
    public  Long getFactorySoftVersion()
    {
     	    long version = 0;
     	    try{
     	    	version = Long.parseLong(FactorySoftVersion);	
     	    }
     	    catch (Exception e) {
 		        e.printStackTrace();
     	    }
          return version;
    }
    public void setDevTypeId( int id )
    {
    	DevTypeId = id;
    }
    public int getDevTypeId()
    {
 
    	return DevTypeId;
    }
    
    public void setManufacturer( String value )
    {
    	Manufacturer = value;
    }
    public String getManufacturer()
    {
 
    	return Manufacturer;
    }
    
    public void setMobileModel( String value )
    {
    	MobileModel = value;
    }
    public String getMobileModel()
    {
 
    	return MobileModel;
    }
    
    public void setHardwareVersion( String value )
    {
    	HardwareVersion = value;
    }
    public String getHardwareVersion()
    {
 
    	return HardwareVersion;
    }
    public void setSoftwareVersion( String value )
    {
    	SoftwareVersion = value;
    }
    public String getSoftwareVersion()
    {
 
    	return SoftwareVersion;
    }
    public void setCameraFlag( String value )
    {
    	CameraFlag = value;
    }
    public String getCameraFlag()
    {
 
    	return CameraFlag;
    }
    
    public void setConfigTime( int value )
    {
    	ConfigTime = value;
    }
    public int getConfigTime()
    {
 
    	return ConfigTime;
    }
    
    public void setSupportStatus( int value )
    {
    	SupportStatus = value;
    }
    public int getSupportStatus()
    {
 
    	return SupportStatus;
    }
    
    public void setSignature( String value )
    {
    	Signature = value;
    }
    public String getSignature()
    {
 
    	return Signature;
    }
    
    /**
     * Logs the main fields separated by two spaces. The factory version and the support flag are
     * not included.
     */
    public void Println()
    {
    	String info = getDevTypeId()
    			+"  "+getManufacturer()
    			+"  "+getMobileModel()
    			+"  "+getHardwareVersion()
    			+"  "+getSoftwareVersion()
    			+"  "+getCameraFlag()
    			+"  "+getConfigTime()
    			+"  "+getSupportStatus()
    			+"  "+getSignature()
    			+"";
    	Log.d("xiangy", "DeviceData:"+info);
    }
	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
}

/*
 * Front end to the local device databases that creates a fresh adapter for each call and forwards
 * results to the one listener set by setOnDatabaseListener. Queries run against both the DBAdapter
 * and DBAdapterU04 databases and return both configs together. Inserts and updates go only to
 * DBAdapter.
 */
package com.allavan.sciflycam.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DeviceDataManager
{
	private Context mcontext;
	private OnDatabaseListener monDatabaseListener ;
	
	public DeviceDataManager(Context context)
	{
		mcontext = context;
	}
	
	/**
	 * Both adapters get a null listener, so only the combined callback fires. The listener must be
	 * set first, or this call throws NullPointerException.
	 */
	public void queryDatabase(String devicename , String devicemanufacturer, Long version){
		
		DBAdapter mDBAdapter= new DBAdapter(mcontext,null);
		DBAdapterU04 mDBAdapterU04 = new DBAdapterU04(mcontext,null);
		monDatabaseListener.onQueryALLDatabaseFinish(mDBAdapter.queryData(devicename,devicemanufacturer,version),mDBAdapterU04.queryData(devicename,devicemanufacturer,version));
	}
	
	public void insertDatabase(Context context,DeviceData devicedata,ConfigData configdata){
		DBAdapter mDBAdapter= new DBAdapter(mcontext,monDatabaseListener);
		mDBAdapter.insertData(context,devicedata,configdata);
	}
	
	public void updateDatabase(Context context,DeviceData devicedata,ConfigData configdata){
		DBAdapter mDBAdapter= new DBAdapter(mcontext,monDatabaseListener);
		mDBAdapter.updataDatabase(context,devicedata,configdata);
	}

	public void writeXML(DeviceData devicedata,ConfigData configdata){
		//建立XML适配器，将数据都在此之上进行改变
		XMLAdapter mXMLAdapter = new XMLAdapter(mcontext);
		mXMLAdapter.Write(devicedata,configdata);
	}
	public String getFatherMobileModel(String devicename , String devicemanufacturer){
		DBAdapter mDBAdapter= new DBAdapter(mcontext,null);
		return mDBAdapter.getFatherMobileModel(devicename,devicemanufacturer);
	}
	public void readXML(){
		//建立XML适配器，在此适配器上进行数据的读取
		XMLAdapter mXMLAdapter = new XMLAdapter(mcontext);
		mXMLAdapter.ReadXML(monDatabaseListener);
	}
	
   /**
    * Callbacks through which results are reported. The manager passes the listener set here to
    * DBAdapter for inserts and updates and to XMLAdapter for reads.
    */
   public interface OnDatabaseListener {
            public boolean onUploadFinish(int value) ;
            public void onQueryDatabaseFinish(DeviceData deviceData,ConfigData configData);
            public void onQueryALLDatabaseFinish(ConfigData mConfigDataF1,ConfigData mConfigDataU04) ;
            public boolean onWriteXMLFinish();
            public boolean onReadXMLFinish(DeviceData data , ConfigData cd);
            public void onRequestServerFinish(DeviceData data,ConfigData configData);
    }

   public void setOnDatabaseListener(OnDatabaseListener onDatabaseListener)
   {
       monDatabaseListener = onDatabaseListener;
   }
   
   /**
    * The no-argument Handler binds to the looper of the thread that creates this manager. Each
    * message's Bundle supplies the parcelled device and config, which are then written with
    * updateDatabase.
    */
   @SuppressLint("HandlerLeak")
   private Handler mhandler = new Handler()
   {
	 @Override
	 public void handleMessage(Message msg){ 
	  super.handleMessage(msg); 
	      Bundle bd = msg.getData();
	      int confTime = bd.getInt("ConfigTime");
	      DeviceData dev = bd.getParcelable("DeviceData");
	      ConfigData con = bd.getParcelable("ConfigData");
	      updateDatabase(mcontext,dev,con);
   }
	};
   
}

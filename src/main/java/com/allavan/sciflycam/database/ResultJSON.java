/*
 * Holds a parsed server reply: an error text plus a body whose list of key/value entries is turned
 * into a ConfigData. The nested types only carry public fields and log them, and getconfigObject
 * walks the list and routes each entry to the matching setter.
 */
package com.allavan.sciflycam.database;

import android.util.Log;

import java.util.List;

public class ResultJSON
{
	/**
	 * Replaced by a new object on each call to getconfigObject.
	 */
	public  ConfigData mConfigData ;
	public  String err ;
    public  BD bd;
    
    public static class BD {
        public  String cd;
        public  String ds ;
        public  String lv;
        public  List<CVS> cvs;
        
        public void print()
        {
        	Log.d("BD", "cd = "+cd+"  ds = "+ds+" lv = "+lv);
        	// Throws NullPointerException if cvs is null.
        	for (int i=0;i<cvs.size();i++)
        	{
        		cvs.get(i).print();
        	}
        }
    }

    
    public static class CVS {
        public  String ck;
        public  String cv;
        public void print()
        {
        	Log.d("CVS", "ck = "+ck+"  cv = "+cv);
        }
    }
    
    public void print()
    {
    	 Log.d("ResultJSON", "err = "+err);
    	 // Throws NullPointerException when bd is null.
    	 bd.print();
    }
    
    /**
     * Matches ck exactly against the known key names and stores cv through the matching setter,
     * e.g. an entry with ck "LED" ends in setLED. Any other key is skipped, later duplicates
     * overwrite earlier ones, and DevTypeId keeps ConfigData's default.
     */
    public ConfigData getconfigObject()
    {
    	mConfigData = new ConfigData();
    	  for (int i=0;i<bd.cvs.size();i++)
    	    {
    		   	 if(bd.cvs.get(i).ck.equals("ALS"))
    		   	 {
    		   		  mConfigData.setALS(bd.cvs.get(i).cv);
    		   	 } 
    		   	 else if(bd.cvs.get(i).ck.equals("LED"))
    		   	 {
    		   		  mConfigData.setLED(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Charger"))
    		   	 {
    		   		  mConfigData.setCharger(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Threshold"))
    		   	 {
    		   		  mConfigData.setThreshold(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Delta"))
    		   	 {
    		   		  mConfigData.setDelta(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Reserved1"))
    		   	 {
    		   		  mConfigData.setReserved1(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Reserved2"))
    		   	 {
    		   		  mConfigData.setReserved2(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Reserved3"))
    		   	 {
    		   		  mConfigData.setReserved3(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Reserved4"))
    		   	 {
    		   		  mConfigData.setReserved4(bd.cvs.get(i).cv);
    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("HeadsetOTG"))
    		   	 {
    		   		  mConfigData.setHeadOTG(bd.cvs.get(i).cv);

    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("ISO"))
    		   	 {
    		   		  mConfigData.setISO(bd.cvs.get(i).cv);
    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Shutter"))
    		   	 {
    		   		  mConfigData.setShutter(bd.cvs.get(i).cv);
    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Tune"))
    		   	 {
    		   		mConfigData.setTune(bd.cvs.get(i).cv);
    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Distance"))
    		   	 {
    		   		  mConfigData.setDistance(bd.cvs.get(i).cv);
    		   	 }
    		   	 else if(bd.cvs.get(i).ck.equals("Resol"))
    		   	 {
    		   		  mConfigData.setResol(bd.cvs.get(i).cv);
    		   	 }
    		 
    	    }
      return mConfigData;  
    	
    }
}

/*
 * Keeps the listener supplied at construction alongside fixed private constants for a server
 * endpoint, the UTF-8 encoding name and a log tag.
 */
package com.allavan.sciflycam.database;

public  class ServerAdapter {
	
	private final String TAG = "ServerAdapter";
	private final String SERVER_URL ="http://config-server.example/interface/clientService.jsp";
     private final String ENCODING ="UTF-8";
     private DeviceDataManager.OnDatabaseListener monDatabaseListener ;
     
     public ServerAdapter(DeviceDataManager.OnDatabaseListener monDatabaseListener)
     {
    	 this.monDatabaseListener = monDatabaseListener;
     }
}

/*
 * Static client entry point. bindService binds to AppDownloadService, starts it, and runs setup
 * when AppConfig asks for it. The connection callback later fills in the service reference.
 */
package com.meldano.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.meldano.client.util.AppConfig;

public final class ServiceBinder
{

	private static ServiceConnection connection = new ServiceConnectionImpl();
	
	private static Context context;
	
	/**
	 * Null until onServiceConnected runs, which happens after bindService returns, so getService
	 * callers must handle null.
	 */
	static IServiceDownload service;

	public static IServiceDownload getService()
	{
		return service;
	}
	
	public static void bindService(Context context)
	{
		
		ServiceBinder.context = context;
		Intent intent = new Intent(ServiceBinder.context, AppDownloadService.class);
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		// A started service keeps running after unbind, unlike one that is only bound.
		context.startService(new Intent(ServiceBinder.context, AppDownloadService.class));
        if (AppConfig.needsSetup(ServiceBinder.context))  
        {  
        	AppConfig.setup(ServiceBinder.context);  
        }  
		
	}
	
	public static void unbindService(Context context)
	{
		context.unbindService(connection);
	}
}

/*
 * Hosts the download binder. When the service is created, onCreate builds the shared
 * DownloadManagerHelper into a static field. Every binder call reads that field, and Android runs
 * onCreate before onBind.
 */
package com.meldano.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppDownloadService extends Service
{
	private String tag = "lmgc";

	private ServiceDownloadStub binder = new ServiceDownloadImpl(this);
	
	/**
	 * Read directly by ServiceDownloadImpl; null until onCreate runs.
	 */
	public static DownloadManagerHelper manager ;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		Log.i(tag, "AppDownloadService onCreate()");
		manager = DownloadManagerHelper.getInstance(getApplicationContext());
	}
	
}

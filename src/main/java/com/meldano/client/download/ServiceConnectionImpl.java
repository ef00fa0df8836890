/*
 * Receives the service binder and stores it in ServiceBinder.service through asInterface: the
 * object itself in-process, or a Parcel proxy across processes.
 */
package com.meldano.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnectionImpl implements ServiceConnection 
{
	
	public final void onServiceDisconnected(ComponentName name) 
	{

	}

	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		Log.i("LMGC", "ServiceConnection -> onServiceConnected");
		ServiceBinder.service = ServiceDownloadStub.asInterface(binder);
	}
}

/*
 * Client side of the binder. Each method writes the interface token and its arguments into a
 * Parcel, sends them with a fixed code, then reads back any remote exception and the result. The
 * codes 1 to 5 and the argument order must match the switch in ServiceDownloadStub.onTransact
 * exactly, or the service reads the wrong fields.
 */
package com.meldano.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceDownloadProxy implements IServiceDownload 
{
	private IBinder remote;

	ServiceDownloadProxy(IBinder binder)
	{
		remote = binder;
	}

	public final long startDownload(String url, String title, String fileName) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		// Both parcels come from the pool and are recycled in finally, even when transact or
		// readException throws.
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.meldano.client.download.IServiceDownload");
			data.writeString(url);
			data.writeString(title);
			data.writeString(fileName);
			// Flag 0 makes a blocking two-way call, so the reply is filled before transact
			// returns.
			remote.transact(1, data, reply, 0);
			// Rethrows an exception the service wrote before any result is read.
			reply.readException();
			// Reads the long the stub writes after writeNoException.
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	public final IBinder asBinder()
	{
		return remote;
	}

	public final void pauseDownload(String id) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try 
		{
			data.writeInterfaceToken("com.meldano.client.download.IServiceDownload");
			data.writeString(id);
			// Pause uses code 2 and resume uses code 3; swapping them would invert the two
			// actions.
			remote.transact(2, data, reply, 0);
			reply.readException();
		}
		finally 
		{
			reply.recycle();
			data.recycle();
		}
	}

	public final void resumeDownload(String id) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("com.meldano.client.download.IServiceDownload");
			data.writeString(id);
			remote.transact(3, data, reply, 0);
			reply.readException();
		}
		finally 
		{
			reply.recycle();
			data.recycle();
		}
	}

	public final long getStatus(String id) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try 
		{
			data.writeInterfaceToken("com.meldano.client.download.IServiceDownload");
			data.writeString(id);
			remote.transact(4, data, reply, 0);
			reply.readException();
			return reply.readLong();
		}
		finally 
		{
			reply.recycle();
			data.recycle();
		}
	}

	public final long getProgress(String id) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try 
		{
			data.writeInterfaceToken("com.meldano.client.download.IServiceDownload");
			data.writeString(id);
			remote.transact(5, data, reply, 0);
			reply.readException();
			return reply.readLong();
		}
		finally 
		{
			reply.recycle();
			data.recycle();
		}
	}
}

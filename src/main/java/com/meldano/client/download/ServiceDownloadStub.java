/*
 * Server side of the binder. The constructor attaches this object under the interface descriptor,
 * and asInterface returns that local object or wraps a remote binder in a proxy. onTransact
 * unpacks each call code and dispatches to the abstract methods, reading arguments in the order
 * the proxy wrote them.
 */
package com.meldano.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceDownloadStub  extends Binder  implements IServiceDownload
{
	public ServiceDownloadStub()
	{
		attachInterface(this, "com.meldano.client.download.IServiceDownload");
	}

	public static IServiceDownload asInterface(IBinder binder) {

		if (binder == null)
		{
			return null;
		}
		// queryLocalInterface returns the attached object only within the same process, so local
		// calls skip Parcels entirely.
		IInterface localInterface = binder.queryLocalInterface("com.meldano.client.download.IServiceDownload");
		if (localInterface instanceof IServiceDownload)
		{
			return (IServiceDownload)localInterface;
		}

		return new ServiceDownloadProxy(binder);
	}


	public IBinder asBinder()
	{
		return this;
	}

	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException 
	{
		// Each case checks the token first, so a parcel built for another interface throws instead
		// of being misread.
		switch (code) 
		{
		// Codes outside 1 to 5 and INTERFACE_TRANSACTION go to Binder's default handling.
		default:
			return super.onTransact(code, data, reply, flags);
		case 1:
			data.enforceInterface("com.meldano.client.download.IServiceDownload");
			String url = data.readString();
			String title = data.readString();
			String fileName = data.readString();
			long downloadId = startDownload(url, title, fileName);
			reply.writeNoException();
			reply.writeLong(downloadId);
			return true;
		case 2:
			data.enforceInterface("com.meldano.client.download.IServiceDownload");
			String pauseId = data.readString();
			pauseDownload(pauseId);
			reply.writeNoException();
			return true;
		case 3:
			data.enforceInterface("com.meldano.client.download.IServiceDownload");
			String resumeId = data.readString();
			resumeDownload(resumeId);
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface("com.meldano.client.download.IServiceDownload");
			String statusId = data.readString();
			long status = getStatus(statusId);
			reply.writeNoException();
			reply.writeLong(status);
			return true;
		case 5:
			data.enforceInterface("com.meldano.client.download.IServiceDownload");
			String progressId = data.readString();
			long progress = getProgress(progressId);
			reply.writeNoException();
			reply.writeLong(progress);
			return true;
		// Answers the framework's descriptor query, then leaves the switch and returns true.
		case INTERFACE_TRANSACTION:
			reply.writeString("com.meldano.client.download.IServiceDownload");
		} 
		return true;
	}
}

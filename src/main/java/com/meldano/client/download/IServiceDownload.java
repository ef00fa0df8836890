package com.meldano.client.download;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IServiceDownload  extends IInterface
{
	public abstract long startDownload(String url, String title, String fileName)
			throws RemoteException;

	public abstract void pauseDownload(String id)
			throws RemoteException;

	public abstract void resumeDownload(String id)
			throws RemoteException;

	public abstract long getStatus(String id)
			throws RemoteException;

	public abstract long getProgress(String id)
			throws RemoteException;
}

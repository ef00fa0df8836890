/*
 * Binder contract for the download service. Ids travel as decimal strings, and status and progress
 * widen to long.
 */
package com.meldano.client.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceDownload  extends IInterface
{
	long startDownload(String url, String title, String fileName)
			throws RemoteException;

	void pauseDownload(String id)
			throws RemoteException;

	void resumeDownload(String id)
			throws RemoteException;

	long getStatus(String id)
			throws RemoteException;

	long getProgress(String id)
			throws RemoteException;
}

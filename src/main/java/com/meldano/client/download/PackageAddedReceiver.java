/*
 * Reacts to any package-installed broadcast by rescanning all SUCCESS records, whichever package
 * arrived.
 */
package com.meldano.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver
{
	private DownloadManagerHelper owner;

	PackageAddedReceiver(DownloadManagerHelper owner)
	{
		this.owner =  owner ;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		owner.checkInstalledApps();
	}
}

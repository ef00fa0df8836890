/*
 * Handles the system's download-complete broadcast. It looks up the stored record for the finished
 * id. For a successful download it marks the record SUCCESS, retitles it with the APK's package
 * name and saves it. If the file still exists, it then starts installing it.
 */
package com.meldano.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldano.client.util.FileUtils;
import com.meldano.client.util.Logger;
import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.model.DownloadRecord;

import java.io.File;

final class DownloadCompleteReceiver  extends BroadcastReceiver
{

	private DownloadManagerHelper owner;

	DownloadCompleteReceiver(DownloadManagerHelper owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
	
		Logger.log("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)) ;
	
		// Keeps the id on the owner, so it holds the last completed download; 0 is used when the
		// extra is absent.
		owner.downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);

		// The lookup key is the id as a decimal string, the same form enqueueDownload inserts.
		DownloadRecord record = owner.storage.queryByDownloadId(Long.toString(owner.downloadId));
		
		Logger.log("down", "下载完成");

		// Failed downloads, and ids the system no longer knows (getStatus gives -1), leave the
		// record untouched.
		if (owner.getStatus(owner.downloadId) != DownloadManager.STATUS_SUCCESSFUL)
		{
			return;
		}
		record.setStatus(DownloadStatus.SUCCESS.toString());
		record.setTitle(FileUtils.getApkPackageName(owner.context, record.getFilePath()));
		owner.storage.update(record);

        if (new File(record.getFilePath()).exists())
        {
            FileUtils.installApk(owner.context, record.getFilePath());
        }
    }
	
}

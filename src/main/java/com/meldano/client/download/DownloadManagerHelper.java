/*
 * Wraps the system DownloadManager as a process-wide singleton and keeps a RecordStore of
 * downloads in step with it. enqueueDownload encodes the URL, enqueues a request into the public
 * Downloads folder and stores a DOWNLOADING record keyed by the download id. Its first call also
 * registers the two receivers. The receivers call back into this object's package-private fields
 * and checkInstalledApps, which promotes SUCCESS records to INSTALLED once their package is
 * present.
 */
package com.meldano.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.meldano.client.util.AppConfig;
import com.meldano.client.util.FileUtils;
import com.meldano.client.util.Logger;
import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.migrate.LegacyMigrator;
import com.meldano.client.db.RecordStore;
import com.meldano.client.model.DownloadRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public final class DownloadManagerHelper
{
	private static DownloadManagerHelper instance = null;

	private static DownloadManager downloadManager ;
	/**
	 * Both receivers hold this helper, so they reach context, storage and downloadId directly.
	 */
	private BroadcastReceiver completeReceiver =  new DownloadCompleteReceiver(this);
	private BroadcastReceiver packageReceiver =  new PackageAddedReceiver(this) ;
	private boolean receiversRegistered;
	Context context;
	RecordStore storage;
	long downloadId;

	 private DownloadManagerHelper(Context context)
	 {
		 downloadManager =  (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		 this.context = context;
		 this.storage = new RecordStore(context);
		 // The constructor runs the installed check, so first-opening migration and INSTALLED
		 // promotion happen as soon as the helper exists.
		 this.checkInstalledApps();
	 }
	
	public static DownloadManagerHelper getInstance(Context context)
	{
		 // Only the first caller's context is kept; later calls get the same instance whatever
		 // context they pass.
		 if(instance!= null)
		 {
			 return instance;
		 }
		 
		 instance = new DownloadManagerHelper(context);
		 return instance;
	}
	
	/**
	 *  转码url
	 * @param url
	 * @return
	 */
	private static String encodePath(String url)
	{
		String[] elements = url.split("/");

		for (int i = 1; i < elements.length; i++)
		{
			try
			{
				// the port and the query keep their : ? & =
				elements[i] = URLEncoder.encode(elements[i], "GB2312").replace("%3A", ":").replace("%3F", "?")
						.replace("%26", "&").replace("%3D", "=");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			elements[0] = elements[0] + "/" + elements[i];
		}
		// URLEncoder turns spaces into '+', the URL needs %20
		elements[0] = elements[0].replaceAll("\\+", "%20") ;
		return elements[0];
	}

	/**
	 * 
	 * ----------------------------------------------------------------------------------------------------------------------------------
	 * 
	 * 以下为DownloadManager的一些接口：暂停、继续、状态和进度
	 *
	 */
	public final void pauseDownload(long id)
	{
		setControl(id, 1);
	}

	public final void resumeDownload(long id)
	{
		setControl(id, 0);
	}

	/**
	 * 与DownloadManager一样，在系统的下载provider里设置下载的control列：1暂停，0运行
	 */
	private void setControl(long id, int control)
	{
		ContentValues values = new ContentValues();
		values.put("control", control);
		// Writes the control column of the download row addressed by id; an unknown id updates no
		// rows.
		context.getContentResolver().update(Uri.parse("content://downloads/my_downloads/" + id), values, null, null);
	}

	/**
	 * @return DownloadManager的状态，未知的下载为-1
	 */
	public final int getStatus(long id)
	{
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) : -1;
		cursor.close();
		return status;
	}

	/**
	 * @return 已下载的百分比，总大小未知时为0
	 */
	public final int getProgress(long id)
	{
		int progress = 0;
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
		if (cursor.moveToFirst())
		{
			long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// Multiplying before dividing keeps long precision: 3 MB of 12 MB gives
			// 300000000/12000000 = 25. The total is -1 while unknown, so the check also covers
			// that case.
			progress = total > 0 ? (int) (soFar * 100 / total) : 0;
		}
		cursor.close();
		return progress;
	}

	/**
	 * 通过DownloadManager来进行系统的下载.
	 * @param downloadUrl  文件的下载路径
	 * @param title    下载任务的标题
	 * @param fileName 文件的存储文件名
	 * @return downloadId 可用于后期下载任务的查看
	 */
	public final long enqueueDownload(String downloadUrl,String title,String fileName)
	{

		// Only the request uses the encoded URL; the record keeps the original downloadUrl.
		Uri resource = Uri.parse(encodePath(downloadUrl));

		DownloadManager.Request request = new DownloadManager.Request(resource);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The type comes from the URL's extension; an unknown extension gives null.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(resource.toString()));
		request.setMimeType(mimeString);

		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		request.setTitle(title);

		long enqueuedId = downloadManager.enqueue(request);

		DownloadRecord record = new DownloadRecord();
		record.setUrl(downloadUrl);
		record.setTitle(title);
		// Rebuilds the same path the request writes to, so the receivers can find the file.
		record.setFilePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName).getPath());
		record.setStatus(DownloadStatus.DOWNLOADING.toString());
		storage.insert(Long.toString(enqueuedId), record);

		// 接收器只注册一次，否则每个广播都会收到多次
		if (!receiversRegistered)
		{
			receiversRegistered = true;
			context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

			IntentFilter filter = new IntentFilter();

			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			// PACKAGE_ADDED broadcasts carry a package: URI, so without this scheme the filter
			// matches nothing.
			filter.addDataScheme("package");

			context.registerReceiver(packageReceiver, filter);
		}

		return enqueuedId ;
	}
	
    public final void checkInstalledApps()
    {
    	// Migration runs only while the flag is set; clearing it here makes later constructions
    	// skip it.
    	if(AppConfig.FIRST_OPENING)
        {    
        	new LegacyMigrator().migrate(context, storage);
            AppConfig.FIRST_OPENING = false;
        }
    	
        List<DownloadRecord>  records =  storage.queryByStatus(DownloadStatus.SUCCESS);
        for(DownloadRecord record : records)
        {
            // The match uses the package name read from the APK file, not the stored packageName.
            String packageName =  FileUtils.getApkPackageName(context, record.getFilePath());
        	if(FileUtils.isInstalled(context, packageName))
        	{
        		// Saved as INSTALLED, so later scans, which only query SUCCESS, skip it.
        		record.setStatus(DownloadStatus.INSTALLED.toString());
                FileUtils.formatDate(new Date());
                storage.update(record);
                Logger.log(record.getTitle()+"--------Detect Install-------");
                
            	FileUtils.reportInstalled(context, packageName,record.getPackageName(),record.getVersionCode());
        		
        	}else{
        		Logger.log(record.getTitle()+"--------Detect Not Install-------");
        	}
        }
    }
}

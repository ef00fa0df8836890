package com.meldano.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.meldano.client.util.AppConfig;
import com.meldano.client.util.FileUtils;
import com.meldano.client.util.Logger;
import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.migrate.LegacyMigrator;
import com.meldano.client.db.RecordStore;
import com.meldano.client.model.DownloadRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public final class DownloadManagerHelper
{
	private static DownloadManagerHelper instance = null;

	private static DownloadManager downloadManager ;
	private BroadcastReceiver completeReceiver =  new DownloadCompleteReceiver(this);
	private BroadcastReceiver packageReceiver =  new PackageAddedReceiver(this) ;
	Context context;
	RecordStore storage;
	long downloadId;

	 private DownloadManagerHelper(Context context)
	 {
		 downloadManager =  (DownloadManager) context.getSystemService("download");
		 this.context = context;
		 this.storage = new RecordStore(context);
		 this.checkInstalledApps();
	 }
	
	public static DownloadManagerHelper getInstance(Context context)
	{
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
				elements[i] = URLEncoder.encode(elements[i], "GB2312");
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
	 * 以下为DownloadManager的一些接口， 目前尚无法使用
	 *
	 */
	public static void startWatch()
	{

	}

	public static void stopWatch()
	{

	}

	public static int getStatusCode()
	{
		int i = 1;


		return i;
	}

	public static int getErrorCode()
	{
		int i = 1;

		return i;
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

		Uri resource = Uri.parse(encodePath(downloadUrl));

		DownloadManager.Request request = new DownloadManager.Request(resource);

		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
		request.setMimeType(mimeString);

		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir("/Download/", fileName);

		request.setTitle(title);

		long enqueuedId = downloadManager.enqueue(request);

		context.registerReceiver(completeReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));

		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");

		context.registerReceiver(packageReceiver, filter);

		return enqueuedId ;
	}
	
    public final void checkInstalledApps()
    {
    	if(AppConfig.FIRST_OPENING)
        {    
        	(new LegacyMigrator()).migrate(context, storage);
            AppConfig.FIRST_OPENING = false;
        }
    	
        List<DownloadRecord>  records =  storage.queryByStatus(DownloadStatus.SUCCESS);
        for(DownloadRecord record : records)
        {
            String filePath =  FileUtils.getApkPackageName(context, record.getFilePath());
        	if(FileUtils.isInstalled(context, filePath))
        	{
        		record.setStatus(DownloadStatus.INSTALLED.toString());
                Date datetime = new Date();
                FileUtils.formatDate(datetime);
                storage.update(record);
                Logger.log(record.getTitle()+"--------Detect Install-------");
                
            	FileUtils.reportInstalled(context, filePath,record.getPackageName(),record.getVersionCode());
        		
        	}else{
        		Logger.log(record.getTitle()+"--------Detect Not Install-------");
        	}
        }
    }
}

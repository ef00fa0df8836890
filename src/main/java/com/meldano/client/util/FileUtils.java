/*
 * Reads an APK's package name, opens the system installer, checks whether a package is installed
 * and sends install reports over HTTP. reportInstalled posts a form body to AppConfig.REPORT_URL
 * on a new thread, so the caller returns at once and any failure shows only in the log.
 */
package com.meldano.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileUtils
{
	/**
	 * 从APK文件读出包名，读不出时为null
	 */
	public static String getApkPackageName(Context context, String apkPath)
	{
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? null : info.packageName;
	}

	/**
	 * 打开系统安装程序
	 */
	public static void installApk(Context context, String apkPath)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Required when the activity is started from a context that is not an activity, such as a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packageName)
	{
		if (packageName == null)
		{
			return false;
		}
		try
		{
			// An unknown package throws NameNotFoundException, which is turned into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static String formatDate(Date date)
	{
		// A new formatter for each call, because SimpleDateFormat instances are not thread-safe;
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * 在后台线程把安装上报给服务器（地址见AppConfig.REPORT_URL）
	 */
	public static void reportInstalled(Context context, final String apkPackageName, final String packageName,
			final String versionCode)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Example: apkPackageName com.meldano.sample with null packageName and
					// versionCode gives
					// apkPackageName=com.meldano.sample&packageName=&versionCode=.
					String body = "apkPackageName=" + encode(apkPackageName) + "&packageName=" + encode(packageName)
							+ "&versionCode=" + encode(versionCode);
					// REPORT_URL is read when the thread runs, so a value set before the call is
					// the one used.
					HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.REPORT_URL).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// getResponseCode completes the exchange, so the log line carries the server's
					// status code.
					Logger.log("report " + body + ": " + connection.getResponseCode());
					connection.disconnect();
				}
				catch (IOException e)
				{
					Logger.log("report failed: " + e);
				}
			}
		}).start();
	}

	private static String encode(String value) throws UnsupportedEncodingException
	{
		// Null becomes an empty value; URLEncoder turns spaces into +.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}

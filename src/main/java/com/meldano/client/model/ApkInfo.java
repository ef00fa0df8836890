/*
 * Mutable holder describing one APK: where it comes from, where it is saved and how it is
 * identified. Every field has a plain getter and setter with no checks, and stays null until set.
 */
package com.meldano.client.model;

public final class ApkInfo
{
	
	private String packageName;
	private String downloadUrl;
	private String savePath;
	/**
	 * Stored as given; no digest is computed or compared here.
	 */
	private String md5;
	private String appName;
	private String versionName;
	

	
	public final String getPackageName()
	{
		return packageName;
	}
	public final void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	public final String getDownloadUrl()
	{
		return downloadUrl;
	}
	public final void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}
	public final String getSavePath()
	{
		return savePath;
	}
	public final void setSavePath(String savePath)
	{
		this.savePath = savePath;
	}
	public final String getMd5()
	{
		return md5;
	}
	public final void setMd5(String md5)
	{
		this.md5 = md5;
	}
	public final String getAppName()
	{
		return appName;
	}
	public final void setAppName(String appName)
	{
		this.appName = appName;
	}
	public final String getVersionName()
	{
		return versionName;
	}
	public final void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}	    
}

/*
 * Mutable model of one download as kept by RecordStore. DownloadManagerHelper fills the URL,
 * title, file path and status on enqueue. The complete receiver changes the status and title, and
 * the installed check reads the file path, package name and version code.
 */
package com.meldano.client.model;

public final class DownloadRecord
{
	private String packageName;
	private String url;
	private String versionCode;
	private String versionName;
	private String md5;
	private String filePath;
	/**
	 * Holds a DownloadStatus name via toString(), such as DOWNLOADING, SUCCESS or INSTALLED.
	 */
	private String status;
	/**
	 * After a successful download this is replaced by the APK's package name.
	 */
	private String title;
	private String iconUrl;
	

	
	
	public final String getPackageName()
	{
		return packageName;
	}
	public final void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	public final String getUrl()
	{
		return url;
	}
	public final void setUrl(String url)
	{
		this.url = url;
	}
	public final String getVersionName()
	{
		return versionName;
	}
	public final void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}
	public final String getMd5()
	{
		return md5;
	}
	public final void setMd5(String md5)
	{
		this.md5 = md5;
	}
	public final String getFilePath()
	{
		return filePath;
	}
	public final void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}
	public final String getStatus()
	{
		return status;
	}
	public final void setStatus(String status)
	{
		this.status = status;
	}
	public final String getTitle()
	{
		return title;
	}
	public final void setTitle(String title)
	{
		this.title = title;
	}
	public final String getIconUrl()
	{
		return iconUrl;
	}
	public final void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}
	/**
	 * Returns the same iconUrl field as getIconUrl.
	 */
	public final String getIconUrlAlt()
	{
		return iconUrl;
	}
	public final void setVersionCode(String versionCode)
	{
		this.versionCode = versionCode;
	}
	public final String getVersionCode()
	{
		return versionCode;
	}
}

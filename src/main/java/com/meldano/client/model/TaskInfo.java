/*
 * Mutable holder for one app task's identity, file location, status and source. It can start empty
 * and be filled by setters, or be filled at once by the eight-argument constructor. Accessors
 * neither check nor copy values.
 */
package com.meldano.client.model;

public final class TaskInfo
{
	private String packageName;
    private String title;
    /**
     * The array is kept by reference in both the constructor and the setter, so later changes by
     * the caller show through getExtras.
     */
    private String[] extras;
    private String filePath;
    /**
     * A free string; nothing in this class limits its values.
     */
    private String status;
    private String url;
    private String version;
    private String md5;
    private String iconUrl;
    
	
    
	public TaskInfo()
	{
		
	}

	/**
	 * Sets every field except md5, which stays null until setMd5.
	 */
	public TaskInfo(String packageName, String title, String[] extras, String filePath, String status, String url,
			String version, String iconUrl)
	{
		this.packageName = packageName;
		this.title = title;
		this.extras = extras;
		this.filePath = filePath;
		this.status = status;
		this.url = url;
		this.version = version;
		this.iconUrl = iconUrl;
	}




	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final void setExtras(String[] extras)
	{
		this.extras = extras;
	}

	public final void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public final String[] getExtras()
	{
		return extras;
	}

	public final String getFilePath()
	{
		return filePath;
	}

	public final void setStatus(String status)
	{
		this.status = status;
	}

	public final String getStatus()
	{
		return status;
	}

	public final void setUrl(String url)
	{
		this.url = url;
	}

	public final String getUrl()
	{
		return this.url;
	}

	public final void setVersion(String version)
	{
		this.version = version;
	}

	public final String getVersion()
	{
		return version;
	}

	public final void setMd5(String md5)
	{
		this.md5 = md5;
	}

	public final String getMd5()
	{
		return md5;
	}

	public final void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl()
	{
		return iconUrl;
	}

	public final void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public final String getPackageName()
	{
		return packageName;
	}
}

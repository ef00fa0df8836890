/*
 * Service-side implementation of the binder interface. Each call parses the string id to long and
 * delegates to the static manager set in AppDownloadService.onCreate.
 */
package com.meldano.client.download;

final class ServiceDownloadImpl extends ServiceDownloadStub
{
	ServiceDownloadImpl(AppDownloadService service)
	{
	}

	public final long startDownload(String downloadUrl, String title, String fileName)
	{
		return AppDownloadService.manager.enqueueDownload(downloadUrl, title, fileName);
	}

	public final void pauseDownload(String id)
	{
		// A non-numeric id makes Long.parseLong throw NumberFormatException.
		AppDownloadService.manager.pauseDownload(Long.parseLong(id));
	}

	public final void resumeDownload(String id)
	{
		AppDownloadService.manager.resumeDownload(Long.parseLong(id));
	}

	public final long getStatus(String id)
	{
		return AppDownloadService.manager.getStatus(Long.parseLong(id));
	}

	public final long getProgress(String id)
	{
		return AppDownloadService.manager.getProgress(Long.parseLong(id));
	}
}

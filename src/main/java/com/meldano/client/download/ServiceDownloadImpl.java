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
		AppDownloadService.manager.startWatch();
	}

	public final void resumeDownload(String id)
	{
		AppDownloadService.manager.stopWatch();
	}

	public final long getStatus(String id)
	{
		AppDownloadService.manager.getStatusCode();
		return 1L;
	}

	public final long getProgress(String id)
	{
		AppDownloadService.manager.getErrorCode();
		return 1L;
	}
}

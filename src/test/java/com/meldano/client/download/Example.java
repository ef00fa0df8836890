/*
 * Runs one scripted device session against the service and prints each step rather than asserting.
 * It can seed an old tasks.db, then binds and creates the service and lists every record left by
 * that first start. It enqueues each configured download and prints the request and the stored
 * record, then pauses and resumes the first download. Finally it completes each download: entries
 * with an APK get the file, success and an install broadcast, and entries without one are marked
 * failed.
 */
package com.meldano.client.download;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.db.RecordStore;
import com.meldano.client.model.DownloadRecord;
import com.meldano.client.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: Robolectric plays Android, the host, and nothing more. Run as the README says:
 * mvn -B test -Dtest=Example -Ddownloads="URL,TITLE,FILE[,APK];..." [-Dtasks=tasks.db] [-Dreport=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		// Without -Dreport the default address is kept.
		AppConfig.REPORT_URL = System.getProperty("report", AppConfig.REPORT_URL);
		// At least one entry is required: an unset property yields a single empty entry, which has
		// no title or file field.
		String[] downloads = System.getProperty("downloads", "").split(";");

		// a device upgraded from the older version has its tasks.db in the app's databases folder
		if (System.getProperty("tasks") != null)
		{
			// The databases folder may not exist before any database has been opened.
			context.getDatabasePath("tasks.db").getParentFile().mkdirs();
			// Files.copy fails if a tasks.db is already in place.
			Files.copy(Paths.get(System.getProperty("tasks")), context.getDatabasePath("tasks.db").toPath());
		}

		// the system makes the service, hands its binder to the binding, then creates it
		ServiceController<AppDownloadService> controller = Robolectric.buildService(AppDownloadService.class);
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName(context, AppDownloadService.class), controller.get().onBind(null));
		ServiceBinder.bindService(context);
		// Created after binding, as the system does, so migrated old tasks show up in the listing
		// below.
		controller.create();
		shadowMainLooper().idle();
		IServiceDownload service = ServiceBinder.getService();
		RecordStore store = new RecordStore(context);
		System.out.println("records after the first start:");
		for (DownloadStatus status : DownloadStatus.values())
		{
			for (DownloadRecord record : store.queryByStatus(status))
			{
				System.out.println("  " + describe(record));
			}
		}

		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		long[] ids = new long[downloads.length];
		for (int i = 0; i < downloads.length; i++)
		{
			String[] fields = downloads[i].split(",");
			// Fields are URL, title and file name; a fourth, if present, is the path of the APK to
			// deliver.
			ids[i] = service.startDownload(fields[0], fields[1], fields[2]);
			ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(ids[i]));
			System.out.println("download " + ids[i] + ": asked DownloadManager for " + request.getUri() + " -> "
					+ request.getDestination() + ", title " + request.getTitle() + ", type " + request.getMimeType());
			System.out.println("  stored: " + describe(store.queryByDownloadId(Long.toString(ids[i]))));
			// Read right after enqueueing, before the shadow request has any status or sizes set.
			System.out.println("  status " + service.getStatus(Long.toString(ids[i])) + ", progress "
					+ service.getProgress(Long.toString(ids[i])) + "%");
		}

		// Only the first download is paused and resumed; the provider updates are printed next.
		service.pauseDownload(Long.toString(ids[0]));
		service.resumeDownload(Long.toString(ids[0]));
		for (ShadowContentResolver.UpdateStatement update : shadowOf(context.getContentResolver()).getUpdateStatements())
		{
			System.out.println("download provider: " + update.getUri() + " " + update.getContentValues());
		}

		for (int i = 0; i < downloads.length; i++)
		{
			// DownloadManager's part: the file at the destination, the status, then ACTION_DOWNLOAD_COMPLETE
			String[] fields = downloads[i].split(",");
			DownloadRecord record = store.queryByDownloadId(Long.toString(ids[i]));
			if (fields.length > 3)
			{
				// The file is copied before the status and broadcast, so the service finds it when
				// it handles completion.
				Files.copy(Paths.get(fields[3]), Paths.get(record.getFilePath()));
			}
			// Entries without an APK are reported to the service as failed downloads.
			shadowOf(shadowOf(manager).getRequest(ids[i])).setStatus(fields.length > 3 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids[i]));
			shadowMainLooper().idle();
			// Read again because the completion broadcast changed the stored record.
			record = store.queryByDownloadId(Long.toString(ids[i]));
			System.out.println("download " + ids[i] + " finished: " + describe(record));
			// Pops the next started activity; it prints null when no installer was opened.
			System.out.println("  installer: " + shadowOf(context).getNextStartedActivity());

			// the installer's part: the package installed, then ACTION_PACKAGE_ADDED
			if (fields.length > 3)
			{
				PackageInfo info = new PackageInfo();
				// After a successful completion the record's title holds the APK's package name,
				// so it names the package to install.
				info.packageName = record.getTitle();
				shadowOf(context.getPackageManager()).installPackage(info);
				context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
				shadowMainLooper().idle();
				System.out.println("  " + info.packageName + " installed: "
						+ describe(store.queryByDownloadId(Long.toString(ids[i]))));
			}
		}
		// the report goes out on its own thread
		Thread.sleep(2000);
	}

	private static String describe(DownloadRecord record)
	{
		// Status, title, URL and file path separated by spaces.
		return record.getStatus() + " " + record.getTitle() + " " + record.getUrl() + " " + record.getFilePath();
	}
}

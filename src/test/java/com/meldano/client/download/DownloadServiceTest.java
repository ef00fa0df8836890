/*
 * Exercises the download service under Robolectric: binding, enqueueing with DownloadManager,
 * completion and package-added broadcasts, first-opening migration, and pause, resume, status and
 * progress through a binder proxy. Each test plays the system's part by hand. It sets the shadow
 * request's status, copies target/sample.apk to the record's file path and sends the broadcast. It
 * then idles the main looper so the receivers have run before anything is asserted. Results are
 * read back through RecordStore by download id. The sample APK must declare com.meldano.sample,
 * because the tests expect that package to replace the record's title.
 */
package com.meldano.client.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.db.RecordStore;
import com.meldano.client.model.DownloadRecord;
import com.meldano.client.util.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{
	/**
	 * Contains a space so the tests can check that the request URI encodes it as %20.
	 */
	private static final String URL = "http://store.example/apps/my app.apk";
	/**
	 * Package name of target/sample.apk; the tests register it with the shadow package manager to
	 * simulate an install.
	 */
	private static final String SAMPLE_PACKAGE = "com.meldano.sample";

	private Application context;
	/**
	 * Kept so a test can call onBind again and wrap the same service's binder in a proxy.
	 */
	private ServiceController<AppDownloadService> controller;

	@Before
	public void setUp() throws Exception
	{
		// Robolectric keeps static fields from one test to the next
		Field instance = DownloadManagerHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Also static: a setup run in one test would otherwise make the next test take the
		// first-opening path.
		AppConfig.FIRST_OPENING = false;
		context = RuntimeEnvironment.getApplication();
	}

	/** Android's part: the service is made, its binder handed to the binding, then it is created. */
	private IServiceDownload bind()
	{
		controller = Robolectric.buildService(AppDownloadService.class);
		// Registered before bindService, so that Robolectric hands this binder to the connection.
		shadowOf(context).setComponentNameAndServiceForBindService(
				new ComponentName(context, AppDownloadService.class), controller.get().onBind(null));
		ServiceBinder.bindService(context);
		controller.create();
		// Runs the queued onServiceConnected callback, so getService is read only after the
		// connection is made.
		shadowMainLooper().idle();
		return ServiceBinder.getService();
	}

	private ShadowDownloadManager.ShadowRequest request(long id)
	{
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// ShadowDownloadManager keeps each enqueued Request by id, and the second shadowOf exposes
		// its fields for reading and setting.
		return shadowOf(shadowOf(manager).getRequest(id));
	}

	private DownloadRecord record(long id)
	{
		// A fresh helper opens the same records.db that the service writes.
		return new RecordStore(context).queryByDownloadId(Long.toString(id));
	}

	/** DownloadManager's part: the file (if any) at its destination, the status, then ACTION_DOWNLOAD_COMPLETE. */
	private void finish(long id, boolean withFile) throws Exception
	{
		if (withFile)
		{
			// Files.copy fails if the target already exists, so each test finishes a download id
			// with a file only once.
			Files.copy(Paths.get("target/sample.apk"), Paths.get(record(id).getFilePath()));
		}
		// Set before the broadcast so the service sees a successful download when it queries the
		// id.
		request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowMainLooper().idle();
	}

	private void packageAdded(boolean installed)
	{
		if (installed)
		{
			PackageInfo info = new PackageInfo();
			info.packageName = SAMPLE_PACKAGE;
			shadowOf(context.getPackageManager()).installPackage(info);
		}
		// Sent even when installed is false; then the package manager does not know the package,
		// and the test expects the status to stay SUCCESS.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + SAMPLE_PACKAGE)));
		shadowMainLooper().idle();
	}

	@Test
	public void bindsAndStartsDownload() throws Exception
	{
		long id = bind().startDownload(URL, "My App", "myapp.apk");

		// Binding is expected to start the service as well as bind to it.
		assertEquals(AppDownloadService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		ShadowDownloadManager.ShadowRequest request = request(id);
		assertEquals("http://store.example/apps/my%20app.apk", request.getUri().toString());
		assertEquals("My App", request.getTitle());
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
		// The destination is the public Downloads folder plus the given file name.
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "myapp.apk");
		assertEquals(Uri.fromFile(file), request.getDestination());
		DownloadRecord record = record(id);
		assertEquals(URL, record.getUrl());
		assertEquals("My App", record.getTitle());
		assertEquals(file.getPath(), record.getFilePath());
		assertEquals(DownloadStatus.DOWNLOADING.toString(), record.getStatus());

		// The port and the query string are kept verbatim; only the space is encoded.
		long other = ServiceBinder.getService().startDownload("http://store.example:8080/apps/my app.apk?v=2&lang=en", "My App", "other.apk");
		assertEquals("http://store.example:8080/apps/my%20app.apk?v=2&lang=en", request(other).getUri().toString());

		ServiceBinder.unbindService(context);
		// Exactly one connection is released by unbindService.
		assertEquals(1, shadowOf(context).getUnboundServiceConnections().size());
	}

	@Test
	public void finishedDownloadOpensInstaller() throws Exception
	{
		IServiceDownload service = bind();
		long id = service.startDownload(URL, "My App", "myapp.apk");
		// Started but never finished, so the single installer activity asserted below must belong
		// to the finished id.
		service.startDownload(URL, "My App", "other.apk");
		finish(id, true);

		DownloadRecord record = record(id);
		assertEquals(DownloadStatus.SUCCESS.toString(), record.getStatus());
		// After success the record's title is expected to hold the APK's package name.
		assertEquals(SAMPLE_PACKAGE, record.getTitle());
		Intent installer = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(Uri.fromFile(new File(record.getFilePath())), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The queue of started activities is empty after the one pop, so the installer was opened
		// once.
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void finishedDownloadWithoutFileOpensNoInstaller() throws Exception
	{
		long id = bind().startDownload(URL, "My App", "myapp.apk");
		finish(id, false);

		assertEquals(DownloadStatus.SUCCESS.toString(), record(id).getStatus());
		// SUCCESS is still recorded, but no installer opens without a file.
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void installIsNoticedAndReported() throws Exception
	{
		BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange ->
		{
			reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A length of -1 means the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		AppConfig.REPORT_URL = "http://localhost:" + server.getAddress().getPort() + "/report";
		try
		{
			long id = bind().startDownload(URL, "My App", "myapp.apk");
			finish(id, true);
			packageAdded(true);

			assertEquals(DownloadStatus.INSTALLED.toString(), record(id).getStatus());
			// Waits up to 10 seconds because the report is posted from a background thread.
			String report = reports.poll(10, TimeUnit.SECONDS);
			// The report body is the failure message, so a mismatch shows what was actually sent.
			assertTrue(report, report.contains("apkPackageName=" + SAMPLE_PACKAGE));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void packageNotInstalledStaysSuccess() throws Exception
	{
		long id = bind().startDownload(URL, "My App", "myapp.apk");
		finish(id, true);
		packageAdded(false);

		assertEquals(DownloadStatus.SUCCESS.toString(), record(id).getStatus());
	}

	@Test
	public void firstOpeningMigratesOldTasks() throws Exception
	{
		File apk = new File(context.getFilesDir(), "old.apk");
		Files.copy(Paths.get("target/sample.apk"), apk.toPath());
		SQLiteDatabase db = context.openOrCreateDatabase("tasks.db", Context.MODE_PRIVATE, null);
		// This is the old schema, including the extras and version columns that the migrator does
		// not read.
		db.execSQL("CREATE TABLE tasks (packageName TEXT, title TEXT, extras TEXT, filePath TEXT, status TEXT,"
				+ " url TEXT, version TEXT, md5 TEXT, iconUrl TEXT)");
		db.insert("tasks", null, task("Old App", apk.getPath()));
		// Points at a file that does not exist, unlike Old App's real APK.
		db.insert("tasks", null, task("Gone App", "/sdcard/Download/gone.apk"));
		db.close();
		PackageInfo info = new PackageInfo();
		info.packageName = SAMPLE_PACKAGE;
		// With the sample package installed, only Old App, whose file is that APK, is expected to
		// become INSTALLED.
		shadowOf(context.getPackageManager()).installPackage(info);

		bind();

		RecordStore store = new RecordStore(context);
		List<DownloadRecord> installed = store.queryByStatus(DownloadStatus.INSTALLED);
		assertEquals(1, installed.size());
		assertEquals("Old App", installed.get(0).getTitle());
		// Gone App stays SUCCESS; its URL identifies the row.
		assertEquals("http://store.example/Gone App", store.queryByStatus(DownloadStatus.SUCCESS).get(0).getUrl());
		// The old database must be gone after migration.
		assertFalse(context.getDatabasePath("tasks.db").exists());
	}

	private static ContentValues task(String title, String filePath)
	{
		// packageName is never set, so Old App's INSTALLED status cannot come from that column.
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("filePath", filePath);
		values.put("status", DownloadStatus.SUCCESS.toString());
		values.put("url", "http://store.example/" + title);
		return values;
	}

	@Test
	public void firstOpeningWithoutTasksMigratesNothingAndSetsUpOnce() throws Exception
	{
		// A fresh install with no tasks.db.
		bind();

		RecordStore store = new RecordStore(context);
		for (DownloadStatus status : DownloadStatus.values())
		{
			assertTrue(store.queryByStatus(status).isEmpty());
		}
		// A second bind must leave FIRST_OPENING cleared, so setup is expected only once.
		ServiceBinder.bindService(context);
		assertFalse(AppConfig.FIRST_OPENING);
	}

	@Test
	public void pauseResumeStatusAndProgressAcrossProcesses() throws Exception
	{
		bind();
		// Wraps the raw binder as a client in another process would, so each call goes through a
		// binder transaction.
		IServiceDownload proxy = new ServiceDownloadProxy(controller.get().onBind(null));
		String id = Long.toString(proxy.startDownload(URL, "My App", "myapp.apk"));
		// Progress is 0 before any sizes are known.
		assertEquals(0, proxy.getProgress(id));

		ShadowDownloadManager.ShadowRequest request = request(Long.parseLong(id));
		request.setStatus(DownloadManager.STATUS_RUNNING);
		request.setTotalSize(200);
		// 50 of 200 bytes gives 50 * 100 / 200 = 25 percent.
		request.setBytesSoFar(50);
		assertEquals(DownloadManager.STATUS_RUNNING, proxy.getStatus(id));
		assertEquals(25, proxy.getProgress(id));

		proxy.pauseDownload(id);
		proxy.resumeDownload(id);
		List<ShadowContentResolver.UpdateStatement> updates = shadowOf(context.getContentResolver()).getUpdateStatements();
		// Pause and resume are writes to the download provider's row for this id: control 1 on
		// pause, then 0 on resume.
		assertEquals(Uri.parse("content://downloads/my_downloads/" + id), updates.get(0).getUri());
		assertEquals(1, (int) updates.get(0).getContentValues().getAsInteger("control"));
		assertEquals(0, (int) updates.get(1).getContentValues().getAsInteger("control"));

		// An id that DownloadManager does not know yields status -1.
		assertEquals(-1, proxy.getStatus("999"));
	}
}

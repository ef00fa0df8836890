/*
 * Copies every row of the old tasks table into RecordStore as a new record, then deletes the old
 * database. If tasks.db does not exist it returns at once, so a later call does nothing once the
 * file has been deleted.
 */
package com.meldano.client.migrate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldano.client.db.RecordStore;
import com.meldano.client.model.DownloadRecord;
import com.meldano.client.model.TaskInfo;

import java.io.File;

/**
 * 把旧版本的下载任务（tasks.db中的tasks表）迁移到RecordStore，然后删除旧数据库。
 */
public final class LegacyMigrator
{
	private static final String DATABASE = "tasks.db";

	public final void migrate(Context context, RecordStore storage)
	{
		File path = context.getDatabasePath(DATABASE);
		if (!path.exists())
		{
			return;
		}
		// Opened read-only because the file is only read and then deleted.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.query("tasks", null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			TaskInfo task = new TaskInfo();
			task.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
			task.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			task.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("filePath")));
			task.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
			task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
			task.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
			// The old extras and version columns are not read, so migrated records keep a null
			// version code and version name.
			task.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("iconUrl")));

			DownloadRecord record = new DownloadRecord();
			record.setPackageName(task.getPackageName());
			record.setTitle(task.getTitle());
			record.setFilePath(task.getFilePath());
			record.setStatus(task.getStatus());
			record.setUrl(task.getUrl());
			record.setMd5(task.getMd5());
			record.setIconUrl(task.getIconUrl());
			// Migrated records get no download id, so they can be found by status or file path,
			// not by queryByDownloadId.
			storage.insert(null, record);
		}
		cursor.close();
		db.close();
		// Deleted only after the cursor loop has copied every row.
		context.deleteDatabase(DATABASE);
	}
}

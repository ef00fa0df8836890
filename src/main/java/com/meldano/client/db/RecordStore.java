/*
 * Stores download records in one SQLite table and reads them back by download id or by status.
 * toValues and query map the same nine record fields to and from columns in opposite directions.
 * insert adds the download id on top of those fields, and update leaves it untouched because
 * toValues never writes it. Every column is TEXT, so a status is kept as the enum constant's name
 * and the version code as a string.
 */
package com.meldano.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meldano.client.constant.DownloadStatus;
import com.meldano.client.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录的存储：一张表，每个DownloadRecord字段一列，另加下载id一列；按文件路径更新。
 */
public final class RecordStore extends SQLiteOpenHelper
{
	private static final String TABLE = "records";

	public RecordStore(Context context)
	{
		// Database file records.db at schema version 1, with no cursor factory.
		super(context, "records.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " (download_id TEXT, package_name TEXT, url TEXT, version_code TEXT,"
				+ " version_name TEXT, md5 TEXT, file_path TEXT, status TEXT, title TEXT, icon_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public void insert(String downloadId, DownloadRecord record)
	{
		ContentValues values = toValues(record);
		values.put("download_id", downloadId);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void update(DownloadRecord record)
	{
		// Matches on file_path, so every row sharing that path receives the same nine values;
		// download_id is not among them and keeps its old value.
		getWritableDatabase().update(TABLE, toValues(record), "file_path = ?", new String[] { record.getFilePath() });
	}

	public DownloadRecord queryByDownloadId(String downloadId)
	{
		List<DownloadRecord> records = query("download_id = ?", downloadId);
		// Returns null when no row has the id and only the first row when several share it.
		return records.isEmpty() ? null : records.get(0);
	}

	public List<DownloadRecord> queryByStatus(DownloadStatus status)
	{
		// Compares against the enum's name, e.g. "SUCCESS", which is how toValues stores the
		// record's status string.
		return query("status = ?", status.toString());
	}

	private List<DownloadRecord> query(String selection, String value)
	{
		List<DownloadRecord> records = new ArrayList<DownloadRecord>();
		// A null projection returns every column; getColumnIndexOrThrow then fails loudly if a
		// column is ever renamed in onCreate but not here.
		Cursor cursor = getReadableDatabase().query(TABLE, null, selection, new String[] { value }, null, null, null);
		while (cursor.moveToNext())
		{
			DownloadRecord record = new DownloadRecord();
			record.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
			record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
			record.setVersionCode(cursor.getString(cursor.getColumnIndexOrThrow("version_code")));
			record.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version_name")));
			record.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("md5")));
			record.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("file_path")));
			record.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
			record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
			record.setIconUrl(cursor.getString(cursor.getColumnIndexOrThrow("icon_url")));
			records.add(record);
		}
		// Closed only after every row is copied, so the returned list holds no cursor.
		cursor.close();
		return records;
	}

	/**
	 * Leaves out download_id, which lets update rewrite a record without losing the id that insert
	 * stored.
	 */
	private static ContentValues toValues(DownloadRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("package_name", record.getPackageName());
		values.put("url", record.getUrl());
		values.put("version_code", record.getVersionCode());
		values.put("version_name", record.getVersionName());
		values.put("md5", record.getMd5());
		values.put("file_path", record.getFilePath());
		values.put("status", record.getStatus());
		values.put("title", record.getTitle());
		values.put("icon_url", record.getIconUrl());
		return values;
	}
}

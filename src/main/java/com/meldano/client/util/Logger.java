/*
 * Writes info-level messages to the Android log, under the "lmgc" tag unless another is given.
 */
package com.meldano.client.util;

import android.util.Log;

public final class Logger
{
	private static final String TAG = "lmgc";

	public static void log(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void log(String msg)
	{
		log(TAG, msg);
	}
}

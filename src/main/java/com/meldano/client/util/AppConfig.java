/*
 * Holds process-wide settings and a one-time setup flag kept in the app_config preferences file.
 * needsSetup stays true until setup commits the flag, and setup also raises FIRST_OPENING, which
 * lives only in the current process's memory.
 */
package com.meldano.client.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppConfig
{
	/** 首次打开：服务第一次启动时迁移旧版本的下载记录 */
	public static boolean FIRST_OPENING = false;

	/** 安装上报服务器的地址 */
	public static String REPORT_URL = "http://localhost:8089/report";

	private static final String SETUP_DONE = "setup_done";

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	public static boolean needsSetup(Context context)
	{
		return !preferences(context).getBoolean(SETUP_DONE, false);
	}

	public static void setup(Context context)
	{
		preferences(context).edit().putBoolean(SETUP_DONE, true).commit();
		FIRST_OPENING = true;
	}
}

/*
 * Single uncaught-exception handler for the app. init stores a context, remembers the current
 * default handler and installs itself. On a crash it logs time, version name and device model with
 * the stack trace, writes them to files/crash/crash-<time>.log, then passes the exception on to
 * the handler it remembered.
 */
package com.dorlevel.rongmansion.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常的处理：把异常连同时间、版本名和机型写入应用的crash文件夹和日志，再交给之前的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final String tag = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	private Context context;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Call once at startup with a non-null context, which crash handling needs for the version
	 * name and the files folder.
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Names use second precision, so two crashes in the same second share a file name and the
		// later write replaces the earlier file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
		String info = "time:" + time + ",version:" + CommonUtil.getVersionName(context) + ",model:" + Build.MODEL;
		Log.e(tag, info, ex);
		try {
			File dir = new File(context.getFilesDir(), "crash");
			dir.mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println(info);
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			Log.e(tag, "写入crash文件失败", e);
		}
		// Passing the exception on lets the earlier handler run after the file has been written.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}

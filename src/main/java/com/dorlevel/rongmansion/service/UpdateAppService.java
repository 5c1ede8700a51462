/*
 * Waits for a download to finish and opens the package installer on it. onCreate registers a
 * receiver for download-complete broadcasts and onDestroy unregisters it. The receiver compares
 * the finished id with downloadId stored in the rongmansion preferences and, on a match, opens
 * rongmansion.apk from the public downloads folder and stops the service.
 */
package com.dorlevel.rongmansion.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import com.dorlevel.rongmansion.util.CommonUtil;

import java.io.File;

/**
 * 等待新版本下载完成：完成的下载是SettingsActivity保存的downloadId时，用安装程序打开rongmansion.apk并停止服务
 */
public class UpdateAppService extends Service {
	private final String tag = "UpdateAppService";

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Both lookups default to -1, so a broadcast with no id matches when no downloadId was
			// saved.
			long downloadId = getSharedPreferences("rongmansion", MODE_PRIVATE).getLong("downloadId", -1);
			CommonUtil.log(tag, "下载完成:" + id + ",downloadId:" + downloadId);
			if (id == downloadId) {
				File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						"rongmansion.apk");
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				// Needed because the activity is started from a Service context, which has no task
				// of its own.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

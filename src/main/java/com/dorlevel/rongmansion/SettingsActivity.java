/*
 * Settings screen offering three list rows: scanning a QR code, clearing caches and checking for a
 * new app version. The scan row starts CaptureActivity for a result, and onActivityResult sends
 * the scanned URL either to ScenicDetailActivity or to any app that can browse it. The version row
 * sends a NetTask request whose reply comes back to the handler as message 600. The handler stores
 * the AppUpdate in appUpdate and calls checkLatestVersion, which can start a DownloadManager
 * download of the new APK and save its id in preferences. The lifecycle methods keep
 * RongmansionApplication's current activity pointing at this screen while it is in the foreground.
 */
package com.dorlevel.rongmansion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.AppUpdate;
import com.dorlevel.rongmansion.service.UpdateAppService;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.ProgressUtil;

public class SettingsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final String tag = "SettingsActivity";

	private LinearLayout llBack;
	private LinearLayout llSettings;
	private ListView lvSettings;
	/**
	 * The order of these labels must match the position cases in onItemClick: 0 scans, 1 clears
	 * cache, 2 checks the version.
	 */
	private String[] strs = { "扫描二维码", "清理缓存", "版本更新" };
	private ArrayAdapter<String> adapter;
	/**
	 * Set by the handler before checkLatestVersion runs, and read again later when the dialog's
	 * confirm button is pressed.
	 */
	private AppUpdate appUpdate;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			final ResponseBody body = (ResponseBody) msg.obj;
			switch (msg.what) {
			case 600:
				if (body != null) {
					if (body.base.errorCode == 0) {
						// The cast holds because the request in onItemClick passes AppUpdate.class
						// to NetTask.
						appUpdate = (AppUpdate) body;
						checkLatestVersion();
					} else {
						CommonUtil.showToast(SettingsActivity.this, body.base.errorMsg);
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
		llSettings = (LinearLayout) findViewById(R.id.ll_settings);
		// Other screens use ll_settings to open this activity, so the entry is hidden here.
		llSettings.setVisibility(View.GONE);
		lvSettings = (ListView) findViewById(R.id.settings_lv);
		adapter = new ArrayAdapter<String>(this, R.layout.more_lv_item, R.id.more_lv_tv, strs);
		lvSettings.setAdapter(adapter);
		lvSettings.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan returns early, so data is only read when the result is RESULT_OK.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String url = data.getExtras().getString("result");
		CommonUtil.log(tag, url);
		// Any exception in this block, such as no app being able to open the link, ends in the
		// invalid-code toast and not in a crash.
		try {
			Uri uri = Uri.parse(url);
			// Our own links open the scenic detail screen, using the URL's id query parameter. The
			// fromBarCode flag marks the visit as coming from a scan.
			if (CommonUtil.isOurOwnUrl(url)) {
				Intent intent = new Intent(this, ScenicDetailActivity.class);
				intent.putExtra("id", uri.getQueryParameter("id"));
				intent.putExtra("fromBarCode", true);
				startActivity(intent);
			} else {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Clearing the component lets the system pick the target by action and category
				// alone.
				intent.setComponent(null);
				startActivity(intent);
			}
		} catch (Exception e) {
			CommonUtil.showToast(this, "无效的二维码");
			e.printStackTrace();
		}
	}

	/**
	 * 检查是否是最新版本
	 */
	private void checkLatestVersion() {
		String versionName = CommonUtil.getVersionName(this);
		// 最新版本比当前版本高
		if (CommonUtil.versionNameCompare(appUpdate.version, versionName) > 0) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("发现最新版本，请下载更新！\n" + appUpdate.text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The update service is started first, and then the download is
							// queued.
							Intent intent = new Intent(SettingsActivity.this, UpdateAppService.class);
							startService(intent);
							DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
							Uri uri = Uri.parse(appUpdate.download);
							DownloadManager.Request request = new DownloadManager.Request(uri);
							// setNotificationVisibility needs API 11, so older devices only set
							// the destination and MIME type.
							if (Build.VERSION.SDK_INT >= 11) {
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
										.setTitle(getResources().getString(R.string.app_name)).setDescription(appUpdate.text)
										.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "rongmansion.apk")
										.setMimeType("application/vnd.android.package-archive");
							} else {
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "rongmansion.apk")
										.setMimeType("application/vnd.android.package-archive");
							}

							// enqueue returns the id of the download. commit() then writes it to
							// the rongmansion preferences synchronously under downloadId.
							long downloadId = downloadManager.enqueue(request);
							SharedPreferences sp = getSharedPreferences("rongmansion", MODE_PRIVATE);
							sp.edit().putLong("downloadId", downloadId).commit();
							CommonUtil.log(tag, downloadId + "");
						}
					}).setNegativeButton("取消", null).show();
		} else {
			CommonUtil.showToast(this, "已是最新版本");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonUtil.log(tag, position + "");
		switch (position) {
		case 0: // 扫描二维码
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
			break;
		case 1: // 清理缓存
			// The && short-circuits: if the external cache folder fails to clear, the app cache
			// folder is not tried, and the failure toast is shown.
			if (CommonUtil.delFolderAllFile(Const.CACHE_PATH) && CommonUtil.delFolderAllFile(getCacheDir().getPath())) {
				CommonUtil.showToast(this, "清理缓存成功");
			} else {
				CommonUtil.showToast(this, "清理缓存失败");
			}
			break;
		case 2:
			ClientParams params = new ClientParams();
			params.url = Const.INDEX_URL;
			params.params = "r=mobile/version";
			CommonUtil.log(tag, params.toString());
			// With no network the progress dialog is never shown, so there is nothing to hide.
			if (CommonUtil.isNetworkStatusOK(this)) {
				ProgressUtil.show(this, "", false);
				new NetTask(handler.obtainMessage(600), params, AppUpdate.class).execute();
			} else {
				CommonUtil.showToast(this, "当前网络不可用");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// onPause clears this registration again, so the registration only holds while the screen
		// is resumed.
		RongmansionApplication.setCurrentActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		RongmansionApplication.setCurrentActivity(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The current activity is cleared only if it is still this one, so another activity that
		// registered since is not removed.
		if (RongmansionApplication.getCurrentActivity() == this)
			RongmansionApplication.setCurrentActivity(null);
		super.onDestroy();
	}
}

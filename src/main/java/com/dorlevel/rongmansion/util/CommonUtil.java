/*
 * Static helpers used across the app: a Gson limited to @Expose fields, shared image and WebView
 * settings, debug-only logging, toasts, and checks for network, Bluetooth LE, running services,
 * the top activity, the app version and file cleanup. The three static objects are the only shared
 * state; every method works only on its arguments and system services.
 */
package com.dorlevel.rongmansion.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dorlevel.rongmansion.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

public class CommonUtil {
	/**只解析pojo中带@Expose的字段，ResponseBody的base不参与解析*/
	public static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/**列表图片的显示参数：内存和SD卡都缓存*/
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**详情页面中点击的链接仍在当前WebView中打开*/
	public static WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Loading the URL here and returning true keeps navigation inside the same WebView
			// instead of handing it to another app.
			return true;
		}
	};

	public static void log(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so nothing is logged there.
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isBlank(String str) {
		// Null and whitespace-only strings such as "  " both count as blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 当前是否有已连接的网络；还未依附到Activity的Fragment传入的context为null，此时不发请求
	 */
	public static boolean isNetworkStatusOK(Context context) {
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**SDK版本是否支持蓝牙4.0（API 18及以上）*/
	public static boolean isAPIgt18(Context context) {
		return Build.VERSION.SDK_INT >= 18;
	}

	public static boolean isSupportBLE(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Class names must match exactly; the largest possible count is asked for so no running
		// service is left out.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(info.service.getClassName()))
				return true;
		}
		return false;
	}

	/**activity是否在其任务栈的栈顶*/
	public static boolean isTopActivity(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single most recent task is examined.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
				&& activity.getComponentName().equals(tasks.get(0).topActivity);
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps negative bytes to 0..255, so (byte) -1 gives "ff" and not a
			// sign-extended value.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string instead of null when the package is not found.
			return "";
		}
	}

	/**
	 * 按点分隔的各段数字比较版本号：a比b新时大于0，相同为0，旧时小于0；缺少的段按0计，如"1.2.1"比"1.2"新
	 */
	public static int versionNameCompare(String a, String b) {
		String[] as = a.split("\\.");
		String[] bs = b.split("\\.");
		// Segments compare as numbers, e.g. "1.10" vs "1.9": the first segments are equal, then 10
		// - 9 = 1 > 0, so 1.10 is newer; a non-numeric segment throws NumberFormatException.
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
			int y = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
			if (x != y)
				return x - y;
		}
		return 0;
	}

	/**
	 * 删除文件夹下的所有文件和子文件夹，保留文件夹本身；文件夹不存在时无需清理，返回true
	 */
	public static boolean delFolderAllFile(String path) {
		// listFiles returns null when the path is not a directory or can't be read.
		File[] files = new File(path).listFiles();
		if (files == null)
			return true;
		boolean result = true;
		for (File file : files) {
			if (file.isDirectory())
				result = delFolderAllFile(file.getPath()) && result;
			result = file.delete() && result;
		}
		return result;
	}

	/**url是否在应用自己的服务器地址上*/
	public static boolean isOurOwnUrl(String url) {
		for (String own : new String[] { Const.WEB_OUT_URL, Const.WEB_INNER_URL }) {
			// The base must match exactly or be followed by "/", so a URL that only shares the
			// base as a prefix, with other characters after it, does not count.
			if (url.equals(own) || url.startsWith(own + "/"))
				return true;
		}
		return false;
	}
}

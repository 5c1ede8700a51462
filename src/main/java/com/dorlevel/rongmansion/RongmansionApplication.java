/*
 * Sets up process-wide services when the app starts: a crash handler, a disk cache folder and the
 * shared ImageLoader, which is configured to use that folder. The folder is chosen before the
 * loader is built, because the loader's disc cache is created from it. finishProgram stops the
 * background iBeacon scan service if it is running and then ends the process. A static
 * current-activity reference tells other code which screen, if any, wants iBeacon detection.
 * Activities set it in onResume and clear it in onPause.
 */
package com.dorlevel.rongmansion;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dorlevel.rongmansion.service.ScanIbeaconService;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.dorlevel.rongmansion.util.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class RongmansionApplication extends Application {
	private final String tag = "RongmansionApplication";

	/**
	 * Const.CACHE_PATH on external storage when the card is mounted and the folder exists or can
	 * be created; otherwise the app's internal cache directory.
	 */
	private File cacheDir;// 缓存的文件夹

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		//创建缓存文件夹
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			cacheDir = new File(Const.CACHE_PATH);
			if (cacheDir.exists()) {
				CommonUtil.log(tag, "文件夹存在");
			} else {
				CommonUtil.log(tag, "文件夹不存在");
				// mkdirs can fail even with the card mounted, so the internal cache folder is used
				// instead and the disc cache still gets a location.
				if (cacheDir.mkdirs()) {
					CommonUtil.log(tag, "文件夹创建成功");
				} else {
					cacheDir = this.getCacheDir();
					CommonUtil.log(tag, "文件夹创建失败");
				}
			}
		} else {
			// Without a mounted card, images are cached in internal storage under the same 50 MB
			// disc limit.
			cacheDir = this.getCacheDir();
			CommonUtil.log(tag, "没有SD卡");
		}
		//universal-image-loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// 设置加载图片的线程数
				.threadPoolSize(3).threadPriority(3)
				// 内存缓存和磁盘缓存中存在相同的图片尺寸时，不缓存在内存中（多分辨率缓存时才生效）
				.denyCacheImageMultipleSizesInMemory()
				// 缓存在内存中的图片的内存占用大小
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)// 设置内存缓存的大小
				.discCacheSize(50 * 1024 * 1024)// 设置SD卡存储的空间大小
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())// 设置显示图片的参数
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // 设置下载图片的超时时间
				.build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 安全退出应用程序
	 */
	public void finishProgram() {
		// 关闭后台iBeacon
		if (CommonUtil.isServiceRunning(this,
				"com.dorlevel.rongmansion.service.ScanIbeaconService")) {
			// The class name passed to isServiceRunning must match ScanIbeaconService's full name,
			// or this stop is skipped.
			stopService(new Intent(this, ScanIbeaconService.class));
		}
		// The service is stopped first because killing the process gives it no chance to run its
		// own shutdown.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * 当前Activity的引用
	 * <p>
	 * 若一个Activity(比如下层Activity)由于其他Activity的弹出需要停止iBeacon的检测，
	 * 则在对应的onPause()方法中调用RongmansionApplication.setCurrentActivity(null)；
	 * 若停止iBeacon的检测的Activity重新回到栈顶，
	 * 则在对应的onResume()方法中调用RongmansionApplication.setCurrentActivity(this)；
	 * <p>
	 * 若在同一个Activity中先停止iBeacon的检测再开启iBeacon检测，
	 * 则调用先停止方法之后马上调用开启方法即可；
	 */
	private static Activity currentActivity;

	/**
	 * Null means no activity currently wants iBeacon detection. Activities set themselves in
	 * onResume and clear it in onPause, and in onDestroy while it still names them.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * There is one static slot, so the last caller wins; pass null when the calling screen stops
	 * wanting detection.
	 */
	public static void setCurrentActivity(Activity currentActivity) {
		RongmansionApplication.currentActivity = currentActivity;
	}
}

/*
 * Holds app-wide constants for network messages, server addresses, the upload boundary,
 * notifications and the cache location.
 */
package com.dorlevel.rongmansion.util;

import android.os.Environment;

/**
 * Every member is static final; the cache path is built once, when the class loads, from the
 * external storage directory.
 */
public class Const {
	/**网络错误提示*/
	public static final String NET = "服务器繁忙，请稍后再试";
	/**Notification的id*/
	public static final int NOTIFICATION_ID = 1000;
	/**内网地址*/
	public static final String WEB_INNER_URL = "http://192.168.3.254:8888";
	/**外网地址*/
	public static final String WEB_OUT_URL = "http://app-server.example:8888";
	/**应用主页地址*/
	public static final String INDEX_URL = "/index.php";
	/**多文件上传的分割字符串*/
	public static final String BOUNDARY = "##-FUTC-CLIENT-##";
	/**缓存路径*/
	public static final String CACHE_PATH = Environment.getExternalStorageDirectory() + "/rongmansion/cache";
}

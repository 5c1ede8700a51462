/*
 * Runs a background thread that switches Bluetooth LE scanning on and off, parses each 62-byte
 * advertisement into a BLEInfo and, for new beacons with an estimated distance of at most 15, asks
 * the server about the beacon's uuid, major and minor. NetTask delivers each reply to handler as
 * message 900. On success the handler either passes the beacon straight to the scenic fragment or
 * posts a notification that reopens MainActivity with the beacon attached. A failed request to the
 * inner server is retried once against an outside host. A beacon is queried once per window, until
 * the cycle counter reaches 24 and the seen list is cleared; onDestroy sets a shared flag that
 * ends the loop and makes the handler drop late results.
 */
package com.dorlevel.rongmansion.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.JsonNull;
import com.dorlevel.rongmansion.MainActivity;
import com.dorlevel.rongmansion.R;
import com.dorlevel.rongmansion.RongmansionApplication;
import com.dorlevel.rongmansion.ScenicFragment;
import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.BLEInfo;
import com.dorlevel.rongmansion.pojo.Scenics;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScanIbeaconService extends Service {

	private BluetoothAdapter bluetoothAdapter;
	private boolean isBluetoothOk;
	private NotificationManager notificationManager;

	private final String tag = "ScanIbeaconService";
	/**
	 * Last beacon identity confirmed by the server; it is static, and it is reset to null when the
	 * scan thread ends or when the handler sees a stop.
	 */
	public static BLEInfo bleinfoSendRequest;
	/**
	 * Beacons already sent to the server in the current window, compared by uuid, major and minor;
	 * the callback clears it once count reaches 24.
	 */
	private List<BLEInfo> bleInfoList = new ArrayList<BLEInfo>();
	/**
	 * Set by onDestroy and read by both the scan thread and the handler; volatile, so the loop
	 * sees the change.
	 */
	private volatile boolean isStopRequest = false;
	private BluetoothAdapter.LeScanCallback leScanCallback;
	/**
	 * Counts finished scan cycles since the last reset; each cycle is about 5 seconds, so 24
	 * cycles is about two minutes before the same beacon can be queried again.
	 */
	private int count = 0;

	// Scans for 4 seconds, pauses for 1 second, until the service is stopped
	private Runnable scanRunnable = new Runnable() {
		@TargetApi(18)
		@Override
		public void run() {
			CommonUtil.log(tag, "Thread start run");
			// The flag is checked only here, so after onDestroy the thread can run up to about 5
			// more seconds before it clears bleinfoSendRequest.
			while (!isStopRequest) {
				try {
					bluetoothAdapter.startLeScan(leScanCallback);
					Thread.sleep(4000);
					bluetoothAdapter.stopLeScan(leScanCallback);
					Thread.sleep(1000);
					CommonUtil.log(tag, "count:" + count);
					count++;
				} catch (InterruptedException e) {
					// An interrupt only cuts the current cycle short; the next pass starts
					// scanning again while isStopRequest is false.
					e.printStackTrace();
				}
			}
			bleinfoSendRequest = null;
			CommonUtil.log(tag, "Thread:bleinfoSendRequest resetted");

		}

	};

	public ScanIbeaconService() {
		CommonUtil.log(tag, "ScanIbeaconService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service works only as a started service; binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		CommonUtil.log(tag, "onStartCommand");
		// Bluetooth is checked on every start command; if it is missing or off nothing starts, and
		// a later start command can still launch the scan once it is enabled.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		isBluetoothOk = bluetoothAdapter != null && bluetoothAdapter.isEnabled();

		// A later start command finds the scan already running and starts no second one.
		if (isBluetoothOk && leScanCallback == null) {

			CommonUtil.log(tag, "BLE is ok");
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			leScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice bluetoothDev, int rssi,
						byte[] record) {
					CommonUtil.log(tag, bluetoothDev.getAddress());
					// Only records of exactly 62 bytes are parsed; the hex text is cut to its
					// first 60 characters, and fields are then taken by position.
					if (record.length == 62) {
						String recordText = CommonUtil.bytesToHexString(record)
								.substring(0, 60);

						BLEInfo bleInfo = new BLEInfo();
						bleInfo.name = bluetoothDev.getName();
						if (CommonUtil.isBlank(bluetoothDev.getName())) {
							bleInfo.name = bluetoothDev.getAddress();
						}
						bleInfo.addr = bluetoothDev.getAddress();
						// Characters 50 to 53 and 54 to 57 of the hex text are read as base-16
						// numbers, so the text 0001 becomes 1.
						bleInfo.major = Integer.parseInt(
								recordText.substring(50, 54), 16);
						bleInfo.minor = Integer.parseInt(
								recordText.substring(54, 58), 16);
						// The signed byte keeps the measured power negative, e.g. 0xC5 becomes
						// -59.
						bleInfo.mp = record[29];
						// Characters 18 to 49, 32 in all, form the uuid string used in the query
						// and for comparisons.
						bleInfo.uuid = recordText.substring(18, 50);
						bleInfo.rssi = rssi;
						bleInfo.dist = bleInfo.calculateAccuracy(bleInfo.mp,
								bleInfo.rssi);
						if (bleInfo.dist < 200) {
							CommonUtil.log(tag, bleInfo.toString());
						}

						// Readings farther than 15, and every reading once count is 24 or more,
						// are dropped; the reading that finds count at 24 also clears the list and
						// the count, so later scans may query the same beacons again. rssi 0 gives
						// dist -1, which passes this test.
						if (bleInfo.dist > 15 || count>=24) {
							if (count >= 24) {
								bleInfoList.clear();
								count = 0;
							}
							return;
						} else {

							// The beacon is added to the seen list before the network check, so it
							// stays marked for this window even when no request is sent.
							if (!isContainBLEInfo(bleInfoList, bleInfo)) {
								bleInfoList.add(bleInfo);
								// The query carries the beacon's uuid, major and minor; NetTask
								// parses the reply against Scenics and sends it to handler as
								// message 900.
								ClientParams params = new ClientParams();
								params.domain = Const.WEB_INNER_URL;
								params.url = Const.INDEX_URL;
								params.params = "r=view/notice&uuid="
										+ bleInfo.uuid + "&major="
										+ bleInfo.major + "&minor="
										+ bleInfo.minor;
								CommonUtil.log(tag, params.toString());
								if (CommonUtil.isNetworkStatusOK(ScanIbeaconService.this)) {
									new NetTask(handler.obtainMessage(900),
											params, Scenics.class).execute();
								}
							}
						}
					}
				}
			};
			// The scan thread and the callback share isStopRequest, count and the list.
			Thread thread = new Thread(scanRunnable);
			thread.start();
			CommonUtil.log(tag, "thread id:" + thread.getId());

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stopping only sets the flag; the scan thread exits at its next loop check, and the
		// handler ignores replies that arrive afterwards.
		isStopRequest = true;
		CommonUtil.log(tag, "stop Thread");
		if (null != notificationManager) {
			// Every notification here uses Const.NOTIFICATION_ID, so this removes the last one shown.
			notificationManager.cancel(Const.NOTIFICATION_ID);
		}
		super.onDestroy();
	}

	/**
	 * Linear search that matches on uuid, major and minor; a null entry stops the search and
	 * returns false.
	 */
	private boolean isContainBLEInfo(List<BLEInfo> bleList, BLEInfo bleInfo) {
		boolean result = false;
		for (int i = 0; i < bleList.size(); i++) {
			BLEInfo temp = bleList.get(i);
			if (temp == null) {
				result = false;
				break;
			}
			if (bleInfo.uuid.equals(temp.uuid) && bleInfo.major == temp.major
					&& bleInfo.minor == temp.minor) {
				result = true;
				CommonUtil.log(tag, "已经包含");
				break;
			}
		}
		return result;
	}

	/**
	 * Built while the service is constructed, so it is tied to that thread's looper, and
	 * handleMessage runs there for NetTask replies.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after onDestroy is dropped, and the shared beacon is cleared.
			if (isStopRequest) {
				bleinfoSendRequest = null;
				CommonUtil.log(tag, "Handler:bleinfoSendRequest resetted return");
				return;
			}
			switch (msg.what) {

			case 900:
				ResponseBody responseBody = (ResponseBody) msg.obj;
				if (responseBody != null) {
					// Success needs errorCode 0 and an info value other than JSON null; info is
					// then read again as text with org.json.
					if (responseBody.base.errorCode == 0
							&& !JsonNull.INSTANCE.equals(responseBody.base.info)) {
						String jsonBle = responseBody.base.info.toString()
								.trim();
						try {
							JSONObject jsonobj = new JSONObject(jsonBle);
							// bleinfoSendRequest is replaced before the scenic fields are read, so
							// a key missing after this point leaves the new beacon set while the
							// catch skips the rest.
							bleinfoSendRequest = new BLEInfo();
							bleinfoSendRequest.uuid = jsonobj.getString("uuid");
							bleinfoSendRequest.major = jsonobj.getInt("major");
							bleinfoSendRequest.minor = jsonobj
									.getInt("minor");

							Scenics scenics = new Scenics();
							scenics.id = jsonobj.getString("id");
							scenics.title = jsonobj.getString("title");
							scenics.brief = jsonobj.getString("brief");
							scenics.imgurl = jsonobj.getString("imgurl");

							// With no tracked activity, or one that is not MainActivity, the app
							// is treated as not showing MainActivity, and a notification is
							// posted.
							if (RongmansionApplication.getCurrentActivity() == null
									|| !(RongmansionApplication
											.getCurrentActivity() instanceof MainActivity)) {

								if (RongmansionApplication
										.getCurrentActivity() != null) {
									CommonUtil.log(tag,
											RongmansionApplication
													.getCurrentActivity()
													.getClass().toString());
									CommonUtil.log(tag,
											MainActivity.currentFragment
													.getClass().toString());
								}
								// The notification opens MainActivity with the beacon as the
								// Serializable extra bleInfo; FLAG_AUTO_CANCEL removes it when it
								// is tapped.
								Notification notification = new Notification(
										R.drawable.ic_launcher, "荣国府",
										System.currentTimeMillis());
								Intent notificationIntent = new Intent(
										ScanIbeaconService.this,
										MainActivity.class);
								CommonUtil.log(tag, responseBody.base.toString());
								CommonUtil.log(tag, "bleinfoSendRequest:"
										+ bleinfoSendRequest.toString());
								notificationIntent.putExtra("bleInfo",
										bleinfoSendRequest);
								PendingIntent contentIntent = PendingIntent
										.getActivity(ScanIbeaconService.this, 0,
												notificationIntent, 0);
								notification.setLatestEventInfo(
										ScanIbeaconService.this, "荣国府",
										scenics.title, contentIntent);
								notification.flags = Notification.FLAG_AUTO_CANCEL;
								notificationManager.notify(Const.NOTIFICATION_ID, notification);
							} else {

								if (RongmansionApplication
										.getCurrentActivity() != null) {
									CommonUtil.log(tag,
											RongmansionApplication
													.getCurrentActivity()
													.getClass().toString());
									CommonUtil.log(tag,
											MainActivity.currentFragment
													.getClass().toString());
									// Inside MainActivity the beacon goes straight to the scenic
									// fragment only when the activity is on top and the current
									// fragment is a ScenicFragment; otherwise the same
									// notification as above is posted.
									if (CommonUtil
											.isTopActivity(RongmansionApplication
													.getCurrentActivity())
											&& MainActivity.currentFragment instanceof ScenicFragment) {

										CommonUtil.log(tag,
												responseBody.base.toString());
										CommonUtil.log(
												tag,
												"bleinfoSendRequest:"
														+ bleinfoSendRequest
																.toString());
										MainActivity.scenicFragment
												.sendRequestWithIbeaconAuto(bleinfoSendRequest);
									} else {
										Notification notification = new Notification(
												R.drawable.ic_launcher, "荣国府",
												System.currentTimeMillis());
										Intent notificationIntent = new Intent(
												ScanIbeaconService.this,
												MainActivity.class);
										CommonUtil.log(tag,
												responseBody.base.toString());
										CommonUtil.log(
												tag,
												"bleinfoSendRequest:"
														+ bleinfoSendRequest
																.toString());
										notificationIntent.putExtra("bleInfo",
												bleinfoSendRequest);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														ScanIbeaconService.this,
														0, notificationIntent, 0);
										notification
												.setLatestEventInfo(
														ScanIbeaconService.this,
														"荣国府", scenics.title,
														contentIntent);
										notification.flags = Notification.FLAG_AUTO_CANCEL;
										notificationManager.notify(Const.NOTIFICATION_ID,
												notification);
									}
								}
							}

						} catch (Exception e) {
							// Any JSON or UI exception in this branch is printed, and the rest of
							// the message is skipped.
							e.printStackTrace();
						}
					} else {

						CommonUtil.log(tag, responseBody.base.errorMsg);
						// Retry against the external server when the local one fails
						if (Const.WEB_INNER_URL
								.equals(responseBody.base.params.domain)) {
							// The changed domain no longer equals WEB_INNER_URL, so if this retry
							// fails it is only logged and not retried again.
							responseBody.base.params.domain = "http://scenic-server.example:8888";
							CommonUtil.log(tag,
									responseBody.base.params.toString());
							if (CommonUtil.isNetworkStatusOK(ScanIbeaconService.this)) {
								new NetTask(handler.obtainMessage(900),
										responseBody.base.params,
										Scenics.class).execute();
							}
						}
					}
				} else {
					// A null body returns early and skips the stop check and super.handleMessage
					// below.
					return;
				}
				break;
			default:
				break;
			}

			if (isStopRequest) {
				bleinfoSendRequest = null;
				CommonUtil.log(tag, "Handler:bleinfoSendRequest resetted");
			}
			super.handleMessage(msg);
		}
	};

}

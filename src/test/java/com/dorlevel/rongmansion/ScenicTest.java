package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevel.rongmansion.pojo.Scenics;
import com.dorlevel.rongmansion.service.ScanIbeaconService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

public class ScenicTest extends StubTestCase {
	static final String UUID = "fda50693a4e24fb1afcfc6eb07647825";

	static String top(ListView lv) {
		return ((Scenics) lv.getItemAtPosition(1)).title;
	}

	@Test
	public void scenicTabListsTopSpotAndOpensDetail() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ListView lv = openTab(activity, R.id.rb_scenic, R.id.scenic_ref_lv);
		waitFor(() -> lv.getCount() == 13);
		assertEquals("荣禧堂", top(lv));
		clickRow(lv, 2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("2", intent.getStringExtra("id"));

		ScenicDetailActivity detail = Robolectric.buildActivity(ScenicDetailActivity.class, intent).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.title);
		waitFor(() -> title.getText().toString().equals("怡红院"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.split_line).getVisibility());
		WebView body = (WebView) detail.findViewById(R.id.scenic_detail_body);
		assertEquals(stub.url() + "/page/scenic/2.html", shadowOf(body).getLastLoadedUrl());
	}

	/** A 62-byte iBeacon advert: flags, Apple's prefix, uuid, major, minor and measured power. */
	static byte[] advert(int minor) {
		byte[] record = new byte[62];
		byte[] prefix = { 0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15 };
		System.arraycopy(prefix, 0, record, 0, prefix.length);
		for (int i = 0; i < 16; i++)
			record[9 + i] = (byte) Integer.parseInt(UUID.substring(2 * i, 2 * i + 2), 16);
		record[26] = 10;
		record[27] = (byte) (minor >> 8);
		record[28] = (byte) minor;
		record[29] = (byte) -59;
		return record;
	}

	static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void beaconAdvertPushesItsSpot() {
		MainActivityTest.bluetooth(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ServiceController<ScanIbeaconService> service = Robolectric.buildService(ScanIbeaconService.class).create()
				.startCommand(0, 1);
		waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// a second start keeps the one scan, which stops with the service
		service.startCommand(0, 2);
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> stub.requests.size() == 2);
		stub.requests.clear();

		// the app in the background: the local address fails, the external one answers, a notification shows
		main.pause();
		scan.onLeScan(device, -65, advert(3));
		waitFor(() -> shadowOf(nm).getNotification(1000) != null);
		Notification notification = shadowOf(nm).getNotification(1000);
		assertEquals("潇湘馆", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, stub.requests.size());
		assertTrue(stub.requests.get(0).startsWith("r=view/notice&uuid=" + UUID + "&major=10&minor=3"));

		// the same beacon again, and a far one, ask nothing
		scan.onLeScan(device, -65, advert(3));
		scan.onLeScan(device, -100, advert(5));
		settle();
		assertEquals(1, stub.requests.size());

		// opening the notification shows the beacon's list on the scenic tab; its load-more sends topid
		main.newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
		ListView lv = (ListView) main.get().findViewById(R.id.scenic_ref_lv);
		waitFor(() -> lv.getCount() == 13);
		assertEquals("潇湘馆", top(lv));
		footer(lv).performClick();
		waitFor(() -> lv.getCount() == 14);
		assertTrue(stub.requests.get(stub.requests.size() - 1).endsWith("&topid=3"));

		// back from a spot's detail, MainActivity in front on the scenic tab: its list reloads with the beacon's spot on top
		main.pause();
		ActivityController<ScenicDetailActivity> detail = Robolectric.buildActivity(ScenicDetailActivity.class).setup();
		detail.pause();
		main.resume();
		detail.stop().destroy();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = main.get().getComponentName();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		scan.onLeScan(device, -65, advert(7));
		waitFor(() -> top(lv).equals("秋爽斋"));
		service.destroy();
		waitFor(() -> ScanIbeaconService.bleinfoSendRequest == null);
		waitFor(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}
}

package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorlevel.rongmansion.service.ScanIbeaconService;
import com.dorlevel.rongmansion.util.CustomProgressDialog;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class MainActivityTest extends StubTestCase {

	static void bluetooth(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	static String nextStartedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void startShowsFiveTabsAndStartsBeaconScan() {
		bluetooth(true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RadioGroup rg = (RadioGroup) activity.findViewById(R.id.rg);
		assertEquals(5, rg.getChildCount());
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_information)).isChecked());
		assertTrue(MainActivity.currentFragment instanceof InformationFragment);
		assertEquals(ScanIbeaconService.class.getName(), nextStartedService());
	}

	@Test
	public void bluetoothOffAsksToEnableItThenStartsScan() {
		bluetooth(false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(ScanIbeaconService.class.getName(), nextStartedService());
	}

	@Test
	public void guideTabShowsMapOnceDecoded() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ImageView map = openTab(activity, R.id.rb_guide, R.id.guide_img);
		waitFor(() -> map.getDrawable() != null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recreatedMainShowsOnlyItsTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		openTab(main.get(), R.id.rb_scenic, R.id.scenic_ref_lv);
		main.recreate();
		waitFor(() -> main.get().findViewById(R.id.scenic_ref_lv) != null);
		ViewGroup body = (ViewGroup) main.get().findViewById(R.id.body);
		int shown = 0;
		for (int i = 0; i < body.getChildCount(); i++)
			if (body.getChildAt(i).getVisibility() == View.VISIBLE)
				shown++;
		assertEquals(1, shown);
		assertTrue(MainActivity.currentFragment.isVisible());
	}

	@Test
	public void imageCacheDropsItsOldestPastFiftyMegabytes() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		DiscCacheAware cache = ImageLoader.getInstance().getDiscCache();
		byte[] image = new byte[1024 * 1024];
		for (int i = 0; i <= 50; i++) {
			File file = cache.get("http://img.example/" + i + ".jpg");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), image);
			cache.put("http://img.example/" + i + ".jpg", file);
		}
		assertFalse(cache.get("http://img.example/0.jpg").exists());
		assertTrue(cache.get("http://img.example/1.jpg").exists());
		cache.clear();
	}
}

package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;

import com.dorlevel.rongmansion.service.UpdateAppService;
import com.dorlevel.rongmansion.util.Const;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends StubTestCase {

	static ListView settings(SettingsActivity activity) {
		return (ListView) activity.findViewById(R.id.settings_lv);
	}

	static File fileIn(File dir) throws Exception {
		File file = new File(dir, "sub/cached.png");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return file;
	}

	@Test
	public void clearCacheEmptiesCacheFolders() throws Exception {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		File external = new File(Const.CACHE_PATH);
		fileIn(external);
		fileIn(activity.getCacheDir());
		clickRow(settings(activity), 1);
		assertEquals("清理缓存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, external.list().length);
		assertEquals(0, activity.getCacheDir().list().length);
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		clickRow(settings(activity), 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("新增景点语音讲解"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);

		Context app = RuntimeEnvironment.getApplication();
		assertEquals(UpdateAppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		long id = app.getSharedPreferences("rongmansion", Context.MODE_PRIVATE).getLong("downloadId", -1);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(stub.url() + "/download/rongmansion.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());

		Robolectric.buildService(UpdateAppService.class).create();
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
		waitFor(() -> true);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		waitFor(() -> true);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Download/rongmansion.apk"));
	}

	@Test
	public void sameVersionIsLatest() {
		stub.data.get("version").get(0).put("version", "1.0");
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		clickRow(settings(activity), 2);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	/** Scans a preview frame holding a QR code of text; the capture screen's result. */
	static ShadowActivity scan(SettingsActivity settings, String text) throws Exception {
		clickRow(settings(settings), 0);
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		int side = Math.min(size.width, size.height);
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (x < side && y < side && qr.get(x, y) ? 0 : 255);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.get().isFinishing());
		ShadowActivity result = shadowOf(capture.get());
		shadowOf(settings).receiveResult(intent, result.getResultCode(), result.getResultIntent());
		return result;
	}

	@Test
	public void scannedCodeOpensOwnSpotOrTheBrowser() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(Activity.RESULT_OK, scan(settings, Const.WEB_OUT_URL + "/index.php?r=view/detail&id=3").getResultCode());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ScenicDetailActivity spot = Robolectric.buildActivity(ScenicDetailActivity.class, intent).setup().get();
		assertEquals(View.GONE, spot.findViewById(R.id.ll_settings).getVisibility());
		waitFor(() -> BooksTest.text(spot, R.id.title).equals("潇湘馆"));

		scan(settings, "http://example.org/rongmansion");
		intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.org/rongmansion", intent.getDataString());

		clickRow(settings(settings), 0);
		intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
		Camera camera = ReflectionHelpers.getField(capture.get(), "camera");
		capture.get().findViewById(R.id.btn_cancel_scan).performClick();
		assertTrue(capture.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
		capture.pause();
		assertTrue(shadowOf(camera).isReleased());
	}
}

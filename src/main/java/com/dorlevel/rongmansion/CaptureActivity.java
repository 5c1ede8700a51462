/*
 * Scans a QR code from the live camera preview. onResume opens the camera and registers this
 * activity for preview frames, surfaceCreated shows the preview on the SurfaceView and starts it,
 * and onPreviewFrame tries to decode each frame, finishing with the text as the result on the
 * first success. onPause releases the camera, so it is opened again on every resume; the cancel
 * button only finishes.
 */
package com.dorlevel.rongmansion;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorlevel.rongmansion.util.CommonUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：相机预览显示在preview_view上，逐帧解码，解出第一个二维码后以RESULT_OK结束，文本放在"result"中
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	private final String tag = "CaptureActivity";

	private Camera camera;

	private SurfaceHolder holder;

	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws RuntimeException when the camera is busy or unavailable; the
			// activity then closes with a toast.
			camera = Camera.open();
			camera.setPreviewCallback(this);
		} catch (RuntimeException e) {
			CommonUtil.log(tag, e.toString());
			CommonUtil.showToast(this, "无法打开相机");
			finish();
		}
	}

	@Override
	protected void onPause() {
		// 离开页面时释放相机
		if (camera != null) {
			// Clearing the callback first stops frames being delivered while the camera is stopped
			// and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// camera is null here when opening failed in onResume.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				CommonUtil.log(tag, e.toString());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames can still arrive after a successful decode called finish(); skipping them keeps
		// the result from being set twice.
		if (isFinishing())
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is the scan area: offset 0,0 and the full preview width and height, not
		// mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			CommonUtil.log(tag, result.getText());
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// 这一帧中没有二维码，等待下一帧
		} finally {
			// The reader is reset after every attempt, success or failure, so no state carries
			// into the next frame.
			reader.reset();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

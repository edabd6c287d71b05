/*
 * QR scanner screen. The camera is open and previewing from onResume to onPause, and each preview
 * frame is decoded with ZXing. The first frame that decodes is sent as a local broadcast with the
 * extra "result", and then the screen finishes. Frames without a code are dropped.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceView;
import android.view.View;

import com.dalmelia.apdemo.R;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.LogMgr;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：解码相机预览帧，把结果通过本地广播交给DalmeliaService
 */
public class ScanActivity extends Activity implements Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView previewView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera errors are only logged. If open succeeded before the failure, onPause still
			// releases the camera.
			camera = Camera.open();
			camera.setPreviewDisplay(previewView.getHolder());
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException | RuntimeException e) {
			LogMgr.e("打开相机失败:" + e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping so that no frame arrives for a released
			// camera. Nulling the field makes a second pause do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, unmirrored. Only the luminance plane at the start of
		// the data is read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		String result;
		try {
			result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 这一帧没有二维码，继续扫描
			return;
		}
		LogMgr.d("二维码:" + result);
		Intent intent = new Intent(DalmeliaService.SEND_QR_MESSAGE);
		intent.putExtra("result", result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}

/*
 * Shows a camera preview for QR scanning and drives the camera through the activity lifecycle.
 * onResume builds a new CameraManager and then takes one of two paths. If the preview surface
 * already exists, it starts the camera at once; otherwise it waits for surfaceCreated. initCamera
 * opens the driver and creates the CaptureActivityHandler. onPause undoes this: it stops the
 * handler, closes the driver and drops the surface callback. hasSurface, set and cleared by the
 * surface callbacks, decides which path onResume takes.
 */
package com.ixrator.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.ixrator.client.android.camera.CameraManager;
import com.ixrator.main.R;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;

/**
 * The scanner screen (action com.ixrator.client.android.SCAN): shows the camera preview and
 * hands frames to CaptureActivityHandler, which decodes them and sends the text to the service.
 */
public final class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	private String characterSet;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
		hasSurface = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		handler = null;
		// Only QR codes are passed on as decode formats, and characterSet stays null.
		decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE);
		characterSet = null;

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The surface outlived the pause, so surfaceCreated will not come again.
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// The handler is stopped and dropped before the driver is closed, so getHandler
			// returns null until initCamera creates a new one.
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.closeDriver();
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
		} catch (IOException e) {
			Log.w(TAG, e);
			// Without an open camera there is nothing to scan, so the screen closes instead of
			// staying on an empty preview.
			finish();
			return;
		}
		// The handler's constructor starts the preview and asks for the first frame.
		handler = new CaptureActivityHandler(this, decodeFormats, characterSet,
				cameraManager);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This guard keeps initCamera from running twice for one surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
}

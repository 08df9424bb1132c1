package com.ixrator.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Wraps the camera (android.hardware.Camera): opens it onto the preview surface, runs the
 * preview, and hands single preview frames to a handler.
 */
public final class CameraManager {

	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private boolean previewing;
	/** Where the next preview frame goes; cleared once it is sent, so each request gives one frame. */
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera theCamera) {
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, previewWidth, previewHeight,
						data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
	}

	/**
	 * Opens the back camera and shows its preview on the holder's surface.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewHandler = null;
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as Message(what, width, height, byte[] data).
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The whole frame's luminance: the Y plane, the first width*height bytes of the NV21 data.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width,
			int height) {
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
				height, false);
	}
}

/*
 * Draws a green square outline centred in the view and, over it, a yellow dot for each point
 * passed to addPossibleResultPoint. Points may be added from another thread under a lock on the
 * list, and postInvalidate then schedules a redraw. Each onDraw paints the queued points and
 * clears them, so a point shows for one frame only.
 */
package com.ixrator.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a frame marking the scan area and the possible result points
 * that the decoder reports (in preview-frame coordinates).
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The side is five eighths of the shorter edge, and the square is kept centred: for a
		// 480x800 view, side = 300, left = 90, top = 250.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(0xFF00CC00);
		canvas.drawRect(left, top, left + side, top + side, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFCC00);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				canvas.drawCircle(point.getX(), point.getY(), 6f, paint);
			}
			// A point added while this loop runs waits on the lock, so it lands after the clear
			// and is drawn next frame.
			possibleResultPoints.clear();
		}
	}

	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * Called from the decode thread.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}
}

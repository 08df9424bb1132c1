/*
 * Drives the scan screen's capture loop and decides what happens after a code is read. The
 * constructor starts the DecodeThread and the camera preview, then requests the first frame, and
 * handleMessage asks for another frame after each failed decode. A successful decode stores the
 * text in Result_QR and starts DataLoadTask. That task sends the text with the user ID to the web
 * service, parses the JSON reply into Return and Msg, and then picks a screen or dialog from
 * Return. The handler, the task and the dialogs share these fields, and quitSynchronously ends the
 * loop.
 */
package com.ixrator.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.client.android.camera.CameraManager;
import com.ixrator.main.Activity_MyRoom;
import com.ixrator.main.R;

import java.util.Collection;

import org.json.JSONObject;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 */
public final class CaptureActivityHandler extends Handler {
	private static final String TAG = CaptureActivityHandler.class
			.getSimpleName();
	private final CaptureActivity activity;
	private final DecodeThread decodeThread;

	/**
	 * Current step of the loop; restartPreviewAndDecode only requests a frame when this is
	 * SUCCESS.
	 */
	private State state;
	private Soap_Webservice sp = new Soap_Webservice();
	private final CameraManager cameraManager;
	private DataBase db;
	ProgressDialog dialog;
	/**
	 * Written by DataLoadTask on its background thread and read in onPostExecute; Return keeps its
	 * last value from one scan to the next.
	 */
	private String Result_QR = "", Return = "", Msg = "";
	/**
	 * Marker put into Return when the web service call or the JSON parsing throws; onPostExecute
	 * matches it with endsWith.
	 */
	private String ERROR = "error";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(CaptureActivity activity,
			Collection<BarcodeFormat> decodeFormats, String characterSet,
			CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		// Set to SUCCESS first so that restartPreviewAndDecode below passes its state check and
		// requests the first frame.
		state = State.SUCCESS;
		db = new DataBase(activity);

		// Start ourselves capturing previews and decoding.
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			Log.d(TAG, "Got restart preview message");
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			Log.d(TAG, "Got decode succeeded message");
			// No new frame is requested here, so decoding pauses until a restart_preview message
			// arrives.
			state = State.SUCCESS;
			Result_QR = String.valueOf(message.obj);
			// The network call runs on the task's background thread, so the handler returns at
			// once.
			new DataLoadTask().execute();
			break;
		case R.id.launch_product_query:
			Log.d(TAG, "Got product query message");
			String url = (String) message.obj;

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			activity.startActivity(intent);
			break;
		case R.id.return_scan_result:
			Log.d(TAG, "Got return scan result message");
			activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
			activity.finish();
			break;
		case R.id.decode_failed:
			// We're decoding as fast as possible, so when one decode
			// fails,
			// start another.
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			break;
		}
	}

	/**
	 * Setting DONE stops restartPreviewAndDecode from requesting frames; the preview is then
	 * stopped and the decode thread is told to quit before the wait below.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Wait at most half a second
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * Shows a progress dialog, checks Result_QR online off the UI thread, and routes to the next
	 * screen in onPostExecute; it returns null and passes its outcome through the outer fields
	 * Return and Msg.
	 */
	class DataLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(activity, "", "Loading...", true);
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.d(TAG, Result_QR);
			try {
				String Mem_ID = AndroidApp.userID;
				Log.d(TAG, Mem_ID);

				// The first property of the SOAP reply is parsed as JSON with string members
				// Return and Message; if either member is missing, a JSONException is thrown and
				// the catch below handles it.
				String DataResult = sp.ScanQR(Mem_ID, Result_QR)
						.getProperty(0).toString();
				Log.i("DataResult", DataResult);
				JSONObject jobj = new JSONObject(DataResult);
				 Return = jobj.getString("Return");

				 Msg = jobj.getString("Message");
			} catch (Exception e) {
				// Keep the scanned code locally when the online check fails
				Return = ERROR;
				Util.displayToastFromResource(activity, Toast.LENGTH_LONG, Gravity.BOTTOM,
						null, "Error(1).");
				// The open and close calls bracket the insert, so the DataBase connection is held
				// only for this one write.
				db.open();
				db.InsertQR(Result_QR);
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String nl) {
			dialog.dismiss();
			try {
				// Uses endsWith rather than equals, so a Return of "true", or any text ending in
				// it, opens Activity_MyRoom; a value matching none of the three branches leaves
				// the screen with no dialog.
				if (Return.endsWith("true")) {

					Intent intent = new Intent(activity,
							Activity_MyRoom.class);
					activity.startActivityForResult(intent, 0);
					activity.finish();
				} else if (Return.endsWith("false")) {

					AlertDialog.Builder dDialog = new AlertDialog.Builder(
							activity);
					dDialog.setTitle("Message");
					dDialog.setMessage(Msg);
					dDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reopens the scanner through its intent action in QR-only
									// mode, then finishes this activity so only the new one stays.
									Intent intent = new Intent(
											"com.ixrator.client.android.SCAN");
									intent.putExtra(
											"SCAN_MODE",
											"QR_CODE_MODE");
									activity.startActivityForResult(intent, 0);
									activity.finish();
								}
							});
					dDialog.show();
				} else if (Return.endsWith(ERROR)) {
					Log.e("ERROR SCAN:", "");
					new AlertDialog.Builder(activity)
							.setTitle(AndroidApp.txt_Message)
							.setMessage(AndroidApp.txt_Msg_QROffline)
							.setPositiveButton(AndroidApp.txt_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											activity.finish();
										}
									}).show();
				}
			} catch (Exception e) {
				// Any exception while building the next screen or dialog is reported with a
				// generic toast.
				Util.displayToastFromResource(
						activity, Toast.LENGTH_LONG, Gravity.BOTTOM, null, "Error(2).");
			}
		}
	}
}

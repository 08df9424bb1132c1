/*
 * Sends a member id and a registration id to the SOAP UpdateToken call on a background thread and
 * extracts the "Return" field from the JSON reply. Any failure is stored and null is returned;
 * onPostExecute then calls onException on the UI thread, and otherwise calls onResultFormTask with
 * the return-code string.
 */
package com.ixrator.home;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixrator.classes.Soap_Webservice;
import com.ixrator.db.DataBaseShop;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class updateTokenTask extends
		AsyncTask<Object, Object, Object> {

	private Exception exception;
	public Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data;
	Activity activity;
	DataBaseShop db;

	public interface ReceiveDataListener {

		public void onResultFormTask(
				Object result);

		public void onException(Exception exception);

	}

	ReceiveDataListener receiveDataListener;

	public updateTokenTask(
			ReceiveDataListener receiveDataListener, Activity act) {
		this.activity = act;
		this.receiveDataListener = receiveDataListener;

	}

	@Override
	protected void onPreExecute() {
	}

	// args[0]: member id, args[1]: registration id
	@Override
	protected Object doInBackground(final Object... args) {

		try {

			// Both arguments must be Strings. A missing argument or another type throws, ends up
			// in the catch block and reaches onException.
			String Mem_Id = (String) args[0];
			String regIdData = (String) args[1];

			result_data = sp.UpdateToken(Mem_Id, regIdData);

			String DataResult = result_data.getProperty(0).toString();
			Log.i("DataResult updateTokenTask", DataResult);

			JSONObject json = new JSONObject(DataResult);

			// getString throws when "Return" is absent and never yields null, so a null result
			// here always comes with a stored exception.
			String returnCode = json.getString("Return");

			return returnCode;

		} catch (Exception e) {

			this.exception = e;

			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result != null) {
			receiveDataListener.onResultFormTask(result);

		} else {

			receiveDataListener.onException(exception);
		}

	}

}

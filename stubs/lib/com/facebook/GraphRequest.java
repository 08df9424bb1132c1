// Stand-in for com.facebook.GraphRequest (Facebook Android SDK 4.x, not served here): the /me request,
// answered from the local account (see FacebookSdk) with id and the fields asked for in "fields",
// delivered on the main looper like the SDK's async call.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback callback;
	private Bundle parameters;

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		final JSONObject me = new JSONObject();
		try {
			me.put("id", FacebookSdk.getLocalAccount("id"));
			String fields = parameters.getString("fields");
			for (String field : fields.split(",")) {
				field = field.trim();
				if (field.matches("name|email|gender|birthday")) {
					me.put(field, FacebookSdk.getLocalAccount(field));
				}
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}

/*
 * Opens Facebook's share dialog for a link made from the "ImagePathUrl" extra, with "FeelingText"
 * as its description. The activity finishes whether the share succeeds, is cancelled or fails. The
 * SDK is initialised before the CallbackManager is created, and onActivityResult forwards results
 * to that manager, which is how the registered callback learns the outcome.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Posts the "ImagePathUrl" link with the "FeelingText" to Facebook, then closes.
 */
public class ShareFacebook extends Activity {

	CallbackManager callbackManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before any other Facebook call below.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		Bundle bundle = getIntent().getExtras();
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(bundle.getString("ImagePathUrl")))
				.setContentDescription(bundle.getString("FeelingText"))
				.build();

		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				finish();
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onError(FacebookException error) {
				finish();
			}
		});
		shareDialog.show(content);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the share's result never reaches the callback and the activity
		// would stay open.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}

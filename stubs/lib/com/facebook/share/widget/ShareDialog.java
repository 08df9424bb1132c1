// Stand-in for com.facebook.share.widget.ShareDialog (Facebook Android SDK 4.x, not served here):
// show() posts the content to the local account's feed (see FacebookSdk), as if the user pressed Post
// in the share dialog, and reports success to the registered callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
	private static final List<ShareLinkContent> posts = new ArrayList<ShareLinkContent>();
	private static Context postsApplication;

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		FacebookSdk.sdkInitialize(activity);
		synchronized (posts) {
			if (postsApplication != FacebookSdk.getApplicationContext()) {
				postsApplication = FacebookSdk.getApplicationContext();
				posts.clear();
			}
		}
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	public void show(ShareLinkContent content) {
		synchronized (posts) {
			posts.add(content);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new Sharer.Result());
			}
		});
	}

	/** For tests: what has been posted to the local account's feed in this application, oldest first. */
	public static List<ShareLinkContent> getPosts() {
		synchronized (posts) {
			return new ArrayList<ShareLinkContent>(posts);
		}
	}
}

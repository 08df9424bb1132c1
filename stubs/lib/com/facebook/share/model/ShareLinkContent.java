// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook Android SDK 4.x, not served here):
// a post of a link (here the emoticon image URL) with a text.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	private final Uri contentUrl;
	private final String contentDescription;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		contentDescription = builder.contentDescription;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public static final class Builder {
		private Uri contentUrl;
		private String contentDescription;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			this.contentDescription = contentDescription;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}

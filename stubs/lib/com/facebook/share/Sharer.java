// Stand-in for com.facebook.share.Sharer (Facebook Android SDK 4.x, not served here).
package com.facebook.share;

public interface Sharer {
	class Result {
	}
}

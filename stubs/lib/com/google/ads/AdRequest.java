// Stand-in for com.google.ads.AdRequest (the old AdMob SDK, not served here).
package com.google.ads;

public class AdRequest {
	public AdRequest() {
	}
}

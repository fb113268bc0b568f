/*
 * Stand-in for the Google Mobile Ads banner size (Google Play Services): only the smart banner,
 * at a phone's banner height in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}

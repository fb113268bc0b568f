/*
 * Stand-in for a Google Drive search filter (Google Play Services): an exact title.
 */
package com.google.android.gms.drive.query;

public final class Filter {
	final String title;

	Filter(String title) {
		this.title = title;
	}
}

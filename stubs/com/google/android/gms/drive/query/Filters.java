/*
 * Stand-in for Google Drive's search filters (Google Play Services): equality on the title.
 */
package com.google.android.gms.drive.query;

public final class Filters {
	public static Filter eq(SearchableField field, String value) {
		return new Filter(value);
	}
}

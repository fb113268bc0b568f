/*
 * Stand-in for Google Drive's searchable fields (Google Play Services): the title alone.
 */
package com.google.android.gms.drive.query;

public final class SearchableField {
	public static final SearchableField TITLE = new SearchableField();

	private SearchableField() {
	}
}

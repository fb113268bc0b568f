/*
 * Stand-in for a Google Drive item id (Google Play Services). toString gives the form that
 * decodeFromString reads back; any other string is refused, as the real id is.
 */
package com.google.android.gms.drive;

public final class DriveId {
	static final String ROOT = "root";
	private static final String PREFIX = "DriveId:";

	final String id;

	DriveId(String id) {
		this.id = id;
	}

	public static DriveId decodeFromString(String s) {
		if (s == null || !s.matches(PREFIX + "([0-9a-f]{16}|" + ROOT + ")")) {
			throw new IllegalArgumentException("Invalid DriveId: " + s);
		}
		return new DriveId(s.substring(PREFIX.length()));
	}

	@Override
	public String toString() {
		return PREFIX + id;
	}
}

/*
 * Stand-in for a Google Drive item's metadata (Google Play Services): title, id and size.
 */
package com.google.android.gms.drive;

public final class Metadata {
	private final String title;
	private final DriveId driveId;
	private final long fileSize;

	Metadata(String title, DriveId driveId, long fileSize) {
		this.title = title;
		this.driveId = driveId;
		this.fileSize = fileSize;
	}

	public String getTitle() {
		return title;
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public long getFileSize() {
		return fileSize;
	}
}

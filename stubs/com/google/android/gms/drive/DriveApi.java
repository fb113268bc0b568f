/*
 * Stand-in for the Google Drive Android API's entry points (Google Play Services): folders, files,
 * new contents and a search over the whole drive, each done at once on this machine.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DriveApi {
	public static final class DriveContentsResult implements Result {
		private final DriveContents contents;

		DriveContentsResult(DriveContents contents) {
			this.contents = contents;
		}

		@Override
		public Status getStatus() {
			return new Status(contents != null);
		}

		public DriveContents getDriveContents() {
			return contents;
		}
	}

	public static final class MetadataBufferResult implements Result {
		private final Status status;
		private final MetadataBuffer buffer;

		MetadataBufferResult(Status status, MetadataBuffer buffer) {
			this.status = status;
			this.buffer = buffer;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public MetadataBuffer getMetadataBuffer() {
			return buffer;
		}
	}

	/**
	 * No method here reads the client argument, so calls work before connect(), unlike the real
	 * Drive API, which requires a connected client.
	 */
	public DriveFolder getRootFolder(GoogleApiClient client) {
		return new DriveFolder(DriveResource.root());
	}

	public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
		return new DriveFolder(DriveResource.locate(id));
	}

	public DriveFile getFile(GoogleApiClient client, DriveId id) {
		return new DriveFile(DriveResource.locate(id));
	}

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		return new PendingResult<DriveContentsResult>(new DriveContentsResult(new DriveContents(new byte[0])));
	}

	/** Searches every item of the drive, at any depth. */
	public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
		List<Metadata> found = new ArrayList<Metadata>();
		search(DriveResource.root(), query, found);
		return new PendingResult<MetadataBufferResult>(new MetadataBufferResult(new Status(true), new MetadataBuffer(found)));
	}

	private static void search(File folder, Query query, List<Metadata> found) {
		found.addAll(DriveResource.matching(folder, query));
		for (File child : DriveResource.children(folder)) {
			search(child, query, found);
		}
	}
}

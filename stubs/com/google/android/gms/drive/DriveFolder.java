/*
 * Stand-in for a Google Drive folder (Google Play Services): creates folders and files in it and
 * lists or searches its direct children. See DriveResource for the layout on this machine.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;

public final class DriveFolder extends DriveResource {
	public static final class DriveFolderResult implements Result {
		private final File item;

		DriveFolderResult(File item) {
			this.item = item;
		}

		@Override
		public Status getStatus() {
			return new Status(item != null);
		}

		public DriveFolder getDriveFolder() {
			return new DriveFolder(item);
		}
	}

	public static final class DriveFileResult implements Result {
		private final File item;

		DriveFileResult(File item) {
			this.item = item;
		}

		@Override
		public Status getStatus() {
			return new Status(item != null);
		}

		public DriveFile getDriveFile() {
			return new DriveFile(item);
		}
	}

	DriveFolder(File dir) {
		super(dir);
	}

	/**
	 * The client is ignored and the folder is made on disk during the call, so the result is ready
	 * at once; the real API sends the request through the client and completes later.
	 */
	public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
		return new PendingResult<DriveFolderResult>(new DriveFolderResult(create(changeSet.title, null)));
	}

	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
		return new PendingResult<DriveFileResult>(new DriveFileResult(create(changeSet.title, contents.written())));
	}

	public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
		return new PendingResult<DriveApi.MetadataBufferResult>(new DriveApi.MetadataBufferResult(new Status(dir.isDirectory()), new MetadataBuffer(matching(dir, query))));
	}

	public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
		return queryChildren(client, null);
	}
}

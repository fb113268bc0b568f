/*
 * Stand-in for a Google Drive file (Google Play Services): opens its bytes for reading. See
 * DriveResource for the layout on this machine.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DriveFile extends DriveResource {
	public static final int MODE_READ_ONLY = 268435456;

	DriveFile(File dir) {
		super(dir);
	}

	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, Object listener) {
		DriveContents contents = null;
		try {
			contents = new DriveContents(Files.readAllBytes(new File(dir, "data").toPath()));
		} catch (IOException e) {
		}
		return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult(contents));
	}
}

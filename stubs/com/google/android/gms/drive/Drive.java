/*
 * Stand-in for the Google Drive Android API (Google Play Services), which no registry serves. It
 * does the real work on this machine: every item of the drive is a folder under one directory,
 * named by the system property "drive.dir" (by default "drive" under the temporary directory), so
 * a backup outlives the app's own data as a cloud drive does. See DriveResource for the layout.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Api API = new Api("Drive.API");
	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
	public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
	public static final DriveApi DriveApi = new DriveApi();
}

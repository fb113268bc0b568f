/*
 * Stand-in for the contents of a Google Drive file (Google Play Services): the bytes read from the
 * drive, and the bytes written for a new file.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
	private final byte[] data;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	DriveContents(byte[] data) {
		this.data = data;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() {
		return out;
	}

	byte[] written() {
		return out.toByteArray();
	}
}

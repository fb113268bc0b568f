/*
 * Stand-in for Google Drive's buffer of metadata (Google Play Services): a list of results.
 */
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {
	private final List<Metadata> items;

	MetadataBuffer(List<Metadata> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Metadata get(int index) {
		return items.get(index);
	}

	public void release() {
	}

	public void close() {
	}
}

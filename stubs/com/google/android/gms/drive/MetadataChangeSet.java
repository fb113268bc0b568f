/*
 * Stand-in for Google Drive's metadata of a new item (Google Play Services); only the title is
 * kept.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {
	public static final class Builder {
		private String title;

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMimeType(String mimeType) {
			return this;
		}

		public Builder setStarred(boolean starred) {
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(title);
		}
	}

	final String title;

	private MetadataChangeSet(String title) {
		this.title = title;
	}
}

/*
 * Stand-in for a Google Drive item (Google Play Services). On this machine an item is a folder
 * named by its id, under the folder of its parent; it holds its title in "title" and, for a file,
 * its bytes in "data". The root is the directory named by the system property "drive.dir".
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DriveResource {
	public static final class MetadataResult implements Result {
		private final Metadata metadata;

		MetadataResult(Metadata metadata) {
			this.metadata = metadata;
		}

		@Override
		public Status getStatus() {
			return new Status(metadata != null);
		}

		public Metadata getMetadata() {
			return metadata;
		}
	}

	private static final SecureRandom RANDOM = new SecureRandom();

	final File dir;

	DriveResource(File dir) {
		this.dir = dir;
	}

	public DriveId getDriveId() {
		return new DriveId(dir.equals(root()) ? DriveId.ROOT : dir.getName());
	}

	public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
		return new PendingResult<MetadataResult>(new MetadataResult(dir.isDirectory() ? metadata() : null));
	}

	/** Removes the item, and a folder with all it holds. */
	public PendingResult<Status> delete(GoogleApiClient client) {
		boolean removed = dir.isDirectory() && !dir.equals(root()) && remove(dir);
		return new PendingResult<Status>(new Status(removed));
	}

	Metadata metadata() {
		File data = new File(dir, "data");
		return new Metadata(read(new File(dir, "title")), getDriveId(), data.length());
	}

	/** Makes a new item in this folder, with bytes when data is not null; null when it fails. */
	File create(String title, byte[] data) {
		if (!dir.isDirectory()) {
			return null;
		}
		File item = new File(dir, String.format("%016x", RANDOM.nextLong()));
		try {
			Files.createDirectory(item.toPath());
			Files.write(new File(item, "title").toPath(), title.getBytes(StandardCharsets.UTF_8));
			if (data != null) {
				Files.write(new File(item, "data").toPath(), data);
			}
			return item;
		} catch (IOException e) {
			return null;
		}
	}

	static File root() {
		File root = new File(System.getProperty("drive.dir", new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
		root.mkdirs();
		return root;
	}

	/** The item's folder, found at any depth; a folder that does not exist when there is none. */
	static File locate(DriveId id) {
		File root = root();
		if (id.id.equals(DriveId.ROOT)) {
			return root;
		}
		File found = find(root, id.id);
		return found != null ? found : new File(root, id.id);
	}

	private static File find(File folder, String id) {
		for (File child : children(folder)) {
			File found = child.getName().equals(id) ? child : find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The direct children of folder that match query, or all of them when query is null. */
	static List<Metadata> matching(File folder, Query query) {
		List<Metadata> found = new ArrayList<Metadata>();
		for (File child : children(folder)) {
			Metadata metadata = new DriveResource(child).metadata();
			if (query == null || query.matches(metadata)) {
				found.add(metadata);
			}
		}
		return found;
	}

	static List<File> children(File folder) {
		List<File> children = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					children.add(file);
				}
			}
		}
		return children;
	}

	private static boolean remove(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				remove(child);
			}
		}
		return file.delete();
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}

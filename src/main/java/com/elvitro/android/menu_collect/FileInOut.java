/*
 * Two file-writing helpers: fileCopy streams one file into another in 1 KB chunks, deleting the
 * target first, and fileDataInput replaces an existing file's contents with a byte array.
 */
package com.elvitro.android.menu_collect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both methods return true only when the data was written; IOExceptions give false.
 */
public class FileInOut {
	public boolean fileCopy(File comefile, File newfile) {
		boolean result = false;
		try {
			// A missing source writes nothing and leaves the result false.
			if (comefile.exists()) {
				newfile.delete();
				InputStream in = new FileInputStream(comefile);
				OutputStream out = new FileOutputStream(newfile);

				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
				result = true;
			}
		} catch (IOException e) {

		}
		return result;
	}
	
	public boolean fileDataInput(byte[] data,File createFile){
		boolean result = false;
		try {
			// Only a file that already exists is rewritten; a missing file is not created, and
			// false comes back.
			if (createFile.exists()) {
				createFile.delete();
				FileOutputStream fos = new FileOutputStream(createFile.getPath());
				fos.write(data);
				fos.close();
				result = true;
			}
		} catch (IOException e) {
		}
		return result;
	}
}

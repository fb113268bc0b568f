/*
 * Clears the app's cache directories on a worker thread when the service is started. The thread
 * first deletes the plain files directly inside the external cache directory, then those in the
 * internal one, and then stops the service. An exception anywhere in the thread is swallowed, and
 * the service then stays running.
 */
package com.elvitro.android.menu_collect;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

public class ClearService extends Service {
	/**
	 * Set on the first start and never cleared in this class, so later starts of the same instance
	 * only log.
	 */
	private boolean work = false;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("", "clearService");
		if (work == false) {
			work = true;
			clear_cache();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void clear_cache() {
		new Thread(new Runnable() {
			public void run() {
				File path = new File(getExternalCacheDir().toString());
				try {
					if (path.list().length >= 0) {
						// This directory is created before the deletion and survives it, because
						// ForceDeleteDir removes files only.
						File file_make=new File(getExternalCacheDir().toString(),"file");
						if(file_make.exists()==false){
							file_make.mkdir();
						}
						
						ForceDeleteDir(path);
					}
					File dir = new File(getCacheDir().toString());
					if (dir.list().length >= 0) {
						ForceDeleteDir(dir);
					}
					stopSelf();
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Removes only regular files one level down, leaving subdirectories and their contents.
	 * Returns true for any existing directory, whatever each delete did, and false otherwise.
	 */
	public static boolean ForceDeleteDir(File dir_target) {
		if (dir_target.isDirectory() && dir_target.exists()) {
			String[] children = dir_target.list();
			for (int i = 0; i < children.length; i++) {
				String sFile = dir_target.getPath() + File.separator
						+ children[i];
				File tmp = new File(sFile);
				if (tmp.isFile() && tmp.exists())
					tmp.delete();
			}
			return true;
		} else
			return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

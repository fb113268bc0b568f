/*
 * Creates the backup folder tree on Drive and uploads local files into it, replacing any item that
 * already has the same title. Each public method first finds matches through QueryHolder and
 * deletes them one at a time. It then issues one create call and turns the asynchronous callback
 * into a blocking result by polling the shared progress and failed flags every 50 ms.
 * CreateRootFolder must run before CreateFolder, because it stores the new folder's DriveId under
 * the "folder" preference that CreateFolder uses as the parent. The calling thread stays blocked
 * until a callback or a network loss ends each wait.
 */
package cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.elvitro.android.menu_collect.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

public class CreateHolder {

    private GoogleApiClient mGoogleApiClient;
    private Context context;
    /**
     * Preferences file "service", which all three holders open. It holds the root folder id under
     * "folder", subfolder ids under caller-chosen keys, and a status string under "cloud_state".
     */
    private SharedPreferences initialize;
    /**
     * True while an operation is pending, and cleared by the matching callback on success. It is
     * reset to true, together with failed, before every call because one instance reuses these
     * flags for each operation in turn. Volatile lets the polling loop see writes made by the
     * callbacks.
     */
    private volatile boolean progress;
    /**
     * Set by a callback that reports failure, so the wait ends without clearing progress.
     */
    private volatile boolean failed;

    public CreateHolder(GoogleApiClient mGoogleApiClient, Context context) {
        this.mGoogleApiClient = mGoogleApiClient;
        this.context = context;
        initialize = this.context.getSharedPreferences("service", Context.MODE_PRIVATE);
    }

    /**
     * Replaces every root-level folder titled with the backup app name by one new empty folder and
     * stores the new folder's DriveId under "folder".
     */
    public void CreateRootFolder() {
        Log.e("", "CreateRootFolder");
        // Finds every direct child of the Drive root whose title is the backup app name; the list
        // may be empty or hold several duplicates.
        ArrayList<String> id = new QueryHolder(mGoogleApiClient,context).queryRootFolderDriveId(context.getString(R.string.app_name_backup));
        Log.e("", "id" + id.size());
        if (id.size() > 0) {
            Log.e("", "delete");
            for (String i : id) {
                // The flags are reset for each folder so that one folder's result cannot end the
                // wait for the next.
                progress = true;
                failed = false;
                DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(i));
                fd.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result status) {
                        if (status.getStatus().isSuccess()) {
                            progress = false;
                        } else {
                            // A failed delete ends the wait too, and the next folder is still
                            // attempted.
                            failed = true;
                        }
                    }
                });
                // The loop exits on success, on failure or when the network drops. A drop means the
                // operation may still be pending or may never have finished.
                while (progress && !failed && Check_Internet()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The folder is created after the deletions whatever their outcome.
        progress = true;
        failed = false;
        Log.e("", "progress" + progress);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(context.getString(R.string.app_name_backup)).build();
        // The new folder goes directly under the Drive root, not inside any earlier backup folder.
        Drive.DriveApi.getRootFolder(mGoogleApiClient).createFolder(mGoogleApiClient, changeSet)
                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
                        if (driveFolderResult.getStatus().isSuccess()) {
                            Log.e("", driveFolderResult.getDriveFolder().getDriveId().toString());
                            // commit writes synchronously, so the id is stored before progress
                            // clears and before this method returns; CreateFolder reads it from
                            // here.
                            initialize.edit().putString("folder", driveFolderResult.getDriveFolder().getDriveId().toString()).commit();
                            progress = false;
                        } else {
                            failed = true;
                        }
                    }
                });
        // If the loop ends through failure or network loss, nothing is stored and "folder" keeps
        // any value it had before.
        while (progress && !failed && Check_Internet()) {
            try {
                Log.e("", "load");
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the subfolder called name inside the stored root folder and saves its DriveId under
     * key. Requires the "folder" preference written by CreateRootFolder.
     */
    public void CreateFolder(final String name, final String key) {
        Log.e("", "CreateFolder");
        // Only direct children of the root folder with exactly this title are matched.
        ArrayList<String> id = new QueryHolder(mGoogleApiClient,context).queryFolderDriveId(initialize.getString("folder", ""), name);
        Log.e("", "id" + id.size());
        if (id.size() > 0) {
            Log.e("", "delete");
            for (String i : id) {
                progress = true;
                failed = false;
                DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(i));
                fd.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result status) {
                        if (status.getStatus().isSuccess()) {
                            progress = false;
                        } else {
                            failed = true;
                        }
                    }
                });
                while (progress && !failed && Check_Internet()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        progress = true;
        failed = false;
        Log.e("", "progress" + progress);
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(name).build();
        // The parent is decoded again from the stored root id.
        Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(initialize.getString("folder", ""))).createFolder(mGoogleApiClient, changeSet)
                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                    @Override
                    public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
                        if (driveFolderResult.getStatus().isSuccess()) {
                            Log.e("", driveFolderResult.getDriveFolder().getDriveId().toString());
                            // Each key has its own preference entry, so several subfolder ids can
                            // be kept side by side; a later call with the same key overwrites the
                            // earlier id.
                            initialize.edit().putString(key, driveFolderResult.getDriveFolder().getDriveId().toString()).commit();
                            progress = false;
                        } else {
                            failed = true;
                        }
                    }
                });
        while (progress && !failed && Check_Internet()) {
            try {
                Log.e("", "load");
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the local file at path into the folder whose encoded DriveId is id, with title name
     * and type mime, after deleting its same-titled children. Example: with two matches, if the
     * delete at index 1 fails and the one at index 0 succeeds, one entry is left, so nothing is
     * uploaded and false is returned.
     */
    public Boolean CreateFile(final String id, final String path, final String name, final String mime) {
        Log.e("", "CreateFile");
        boolean result = false;
        ArrayList<String> list = new QueryHolder(mGoogleApiClient,context).queryFolderDriveId(id, name);
        if (list.size() > 0) {
            Log.e("", "delete");
            // Walking from the end lets remove(i) drop a deleted entry without shifting the
            // indexes still to be visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                progress = true;
                failed = false;
                DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(list.get(i)));
                fd.delete(mGoogleApiClient).setResultCallback(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result status) {
                        if (status.getStatus().isSuccess()) {
                            Log.e("", name + " delete");
                            progress = false;
                        } else {
                            failed = true;
                        }
                    }
                });
                while (progress && !failed && Check_Internet()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // progress is false only when this delete succeeded; a failed or abandoned delete
                // leaves its id in the list.
                if (!progress) {
                    list.remove(i);
                }
            }
        }

        // Any leftover id blocks the upload, so a file is never created beside an older copy that
        // was not deleted.
        if (list.size() == 0) {
            progress = true;
            failed = false;
            // A new contents buffer is requested first. The file bytes are written into it inside
            // that callback, and the file is created from it in a nested callback, so the single
            // wait below covers both asynchronous steps.
            Drive.DriveApi.newDriveContents(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                        @Override
                        public void onResult(DriveApi.DriveContentsResult result) {
                            if (result.getStatus().isSuccess()) {
                                // Continue to create a file
                                final DriveContents driveContents = result.getDriveContents();
                                try {
                                    File down = new File(path);
                                    // If the local file is missing, nothing is uploaded and
                                    // the method returns false.
                                    if (!down.exists()) {
                                        failed = true;
                                    } else {
                                        Log.e("", "pic");
                                        InputStream is = new FileInputStream(down);
                                        OutputStream outputStream = driveContents.getOutputStream();
                                        // Copies in 1 KB chunks until read returns -1 at the end
                                        // of the stream; an empty local file writes nothing and is
                                        // still created.
                                        byte[] buf = new byte[1024];
                                        int len;
                                        while ((len = is.read(buf)) > 0) {
                                            outputStream.write(buf, 0, len);
                                        }
                                        Writer writer = new OutputStreamWriter(outputStream);
                                        writer.flush();
                                        writer.close();
                                        is.close();
                                        outputStream.close();
                                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                                .setTitle(name)
                                                .setMimeType(mime)
                                                .setStarred(true).build();
                                        DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(id));
                                        folder.createFile(mGoogleApiClient, changeSet, driveContents)
                                                .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                                                    @Override
                                                    public void onResult(DriveFolder.DriveFileResult result) {
                                                        if (!result.getStatus().isSuccess()) {
                                                            Log.e("", "error");
                                                            // A failed create also stores the
                                                            // more_cloud_content_drive_storage string under
                                                            // "cloud_state" before it ends the wait.
                                                            initialize.edit().putString("cloud_state", context.getString(R.string.more_cloud_content_drive_storage)).commit();
                                                            failed = true;
                                                        } else {
                                                            progress = false;
                                                        }
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    // Any exception from reading, writing or building the request
                                    // ends the wait through failed, and nothing is created.
                                    Log.e("", "error");
                                    failed = true;
                                }
                            } else {
                                failed = true;
                            }
                        }
                    });
            while (progress && !failed && Check_Internet()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // result is true only when the create callback succeeded. Leaving the wait because of a
            // failure or because the network dropped gives false.
            if (!progress) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when an active network exists and reports itself available; a null NetworkInfo
     * gives false. It runs on every poll, so each wait ends as soon as connectivity is lost.
     */
    private boolean Check_Internet() {
        boolean internet = false;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            internet = true;
        }
        return internet;
    }
}

/*
 * Downloads one Drive file into a local folder and names the local copy after the file's Drive
 * title. downLoadFile first blocks on a metadata fetch and checks that the title resolves inside
 * the target folder. It then opens the contents asynchronously and polls the progress and failed
 * flags every 100 ms until the copy callback finishes or fails, or the network drops.
 */
package cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DownLoadHolder {

    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private SharedPreferences initialize;
    private volatile boolean progress;
    /**
     * Set by a callback that reports failure, so the wait ends without clearing progress.
     */
    private volatile boolean failed;

    public DownLoadHolder(GoogleApiClient mGoogleApiClient, Context context) {
        this.mGoogleApiClient = mGoogleApiClient;
        this.context = context;
        // The same "service" preferences file the other holders use; the code here neither reads
        // nor writes it.
        initialize = this.context.getSharedPreferences("service", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when the contents were fully copied to path/title. It returns false
     * without opening the file when the metadata fetch fails, or when the title is null or
     * resolves outside path.
     */
    public Boolean downLoadFile(String id, final String path) {
        Log.e("", "downLoadFile");
        progress = true;
        failed = false;
        boolean result = false;
        DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(id));
        // await blocks the calling thread until the metadata arrives.
        DriveResource.MetadataResult metadataResult = file.getMetadata(mGoogleApiClient).await();
        if (!metadataResult.getStatus().isSuccess()) {
            Log.e("", "error");
            return result;
        }
        Metadata metadata = metadataResult.getMetadata();
        final String title = metadata.getTitle();
        Log.e("", title);
        // Example: with path "/d/backup" and title "../x", the target resolves to "/d/x" and is
        // rejected.
        if (title == null || !isInsideFolder(path, new File(path, title))) {
            Log.e("", "error");
            return result;
        }
        file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                    @Override
                    public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                        if (!driveContentsResult.getStatus().isSuccess()) {
                            Log.e("", "error");
                            failed = true;
                            return;
                        }
                        try {
                            File down = new File(path, title);
                            // An existing local file with this name is removed before the copy.
                            if (down.exists()) {
                                Log.e("", "delete");
                                down.delete();
                            }
                            DriveContents driveContents = driveContentsResult.getDriveContents();
                            InputStream is = driveContents.getInputStream();
                            OutputStream fos = new FileOutputStream(down);
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = is.read(buf)) > 0) {
                                fos.write(buf, 0, len);
                            }
                            Writer writer = new OutputStreamWriter(fos);
                            writer.flush();
                            writer.close();
                            is.close();
                            fos.close();
                            // Cleared only after every stream is closed, so a true result means
                            // the local file is complete.
                            progress = false;
                        } catch (Exception e) {
                            Log.e("", "error");
                            failed = true;
                        }
                    }
                });
        while (progress && !failed && Check_Internet()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!progress) {
            result = true;
        }
        return result;
    }

    /**
     * Checks that the file's canonical path starts with the folder's canonical path plus a
     * separator. The added separator stops a sibling with a longer name from matching: for folder
     * "/a/b" the base is "/a/b/", so "/a/bc/f" fails while "/a/b/f" passes. An IOException while
     * resolving either path gives false.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            // Resolving folder/"." yields the folder's own canonical form, with "." and ".."
            // segments removed.
            String base = new File(folder, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when an active network exists and reports itself available.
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

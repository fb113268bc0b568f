/*
 * Runs blocking Drive lookups, by title or by plain folder listing, and returns DriveId strings
 * that the other holders decode again with DriveId.decodeFromString. Each lookup awaits a children
 * query, copies what it needs from the metadata buffer and then releases the buffer. deleteFile
 * adds one asynchronous delete per match and waits on the shared progress and failed flags,
 * polling every 50 ms as the upload and folder code does.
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
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.util.ArrayList;

public class QueryHolder {

    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private SharedPreferences initialize;
    /**
     * Volatile so the polling loop in deleteFile sees the value the delete callback writes; it is
     * reset before each delete.
     */
    private volatile boolean progress;
    /**
     * Set by a callback that reports failure, so the wait ends without clearing progress.
     */
    private volatile boolean failed;

    public QueryHolder(GoogleApiClient mGoogleApiClient, Context context) {
        this.mGoogleApiClient = mGoogleApiClient;
        this.context = context;
        initialize = this.context.getSharedPreferences("service", Context.MODE_PRIVATE);
    }

    /**
     * Deletes every child of folder drive titled name and returns true when none remain, either
     * because nothing matched or because each delete succeeded. Example: three matches with one
     * failed delete leave one id, so the result is false.
     */
    public boolean deleteFile(String drive, final String name) {
        boolean result = false;
        final ArrayList<String> id = queryFolderDriveId(drive, name);
        if (id.size() > 0) {
            Log.e("", "有資料" + id.size() + "要刪除");
            // Iterating backward lets deleted entries be removed without skipping the ones not yet
            // visited.
            for (int i = id.size() - 1; i >= 0; i--) {
                progress = true;
                failed = false;
                DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(id.get(i)));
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
                // A failed delete leaves progress true and ends the wait, as a lost network does.
                while (progress && !failed && Check_Internet()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!progress) {
                    id.remove(i);
                }
            }
            // Any id that was not deleted keeps the result false.
            if (id.size() == 0) {
                result = true;
                Log.e("", "刪除成功");
            }
        } else {
            Log.e("", "沒有資料要刪除");
            result = true;
        }
        return result;
    }

    /**
     * Matches only direct children of drive whose title equals name exactly; returns an empty list
     * when nothing matches.
     */
    public ArrayList<String> queryFolderDriveId(String drive, String name) {
        ArrayList<String> result = new ArrayList<String>();
        DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(drive));
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, name))
                .build();
        // await blocks the calling thread until the query completes.
        DriveApi.MetadataBufferResult searchresult = fd.queryChildren(mGoogleApiClient, query).await();
        MetadataBuffer mdResultSet = searchresult.getMetadataBuffer();
        if (mdResultSet.getCount() > 0) {
            for (int i = 0; i < mdResultSet.getCount(); i++) {
                // Ids are copied out as strings so the result stays usable after the buffer is
                // released below.
                result.add(mdResultSet.get(i).getDriveId().toString());
            }
        }
        mdResultSet.release();
        return result;
    }

    /**
     * The same exact-title lookup as queryFolderDriveId, but among the children of the Drive root
     * folder.
     */
    public ArrayList<String> queryRootFolderDriveId(String name) {
        Log.e("", "queryRootFolderDriveId");
        ArrayList<String> result = new ArrayList<String>();
        DriveFolder fd = Drive.DriveApi.getRootFolder(mGoogleApiClient);
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, name))
                .build();
        DriveApi.MetadataBufferResult searchresult = fd.queryChildren(mGoogleApiClient, query).await();
        MetadataBuffer mdResultSet = searchresult.getMetadataBuffer();
        if (mdResultSet.getCount() > 0) {
            for (int i = 0; i < mdResultSet.getCount(); i++) {
                result.add(mdResultSet.get(i).getDriveId().toString());
            }
        }
        mdResultSet.release();
        return result;
    }

    /**
     * Lists every direct child of drive, with no filter, and returns their ids in buffer order.
     */
    public ArrayList<String> queryFileListId(String drive) {
        ArrayList<String> result = new ArrayList<String>();
        DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(drive));
        DriveApi.MetadataBufferResult searchresult = fd.listChildren(mGoogleApiClient).await();
        MetadataBuffer mdResultSet = searchresult.getMetadataBuffer();
        if (mdResultSet.getCount() > 0) {
            for (int i = 0; i < mdResultSet.getCount(); i++) {
                result.add(mdResultSet.get(i).getDriveId().toString());
            }
        }
        mdResultSet.release();
        return result;
    }

    /**
     * Adds getFileSize over the direct children of drive; an empty folder gives 0, and the
     * contents of nested folders are not walked.
     */
    public Long queryFileStorage(String drive) {
        Long result = Long.valueOf(0);
        DriveFolder fd = Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(drive));
        DriveApi.MetadataBufferResult searchresult = fd.listChildren(mGoogleApiClient).await();
        MetadataBuffer mdResultSet = searchresult.getMetadataBuffer();
        if (mdResultSet.getCount() > 0) {
            for (int i = 0; i < mdResultSet.getCount(); i++) {
                result = result + mdResultSet.get(i).getFileSize();
            }
        }
        mdResultSet.release();
        return result;
    }

    /**
     * True only when an active network exists and is available; it is checked on every poll of
     * deleteFile's wait.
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

/*
 * Background Android service that, when the "service" preference is on and a network is up,
 * connects to Google Drive and works through the local "Schedule" table, one row per pending cloud
 * task. onStartCommand starts the connection; onConnected starts a worker thread that reads each
 * row's tag and runs create_new_pic, create_old_pic, update or delete, which move pictures and
 * MyDatabases.db through CreateHolder, QueryHolder and DownLoadHolder. The fields id and name
 * carry the current row from the thread to those methods. The "service" preferences share Drive
 * folder ids, progress and cloud_state with the rest of the app. The thread stops the service once
 * the table is empty, the network drops or a task fails.
 */
package cloud;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.elvitro.android.menu_collect.R;
import com.elvitro.android.menu_collect.SqlHepler;

import java.io.File;
import java.util.ArrayList;

import schedule.SqlHeplerSchedule;

public class CloudService extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Tag values stored in column 1 of a Schedule row and matched by the switch in onConnected;
	 * UPDATE_DATABASE has no case of its own there.
	 */
	public static final int CREATE_NEW_DATA = 0;
	public static final int CREATE_NEW_DATA_OLD = 1;
	public static final int UPDATE_DATABASE = 2;
	public static final int UPDATE_NEW = 3;
	public static final int DELETE = 4;
	
	/**
	 * Built in onCreate by drive() and connected only from onStartCommand, so onConnected runs
	 * after both.
	 */
	private GoogleApiClient mGoogleApiClient;

	private Thread thread = null;
	/**
	 * Set on the first onStartCommand and never cleared, so later start commands on the same
	 * instance only return the default result.
	 */
	private boolean working = false;
	/**
	 * The "service" preferences: the enable flag, cloud_state, progress (0–100), and the Drive ids
	 * folder, folder_p (pictures) and folder_d (database).
	 */
	private SharedPreferences initialize;
	private CreateHolder createHolder;
	private QueryHolder queryHolder;
    private SqlHeplerSchedule sql_schedule;
    /**
     * id and name are written by the worker thread for each row before a task method runs, and the
     * task methods read them instead of taking parameters.
     */
    private String id;
    private String name;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.e("tag", "onCreate()");

		// The schedule helper must be ready before onConnected's thread queries it.
		sql_schedule = new SqlHeplerSchedule();
        sql_schedule.dbhelper(this);
        
		initialize = getSharedPreferences("service", 0);
		drive();
		
		Log.e("", mGoogleApiClient.isConnected() + "");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.e("tag", "onDestroy()");

		// 關閉雲端
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				Log.e("tag", "disconnect()");
				mGoogleApiClient.disconnect();
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(!working){
			working = true;
   	
			// onConnectionFailed clears this flag, so after a Drive error every start stops the
			// service at once until the flag is set true again.
			if (initialize.getBoolean("service", false)){
				if (Check_Internet()){
	        		if (!mGoogleApiClient.isConnected()){
	        			mGoogleApiClient.connect();
	        		}
			   	}
	  		   	else{
	  		   		stopSelf();
			   	}
	        }
	        else
	        {
	        	stopSelf();
	        }
        }
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * True only when an active network exists and reports available; the worker re-checks it
	 * before every row, so losing the network ends the run.
	 */
	private boolean Check_Internet(){
		boolean flag = false;
		
		final ConnectivityManager cManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info_3G = cManager.getActiveNetworkInfo();
		
		if (info_3G != null && info_3G.isAvailable()){flag = true;}
		
		return flag;
	}	
		
	private long storage(){				
		// Free space of the files partition in bytes; compared below against the size of the cloud
		// picture folder.
		return getFilesDir().getFreeSpace();
	}
	
	private void drive(){
		// 設定Google標準API連接
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addApi(Drive.API)
		.addScope(Drive.SCOPE_FILE)
		.addScope(Drive.SCOPE_APPFOLDER)
		.addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();	
	}
	
	/**
	 * Holders are created once per service instance; each call writes the connected text to
	 * cloud_state and starts a new worker thread.
	 */
	@Override
	public void onConnected(Bundle arg0) {
				
		if (createHolder == null){createHolder = new CreateHolder(mGoogleApiClient,this);}
		if (queryHolder == null){queryHolder = new QueryHolder(mGoogleApiClient,this);}
		
		initialize.edit().putString("cloud_state",getString(R.string.more_cloud_content_true)).commit();	
		
		thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				// Rows in ascending _ID order, read as column 0 = id, column 1 = tag, column 2 =
				// name.
				Cursor sql_cursor = sql_schedule.select_order_asc("Schedule", "_ID");
				Log.e("", "schedule:"+sql_cursor.getCount());
						
				// Cleared by the first failing task, which stops both loops and leaves the failed
				// row in the table.
				boolean end = true;			
				
				// The cursor is requeried after each pass, so rows added during a pass (such as
				// the CREATE_NEW_DATA row create_old_pic inserts) run on the next pass.
				while(Check_Internet() && sql_cursor.getCount()>0 && end){					
					
					// moveToFirst then moveToPrevious puts the cursor before the first row, so the
					// first moveToNext visits row one.
					sql_cursor.moveToFirst();
					sql_cursor.moveToPrevious();
					
					while (Check_Internet() && sql_cursor.moveToNext() && end){
						
						Log.e("","ID:"+sql_cursor.getInt(0));
						
						// 取得ID
						id  = sql_cursor.getString(0);
						// 取得名稱
                    	name = sql_cursor.getString(2);    
						
                    	// 依據TAG做進一步處理
						switch (sql_cursor.getInt(1)) {						
						case CREATE_NEW_DATA:
							Log.e("","CREATE_NEW_DATA");
							// On failure progress is set to 100 before stopping.
							if (!create_new_pic()){end = false;initialize.edit().putInt("progress",100).commit();}
							break;
							
						case CREATE_NEW_DATA_OLD:							
							Log.e("","CREATE_NEW_DATA_OLD");
							if (!create_old_pic()){end = false;initialize.edit().putInt("progress",100).commit();}
							break;

						case UPDATE_NEW:
							Log.e("","UPDATE_NEW");
							if (!update()){end = false;}
							break;
							
						case DELETE:
							Log.e("","DELETE");
							if (!delete()){end = false;}
							break;
							
						// UPDATE_DATABASE and any other tag have no task here, so their row is
						// dropped; left in place it would keep the outer loop from ending.
						default:
							sql_schedule.delete("Schedule", "_ID", id);
							break;
						}
					}
					
					sql_cursor.requery();
					Log.e("","requery:"+sql_cursor.getCount());
				}
				
				sql_cursor.close();
				
				// stopSelf from the worker thread leads to onDestroy, which disconnects the Drive
				// client.
				stopSelf();
				Log.e("","stop");
		
		}});
		
		thread.start();	
		}

	/**
	 * Deletes name_0.jpg to name_3.jpg from folder_p, then uploads the database to folder_d; the
	 * row is removed and true returned only if all four deletions and the upload succeed.
	 */
	private boolean delete(){
		
		Log.e("","delete");
		
		boolean flag = false;
		
		// 取得ID
		Log.e("","取得刪除ID:"+name);
		
		ArrayList<String> folder_list = new ArrayList<>();		
		for (int i = 0 ; i<4 ; i++){
			folder_list.add(name+"_"+i+".jpg");
		}
		
		
		// 確認是否有要刪除的照片
		if (folder_list.size() > 0){
			
			Log.e("","有"+folder_list.size()+"照片要刪除");
			
			// 將照片刪除
			for (int i = folder_list.size()-1 ; i >= 0 ; i--){
				if (queryHolder.deleteFile(initialize.getString("folder_p", ""),folder_list.get(i))){
					Log.e("",folder_list.get(i)+"刪除成功");									
					folder_list.remove(i);

				}	
			}			
		}
		
		// 完成後上傳資料
		if (folder_list.size() == 0){
			
			Log.e("","照片全部刪除");
			
			// 取得資料位置
			String databasepath = getDatabasePath("MyDatabases.db").getPath();	
			if (createHolder.CreateFile(initialize.getString("folder_d", ""),databasepath,"MyDatabases.db", "application/*")){
				Log.e("","data上傳成功");
				
        		sql_schedule.delete("Schedule", "_ID", id);
        		flag = true;
			}
		}
				
		return flag;
	}
	
	/**
	 * Replaces a record's pictures in the cloud: deleteList always holds all four names, picList
	 * only those that exist locally, e.g. name_0 and name_2 give two uploads after four cloud
	 * deletions.
	 */
	private boolean update(){
		
		Log.e("","update");
		
		boolean flag = false;
		
		// 取得ID
		Log.e("","取得上傳資料ID:"+name);
		
		ArrayList<String> picList = new ArrayList<>();		
		ArrayList<String> deleteList = new ArrayList<>();		
		
		for (int i = 0 ; i<4 ; i++){
			deleteList.add(name+"_"+i+".jpg");
			
			File file = new File(getFilesDir().getPath(),name+"_"+i+".jpg");
			if (file.exists()){
				picList.add(name+"_"+i+".jpg");
			}
		}
		
		Log.e("","有"+picList.size()+"張照片");	
		
		// 刪除雲端資料照片
		if (deleteList.size() > 0)
		{
			for (int i = deleteList.size()-1 ; i >= 0 ; i--){
				if (queryHolder.deleteFile(initialize.getString("folder_p", ""),deleteList.get(i))){
					Log.e("",deleteList.get(i)+"刪除成功");	
						
					deleteList.remove(i);
	
				}	
			}	
		}
		
		// 上傳資料照片
		if (deleteList.size() == 0)
		{		
			Log.e("","開始上傳:"+picList.size()+"張");
			
			// 上傳照片
			for (int i = picList.size()-1 ; i>=0 ; i--){
	
				if (createHolder.CreateFile(initialize.getString("folder_p", ""),getFilesDir().getPath()+"/"+picList.get(i),picList.get(i),"image/*"))
				{
					picList.remove(i);
				}
			}
					
			// 完成後上傳資料
			if (picList.size() == 0){
				
				Log.e("","照片上傳成功");
				
				// 取得資料位置
				String databasepath = getDatabasePath("MyDatabases.db").getPath();	
				if (createHolder.CreateFile(initialize.getString("folder_d", ""),databasepath,"MyDatabases.db", "application/*")){
					Log.e("","data上傳成功");
					
	        		sql_schedule.delete("Schedule", "_ID", id);
	        		flag = true;
				}
			}
		}
		
		return flag;
		
	}
	
	/**
	 * Merges with an existing cloud backup: it needs the folder query for the picture name plus
	 * the query for the data name to total exactly 2 ids, otherwise the row is turned into a
	 * CREATE_NEW_DATA task.
	 */
	private boolean create_old_pic(){
		
		Log.e("","create_old_pic");
		
		 boolean flag = false;
				
		ArrayList<String> folder_list = queryHolder.queryFolderDriveId(initialize.getString("folder", ""),getString(R.string.app_name_backup_pic));
		folder_list.addAll(queryHolder.queryFolderDriveId(initialize.getString("folder", ""),getString(R.string.app_name_backup_data)));			
		
		if (folder_list.size() == 2){
			
			Log.e("","list:"+folder_list.size());
			
			// 將必要資訊寫入 preference
			initialize.edit().putString("folder_d",queryHolder.queryFolderDriveId(initialize.getString("folder", ""),getString(R.string.app_name_backup_data)).get(0)).commit();
			initialize.edit().putString("folder_p",queryHolder.queryFolderDriveId(initialize.getString("folder", ""),getString(R.string.app_name_backup_pic)).get(0)).commit();	
						
			// 取得本地資料
			SqlHepler sql = new SqlHepler();
			sql.dbhelper(this);
			Cursor sql_cursor = sql.select("Collect", null, null);
	
			// 雲端資料下載
			DownLoadHolder downloadHolder = new DownLoadHolder(mGoogleApiClient, this);
			
			// 確認是否有本地資料
			if (sql_cursor.getCount() != 0){
								
				Log.e("","本地有資料,複製資料表");
				
				// 刪除本地資料
				sql_schedule.delete_table("Collect");
									
				// 複製資料表
				sql_cursor.moveToFirst();
				sql_cursor.moveToPrevious();
				while (sql_cursor.moveToNext()) {
					sql_schedule.insert_add(sql_cursor.getString(0),sql_cursor.getString(1),sql_cursor.getString(2),sql_cursor.getString(3), sql_cursor.getString(4),sql_cursor.getString(5),sql_cursor.getString(6));
				}
				
				// 取得本地照片
				folder_list.clear();
				// Every name in the files directory is uploaded as an image.
				String[] picList = new File(getFilesDir().getPath()).list();
				for (String string : picList) {
					folder_list.add(string);
				}
				
				Log.e("","照片數:"+folder_list.size());
				Log.e("","開始上傳");
				
				int index = folder_list.size();
				int dex = 0;
				
				// 上傳照片
				for (int i = folder_list.size()-1 ; i>=0 ; i--){
	
					if (createHolder.CreateFile(initialize.getString("folder_p", ""),getFilesDir().getPath()+"/"+folder_list.get(i),folder_list.get(i),"image/*"))
					{
						folder_list.remove(i);

					}
					else{
						Log.e("","失敗");
						initialize.edit().putInt("progress",100).commit();
						break;
					}
	
					dex++;
					// Uploads fill progress 0–50; e.g. with 4 files, after one upload
					// (int)(50*0.25) = 12.
					initialize.edit().putInt("progress",(int) (50*((float) dex/index))).commit();
				}
				
				if (folder_list.size() == 0){
							
					Log.e("","上傳成功,開始下載照片");
					
					folder_list.clear();
					
					// 取得下載資料id
					folder_list = queryHolder.queryFileListId(initialize.getString("folder_p", ""));
					
					Log.e("","listId:"+folder_list.size());
					
					// 確認有無照片可以下載
					if (folder_list.size() > 0){
						// Downloading goes ahead only when free local space minus the cloud folder
						// size is at least 20 * 1024 * 1024 = 20971520 bytes.
						if (storage()-queryHolder.queryFileStorage(initialize.getString("folder_p", "")) >= 20 * 1024 * 1024){
							
							Log.e("","開始下載");
							
							index = folder_list.size();
							dex = 0;
							
							for (int i = folder_list.size()-1 ; i >= 0 ; i--){

								// A failed download breaks with names left in folder_list, so the
								// database steps below are skipped and false is returned.
								if (downloadHolder.downLoadFile( folder_list.get(i) , getFilesDir().toString())){    
								}
								else{
									Log.e("", "下載失敗");
									initialize.edit().putInt("progress",100).commit();
									break;
								}
									
								folder_list.remove(i);
								
								dex++;
								// Downloads fill progress 50–90; with 4 files, after two it is
								// (int)(50+40*0.5) = 70.
								initialize.edit().putInt("progress",(int) (50+40*((float) dex/index))).commit();
							}
						}
					}
				
					if (folder_list.size() == 0){
						Log.e("","照片下載成功,開始下載Database");
						
						folder_list.clear();
						
						// 取得下載資料id
						folder_list = queryHolder.queryFileListId(initialize.getString("folder_d", ""));
						
						// With no cloud database, a CREATE_NEW_DATA row is inserted before this
						// row is deleted, so the requery finds work and a fresh backup is made.
						if(folder_list.size() == 0){
							
							// 如果找不到雲端資料,重新設定schedule為創建
							sql_schedule.insert_schedule(CREATE_NEW_DATA, 0);
							sql_schedule.delete("Schedule", "_ID", id);	
							flag = true;
							
						}else{
							// 下載資料庫
							if (downloadHolder.downLoadFile( folder_list.get(0) , getDatabasePath("MyDatabases.db").getParent())){    								            							
		            			Log.e("", "下載Database成功,寫入舊資料");
		            			
		            			// 取得先前複製的舊資料
				        		sql_cursor.close();
				        		sql_cursor = sql_schedule.select("Collect",null,null);
								// dbhelper is called again after the download before sql is
								// queried.
								sql.dbhelper(this);
								
								// 比對雲端Database
								sql_cursor.moveToFirst();
								sql_cursor.moveToPrevious();
								
								while (sql_cursor.moveToNext() ) {		
									
									 // A saved local row is inserted only when its _ID is absent
									 // from the downloaded database, so on a shared _ID the cloud
									 // row is kept.
									 if ( sql.select("Collect", "_ID", sql_cursor.getString(0)).getCount() == 0){	
									 
										 sql.insert_add(sql_cursor.getString(0),sql_cursor.getString(1),sql_cursor.getString(2) , sql_cursor.getString(3),sql_cursor.getString(4),sql_cursor.getString(5),sql_cursor.getString(6));
			            			 
			            		 }
								}
				        		
							 Log.e("","寫入成功,開始上傳新Database");
				        		
							 // 取得資料位置
							 String databasepath = getDatabasePath("MyDatabases.db").getPath();	
							 // The merged database is uploaded back to folder_d; only on success
							 // is the row removed and true returned.
							 if (createHolder.CreateFile(initialize.getString("folder_d", ""),databasepath,"MyDatabases.db", "application/*")){
								 Log.e("","data上傳成功");
									
							 	sql_schedule.delete("Schedule", "_ID", id);
							 	initialize.edit().putInt("progress",100).commit();
							 	flag = true;
							 }	
						}						
					}					
				}										
			}
			}
			else{
								
				// With no local rows, pictures and then the database are only downloaded, with no
				// upload.
				Log.e("","本地無資料");
				
				folder_list.clear();
				
				// 取得下載資料id
				folder_list = queryHolder.queryFileListId(initialize.getString("folder_p", ""));
				
				Log.e("","有"+folder_list.size()+"張照片要下載");
				
				// 確認有無照片可以下載
				if (folder_list.size() > 0){
					// The same 20 MiB free-space margin as above; when it fails, folder_list stays
					// non-empty and the database is not fetched.
					if (storage()-queryHolder.queryFileStorage(initialize.getString("folder_p", "")) >= 20 * 1024 * 1024){
						
						Log.e("","開始下載");
					
						int index = folder_list.size();
						int dex = 0;
						
						for (int i = folder_list.size()-1 ; i >= 0 ; i--){

							if (downloadHolder.downLoadFile( folder_list.get(i) , getFilesDir().toString())){    
							}
							else{
								Log.e("", "下載失敗");
								initialize.edit().putInt("progress",100).commit();
								break;
							}
								
							folder_list.remove(i);
								
							dex++;
							// Here downloads fill progress 0–80, e.g. 5 files, after 2 →
							// (int)(80*0.4) = 32.
							initialize.edit().putInt("progress",(int) (80*((float) dex/index))).commit();
						}
					}
				}
				
				if (folder_list.size() == 0){
					Log.e("","照片下載成功,開始下載Database");
					
					folder_list.clear();
					
					// 取得下載資料id
					folder_list = queryHolder.queryFileListId(initialize.getString("folder_d", ""));
					
					if(folder_list.size() == 0){
						Log.e("","找不到Database,重新建立");
						
						// 如果找不到雲端資料,重新設定schedule為創建
						sql_schedule.insert_schedule(CREATE_NEW_DATA, 0);
						sql_schedule.delete("Schedule", "_ID", id);
						
						flag = true;						
					}else{
						
						// Success removes the row and sets progress to 100; on failure flag stays
						// false and the thread stops with the row kept.
						if (downloadHolder.downLoadFile( folder_list.get(0) , getDatabasePath("MyDatabases.db").getParent())){    								            							
							Log.e("", "Database下載成功");
							
							// 刪除schedule
		    				sql_schedule.delete("Schedule", "_ID", id);
		    				
		    				initialize.edit().putInt("progress",100).commit();
		    				
		        			flag = true;	
						}					
					}				
				}			
			}			
			
			sql_cursor.close();
		}
		else
		{
			// Without both backup folders, the task is rescheduled as CREATE_NEW_DATA and reported
			// as success so the loop continues.
			sql_schedule.insert_schedule(CREATE_NEW_DATA, 0);
			sql_schedule.delete("Schedule", "_ID", id);
			flag = true;
		}
		
		return flag;
        
	}
	
	/**
	 * Creates the root, data and picture folders, uploads every file of the files directory into
	 * folder_p, then uploads the database into folder_d.
	 */
	private boolean create_new_pic(){
		
		Log.e("","create_new_pic");
		
        boolean flag = false;
        
        // 建立檔案資料夾
		createHolder.CreateRootFolder();		
		// The second argument names the preference key the folder is stored under, which the
		// uploads below read back.
		createHolder.CreateFolder(getString(R.string.app_name_backup_data), "folder_d");
		createHolder.CreateFolder(getString(R.string.app_name_backup_pic), "folder_p");		    	
		
		// 取出圖檔
		File file = new File(getFilesDir().getPath());
		ArrayList<String> f= new ArrayList<>();
		
		for (String string : file.list()) {
			f.add(string);
		}
		
		Log.e("","f"+f.size());
		
		int index = f.size();
    	int dex = 0;
		
		// 上傳圖檔
		for (int i = f.size()-1 ; i >= 0; i--) {
		    	
			// A failed upload sets progress to 100 and breaks, leaving f non-empty so the database
			// is not uploaded and false is returned.
			if (createHolder.CreateFile(initialize.getString("folder_p", ""),getFilesDir().getPath()+"/"+f.get(i),f.get(i),"image/*"))
	    	{
				f.remove(i);
	    	}
			else{
				Log.e("","失敗");
				initialize.edit().putInt("progress",100).commit();
				break;
			}
			
			dex++;
			// Pictures fill progress 0–85; with 10 files, after 3 it is (int)(85*0.3) = 25, and
			// 100 is written after the database upload.
			initialize.edit().putInt("progress",(int) (85*((float) dex/index))).commit();
		}
		
		Log.e("","f"+f.size());
		
		if (f.size() == 0){
			Log.e("","照片上傳成功");
			
			// 取得資料位置
			String databasepath = getDatabasePath("MyDatabases.db").toString();	
			if (createHolder.CreateFile(initialize.getString("folder_d", ""),databasepath,"MyDatabases.db", "application/*")){
				Log.e("","data上傳成功");
				
        		sql_schedule.delete("Schedule", "_ID", id);
        		flag = true;
        		initialize.edit().putInt("progress",100).commit();
				
			}
        }
		
		return flag;
	}
	
	@Override
	public void onConnectionSuspended(int arg0) {
		// A suspended connection ends the service; unprocessed rows stay in Schedule for a later
		// start.
		stopSelf();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Clearing "service" makes later onStartCommand calls stop at once, and cloud_state shows
		// the Drive error text.
		initialize.edit().putBoolean("service", false).commit();
		initialize.edit().putString("cloud_state",getString(R.string.more_google_drive_error)).commit();		
		stopSelf();	
	}
		
}

/*
 * Builds, in code, a settings screen with four tappable rows and a banner ad below them. The rows
 * are a store rating link, a share chooser, a theme picker and a cloud backup switch. onCreate
 * reads preferences and posts message 0, so the handler builds the rows after onCreate returns,
 * sizing everything from screen metrics saved earlier in the "theme" preferences. Enabling backup
 * shows a progress dialog and connects a Drive client; the dialog follows the "progress" key of
 * the "service" preferences. Once connected, a worker thread queries Drive to decide how to start
 * CloudService, and message 1 refreshes the backup status text when progress reaches 100.
 */
package more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cloud.CloudService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.elvitro.android.menu_collect.R;
import com.elvitro.android.menu_collect.SqlHepler;

import java.util.ArrayList;

import schedule.SqlHeplerSchedule;

/**
 * Acts as its own connection and failure listener for the Drive client built in drive(), so those
 * callbacks work directly on this activity's fields.
 */
public class MoreActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * theme holds colors and the screen metrics read in getAds; service holds the backup keys used
	 * here: "service", "cloud_state", "progress" and "folder".
	 */
	private SharedPreferences theme, service;
	private float density;
	/**
	 * h starts as the stored screen height and is reassigned in add_Element to the height left for
	 * the menu rows.
	 */
	private int h, w, ad;
	private LinearLayout lay_menu;
	private TextView txt_cloud_content;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Passed to startResolutionForResult and matched again in onActivityResult.
	 */
	private static final int RESOLVE_CONNECTION_REQUEST_CODE = 1;
	/**
	 * Set from the cloud_enable extra; when true, the enable prompt opens as soon as the rows are
	 * built.
	 */
	private boolean enalbe=false;
	private SqlHeplerSchedule sql_schedule;
	private ProgressDialog mydialog;
	private AdView adView;
	/**
	 * Shared by the progress poller and the Drive query worker; each new start overwrites the
	 * previous reference.
	 */
	private Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_menu);
		theme = getSharedPreferences("theme", 0);
		service = getSharedPreferences("service", 0);
		lay_menu = (LinearLayout) findViewById(R.id.addmenu_lay);
		lay_menu.setOrientation(LinearLayout.VERTICAL);
		lay_menu.setGravity(Gravity.TOP);
		// Falls back to this color when no theme has been saved.
		lay_menu.setBackgroundColor(Color.parseColor(theme.getString("back", "#f0ece6")));
		Bundle cloud_service = this.getIntent().getExtras();
		// getExtras() returns null when the launching intent carries no extras, so callers must
		// always pass a bundle.
		enalbe=cloud_service.getBoolean("cloud_enable");
		sql_schedule =new SqlHeplerSchedule();
		// Opens the schedule database that query() writes to once Drive has been reached.
		sql_schedule.dbhelper(MoreActivity.this);
		// getAds ends by posting message 0, and that message is what builds the layout.
		getAds();
	}

	// ----------------------------廣告取得---------------------------
	private void getAds() {
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		// 高度
		h = theme.getInt("h", 0);
		w = theme.getInt("w", 0);
		density = theme.getFloat("density", 0);
		// ad is the banner height that add_Element subtracts from the menu area; all four values
		// default to 0 when never stored.
		ad = theme.getInt("ad", 0);
		// Posting instead of calling add_Element directly defers the build until the main looper
		// handles the message, after onCreate has returned.
		UImessage(0);
	}

	// 網路連線測試
	private boolean Check_Internet() {
		boolean internet;
		ConnectivityManager cManager;
		cManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// Only checks that an active network is reported as available, not that any server can
		// actually be reached.
		if (info != null && info.isAvailable()) {
			internet = true;
		} else {
			internet = false;
		}
		return internet;
	}

	// -----------------------------普通UI控制-------------------------------
	public void UImessage(int key) {
		// Callable from any thread, because the handler runs the work on the thread that
		// constructed the activity.
		Message msg = new Message();
		msg.what = key;
		uiMessageHandler.sendMessage(msg);
	}

	// -----------------------------主要UI handle-------------------------------
	Handler uiMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler was created without a looper argument during construction, so it
			// dispatches on the main thread. Message 0 builds the screen, 1 refreshes the backup
			// status text and 2 records a Drive error.
			switch (msg.what) {
			case 0:
				add_Element();
				break;
				
			// progress 關閉
			case 1:
				// Runs after the progress poller ends and shows the last status stored by
				// onConnected or case 2, or the disabled text if nothing is stored.
				txt_cloud_content.setText(service.getString("cloud_state",getString(R.string.more_cloud_content_false)));
				break;
			case 2:
				// Storing the error text first lets case 1 display it; forcing progress to 100
				// ends the poller loop, which then posts case 1.
				service.edit().putString("cloud_state",getString(R.string.more_google_drive_error)).commit();
				service.edit().putInt("progress", 100).commit();
				Toast.makeText(MoreActivity.this,getString(R.string.more_google_drive_error), Toast.LENGTH_SHORT).show();
				break;
				
			}
		}
	};

	private void add_Element() {
		// ---------------------title-------------------------
		// 最上方顯示文字處
		RelativeLayout title = new RelativeLayout(this);
		// 背景
		title.setBackgroundColor(Color.parseColor(theme.getString("title","#ff8c8c")));
		title.setGravity(Gravity.CENTER);
		// The title height uses the full stored height, before h is reduced below; for example,
		// h=1000 gives a 100 px bar.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h * 0.1f));
		lay_menu.addView(title, params);

		// ---------------------titletxt--------------------
		// title文字
		TextView titletxt = new TextView(this);
		titletxt.setText(getString(R.string.more_title));
		// Dividing pixels by density gives roughly dp, which setTextSize takes as sp; with h=1000
		// and density 2 this is 20.
		titletxt.setTextSize(h * 0.04f / density);
		titletxt.setTextColor(Color.parseColor("#f0f0f0"));
		// 加入 Title
		title.addView(titletxt);

		// ---------------------m--------------------
		// 連接 Menu
		LinearLayout m = new LinearLayout(this);
		m.setOrientation(LinearLayout.VERTICAL);
		m.setGravity(Gravity.BOTTOM);

		// ----------------------params1---------------
		// 加入 layout 中
		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lay_menu.addView(m, params1);
		// ----------------------main--------------------
		// 主要Menu顯示處
		h = Math.round(h * 0.9f - ad - 2);
		// h has just become the menu area: 90% of the screen minus the banner and 2 px. For
		// example, h=1000 and ad=100 give 900-100-2 = 798, so each row slot is round(0.24*798)=192
		// px, its card 96 px and its icon 48 px.
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.TOP);
		// ----------------------params2---------------
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		m.addView(main, params2);

		// ---------------------------lay_comment-----------------
		// 留言功能 連接
		RelativeLayout lay_comment = new RelativeLayout(this);
		lay_comment.setGravity(Gravity.BOTTOM);
		// ---------------------------params3---------------------
		LayoutParams params3 = new LayoutParams(w, Math.round(h * 0.24f));
		// Each row slot is twice the card height, leaving empty space around the 0.12*h card
		// inside it.
		main.addView(lay_comment, params3);
		// ---------------------------comment---------------------
		// 外括
		LinearLayout comment = new LinearLayout(this);
		// Left padding of 4% of the width insets the icon from the card edge.
		comment.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		comment.setGravity(Gravity.CENTER_VERTICAL);
		// 背景
		comment.setBackgroundResource(R.drawable.btn_more_item);

		// ---------------------------params4-------------------------
		LayoutParams params4 = new LayoutParams(w, Math.round(h * 0.12f));
		lay_comment.addView(comment, params4);

		// ---------------------------icon_comment-----------------
		// 評論 icon
		RelativeLayout icon_comment = new RelativeLayout(this);
		// 背景圖示
		icon_comment.setBackgroundResource(R.drawable.star);
		// ---------------------------params5---------------------
		// 大小
		LayoutParams params5 = new LayoutParams(Math.round(h * 0.1f * 0.6f),Math.round(h * 0.1f * 0.6f));
		// The icon is a square whose side is 6% of the reduced h.
		comment.addView(icon_comment, params5);
		// ---------------------------txt_comment-----------------
		LinearLayout txt_comment = new LinearLayout(this);
		txt_comment.setOrientation(LinearLayout.VERTICAL);
		txt_comment.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		// ---------------------------params6---------------------
		// 大小
		LayoutParams params6 = new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h * 0.12f));
		comment.addView(txt_comment, params6);
		// ---------------------------txt_title--------------------
		TextView txt_title = new TextView(this);
		txt_title.setText(getString(R.string.more_comment_title));
		txt_title.setTextSize(h * 0.038f / density);
		txt_title.setGravity(Gravity.BOTTOM);
		txt_title.setTextColor(Color.parseColor("#616161"));
		// ---------------------------params7---------------------
		// 大小
		LayoutParams params7 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_comment.addView(txt_title, params7);
		// ---------------------------txt_content------------------
		// 內容
		TextView txt_content = new TextView(this);
		txt_content.setText(getString(R.string.more_comment_content));
		txt_content.setTextSize(h * 0.028f / density);
		txt_content.setGravity(Gravity.TOP);
		txt_content.setTextColor(Color.parseColor("#828282"));
		// ---------------------------params8---------------------
		// 大小
		LayoutParams params8 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_comment.addView(txt_content, params8);

		// ---------------------------lay_friend------------------------
		// 分享給朋友 連接
		RelativeLayout lay_friend = new RelativeLayout(this);
		lay_friend.setGravity(Gravity.CENTER_VERTICAL);
		// ---------------------------params9---------------------------
		LayoutParams params9 = new LayoutParams(w, Math.round(h * 0.24f));
		main.addView(lay_friend, params9);
		// ----------------------------friend---------------------------
		// 外括
		LinearLayout friend = new LinearLayout(this);
		friend.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		friend.setGravity(Gravity.CENTER_VERTICAL);
		// 背景
		friend.setBackgroundResource(R.drawable.btn_more_item);
		// ----------------------------params10---------------------------//
		LayoutParams params10 = new LayoutParams(w, Math.round(h * 0.12f));
		lay_friend.addView(friend, params10);
		// -----------------------------icon_friend--------------------------//
		// 分享給朋友 icon
		RelativeLayout icon_friend = new RelativeLayout(this);
		icon_friend.setBackgroundResource(R.drawable.add_friend);
		// -----------------------------params11-------------------------//
		// 大小
		LayoutParams params11 = new LayoutParams(Math.round(h * 0.1f * 0.6f),Math.round(h * 0.1f * 0.6f));
		friend.addView(icon_friend, params11);
		// --------------------------txt_friend-------------------------//
		LinearLayout txt_friend = new LinearLayout(this);
		txt_friend.setOrientation(LinearLayout.VERTICAL);
		txt_friend.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		// ------------------------params12-------------------------//
		LayoutParams params12 = new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h * 0.12f));
		friend.addView(txt_friend, params12);
		// ----------------------------txt_friend_title---------------------//
		TextView txt_friend_title = new TextView(this);
		txt_friend_title.setText(getString(R.string.more_friend_title));
		txt_friend_title.setTextSize(h * 0.038f / density);
		txt_friend_title.setGravity(Gravity.BOTTOM);
		txt_friend_title.setTextColor(Color.parseColor("#616161"));
		// -----------------------params13-------------------------//
		// 大小
		LayoutParams params13 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_friend.addView(txt_friend_title, params13);
		// ---------------------------txt_friend_content------------------//
		// 內容
		TextView txt_friend_content = new TextView(this);
		txt_friend_content.setText(getString(R.string.more_friend_content));
		txt_friend_content.setTextSize(h * 0.028f / density);
		txt_friend_content.setGravity(Gravity.TOP);
		txt_friend_content.setTextColor(Color.parseColor("#828282"));
		// ---------------------------params14---------------------//
		// 大小
		LayoutParams params14 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_friend.addView(txt_friend_content, params14);

		// ---------------------------lay_theme------------------------
		// 主題更換 連接
		RelativeLayout lay_theme = new RelativeLayout(this);
		lay_theme.setGravity(Gravity.TOP);
		// ---------------------------params15---------------------------
		LayoutParams params15 = new LayoutParams(w, Math.round(h * 0.24f));
		main.addView(lay_theme, params15);
		// ----------------------------theme---------------------------
		// 外括
		LinearLayout theme = new LinearLayout(this);
		// theme here is a local LinearLayout that shadows the theme preferences field, so the code
		// below reaches the preferences through MoreActivity.this.theme.
		theme.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		theme.setGravity(Gravity.CENTER_VERTICAL);
		// 背景
		theme.setBackgroundResource(R.drawable.btn_more_item);
		// ---------------------------params16---------------------------//
		LayoutParams params16 = new LayoutParams(w, Math.round(h * 0.12f));
		lay_theme.addView(theme, params16);
		// -----------------------------icon_theme--------------------------//
		// 主題更換 icon
		RelativeLayout icon_theme = new RelativeLayout(this);
		icon_theme.setBackgroundResource(R.drawable.color_theme);
		// -----------------------------params17-------------------------//
		// 大小
		LayoutParams params17 = new LayoutParams(Math.round(h * 0.1f * 0.6f),Math.round(h * 0.1f * 0.6f));
		theme.addView(icon_theme, params17);
		// -----------------------------txt_theme-------------------------//
		LinearLayout txt_theme = new LinearLayout(this);
		txt_theme.setOrientation(LinearLayout.VERTICAL);
		txt_theme.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		// ------------------------params18-------------------------//
		LayoutParams params18 = new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h * 0.12f));
		theme.addView(txt_theme, params18);
		// ----------------------------txt_theme_title---------------------//
		TextView txt_theme_title = new TextView(this);
		txt_theme_title.setText(getString(R.string.more_theme_title));
		txt_theme_title.setTextSize(h * 0.038f / density);
		txt_theme_title.setGravity(Gravity.BOTTOM);
		txt_theme_title.setTextColor(Color.parseColor("#616161"));
		// -----------------------params19-------------------------//
		// 大小
		LayoutParams params19 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_theme.addView(txt_theme_title, params19);
		// ---------------------------txt_theme_content------------------//
		// 內容
		final TextView txt_theme_content = new TextView(this);
		// Shows the saved theme name, or the red theme label when none has been chosen.
		txt_theme_content.setText(MoreActivity.this.theme.getString("name", getString(R.string.more_theme_content_red)));
		txt_theme_content.setTextSize(h * 0.028f / density);
		txt_theme_content.setGravity(Gravity.TOP);
		txt_theme_content.setTextColor(Color.parseColor("#828282"));
		// ---------------------------params20---------------------//
		// 大小
		LayoutParams params20 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_theme.addView(txt_theme_content, params20);

		// ---------------------------lay_cloud------------------------
		// 雲端備份 連接
		RelativeLayout lay_cloud = new RelativeLayout(this);
		lay_cloud.setGravity(Gravity.TOP);
		// ---------------------------params21---------------------------
		LayoutParams params21 = new LayoutParams(w, Math.round(h * 0.24f));
		main.addView(lay_cloud, params21);
		// ----------------------------cloud---------------------------
		// 外括
		LinearLayout cloud = new LinearLayout(this);
		cloud.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		cloud.setGravity(Gravity.CENTER_VERTICAL);
		// 背景
		cloud.setBackgroundResource(R.drawable.btn_more_item);
		// ---------------------------params22---------------------------//
		LayoutParams params22 = new LayoutParams(w, Math.round(h * 0.12f));
		lay_cloud.addView(cloud, params22);
		// -----------------------------icon_cloud--------------------------//
		// 雲端備份 icon
		RelativeLayout icon_cloud = new RelativeLayout(this);
		icon_cloud.setBackgroundResource(R.drawable.google_drive);
		// -----------------------------params23-------------------------//
		// 大小
		LayoutParams params23 = new LayoutParams(Math.round(h * 0.1f * 0.6f),Math.round(h * 0.1f * 0.6f));
		cloud.addView(icon_cloud, params23);
		// -----------------------------txt_cloud-------------------------//
		LinearLayout txt_cloud = new LinearLayout(this);
		txt_cloud.setOrientation(LinearLayout.VERTICAL);
		txt_cloud.setPadding(Math.round(w * 0.04f), 0, 0, 0);
		// ------------------------params24-------------------------//
		LayoutParams params24 = new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h * 0.12f));
		cloud.addView(txt_cloud, params24);
		// ----------------------------txt_cloud_title---------------------//
		TextView txt_cloud_title = new TextView(this);
		txt_cloud_title.setText(getString(R.string.more_cloud_title));
		txt_cloud_title.setTextSize(h * 0.038f / density);
		txt_cloud_title.setGravity(Gravity.BOTTOM);
		txt_cloud_title.setTextColor(Color.parseColor("#616161"));
		// -----------------------params25-------------------------//
		// 大小
		LayoutParams params25 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_cloud.addView(txt_cloud_title, params25);
		// ---------------------------txt_cloud_content------------------//
		// 內容
		txt_cloud_content = new TextView(this);
		// Kept in a field so that handler case 1 can rewrite this text after the backup progress
		// ends.
		txt_cloud_content.setText(service.getString("cloud_state",getString(R.string.more_cloud_content_false)));
		txt_cloud_content.setTextSize(h * 0.028f / density);
		txt_cloud_content.setGravity(Gravity.TOP);
		txt_cloud_content.setTextColor(Color.parseColor("#828282"));
		// ---------------------------params26---------------------//
		// 大小
		LayoutParams params26 = new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h * 0.12f / 2));
		txt_cloud.addView(txt_cloud_content, params26);

		// Added after main, so the banner sits below the rows in the space that was subtracted
		// from h.
		m.addView(adView);
		SqlHepler sqlhepler = new SqlHepler();
		sqlhepler.dbhelper(MoreActivity.this);
		Cursor cursor = sqlhepler.select("Collect", null,null);
		// Requests an ad only when online, when the Collect table has at least one row, and when
		// the accountAD flag in the theme preferences is unset; otherwise the view stays empty.
		if (Check_Internet()&&cursor.getCount()>0&&!MoreActivity.this.theme.getBoolean("accountAD",false)) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		
		// The cursor is needed only for its count, so it is closed at once whether or not an ad
		// was requested.
		cursor.close();
		// -----------------------------listener------------------------//
		if(enalbe){
			// Called after all rows exist, so the prompt appears over the finished screen.
			cloud_enalbe();
		}
		
		//立即評論
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 final String AppPackageName="com.elvitro.android.menu_collect";
				 // The market scheme opens the store app; if no activity handles it, the web page
				 // for the same package opens instead.
				 try {
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
			                    .parse("market://details?id=" + AppPackageName));
			            startActivity(intent);
			        } catch (ActivityNotFoundException anfe) {
			            Intent intent = new Intent(
			                    Intent.ACTION_VIEW,
			                    Uri.parse("http://play.google.com/store/apps/details?id="
			                            + AppPackageName));
			            startActivity(intent);
			        }
				 // Backup that is on keeps running.
				 if(!service.getBoolean("service", false)){
					 Intent it=new Intent();
					 it.setClass(MoreActivity.this, CloudService.class);
					 stopService(it);
				 }
			}
		});
		
		//分享給朋友
		friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String AppPackageName="http://play.google.com/store/apps/details?id=com.elvitro.android.menu_collect";
				 // The shared text is the app name, then the store link on its own line.
				 final String body = getString(R.string.app_name)+"\n"+ AppPackageName;
		            final String chooserTitle = getString(R.string.more_friend_title);
		            final Intent sharingIntent = new Intent(
		                    Intent.ACTION_SEND);
		            // Plain text lets any sending app appear in the chooser, titled with the row's
		            // own title string.
		            sharingIntent.setType("text/plain");
		            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		            startActivity(Intent.createChooser(sharingIntent, chooserTitle));
			}
		});
		
		
		//主題更換
		theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list order matters because the chosen index is passed to Theme, so position
				// 0 is red and position 6 is purple.
				final ArrayList<String> theme_list = new ArrayList<String>();
				theme_list.add(getString(R.string.more_theme_content_red));
				theme_list.add(getString(R.string.more_theme_content_orange));
				theme_list.add(getString(R.string.more_theme_content_yellow));
				theme_list.add(getString(R.string.more_theme_content_green));
				theme_list.add(getString(R.string.more_theme_content_blue));
				theme_list.add(getString(R.string.more_theme_content_indigo));
				theme_list.add(getString(R.string.more_theme_content_purple));
				new AlertDialog.Builder(MoreActivity.this)
						.setItems(theme_list.toArray(new String[theme_list.size()]), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String name = theme_list.get(which);
								txt_theme_content.setText(name);
								// Theme is constructed only for its effect; the title bar is then
								// recolored from whatever "title" now holds, falling back to the
								// default color.
								new Theme(MoreActivity.this, which);
								title.setBackgroundColor(Color.parseColor(MoreActivity.this.theme.getString("title","#ff8c8c")));
								// Reports RESULT_OK to the calling activity when this one
								// finishes.
								setResult(RESULT_OK);
							}
						}).show();
			}
		});

		//雲端備份
		cloud.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once backup is enabled, a tap only starts CloudService again; otherwise the user
				// is asked to enable it.
				if(service.getBoolean("service", false)){
					Intent it =new Intent(MoreActivity.this,CloudService.class);
					startService(it);
				}else{
					cloud_enalbe();
				}
				
			}
		});

	}

  
    private void cloud_enalbe(){
    	 // When online, a confirm dialog appears whose positive button calls drive(); cancel does
    	 // nothing.
    	 if(Check_Internet()){
             AlertDialog.Builder b=new AlertDialog.Builder(MoreActivity.this);
             b.setTitle(getString(R.string.more_cloud_content_explanation));
             b.setMessage(getString(R.string.more_cloud_content_context));
             b.setPositiveButton(getString(R.string.more_cloud_content_enable), new DialogInterface.OnClickListener() {
                 
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                	 drive();
                 }
             });
             b.setNegativeButton(getString(R.string.add_cancel), null);
             b.show();
             
         }else{
        	 //判斷剩餘的儲存空間是否不超過 50MB
        	 if(storage()<=50){
        		 Toast.makeText(MoreActivity.this, getString(R.string.more_cloud_content_storage), Toast.LENGTH_SHORT).show();
        	 }else
            Toast.makeText(MoreActivity.this, getString(R.string.more_google_drive_no_internet), Toast.LENGTH_SHORT).show();
         }
    	 
    }
    
    

	private void drive() {
		// The dialog is shown before connecting, and it resets progress to 1, so the failure
		// callbacks can later end it by writing 100.
		progressdialog();
		// When sign-in or consent is needed for these scopes, the connection fails with a
		// resolvable result, which onConnectionFailed handles.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Drive.API).addScope(Drive.SCOPE_FILE).addScope(Drive.SCOPE_APPFOLDER)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
		mGoogleApiClient.connect();
	}
	
    /**
     * Blocks on await(), so it must run off the main thread; onConnected starts it on a worker.
     */
    private void query(){ 
    	
        // Matches only items whose title equals the backup name string exactly.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE,getString(R.string.app_name_backup))).build();
        DriveApi.MetadataBufferResult result = Drive.DriveApi.query(mGoogleApiClient, query).await();
        // A failed query has no buffer; message 2 reports it and ends the progress dialog.
        if(!result.getStatus().isSuccess()){
            UImessage(2);
            return;
        }
        MetadataBuffer mdResultSet = result.getMetadataBuffer(); 
        Log.e("",""+mdResultSet.getCount());
        // Branches on the match count. With none, it schedules CREATE_NEW_DATA, marks backup
        // enabled and starts CloudService. With one, it does the same with CREATE_NEW_DATA_OLD and
        // saves the folder id, but only if still online. With more than one, it deletes a match
        // and reports an error.
        if(mdResultSet.getCount()==0){
       	 SharedPreferences shared=getSharedPreferences("service",0);
	       	 sql_schedule.insert_schedule(CloudService.CREATE_NEW_DATA, 0);
	       	 // A true "service" flag is what makes later taps on the backup row start CloudService
	       	 // directly.
	       	 shared.edit().putBoolean("service", true).commit();
	       	 Intent it =new Intent(MoreActivity.this,CloudService.class);
	       	 startService(it);
	       	 setResult(RESULT_OK);
       }else if(mdResultSet.getCount()==1){
       if(Check_Internet()){
       	 SharedPreferences shared=getSharedPreferences("service",0);
       	 // DriveId.toString gives the encoded form that decodeFromString reads back, as the branch
       	 // below does.
       	 shared.edit().putString("folder", mdResultSet.get(0).getDriveId().toString()).commit();
       	 sql_schedule.insert_schedule(CloudService.CREATE_NEW_DATA_OLD, 0);
       	 shared.edit().putBoolean("service", true).commit();
       	 Intent it =new Intent(MoreActivity.this,CloudService.class);
       	 startService(it);
       	 setResult(RESULT_OK);
       }else{
       	 // Offline now: message 2 ends the progress dialog, which nothing else would.
       	 UImessage(2);
       }
       	
       }else{
           // When several items share the title, the first one returned is deleted, and message 2
           // stores the error state and ends the progress dialog.
           String id=mdResultSet.get(0).getDriveId().toString();
           DriveFolder f=Drive.DriveApi.getFolder(mGoogleApiClient, DriveId.decodeFromString(id));
           f.delete(mGoogleApiClient);
           UImessage(2);
       }
       // Released after every branch so the buffer's resources are freed.
       mdResultSet.release();
       mdResultSet.close();

   }

	@Override
	public void onConnected(Bundle bundle) {
		// Written before the query, so that case 1 shows the enabled text when the dialog ends,
		// unless case 2 overwrites it first.
		service.edit().putString("cloud_state",getString(R.string.more_cloud_content_true)).commit();
		// query() blocks on await, which is not allowed on the main thread where this callback is
		// delivered.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
			   	query();
			}
		});
		thread.start(); 
	 }

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e("","onConnectionSuspended");
		// Setting progress to 100 ends the poller so the dialog closes.
		service.edit().putInt("progress", 100).commit();
	 }

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e("", "連線中:"+mGoogleApiClient.isConnecting()); 
		// Ends the progress dialog before showing either the resolution screen or the error
		// dialog.
		service.edit().putInt("progress", 100).commit();
		  if (connectionResult.hasResolution()) {
			  Log.e("", "connectionResult:"+connectionResult.isSuccess());
	      try {
	        // The result arrives in onActivityResult under this request code; if the intent cannot
	        // be sent, the empty catch leaves the screen without a retry.
	        connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
	      } catch (IntentSender.SendIntentException e) {
	      }
	    } else {
	      // When no resolution exists, Play services shows its own error dialog for the code.
	      GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
	    }
	 }
	
	
	 @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	      case RESOLVE_CONNECTION_REQUEST_CODE:
	        // Only a successful resolution reconnects; the new dialog resets progress to 1 and
	        // starts another poller, while a cancel leaves backup off.
	        if (resultCode == RESULT_OK) {
	        	Log.e("","c");  
	          mGoogleApiClient.connect();
	          progressdialog(); 
	        }
	        break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	  }

	/**
	 * Progress comes only from the "progress" preference. The poller sets it to 1, checks it every
	 * 100 ms and copies values below 100 into the bar. At 100 or more it dismisses the dialog and
	 * posts message 1.
	 */
	private void progressdialog() {
		mydialog = new ProgressDialog(MoreActivity.this);
		// 設置ProgressDialog 标题
		// 設置ProgressDialog 样式为水平的Style
		mydialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mydialog.setTitle(getString(R.string.more_cloud_content_true));
		// 設置ProgressDialog 的进度条是否不明确
		mydialog.setIndeterminate(false);
		// 設置ProgressDialog 是否可以按退後键取消
		mydialog.setCancelable(false);
		mydialog.show();
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
			
						service.edit().putInt("progress", 1).commit();
						// The loop exits only when the stored value reaches 100 or the thread is
						// interrupted; an interrupt skips both the dismiss and message 1.
						while (service.getInt("progress", 1) < 100) {
						   Thread.sleep(100);  
						   // Rechecked so that a value of 100 or more is never written into the
						   // bar just before the dialog closes.
						   if(service.getInt("progress", 1)<100)
						   mydialog.setProgress(service.getInt("progress",1));
						}
						mydialog.dismiss();
					
					UImessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the generated views from the root layout; System.gc is only a hint to the
		// runtime.
		lay_menu.removeAllViews();
		if(mGoogleApiClient!=null&&mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
		System.gc();
		
	}
	  /**
	   * Returns the megabytes free on the filesystem holding the app's files directory, using
	   * integer division. For example, 2,000,000,000 bytes free gives 2,000,000,000/1024 =
	   * 1,953,125, then /1024 = 1907.
	   */
	  private long storage() {  
		  return (getFilesDir().getFreeSpace()
				   / 1024L) / 1024L;  
	    }
}

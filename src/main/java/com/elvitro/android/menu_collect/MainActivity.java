/*
 * Shows saved entries from the Collect table, split into four category tabs with a search box, and
 * handles adding, editing, deleting and sharing them and starting cloud sync. Startup runs through
 * messages to uiMessageHandler. getAds either reuses the screen size and density cached in the
 * "theme" preferences or measures them once (message 4). Message 0 then builds the whole layout in
 * code from those sizes and calls cloud(). getMenu reads rows on a worker thread, then fills the
 * shared list and posts message 2 or 3 on the UI thread, where the adapter is created or
 * refreshed. Nearly every size is a fraction of h and w, so add_Element must not run before they
 * are set.
 */
package com.elvitro.android.menu_collect;

import add_menu.AddMenu;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cloud.CloudService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import edit_menu.EditMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import menu_image.MenuImage;

import more.MoreActivity;

import schedule.SqlHeplerSchedule;

public class MainActivity extends Activity{
	/**
	 * Created in getAds. On a first run it is added to lay_home only so its height can be
	 * measured, then removed. It is placed at the top of lay_main only when add_Element decides to
	 * show an ad.
	 */
	private AdView adView;
	private ImageView enter_icon;
	private RelativeLayout lay_home;
	private LinearLayout lay_main;
	private LinearLayout food,drink,complex,yet;
	private ListView listview;
	/**
	 * Stays null until the first list load finishes. Handler cases 2 and 3 create it once and
	 * afterwards only notify it.
	 */
	private Menuadapter menuadapter;	
	private SharedPreferences theme;
	/**
	 * Reassigned by getAds, getMenu and progressdialog. Only the most recent thread is kept, and
	 * none of them is stopped.
	 */
	private Thread thread=null;
	/**
	 * The latest getMenu thread, which the next one waits for.
	 */
	private Thread menu_thread=null;
	/**
	 * Pixel height and width of lay_home, read from preferences or measured in handler case 4.
	 * Every layout size in add_Element and in the adapter is derived from them.
	 */
	private int h,w;
	private float density;
	private EditText search;	
	/**
	 * Current category "1" to "4", matching the highlighted tab. getMenu(0) uses it as the
	 * foodclass filter, and only iconChange changes it.
	 */
	private  String foodclasee="1";
	/**
	 * Text that getMenu(1) searches for. It is set by the search box listeners just before they
	 * call getMenu(1).
	 */
	private String search_item="";
	private  SqlHepler sqlhepler;
	private SqlHeplerSchedule sql_schedule;
	/**
	 * One map per row with the string keys id, name, address, phone, remark and img. It is cleared
	 * and refilled on the UI thread with the rows getMenu's worker thread read, and read by
	 * position in the adapter.
	 */
	private ArrayList<HashMap> list=new ArrayList<HashMap>();	
	private final static int RESOLVE_CONNECTION_REQUEST_CODE = 1;
	private final static int MORE_REQUEST_CODE = 2;
	private final static int ADD_REQUEST_CODE = 3;
	private ProgressDialog mydialog;
	/**
	 * Row index to scroll to after a reload. getMenu sets it to the index of the row whose id
	 * equals n_position_name, and handler case 2 scrolls there and resets both fields.
	 */
	private int n_position=0;
	private String n_position_name="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		enter_icon=(ImageView)findViewById(R.id.enter_icon);
		lay_home=(RelativeLayout)findViewById(R.id.lay_home);	
		sqlhepler=new SqlHepler();
		sqlhepler.dbhelper(this);	
		sql_schedule=new SqlHeplerSchedule();
		sql_schedule.dbhelper(this);
		theme=getSharedPreferences("theme",MODE_PRIVATE);		
		getAds();
	}	
	/**
	 * Decides what to do about cloud sync once the UI exists. If the service preference is on, it
	 * counts Schedule rows in state 0 or 1 as pending work. With pending work and a network, it
	 * shows the progress dialog and starts CloudService. With pending work and no network, it
	 * shows a dialog whose only button closes the activity. With nothing pending, it starts the
	 * service without a dialog. If sync is off, it offers to enable it, but only once.
	 */
	private void cloud(){
		SharedPreferences s=getSharedPreferences("service",MODE_PRIVATE);
		if(s.getBoolean("service",false)){	
			Cursor c=sql_schedule.select("Schedule", "state", "0");
			int new_data=c.getCount();
			c.close();
			c=sql_schedule.select("Schedule", "state", "1");
			int old_data=c.getCount();
			c.close();	
			if(new_data>0||old_data>0){				
				if(Check_Internet()){
					progressdialog();
					Intent it=new Intent();
					it.setClass(MainActivity.this, CloudService.class);
					startService(it);
				}else{
					AlertDialog.Builder b=new AlertDialog.Builder(MainActivity.this);
					b.setTitle(getString(R.string.more_cloud_importent));
					b.setMessage(getString(R.string.more_google_drive_no_internet));
					b.setPositiveButton(getString(R.string.more_check), new android.content.DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					});	
					b.show();
				}
			}else{
				// Nothing is pending, so the service is started without the progress dialog.
				Intent it=new Intent();
				it.setClass(MainActivity.this, CloudService.class);
				startService(it);	
			}	
		}else{
			if(!(s.getBoolean("cloud_enable_msg",false))){
				// The flag is stored before the dialog is shown, so the prompt appears at most
				// once even if the user dismisses it.
				s.edit().putBoolean("cloud_enable_msg",true).commit();
				AlertDialog.Builder b=new AlertDialog.Builder(this);
				b.setMessage(getString(R.string.more_cloud_title));
				b.setPositiveButton(getString(R.string.more_cloud_content_enable), new android.content.DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it=new Intent(MainActivity.this,MoreActivity.class);
						it.putExtra("cloud_enable", true);	
						// cloud_enable true tells MoreActivity it was opened from this prompt. The
						// more button sends false.
						startActivityForResult(it,MORE_REQUEST_CODE);	
					}
				});
				b.setNegativeButton(getString(R.string.add_cancel), null);
				b.show();
			}				
		}
	}		
	/**
	 * Lets worker threads hand work to uiMessageHandler. That handler is created as a field while
	 * the activity is constructed, so it handles messages on the main thread.
	 */
	public void UImessage(int key){
		Message msg = new Message();
		msg.what=key;
		uiMessageHandler.sendMessage(msg);
	}
	/**
	 * Prepares the banner and gets the screen size. If ad height, h, w and density are all cached
	 * and nonzero, it posts message 0 at once. Otherwise the banner is added to lay_home, and the
	 * thread waits for the first layout pass before posting message 4, which measures and caches
	 * the values.
	 */
	private void getAds(){
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);		
		// A zero cached ad height means no measurement has been stored yet, so the view must be in
		// the layout to get a height.
		if(theme.getInt("ad", 0)==0)lay_home.addView(adView);	
		  thread=new Thread(new Runnable() { 
			  @Override
				public void run() { 				 					    	
		    	  if(theme.getInt("ad", 0)!=0&&theme.getInt("h", 0)!=0&&theme.getInt("w", 0)!=0&&theme.getFloat("density", 0)!=0f){
		    		  density=theme.getFloat("density", 0);
		    		  h=theme.getInt("h", 0);
		    		  w=theme.getInt("w", 0);
		    		  UImessage(0);
		    	  }else{
			  		// Polls every 50 ms while the ad height and both layout dimensions are all
			  		// still zero, so it ends as soon as any one is nonzero. There is no timeout.
			  		while(adView.getHeight()==0&&lay_home.getHeight()==0&&lay_home.getWidth()==0){
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}  					
		  			}
			  		UImessage(4);
		    	  }
		  	}	 
		  });
		  thread.start();		  
	}
	/**
	 * Sets the accountAD preference to true if a Google account on the device matches one of two
	 * fixed account names. While that flag is true, add_Element never shows the ad.
	 */
	private void account(){
		AccountManager am=(AccountManager)getSystemService(ACCOUNT_SERVICE); //系統
		Account[] ac=am.getAccountsByType("com.google");	
		for (Account account : ac) {
			if(account.name.equals("first.owner@mail.example")||account.name.equals("second.owner@mail.example")){
				theme.edit().putBoolean("accountAD", true).commit();				
				break;
			}
		}
	}	
	/**
	 * Builds the screen in code inside lay_home. A title bar takes the top 10% of h, a content
	 * area takes the next 80%, and a tab bar takes the bottom 10%. For example, with h=1800 the
	 * title bar is 180 px high, lay_main runs from y=180 for 1440 px, and the tabs start at
	 * y=1620. The left 75% of the title bar holds the search box and the right 25% holds the add
	 * and more buttons.
	 */
	private void add_Element(){
		RelativeLayout lay_title=new RelativeLayout(this);
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h*0.1f));
		params.setMargins(0, 0, 0, 0);
		lay_title.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
		lay_home.addView(lay_title, params);		
		LinearLayout lay_title_left=new LinearLayout(this);//左區域
		params=new LayoutParams(Math.round(w*0.75f),Math.round(h*0.1f));
		params.setMargins(0, 0, 0, 0);
		lay_title.addView(lay_title_left, params);
		lay_title_left.setOrientation(LinearLayout.HORIZONTAL);
		lay_title_left.setGravity(Gravity.CENTER_VERTICAL);
		// Left inset is 6% of the left area width. For example, with w=1080 the area is 810 px
		// wide and the inset rounds 48.6 to 49 px.
		lay_title_left.setPadding(Math.round(w*0.75f*0.06f), 0, 0, 0);
		RelativeLayout search_icon=new RelativeLayout(this);
		search_icon.setBackgroundResource(R.drawable.search);
		params=new LayoutParams(Math.round(h*0.1f*0.6f),Math.round(h*0.1f*0.6f));
		lay_title_left.addView(search_icon, params);
		search=new EditText(this);	
		search.setHint(getString(R.string.search_hint));	
		search.setInputType(InputType.TYPE_CLASS_TEXT);		
		search.setHintTextColor(Color.parseColor("#f0f0f0"));
		search.setTextColor(Color.parseColor("#f0f0f0"));
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Tints the EditText's default underline to the same light grey as its text.
		search.getBackground().setColorFilter(0xfff0f0f0, PorterDuff.Mode.SRC_ATOP);

		params=new LayoutParams(LayoutParams.MATCH_PARENT,Math.round(h*0.1f*0.9f));
		lay_title_left.addView(search,params);
		// Tapping the box reruns the current query. Empty text reloads the current category and
		// any other text runs a search.
		search.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				if(search.getText().toString().equals("")){
					getMenu(0);
				}else{
					search_item=search.getText().toString();
					getMenu(1);
				}
			}
		});
		// Every text change starts a new getMenu thread. Clearing the box back to empty returns to
		// the category list instead of searching for an empty string.
		search.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().equals("")){
					getMenu(0);
				}else{
					search_item=s.toString();	
					getMenu(1);
				}
			}					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}					
			@Override
			public void afterTextChanged(Editable s) {}
		});		
		LinearLayout lay_title_right=new LinearLayout(this);//右區域
		lay_title_right.setGravity(Gravity.RIGHT);
		params=new LayoutParams(Math.round(w*0.25f),Math.round(h*0.1f));
		// Inside the RelativeLayout, the right area is pushed past the left area by a left margin
		// equal to the left area's width.
		params.setMargins(Math.round(w*0.75f), 0, 0, 0);
		lay_title.addView(lay_title_right, params);

		RelativeLayout lay_new=new RelativeLayout(this);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h*0.1f));
		lay_new.setGravity(Gravity.CENTER);
		lay_title_right.addView(lay_new, params);
		RelativeLayout add=new RelativeLayout(this);
		params=new LayoutParams(Math.round(h*0.1f*0.7f),Math.round(h*0.1f*0.7f));
		add.setBackgroundResource(R.drawable.btn_add);
		lay_new.addView(add, params);
		lay_new.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				search_cancel();
				// storage() returns the megabytes free on the files volume. AddMenu opens only
				// when that value is at least 5; otherwise a toast is shown.
				if(storage()>=5){
					Intent it=new Intent();
					it.setClass(MainActivity.this, AddMenu.class);
					startActivityForResult(it, ADD_REQUEST_CODE);
					System.gc();
				}else{
					Toast.makeText(MainActivity.this, getString(R.string.add_storage), Toast.LENGTH_SHORT).show();
				}
							
			}
		});
		RelativeLayout lay_more=new RelativeLayout(this);
		params=new LayoutParams(LayoutParams.WRAP_CONTENT,Math.round(h*0.1f));
		lay_more.setGravity(Gravity.CENTER);
		lay_title_right.addView(lay_more, params);
		RelativeLayout more=new RelativeLayout(this);
		params=new LayoutParams(Math.round(h*0.1f*0.7f),Math.round(h*0.1f*0.7f));
		more.setBackgroundResource(R.drawable.btn_more);
		lay_more.addView(more, params);	
		more.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				search_cancel();
				Intent it=new Intent();
				it.setClass(MainActivity.this, MoreActivity.class);
				// false marks a plain visit. cloud() sends true when it opens MoreActivity from
				// its enable prompt.
				it.putExtra("cloud_enable", false);	
				startActivityForResult(it,MORE_REQUEST_CODE);
			}
		});
		LinearLayout lay_t=new LinearLayout(this);
		lay_t.setOrientation(LinearLayout.VERTICAL);
		lay_t.setGravity(Gravity.TOP);
		params=new LayoutParams(w,Math.round(h*0.1f));
		// The tab bar sits under the title and content areas, offset by 90% of h from the top.
		params.setMargins(0, Math.round(h*0.9f), 0, 0);
		lay_home.addView(lay_t, params);
		LinearLayout lay_table=new LinearLayout(this);
		lay_table.setOrientation(LinearLayout.HORIZONTAL);
		lay_table.setGravity(Gravity.CENTER);
		lay_t.addView(lay_table);
		food=new LinearLayout(this);
		food.setOrientation(LinearLayout.VERTICAL);	
		food.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		food.setPadding(0, 0, 0,Math.round(h*0.1f*0.06f));
		// The food tab starts highlighted with the onclick colour, matching foodclasee's initial
		// "1". The other tabs use the title colour.
		food.setBackgroundColor(Color.parseColor(theme.getString("onclick", "#bd5555")));
		params=new LayoutParams(Math.round(w*0.25f),Math.round(h*0.1f));		
		lay_table.addView(food, params);
		RelativeLayout f=new RelativeLayout(this);
		f.setBackgroundResource(R.drawable.icon_food_r);
		params=new LayoutParams(Math.round(h*0.1f*0.6f),Math.round(h*0.1f*0.6f));
		food.addView(f, params);		
		TextView txt_f=new TextView(this);
		txt_f.setText(getString(R.string.add_food));
		// setTextSize takes scaled units, so the pixel size is divided by density. For example,
		// h=1800 gives round(36.0)=36 px, and with density 3 the size is 12.
		txt_f.setTextSize(Math.round(h*0.1f*0.2f)/density);
		txt_f.setGravity(Gravity.CENTER);
		txt_f.setTextColor(Color.parseColor("#f0f0f0"));
		params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		food.addView(txt_f,params);		
		drink=new LinearLayout(this);
		drink.setOrientation(LinearLayout.VERTICAL);
		drink.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		drink.setPadding(0, 0, 0,Math.round(h*0.1f*0.06f));
		drink.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
		params=new LayoutParams(Math.round(w*0.25f),Math.round(h*0.1f));		
		lay_table.addView(drink, params);
		RelativeLayout d=new RelativeLayout(this);
		d.setBackgroundResource(R.drawable.icon_drink_r);
		params=new LayoutParams(Math.round(h*0.1f*0.6f),Math.round(h*0.1f*0.6f));
		drink.addView(d, params);		
		TextView txt_d=new TextView(this);
		txt_d.setText(getString(R.string.add_drink));
		txt_d.setTextSize(Math.round(h*0.1f*0.2f)/density);
		txt_d.setGravity(Gravity.CENTER);
		txt_d.setTextColor(Color.parseColor("#f0f0f0"));
		params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		drink.addView(txt_d,params);		
		complex=new LinearLayout(this);
		complex.setOrientation(LinearLayout.VERTICAL);	
		complex.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		complex.setPadding(0, 0, 0,Math.round(h*0.1f*0.06f));
		complex.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
		params=new LayoutParams(Math.round(w*0.25f),Math.round(h*0.1f));		
		lay_table.addView(complex, params);
		RelativeLayout c=new RelativeLayout(this);
		c.setBackgroundResource(R.drawable.icon_complex_r);
		params=new LayoutParams(Math.round(h*0.1f*0.6f),Math.round(h*0.1f*0.6f));
		complex.addView(c, params);		
		TextView txt_c=new TextView(this);
		txt_c.setText(getString(R.string.add_complex));
		txt_c.setTextSize(Math.round(h*0.1f*0.2f)/density);
		txt_c.setGravity(Gravity.CENTER);
		txt_c.setTextColor(Color.parseColor("#f0f0f0"));
		params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		complex.addView(txt_c,params);		
		yet=new LinearLayout(this);
		yet.setOrientation(LinearLayout.VERTICAL);	
		yet.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		yet.setPadding(0, 0, 0,Math.round(h*0.1f*0.06f));
		yet.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
		params=new LayoutParams(Math.round(w*0.25f),Math.round(h*0.1f));
		lay_table.addView(yet, params);
		RelativeLayout y=new RelativeLayout(this);
		y.setBackgroundResource(R.drawable.icon_yet_r);
		params=new LayoutParams(Math.round(h*0.1f*0.6f),Math.round(h*0.1f*0.6f));
		yet.addView(y, params);		
		TextView txt_y=new TextView(this);
		txt_y.setText(getString(R.string.add_yet));
		txt_y.setTextSize(Math.round(h*0.1f*0.2f)/density);
		txt_y.setGravity(Gravity.CENTER);
		txt_y.setTextColor(Color.parseColor("#f0f0f0"));
		params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		yet.addView(txt_y,params);		
		lay_main=new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);		
		params=new LayoutParams(w,Math.round(h*0.8f));
		params.setMargins(0, Math.round(h*0.1f), 0, 0);
		lay_main.setBackgroundResource(R.drawable.back1);
		lay_home.addView(lay_main,params);	
		// Focus goes to lay_main, so the search field does not start out focused.
		lay_main.setFocusable(true);
		lay_main.setFocusableInTouchMode(true);
		lay_main.requestFocus();		
		Cursor cursor=sqlhepler.select("Collect",null,null);
		// The banner goes at the top of the list area only with a network, at least one saved
		// entry and accountAD unset. Message 1 then loads the ad on the UI thread.
		if(Check_Internet()&&(cursor.getCount()>0)&&(!theme.getBoolean("accountAD", false))){
			lay_main.addView(adView);
			UImessage(1);
		}
		cursor.close();
		listview=new ListView(this);
		listview.setDividerHeight(0);
		params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		lay_main.addView(listview,params);
		// First load of the default category. The adapter itself is created later, in handler case
		// 2 or 3.
		getMenu(0);	
		food.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v){
				iconChange(1);
			}
		});		
		drink.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v){
				iconChange(2);	
			}
		});		
		complex.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				iconChange(3);		
			}
		});		
		yet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				iconChange(4);
			}
		});			
			// The startup icon is hidden only after the full layout exists.
			enter_icon.setVisibility(View.GONE);
			lay_home.setVisibility(View.VISIBLE);
			listview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any drag on the list drops search focus and hides the keyboard. Returning
					// false lets the list still handle the touch and scroll.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {				
					case MotionEvent.ACTION_MOVE:
						search_cancel();
						break;
					}
					return false;
				}
			});
			System.gc();
	}
	/**
	 * Does nothing unless the search box has focus. Otherwise it hides the soft keyboard using the
	 * focused view's window token and clears the focus.
	 */
	private void search_cancel(){
		if (search.isFocused()) {
		    View view = this.getCurrentFocus();
		    IBinder mIBinder = view.getWindowToken();
		    InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(mIBinder, InputMethodManager.HIDE_NOT_ALWAYS);
		    lay_home.setFocusableInTouchMode(true);
		    search.clearFocus();
		}
	}
	/**
	 * Switches to category key 1 to 4. It sets the content background, gives the chosen tab the
	 * onclick colour and the others the title colour, stores the key as foodclasee and reloads.
	 * Any other key leaves the category unchanged and just reloads it.
	 */
	private void iconChange(int key){
		search_cancel();
		if(key==1){			
			lay_main.setBackgroundResource(R.drawable.back1);
			food.setBackgroundColor(Color.parseColor(theme.getString("onclick", "#bd5555")));
			drink.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			complex.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			yet.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			foodclasee="1";
		}else if(key==2){
			lay_main.setBackgroundResource(R.drawable.back2);
			food.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			drink.setBackgroundColor(Color.parseColor(theme.getString("onclick", "#bd5555")));
			complex.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			yet.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			foodclasee="2";
		}else if(key==3){
			lay_main.setBackgroundResource(R.drawable.back3);
			food.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			drink.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			complex.setBackgroundColor(Color.parseColor(theme.getString("onclick", "#bd5555")));
			yet.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			foodclasee="3";
		}else if(key==4){
			lay_main.setBackgroundResource(R.drawable.back4);
			food.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			drink.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			complex.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
			yet.setBackgroundColor(Color.parseColor(theme.getString("onclick", "#bd5555")));
			foodclasee="4";
		}
		System.gc();
		getMenu(0);
	}	
	/**
	 * Binds list rows to card views built in code. Each card has the name, address, phone and
	 * remark text, an edit button, and a strip of action buttons that changes per row.
	 */
	class Menuadapter extends BaseAdapter{
		private LayoutInflater mInflater=null;
		private RelativeLayout.LayoutParams params;
		@SuppressWarnings("static-access")
		public Menuadapter(){					   
			mInflater=(LayoutInflater)(MainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE));
		}	
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Always 0. Rows are identified only by position in list.
			return 0;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			
			try {
				
			// s first counts which optional fields are present. It then becomes the width of each
			// button in the action strip: the share button plus one button per present field
			// divide the card width evenly.
			int s=0,bottom = 0,delete_item=position;
			if(!((list.get(position).get("address")).toString().equals(""))) s++;
			if(!((list.get(position).get("phone")).toString().equals(""))) s++;			
			if(((list.get(position).get("img")).toString().equals("1"))) s++;
			// For example, with w=1080 the card is 907.2 px wide. A row with address and phone
			// gives s=2, and 907.2/3 rounds to 302 px for each of the share, map and call buttons.
			if(s==0){
				s=Math.round(w*0.84f);
			}else if (s<2){
				s=Math.round(w*0.84f/2);
			}else if (s<3){
				s=Math.round(w*0.84f/3);
			}else if (s<4){
				s=Math.round(w*0.84f/4);
			}
			// Only the last row gets bottom padding, so the final card does not touch the bottom
			// edge of the list.
			if(position==list.size()-1) bottom=Math.round(w*0.08f);
			final ViewHolder holder;
			// The card structure is built only when no recycled view is given. The holder keeps
			// references so later binds only swap text and children.
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.listview_item, null);
				holder=new ViewHolder();				
				holder.lay=(LinearLayout)convertView.findViewById(R.id.listview_item_laymain);
				holder.lay.setGravity(Gravity.CENTER);				
				LinearLayout main=new LinearLayout(MainActivity.this);
				main.setOrientation(LinearLayout.VERTICAL);
				params=new LayoutParams(Math.round(w*0.84f),LayoutParams.WRAP_CONTENT);
				main.setBackgroundColor(0xffffffff);
				holder.lay.addView(main,params);
				holder.lay.setOnClickListener(null);				
				
				LinearLayout one=new LinearLayout(MainActivity.this);
				one.setOrientation(LinearLayout.HORIZONTAL);
				main.addView(one);				
				holder.two=new LinearLayout(MainActivity.this);				
				holder.one_left=new LinearLayout(MainActivity.this);
				holder.one_left.setOrientation(LinearLayout.VERTICAL);
				holder.one_left.setPadding(Math.round(w*0.02f), Math.round(w*0.01f), 0, 0);	
				params=new LayoutParams(Math.round(w*0.84f*0.8f),LayoutParams.WRAP_CONTENT);
				one.addView(holder.one_left,params);	
				//-------名字------				
				holder.name=new TextView(MainActivity.this);
				holder.name.setTextSize((w*0.07f)/density);
				holder.name.setTextColor(Color.parseColor("#616161"));
				// The action strip is w*0.4*0.3 high. For example, w=1080 gives 129.6, which
				// rounds to 130 px.
				params=new LayoutParams(-1,Math.round((w*0.4f)*0.3f));		
				holder.two.setBackgroundColor(Color.parseColor("#fcfcfc"));
				main.addView(holder.two,params);	
				holder.two_share=new LinearLayout(MainActivity.this);
				holder.two_share.setGravity(Gravity.CENTER);
				holder.two_share.setBackgroundResource(R.drawable.btn_two);		
					ImageView share_icon=new ImageView(MainActivity.this);			
					// Icons are decoded at half the strip height. For example, w=1080 gives
					// round(64.8)=65 px, so a larger drawable is subsampled by decode.
					share_icon.setImageBitmap(decode(getResources(),R.drawable.share, Math.round((w*0.4f)*0.3f*0.5f), Math.round((w*0.4f)*0.3f*0.5f)));
					params=new LayoutParams(Math.round((w*0.4f)*0.3f*0.5f),Math.round((w*0.4f)*0.3f*0.5f));
					holder.two_share.addView(share_icon,params);
					TextView share_txt=new TextView(MainActivity.this);
					share_txt.setText(" "+getString(R.string.item_share));
					share_txt.setTextSize((w*0.04f)/density);
					share_txt.setTextColor(Color.parseColor("#808080"));
					holder.two_share.addView(share_txt);
				holder.address=new TextView(MainActivity.this);
				holder.address.setTextSize((w*0.04f)/density);
				holder.address.setTextColor(Color.parseColor("#828282"));
				holder.two_map=new LinearLayout(MainActivity.this);
				holder.two_map.setGravity(Gravity.CENTER);
				holder.two_map.setBackgroundResource(R.drawable.btn_two);
					ImageView map_icon=new ImageView(MainActivity.this);
					map_icon.setImageBitmap(decode(getResources(),R.drawable.map, Math.round((w*0.4f)*0.3f*0.5f), Math.round((w*0.4f)*0.3f*0.5f)));
					params=new LayoutParams(Math.round((w*0.4f)*0.3f*0.5f),Math.round((w*0.4f)*0.3f*0.5f));
					holder.two_map.addView(map_icon,params);
					TextView map_txt=new TextView(MainActivity.this);
					map_txt.setText(" "+getString(R.string.item_map));
					map_txt.setTextSize((w*0.04f)/density);
					map_txt.setTextColor(Color.parseColor("#808080"));
					holder.two_map.addView(map_txt);
				holder.two_img=new LinearLayout(MainActivity.this);
				holder.two_img.setGravity(Gravity.CENTER);
				holder.two_img.setBackgroundResource(R.drawable.btn_two);
					ImageView img_icon=new ImageView(MainActivity.this);
					img_icon.setImageBitmap(decode(getResources(),R.drawable.album, Math.round((w*0.4f)*0.3f*0.5f), Math.round((w*0.4f)*0.3f*0.5f)));
					params=new LayoutParams(Math.round((w*0.4f)*0.3f*0.5f),Math.round((w*0.4f)*0.3f*0.5f));
					holder.two_img.addView(img_icon,params);
					TextView img_txt=new TextView(MainActivity.this);
					img_txt.setText(" "+getString(R.string.item_img));
					img_txt.setTextSize((w*0.04f)/density);
					img_txt.setTextColor(Color.parseColor("#808080"));
					holder.two_img.addView(img_txt);
				holder.phone=new TextView(MainActivity.this);
				holder.phone.setTextSize((w*0.04f)/density);
				holder.phone.setTextColor(Color.parseColor("#828282"));
				holder.two_call=new LinearLayout(MainActivity.this);
				holder.two_call.setGravity(Gravity.CENTER);
				holder.two_call.setBackgroundResource(R.drawable.btn_two);
					ImageView call_icon=new ImageView(MainActivity.this);
					call_icon.setImageBitmap(decode(getResources(),R.drawable.phone_item, Math.round((w*0.4f)*0.3f*0.5f), Math.round((w*0.4f)*0.3f*0.5f)));
					params=new LayoutParams(Math.round((w*0.4f)*0.3f*0.5f),Math.round((w*0.4f)*0.3f*0.5f));
					holder.two_call.addView(call_icon,params);
					TextView call_txt=new TextView(MainActivity.this);
					call_txt.setText(" "+getString(R.string.item_call));
					call_txt.setTextSize((w*0.04f)/density);
					call_txt.setTextColor(Color.parseColor("#808080"));
					holder.two_call.addView(call_txt);
				holder.remark=new TextView(MainActivity.this);
				holder.remark.setTextSize((w*0.04f)/density);
				holder.remark.setTextColor(Color.parseColor("#828282"));
				LinearLayout one_right=new LinearLayout(MainActivity.this);
				one_right.setOrientation(LinearLayout.HORIZONTAL);
				one_right.setGravity(Gravity.RIGHT);
				params=new LayoutParams(Math.round(w*0.84f*0.2f),LayoutParams.WRAP_CONTENT);
				one.addView(one_right,params);				
				holder.btn_edit=new RelativeLayout(MainActivity.this);
				holder.btn_edit.setBackgroundResource(R.drawable.btn_edit);
				params=new LayoutParams(Math.round((w*0.84f*0.2f)/2),Math.round((w*0.84f*0.2f)/2));		
				one_right.addView(holder.btn_edit,params);				
				convertView.setTag(holder);
			}else{				
				holder=(ViewHolder)convertView.getTag();			
			}
				
			// Padding is reapplied on every bind, because a recycled view may have been the last
			// row with the extra bottom padding.
			holder.lay.setPadding(Math.round(w*0.08f),Math.round(w*0.08f), Math.round(w*0.08f),bottom);			
			//--------------名字----------
			holder.name.setText(list.get(position).get("name").toString()+"");
			// -1 is MATCH_PARENT, so each strip button gets width s and the full strip height.
			params=new RelativeLayout.LayoutParams(s,-1);		
			// Both containers are emptied on every bind, so a recycled view does not keep the
			// previous row's lines or buttons.
			holder.two.removeAllViews();
			holder.one_left.removeAllViews();
			holder.one_left.addView(holder.name);
			// The share button is shown if any of name, address, phone or image is present.
			if((!list.get(position).get("address").toString().equals(""))||(!list.get(position).get("phone").toString().equals(""))
				||(list.get(position).get("img").toString().equals("1"))||(!list.get(position).get("name").toString().equals(""))){
				holder.two.addView(holder.two_share,params);
				// delete_item is the captured position. Every click handler reads list at that
				// position when clicked, not when bound.
				holder.two_share.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v){
						
						AlertDialog.Builder  b=new AlertDialog.Builder(MainActivity.this);
						// The image share choice is offered only when the row's img flag is "1".
						// The text share choice is always offered.
						if((list.get(delete_item).get("img").toString().equals("1"))){
							b.setPositiveButton(getString(R.string.item_share_image), new android.content.DialogInterface.OnClickListener() {								
								@Override
								public void onClick(DialogInterface dialog, int which){
									ArrayList<Uri> imageUris = new ArrayList<Uri>();									
								    // An entry has at most four images, named id_0.jpg to id_3.jpg
								    // in the app's files directory. Missing indexes are skipped.
								    for(int i=0;i<4;i++){
								    	String name=list.get(delete_item).get("id").toString()+"_"+i+".jpg";
								    	File file = new File(getFilesDir().getPath(),name);
								    	if(file.exists()){
									    	try {
												// Each image is copied to external cache so that the
												// shared file URI points outside the app's private
												// files directory.
												imageUris.add(Uri.fromFile(GoCopyFile(name,file)));
											} catch (IOException e) {
												e.printStackTrace();
											}
								    	}
								    }
								    Intent shareIntent = new Intent();
								    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
								    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
								    shareIntent.setType("image/*");
								    // Request code 1001 makes onActivityResult start ClearService
								    // once the chooser returns.
								    startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.item_share)), 1001);
								}
							});
						}
						b.setNegativeButton(getString(R.string.item_share_content), new android.content.DialogInterface.OnClickListener() {								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String title=list.get(delete_item).get("name").toString();
								String address=list.get(delete_item).get("address").toString();
								String phone=list.get(delete_item).get("phone").toString();
								String remark=list.get(delete_item).get("remark").toString();									
								// Only non-empty fields are included, as "label:value", with a
								// newline after each field except the remark, which comes last.
								String body="";	
								if(!(title.equals(""))) body+=getString(R.string.add_name)+":"+title+"\n";
								if(!(address.equals(""))) body+=getString(R.string.add_address)+":"+address+"\n";
								if(!(phone.equals(""))) body+=getString(R.string.add_phone)+":"+phone+"\n";
								if(!(remark.equals(""))) body+=getString(R.string.add_remark)+":"+remark;
								Intent sharingIntent = new Intent(Intent.ACTION_SEND);
							    sharingIntent.setType("text/plain");						    
							    sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
							    startActivity(Intent.createChooser(sharingIntent, getString(R.string.item_share)));
							}
						});
						b.show();
					}
				});
			}
			if(!(list.get(position).get("address").toString().equals(""))){	
				holder.address.setText(list.get(position).get("address").toString()+"");
				holder.one_left.addView(holder.address);
				holder.two.addView(holder.two_map,params);
				holder.two_map.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v){					
		    			map(list.get(delete_item).get("address").toString());				    			
					}
				});
			}
			if((list.get(position).get("img").toString().equals("1"))){	
				holder.two.addView(holder.two_img,params);
				holder.two_img.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v){	
						Intent it=new Intent(MainActivity.this, MenuImage.class);
						it.putExtra("name", list.get(delete_item).get("id").toString());
						try {
							startActivity(it);
						} catch (OutOfMemoryError e) {
							// An OutOfMemoryError while starting the image viewer is caught and
							// shown as a toast instead of ending the app.
							Toast.makeText(MainActivity.this, "OutOfMemoryError", Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}				
			if(!(list.get(position).get("phone").toString().equals(""))){
				holder.phone.setText(list.get(position).get("phone").toString()+"");
				holder.one_left.addView(holder.phone);
				holder.two.addView(holder.two_call,params);	
				holder.two_call.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in; it does not
						// place the call.
						Intent myIntentDial = new Intent("android.intent.action.DIAL",Uri.parse("tel:"+list.get(delete_item).get("phone").toString()));
						startActivity(myIntentDial);					
					}
				});
			}
			if(!(list.get(position).get("remark").toString().equals(""))){
				holder.remark.setText("("+list.get(position).get("remark").toString()+")");
				holder.one_left.addView(holder.remark);
			}				
			holder.btn_edit.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertdialog = new AlertDialog.Builder(MainActivity.this);
			        alertdialog.setPositiveButton(getString(R.string.item_edit), new DialogInterface.OnClickListener() {
		                  @Override
		                  public void onClick(DialogInterface dialog, int which) {	          	                      	               	  
		                	  // Remembers the edited entry's id, so the reload after EditMenu
		                	  // returns scrolls back to this row.
		                	  n_position_name=list.get(delete_item).get("id").toString();
		                	  Intent it=new Intent(MainActivity.this, EditMenu.class);
		                	  it.putExtra("name", list.get(delete_item).get("id").toString());
		                	  startActivityForResult(it, ADD_REQUEST_CODE);
		                  }
		              });
			        alertdialog.setNegativeButton(getString(R.string.item_delete), new DialogInterface.OnClickListener() {
		                  @Override
		                  public void onClick(DialogInterface dialog, int which){		                	  
		          			  AlertDialog.Builder b=new AlertDialog.Builder(MainActivity.this);
		          			  b.setMessage(list.get(delete_item).get("name").toString());
		          			  b.setPositiveButton(getString(R.string.item_delete), new android.content.DialogInterface.OnClickListener() {								
		                  			@Override
		                  			public void onClick(DialogInterface dialog, int which) {
		                  				// The delete sequence: queue a sync record if needed,
		                  				// remove the database row, remove its image files, start
		                  				// CloudService, then update the list in memory.
		                  				String key= list.get(delete_item).get("id").toString();
		                  				int m=0;
		                            	Cursor cursor= sql_schedule.select("Schedule", "state", "0");
		                            	m=m+cursor.getCount();
		                            	cursor.close();
		                            	cursor= sql_schedule.select("Schedule", "state", "1");
		                            	m=m+cursor.getCount();
		                            	cursor.close();
		                            	SharedPreferences s=getSharedPreferences("service",MODE_PRIVATE);
		                            	// A DELETE Schedule record with the entry id is added
		                            	// only when sync is on and no state 0 or 1 rows are
		                            	// already pending.
		                            	if(s.getBoolean("service",false)&&m==0)sql_schedule.insert_schedule(CloudService.DELETE,Long.parseLong(key));
		                            	sqlhepler.delete("Collect", "_ID",key);		                            	
		                            	for(int i=0;i<4;i++){
		                            		File f=new File (getFilesDir(),key+"_"+i+".jpg");
		                            		if(f.exists()) f.delete();
		                            	}		                            	
		                            	Intent it=new Intent(MainActivity.this,CloudService.class);
		                            	startService(it);
		                            	// The row is removed from the in-memory list and the
		                            	// adapter notified, instead of reloading from the
		                            	// database.
		                            	list.remove(delete_item);								    	
								    	menuadapter.notifyDataSetChanged();	
								    }
		                  		});
		                  		b.setNegativeButton(getString(R.string.add_cancel), null);
		                  		b.show();					    	  	
		                	  }
		                  });						         
		                 alertdialog.show(); 
					}
				});
				} catch (IndexOutOfBoundsException e) {
					// If the position is no longer in list, the exception is logged and the view
					// is returned without being bound.
					Log.e("","IndexOutOfBoundsException");
				}
			return convertView;
		}		
	}	
	/**
	 * Holds the views getView reuses for each card. Of the containers, one_left holds the text
	 * lines, two holds the action buttons, and lay is the inflated root.
	 */
	private class ViewHolder{
		LinearLayout lay;
		TextView name,address,phone,remark;	
		RelativeLayout btn_edit;
		LinearLayout one_left,two;
		LinearLayout two_share,two_map,two_img,two_call;
	}	
	/**
	 * Loads rows on a new thread. k==0 loads the current category ordered by select_order_desc,
	 * and any other k searches for search_item. The thread then posts message 2 if rows were
	 * found, or message 3 if the cursor is null or empty.
	 */
	private void getMenu(final int k){
		// Each load waits for the one before it, so the newest request is shown last.
		final Thread previous=menu_thread;
		thread =new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					if(previous!=null)previous.join();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				Cursor cursor;
				if(k==0){
					cursor=sqlhepler.select_order_desc("Collect","foodclass",foodclasee, "1");
				}else{
					cursor=sqlhepler.select_item("Collect", search_item);
				}			
				// Rows are gathered here and put into list on the UI thread, which alone reads and
				// changes it; the handler runs that before message 2 or 3, so a query with no
				// results leaves the list empty for message 3.
				final ArrayList<HashMap> rows=new ArrayList<HashMap>();
				Runnable show=new Runnable(){
					@Override
					public void run(){
						list.clear();
						list.addAll(rows);
					}
				};
				if(cursor!=null&&cursor.getCount()!=0){	
					int p=-1;
					cursor.moveToPrevious();					
					while(cursor.moveToNext()){
						HashMap item= new HashMap();
						// Columns are read by index: 0 id, 1 name, 2 address, 3 phone, 4 remark, 6
						// img. Column 5 is not read.
						item.put("id", cursor.getString(0));
						item.put("name", cursor.getString(1));
						item.put("address", cursor.getString(2));
						item.put("phone", cursor.getString(3));
						item.put("remark", cursor.getString(4));
						item.put("img", cursor.getString(6));
						rows.add(item);p++;
						// p is the index of the row just added, so n_position ends up at the
						// edited entry's position if it is in the results.
						if(cursor.getString(0).equals(n_position_name))n_position=p;
					}
					cursor.close();
					uiMessageHandler.post(show);
					UImessage(2);
				}else{	
					if(cursor!=null)cursor.close();
					uiMessageHandler.post(show);
					UImessage(3);					
				}
			}
		});
		menu_thread=thread;
		thread.start();
	}
	/**
	 * Returns true only when there is an active network and it reports itself available. It does
	 * not check whether the network actually reaches the internet.
	 */
	private boolean Check_Internet(){
		boolean internet=false;
		ConnectivityManager cManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=cManager.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable()){
				internet=true;
		}
		return internet;
	}
	/**
	 * Opens the address as a geo search query, sent only to the Google Maps app because of
	 * setPackage.
	 */
	private void map(String address){
		Uri gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(address));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		startActivity(mapIntent);	
	}	
	/**
	 * Copies wantfile into the external cache directory under the name comepath, replacing any
	 * existing file with that name. It copies in 1 KB chunks until read returns no more bytes, and
	 * returns the new file.
	 */
	public File GoCopyFile(String comepath,File wantfile) throws IOException{
		File newfile=new File(getExternalCacheDir(),comepath);
		if(newfile.exists()) newfile.delete();
		InputStream   in   =   new   FileInputStream(wantfile);  
		OutputStream out = new FileOutputStream(newfile); 
		byte[] buf = new byte[1024]; 
		int len;
		while ((len = in.read(buf)) > 0){ 
			out.write(buf, 0, len); 
		}	
		in.close(); 
		out.close();
		return newfile;
	}	
	@Override
	protected void onStart() {
		super.onStart();	
	}
	/**
	 * Shows a non-cancelable progress dialog and, on a thread, follows the "progress" value in the
	 * "service" preferences. Once that value reaches 100, the dialog is dismissed and the Schedule
	 * table is checked again. If rows in state 0 or 1 remain, message 5 shows the dialog that
	 * closes the activity; otherwise the list is reloaded.
	 */
	private void progressdialog(){
		final SharedPreferences s=getSharedPreferences("service",MODE_PRIVATE);
		mydialog = new ProgressDialog(MainActivity.this);
		mydialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//進度條風格
		mydialog.setTitle(getString(R.string.more_cloud_content_true));
		mydialog.setIndeterminate(false);
		mydialog.setCancelable(false);
		mydialog.show();
		thread=new Thread(new Runnable() { 
		  		@Override
				public void run() {    	        				
					    	try {
					    		// Resets progress to 1 before polling, so a finished value of 100
					    		// left from an earlier sync does not end the wait at once. Nothing
					    		// in this class raises the value further.
					    		s.edit().putInt("progress", 1).commit();
					    		// Checks every 100 ms with no timeout. Values of 100 or more are
					    		// never passed to the dialog.
					    		while(s.getInt("progress",1)<100){
									Thread.sleep(100);
									if(s.getInt("progress",1)<100) mydialog.setProgress(s.getInt("progress",1));
								}
								Thread.sleep(500);
								mydialog.dismiss(); 
								Cursor c=sql_schedule.select("Schedule", "state", "0");
								int new_data=c.getCount();
								c.close();
								c=sql_schedule.select("Schedule", "state", "1");
								int old_data=c.getCount();
								c.close();	
								if(new_data>0||old_data>0){
										UImessage(5);					    			
					    	 	}else{
					    	 		// The Collect helper is reopened before the reload, so the new
					    	 		// query runs through a fresh helper after the sync.
					    	 		sqlhepler.dbhelper(MainActivity.this);		
					    	 		getMenu(0);
					    	 	}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}    
				}
		});
		  thread.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch (requestCode) {
			
				
			case MORE_REQUEST_CODE:
				// When MoreActivity returns OK, this activity closes and starts a new copy of
				// itself, so the whole screen is rebuilt from scratch.
				if(resultCode==RESULT_OK){	
					finish();
					Intent it=new Intent();
					it.setClass(MainActivity.this, MainActivity.class);
					startActivity(it);
				}	
			break;
			case ADD_REQUEST_CODE:
				// A result code of 1 to 4 is treated as the saved entry's category. The matching
				// tab is selected and its list is reloaded.
				if(resultCode>=1&&resultCode<=4) iconChange(resultCode);	
			break;
			case 100:
				// data.getData() runs before the null check on the URI, so this case assumes a
				// non-null data Intent.
				Uri uri = data.getData();				
				if (null != uri) {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
					shareIntent.setType("image/jpeg");
					startActivity(Intent.createChooser(shareIntent, ""));
				}	
			break;
			case 1001:
				Log.e("","1001");
				// Request 1001 comes from the image share chooser in the adapter; ClearService is
				// started once it returns.
				Intent it=new Intent(this,ClearService.class);
				startService(it);				
			break;
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent it=new Intent(this,ClearService.class);
		startService(it);
		lay_home.removeAllViews();
		System.gc();
	}
	/**
	 * Runs UI work posted by the worker threads. 0 builds the layout and checks sync, 1 loads the
	 * banner ad, 2 and 3 attach or refresh the adapter, 4 measures and caches the screen, and 5
	 * shows the pending sync dialog.
	 */
	Handler uiMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch(msg.what){
				case 0:
					add_Element();
					//--更新雲端--
					cloud();
				break;
				case 1:
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				break;					
				case 2:
					if(menuadapter==null) {
						menuadapter=new Menuadapter();
						listview.setAdapter(menuadapter);
					}else{
						menuadapter.notifyDataSetChanged();	
					}
					// Scrolls to the remembered row, which is 0 when no entry was being edited,
					// then clears the marker so later reloads start at the top.
					listview.setSelection(n_position);
					n_position=0;					
					n_position_name="";
				break;
				case 3:
					if(menuadapter==null) {
						menuadapter=new Menuadapter();
						listview.setAdapter(menuadapter);
					}else{
						menuadapter.notifyDataSetChanged();	
					}		
				break;
			  	// Runs once the first layout pass has given sizes. It checks accounts, then saves
			  	// the ad height, layout size and density to the theme preferences, so later
			  	// launches skip measuring. The banner used for measuring is removed before the UI
			  	// is built.
			  	case 4:
			    	account();
			    	DisplayMetrics metric = new DisplayMetrics();
			    	getWindowManager().getDefaultDisplay().getMetrics(metric);
			    	theme.edit().putInt("ad", adView.getHeight()).commit();
					theme.edit().putInt("h", lay_home.getHeight()).commit();
					theme.edit().putInt("w", lay_home.getWidth()).commit();
					theme.edit().putFloat("density", metric.density).commit();
					density=metric.density;
					h=lay_home.getHeight();
					w=lay_home.getWidth();
					lay_home.removeView(adView);
			    	UImessage(0);
			    break;
			    case 5:
			    	AlertDialog.Builder b=new AlertDialog.Builder(MainActivity.this);
					b.setTitle(getString(R.string.more_cloud_importent));
					b.setMessage(getString(R.string.more_google_drive_no_internet));
					b.setPositiveButton(getString(R.string.more_check), new android.content.DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {				
							MainActivity.this.finish();
						}
					});	
					b.show();				
			    break;
			}			
	  	}
	};
	@Override
	protected void onStop() {
		super.onStop();
		Log.e("","mainonStop");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("","main onPause");
	}
	/**
	 * Megabytes free on the volume that holds the files directory, with integer division. For
	 * example, 1.5 MB free in bytes gives 1.
	 */
	private long storage(){
		return getFilesDir().getFreeSpace()/1024/1024;
	}
	/**
	 * Decodes in two passes. The first pass reads only the image bounds, then the subsample factor
	 * is chosen from those bounds and the second pass decodes the reduced bitmap.
	 */
	public static Bitmap decode(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options); 
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
	/**
	 * If either side is larger than requested, it divides each side by its target, rounds, and
	 * uses the smaller ratio, so neither side ends up much below its target. For example, a
	 * 400x300 image with a 60x60 target gives heightRatio round(5.0)=5 and widthRatio
	 * round(6.67)=7, so the result is 5. Images that already fit get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height/ (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
}

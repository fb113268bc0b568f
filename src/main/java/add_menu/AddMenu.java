/*
 * An Android activity form that adds one entry: a name, address, phone and remark, one of four
 * categories, and up to four photos. getAds reads screen metrics from the "theme" preferences and
 * posts message 0, so add_Element builds the whole view tree in code on the main thread. A slot
 * tap starts AddCamera to write a photo into the cache dir. onActivityResult records the file name
 * in f_name and starts a worker that rotates and re-encodes the file in getPicture, and message 1
 * then shows the thumbnail. The load flag blocks new captures and saving while a photo is
 * processed, and add blocks a second save. save copies the cached photos to the files dir under
 * the entry id, inserts the row through saveEntry, may queue a cloud schedule, and returns the
 * category as the result code.
 */
package add_menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.CloudService;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.elvitro.android.menu_collect.ImageOptions;
import com.elvitro.android.menu_collect.R;
import com.elvitro.android.menu_collect.SqlHepler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import schedule.SqlHeplerSchedule;

public class AddMenu extends Activity {
	private LinearLayout lay_menu;			//主版面
	/**
	 * The four photo slots are revealed in order, and a slot becomes visible only once the slot
	 * before it holds a photo.
	 */
	private ImageView img_picture_1,img_picture_2,img_picture_3,img_picture_4;
	/**
	 * Delete buttons under each slot stay GONE until that slot shows a photo.
	 */
	private RelativeLayout pic_del_1,pic_del_2,pic_del_3,pic_del_4;
	protected SqlHepler sqlhepler;			//sql
	protected EditText editname,editaddress,editphone,editremark;
	protected RadioButton select_food,select_drink,select_complex,select_yet;
	private SharedPreferences theme;		//版面風格設定檔
	private AdView adView;
	/**
	 * Holds the last worker started in onActivityResult.
	 */
	private Thread thread=null;
	/**
	 * Cache name of the capture in progress, which the worker reads. save later reuses it for
	 * destination names.
	 */
	private String file_name;
	private float density;
	/**
	 * h and w are screen height and width and ad is the banner height, all from preferences.
	 * picture is the slot number (1 to 4) sent as the request code. add_Element rewrites h to the
	 * body height.
	 */
	private int h,w,ad,picture;
	/**
	 * 0 means no category chosen. The food, drink, complex and yet buttons set 1, 2, 3 and 4.
	 */
	protected int select=0;
	/**
	 * Cache file names of accepted photos in slot order, where index i is shown in slot i+1. A
	 * slot k tap captures only while the size is below k, so the list never grows past four.
	 */
	protected ArrayList<String> f_name=new ArrayList<String>();
	/**
	 * add turns true once save passes validation and resets only if the insert fails. load is true
	 * from a capture's return until its thumbnail is shown or the decode fails.
	 */
	private boolean add=false,load=false;
	
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_menu);
		// The database helper must be set up before add_Element counts the Collect rows.
		sqlhepler=new SqlHepler();
		sqlhepler.dbhelper(this);
		// Holds the colors and the screen metrics (h, w, density, ad, accountAD) that the rest of
		// the activity reads.
		theme=getSharedPreferences("theme", 0);
		lay_menu=(LinearLayout)findViewById(R.id.addmenu_lay);
		lay_menu.setBackgroundColor(Color.parseColor(theme.getString("back", "#f0ece6")));
		getAds();
    }

	/**
	 * Releases the ad view and detaches the generated layout when the activity ends.
	 */
	protected void onDestroy() {
		super.onDestroy();
		adView.destroy();
		lay_menu.removeAllViews();
		System.gc();
	}
	
	/**
	 * The metrics default to 0 when missing, and then every computed size in the layout is 0.
	 */
	private void getAds(){
		adView=new AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);
		h=theme.getInt("h",0);
		w=theme.getInt("w",0);
		density=theme.getFloat("density", 0);
		ad=theme.getInt("ad", 0);
    	// The layout is built from the handler, so it runs on a later pass of the main thread's
    	// message loop after onCreate returns.
    	UImessage(0);
	}
	
	/**
	 * Runs UI work on the thread that created the activity. 0 builds the layout, 1 shows the
	 * newest thumbnail, and 2 redraws every slot after a deletion.
	 */
	Handler uiMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg){
            switch(msg.what) {
            case 0:
            	add_Element();
            	break;
            case 1:
            	getPictureUi();
            	break;
            case 2:
            	deletePic();
            	break;
            }
        }
    };
  
    /**
     * Because the handler does the work, the worker thread can call this to reach the views.
     */
    public void UImessage(int key){ 
        Message msg=new Message(); 
        msg.what=key; 
        uiMessageHandler.sendMessage(msg);
    }
    
	/**
	 * All sizes are fractions of h and w. With h=1000 the title is 100 px and its buttons 80 px.
	 * After h is reduced below, say to 800, a form row is 96 px with a 64 px icon.
	 */
	protected void add_Element(){
		RelativeLayout lay_title=new RelativeLayout(this);//標題
		lay_title.setBackgroundColor(Color.parseColor(theme.getString("title", "#ff8c8c")));
		lay_title.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.1f));
		lay_menu.addView(lay_title,layparams);
			
			Button btn_back=new Button(this);//取消
			btn_back.setBackgroundResource(R.drawable.btn_addcancel);
			layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
			lay_title.addView(btn_back,layparams);
			btn_back.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				cancel();
			}});
			
			Button btn_save=new Button(this);//儲存
			btn_save.setBackgroundResource(R.drawable.btn_addok);
			layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
			// The left margin pushes the save button to the right edge. For example, w=600 and
			// h=1000 give 600-80=520.
			layparams.setMargins(Math.round(w-h*0.08f), 0, 0, 0);
			lay_title.addView(btn_save,layparams);
			btn_save.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				if(add==false){ //測試 是否重複點選 下一頁
					if(load==false){
						save();
					}else{
						Toast.makeText(AddMenu.this,getString(R.string.add_load), Toast.LENGTH_SHORT).show();
					}
				}
			}});
		
		// From here on, h is the body height under the title and banner. With h=1000 and ad=100 it
		// becomes round(900-100)=800, and every later h-based size uses it.
		h=Math.round(h*0.9f-ad);
			
		lay_menu.addView(adView);//廣告
		// Only the row count of this cursor is used.
		Cursor cursor=sqlhepler.select("Collect",null,null);
		// An ad is requested only when a network is up, the Collect table has at least one row,
		// and the accountAD preference is false.
		if(Check_Internet()==true && cursor.getCount()>0 && theme.getBoolean("accountAD", false)==false){
			AdRequest adRequest=new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		cursor.close();	
		
		LinearLayout lay_main=new LinearLayout(this);
		lay_main.setOrientation(LinearLayout.VERTICAL);
		layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,h);
		lay_menu.addView(lay_main,layparams);
				
			LinearLayout lay_name=new LinearLayout(this);//名稱
			lay_name.setOrientation(LinearLayout.HORIZONTAL);
			lay_name.setGravity(Gravity.CENTER);
			lay_name.setPadding(Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f));
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.12f));
			lay_main.addView(lay_name,layparams);
				
				RelativeLayout img_name=new RelativeLayout(this);
				img_name.setBackgroundResource(R.drawable.home);
				layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
				lay_name.addView(img_name,layparams);
				
				editname=new EditText(this);
				editname.setInputType(InputType.TYPE_CLASS_TEXT);
				editname.setHint(getString(R.string.add_name));
				layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.09f));
				lay_name.addView(editname,layparams);
				
			LinearLayout lay_address=new LinearLayout(this);//地址
			lay_address.setOrientation(LinearLayout.HORIZONTAL);
			lay_address.setGravity(Gravity.CENTER);
			lay_address.setPadding(Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f));
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.12f));
			lay_main.addView(lay_address,layparams);
				
				RelativeLayout img_address=new RelativeLayout(this);
				img_address.setBackgroundResource(R.drawable.location);
				layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
				lay_address.addView(img_address,layparams);
				
				editaddress=new EditText(this);
				editaddress.setInputType(InputType.TYPE_CLASS_TEXT);
				editaddress.setHint(getString(R.string.add_address));
				layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.09f));
				lay_address.addView(editaddress,layparams);
				
			LinearLayout lay_phone=new LinearLayout(this); //電話
			lay_phone.setOrientation(LinearLayout.HORIZONTAL);
			lay_phone.setGravity(Gravity.CENTER);
			lay_phone.setPadding(Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f));
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.12f));
			lay_main.addView(lay_phone,layparams);
				
				RelativeLayout img_phone=new RelativeLayout(this);
				img_phone.setBackgroundResource(R.drawable.phone);
				layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
				lay_phone.addView(img_phone,layparams);
				
				editphone=new EditText(this);
				// Number input gives the phone field a digit keyboard.
				editphone.setInputType(InputType.TYPE_CLASS_NUMBER);
				editphone.setHint(getString(R.string.add_phone));
				layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.09f));
				lay_phone.addView(editphone,layparams);
				
			LinearLayout lay_other=new LinearLayout(this); //備註
			lay_other.setOrientation(LinearLayout.HORIZONTAL);
			lay_other.setGravity(Gravity.CENTER);
			lay_other.setPadding(Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f),Math.round(h*0.01f));
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.12f));
			lay_main.addView(lay_other,layparams);
				
				RelativeLayout img_other=new RelativeLayout(this);
				img_other.setBackgroundResource(R.drawable.remark);
				layparams=new RelativeLayout.LayoutParams(Math.round(h*0.08f),Math.round(h*0.08f));
				lay_other.addView(img_other,layparams);
				
				editremark=new EditText(this);
				editremark.setInputType(InputType.TYPE_CLASS_TEXT);
				editremark.setHint(getString(R.string.add_remark));
				layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.09f));
				lay_other.addView(editremark,layparams);
				
			// The category row holds four columns, each a quarter of the width, with icon, label
			// and radio button.
			LinearLayout lay_class=new LinearLayout(this);//分類
			lay_class.setOrientation(LinearLayout.HORIZONTAL);
			lay_class.setGravity(Gravity.CENTER);
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.2f));
			lay_main.addView(lay_class,layparams);
				
				LinearLayout lay_food=new LinearLayout(this);
				lay_food.setOrientation(LinearLayout.VERTICAL);
				lay_food.setGravity(Gravity.CENTER);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay_class.addView(lay_food,layparams);
				
					RelativeLayout img_food=new RelativeLayout(this);
					img_food.setBackgroundResource(R.drawable.icon_food);
					layparams=new RelativeLayout.LayoutParams(Math.round(h*0.1f),Math.round(h*0.1f));
					lay_food.addView(img_food,layparams);
					
					TextView txt_food=new TextView(this);
					txt_food.setText(getString(R.string.add_food));
					txt_food.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_food.addView(txt_food,layparams);
				
					RelativeLayout lay_select_f=new RelativeLayout(this);
					lay_select_f.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_food.addView(lay_select_f,layparams);
					
						select_food=new RadioButton(this);
						lay_select_f.addView(select_food);
					
				LinearLayout lay_drink=new LinearLayout(this);
				lay_drink.setOrientation(LinearLayout.VERTICAL);
				lay_drink.setGravity(Gravity.CENTER);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay_class.addView(lay_drink,layparams);
				
					RelativeLayout img_drink=new RelativeLayout(this);
					img_drink.setBackgroundResource(R.drawable.icon_drink);
					layparams=new RelativeLayout.LayoutParams(Math.round(h*0.1f),Math.round(h*0.1f));
					lay_drink.addView(img_drink,layparams);
					
					TextView txt_drink=new TextView(this);
					txt_drink.setText(getString(R.string.add_drink));
					txt_drink.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_drink.addView(txt_drink,layparams);
				
					RelativeLayout lay_select_d=new RelativeLayout(this);
					lay_select_d.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_drink.addView(lay_select_d,layparams);
					
						select_drink=new RadioButton(this);
						lay_select_d.addView(select_drink);
					
				LinearLayout lay_complex=new LinearLayout(this);
				lay_complex.setOrientation(LinearLayout.VERTICAL);
				lay_complex.setGravity(Gravity.CENTER);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay_class.addView(lay_complex,layparams);
				
					RelativeLayout img_complex=new RelativeLayout(this);
					img_complex.setBackgroundResource(R.drawable.icon_complex);
					layparams=new RelativeLayout.LayoutParams(Math.round(h*0.1f),Math.round(h*0.1f));
					lay_complex.addView(img_complex,layparams);
					
					TextView txt_complex=new TextView(this);
					txt_complex.setText(getString(R.string.add_complex));
					txt_complex.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_complex.addView(txt_complex,layparams);
				
					RelativeLayout lay_select_c=new RelativeLayout(this);
					lay_select_c.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_complex.addView(lay_select_c,layparams);
					
						select_complex=new RadioButton(this);
						lay_select_c.addView(select_complex);
				
				LinearLayout lay_yet=new LinearLayout(this);
				lay_yet.setOrientation(LinearLayout.VERTICAL);
				lay_yet.setGravity(Gravity.CENTER);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.WRAP_CONTENT);
				lay_class.addView(lay_yet,layparams);
				
					RelativeLayout img_yet=new RelativeLayout(this);
					img_yet.setBackgroundResource(R.drawable.icon_yet);
					layparams=new RelativeLayout.LayoutParams(Math.round(h*0.1f),Math.round(h*0.1f));
					lay_yet.addView(img_yet,layparams);
					
					TextView txt_yet=new TextView(this);
					txt_yet.setText(getString(R.string.add_yet));
					txt_yet.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_yet.addView(txt_yet,layparams);
				
					RelativeLayout lay_select_y=new RelativeLayout(this);
					lay_select_y.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_yet.addView(lay_select_y,layparams);
					
						select_yet=new RadioButton(this);
						lay_select_y.addView(select_yet);
						
					// Each radio button has its own parent, so no group links them. Each listener
					// sets select and unchecks the other three by hand so that only one stays
					// checked.
					select_food.setOnClickListener(new RadioButton.OnClickListener(){
					public void onClick(View v){
						select=1;
						select_drink.setChecked(false);
						select_complex.setChecked(false);
						select_yet.setChecked(false);
					}});
					select_drink.setOnClickListener(new RadioButton.OnClickListener(){
					public void onClick(View v){
						select=2;
						select_food.setChecked(false);
						select_complex.setChecked(false);
						select_yet.setChecked(false);
					}});
					select_complex.setOnClickListener(new RadioButton.OnClickListener(){
					public void onClick(View v){
						select=3;
						select_food.setChecked(false);
						select_drink.setChecked(false);
						select_yet.setChecked(false);
					}});
					select_yet.setOnClickListener(new RadioButton.OnClickListener(){
					public void onClick(View v){
						select=4;
						select_food.setChecked(false);
						select_drink.setChecked(false);
						select_complex.setChecked(false);
					}});
			
			// Only slot 1 starts visible, and slots 2 to 4 start GONE.
			LinearLayout lay_picture=new LinearLayout(this);//照片
			lay_picture.setOrientation(LinearLayout.HORIZONTAL);
			layparams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,Math.round(h*0.34f));
			lay_main.addView(lay_picture,layparams);
				
				LinearLayout lay_pic_1=new LinearLayout(this);
				lay_pic_1.setOrientation(LinearLayout.VERTICAL);
				lay_pic_1.setGravity(Gravity.CENTER_HORIZONTAL);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.FILL_PARENT);
				lay_picture.addView(lay_pic_1,layparams);
				
					RelativeLayout lay_img_1=new RelativeLayout(this);
					lay_img_1.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),Math.round(h*0.22f));
					lay_pic_1.addView(lay_img_1,layparams);
					
					img_picture_1=new ImageView(this);
					img_picture_1.setBackgroundResource(R.drawable.btn_take);
					img_picture_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.2f),Math.round(w*0.2f));
					lay_img_1.addView(img_picture_1,layparams);
					
					pic_del_1=new RelativeLayout(this);
					pic_del_1.setBackgroundResource(R.drawable.btn_delete);
					pic_del_1.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.1f),Math.round(w*0.1f));
					lay_pic_1.addView(pic_del_1,layparams);
					
				LinearLayout lay_pic_2=new LinearLayout(this);
				lay_pic_2.setOrientation(LinearLayout.VERTICAL);
				lay_pic_2.setGravity(Gravity.CENTER_HORIZONTAL);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.FILL_PARENT);
				lay_picture.addView(lay_pic_2,layparams);
				
					RelativeLayout lay_img_2=new RelativeLayout(this);
					lay_img_2.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),Math.round(h*0.22f));
					lay_pic_2.addView(lay_img_2,layparams);
					
					img_picture_2=new ImageView(this);
					img_picture_2.setBackgroundResource(R.drawable.btn_take);
					img_picture_2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_picture_2.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.2f),Math.round(w*0.2f));
					lay_img_2.addView(img_picture_2,layparams);
					
					pic_del_2=new RelativeLayout(this);
					pic_del_2.setBackgroundResource(R.drawable.btn_delete);
					pic_del_2.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.1f),Math.round(w*0.1f));
					lay_pic_2.addView(pic_del_2,layparams);
					
				LinearLayout lay_pic_3=new LinearLayout(this);
				lay_pic_3.setOrientation(LinearLayout.VERTICAL);
				lay_pic_3.setGravity(Gravity.CENTER_HORIZONTAL);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.FILL_PARENT);
				lay_picture.addView(lay_pic_3,layparams);
				
					RelativeLayout lay_img_3=new RelativeLayout(this);
					lay_img_3.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),Math.round(h*0.22f));
					lay_pic_3.addView(lay_img_3,layparams);
					
					img_picture_3=new ImageView(this);
					img_picture_3.setBackgroundResource(R.drawable.btn_take);
					img_picture_3.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_picture_3.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.2f),Math.round(w*0.2f));
					lay_img_3.addView(img_picture_3,layparams);
					
					pic_del_3=new RelativeLayout(this);
					pic_del_3.setBackgroundResource(R.drawable.btn_delete);
					pic_del_3.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.1f),Math.round(w*0.1f));
					lay_pic_3.addView(pic_del_3,layparams);
						
				LinearLayout lay_pic_4=new LinearLayout(this);
				lay_pic_4.setOrientation(LinearLayout.VERTICAL);
				lay_pic_4.setGravity(Gravity.CENTER_HORIZONTAL);
				layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),RelativeLayout.LayoutParams.FILL_PARENT);
				lay_picture.addView(lay_pic_4,layparams);
				
					RelativeLayout lay_img_4=new RelativeLayout(this);
					lay_img_4.setGravity(Gravity.CENTER);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.25f),Math.round(h*0.22f));
					lay_pic_4.addView(lay_img_4,layparams);
					
					img_picture_4=new ImageView(this);
					img_picture_4.setBackgroundResource(R.drawable.btn_take);
					img_picture_4.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_picture_4.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.2f),Math.round(w*0.2f));
					lay_img_4.addView(img_picture_4,layparams);
					
					pic_del_4=new RelativeLayout(this);
					pic_del_4.setBackgroundResource(R.drawable.btn_delete);
					pic_del_4.setVisibility(View.GONE);
					layparams=new RelativeLayout.LayoutParams(Math.round(w*0.1f),Math.round(w*0.1f));
					lay_pic_4.addView(pic_del_4,layparams);

				// A tap on slot k with fewer than k photos starts a capture, and otherwise opens
				// photo k. The name joins minute, second and millisecond without padding, so
				// 5:07.042 on slot 1 gives "5742pic_1.jpg". picture=k returns as the request code.
				img_picture_1.setOnClickListener(new ImageView.OnClickListener(){//點選存取畫面
				public void onClick(View v){
					if(load==false){
						if(f_name.size()<1){
							Calendar calendar = Calendar.getInstance();
							file_name=calendar.get(Calendar.MINUTE)+""+calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND)+"pic_1.jpg";
							Intent it=new Intent (AddMenu.this,AddCamera.class);
							it.putExtra("name", file_name);
							picture=1;
							startActivityForResult(it,picture);
						}else{
							// The first photo opens only while slot 2 is visible.
							if(img_picture_2.getVisibility()==View.VISIBLE){
								viewPic(f_name.get(0));
							}
						}
					}
				}});
				img_picture_2.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					if(load==false){
						if(f_name.size()<2){
							Calendar calendar = Calendar.getInstance();
							file_name=calendar.get(Calendar.MINUTE)+""+calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND)+"pic_2.jpg";
							Intent it=new Intent (AddMenu.this,AddCamera.class);
							it.putExtra("name", file_name);
							picture=2;
							startActivityForResult(it,picture);
						}else{
							viewPic(f_name.get(1));
						}
					}
				}});
				img_picture_3.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					if(load==false){
						if(f_name.size()<3){
							Calendar calendar = Calendar.getInstance();
							file_name=calendar.get(Calendar.MINUTE)+""+calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND)+"pic_3.jpg";
							Intent it=new Intent (AddMenu.this,AddCamera.class);
							it.putExtra("name", file_name);
							picture=3;
							startActivityForResult(it,picture);
						}else{
							viewPic(f_name.get(2));
						}
					}
				}});
				img_picture_4.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					if(load==false){
						if(f_name.size()<4){
							Calendar calendar = Calendar.getInstance();
							file_name=calendar.get(Calendar.MINUTE)+""+calendar.get(Calendar.SECOND)+calendar.get(Calendar.MILLISECOND)+"pic_4.jpg";
							Intent it=new Intent (AddMenu.this,AddCamera.class);
							it.putExtra("name", file_name);
							picture=4;
							startActivityForResult(it,picture);
						}else{	
							viewPic(f_name.get(3));	
						}
					}
				}});
				
				// Removing index k-1 moves later photos down one place, and message 2 redraws all
				// slots from the list. These buttons do not check load.
				pic_del_1.setOnClickListener(new ImageView.OnClickListener(){//刪除照片
				public void onClick(View v){
					f_name.remove(0);
					UImessage(2);
				}});
				pic_del_2.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					f_name.remove(1);
					UImessage(2);
				}});
				pic_del_3.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					f_name.remove(2);
					UImessage(2);
				}});
				pic_del_4.setOnClickListener(new ImageView.OnClickListener(){
				public void onClick(View v){
					f_name.remove(3);
					UImessage(2);
				}});
    }
	
	/**
	 * Only RESULT_OK changes state, so a cancelled capture leaves the list and slots as they were.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){//從 AddCamera 拍照完成返回
			// Setting load first stops a second capture from replacing file_name while the worker
			// reads it, and stops save from copying a half-written file.
			load=true;
			Log.e("", "回傳");
			// The request code picks the slot that shows the loading placeholder.
			switch(requestCode){
			case 1:
				img_picture_1.setBackgroundResource(R.drawable.picture_load);
				break;
			case 2:
				img_picture_2.setBackgroundResource(R.drawable.picture_load);
				break;
			case 3:
				img_picture_3.setBackgroundResource(R.drawable.picture_load);
				break;
			case 4:
				img_picture_4.setBackgroundResource(R.drawable.picture_load);
				break;
			}
			// The name joins the list before the worker starts, so the worker's failure path can
			// remove that same name.
			f_name.add(file_name);
			thread=new Thread(new Runnable(){//存取圖片
				public void run(){
					try{
						getPicture();
					}catch(IOException e){
						e.printStackTrace();
					}
				}});
			thread.start();	
		}
	}
	
	/**
	 * Copies the photo to the fixed cache name "picture.jpg", polls every 50 ms until that file
	 * exists, then starts AddImages with no extras.
	 */
	private void viewPic(String name){
		try {
			boolean progress=true;
			File comefile=new File(getCacheDir(),name);
			File newfile=new File(getCacheDir(),"picture.jpg");
			GoCopyFile(comefile,newfile);
			while(progress){
				try{
					if(newfile.exists()==true)
						progress=false;
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent it=new Intent();
		it.setClass(this,AddImages.class);
		startActivity(it);
	}
	
	/**
	 * Runs on the worker thread. It rotates the captured file 90 degrees, re-encodes it in place,
	 * then posts message 1. If the image cannot be decoded, the file and its name are dropped and
	 * load is cleared.
	 */
	private void getPicture() throws IOException{
		File file=new File(getCacheDir().getPath(), file_name);
		// If the file is missing, neither branch runs, so no message is posted and load is not
		// cleared here.
		if(file.exists()==true){
			Bitmap bmp=null;
			Matrix matrix=new Matrix();
			matrix.setRotate(90);
			int height=0;
			int width=0;
			try {
				bmp=BitmapFactory.decodeFile(file.getPath());
				// null when the file holds no image, which the else branch below handles.
				if(bmp!=null){
					height=bmp.getHeight();
					width=bmp.getWidth();
				}
			} 
			catch (OutOfMemoryError e){}
			if(bmp!=null){
				// Up to 20 tries. A try that runs out of memory shrinks the target by 200 in width
				// and 150 in height, so 4000x3000 becomes 3800x2850, then 3600x2700.
				for(int i=0; i<20; i++){ //縮放並旋轉圖片, 記憶體不足時逐步縮小
					try {
						// The first pass scales to the decoded size, and later passes scale the
						// previous result to the reduced size.
						bmp=Bitmap.createScaledBitmap(bmp,width,height,true);
						System.gc();
						bmp=Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true); //轉90度
						break;
					} 
					catch (OutOfMemoryError e){
						Log.e("","OutOfMemoryError");
						System.gc();
						height=height-150;
						width=width-200;
					}
				}
				int percent=100;//JPEG 壓縮品質
				// Quality depends on pixel count. 2592x1944 = 5,038,848 falls in (5M, 8M] and
				// gives 40. 4000x3000 = 12,000,000 is above every band and keeps 100, as does
				// anything at or below 1,000,000. 1M to 3M gives 80.
				int totalPixel=bmp.getHeight()*bmp.getWidth();
				if(totalPixel<=8000000&&totalPixel>5000000)
					percent=40;
				else if(totalPixel<=5000000&&totalPixel>4000000)
					percent=50;
				else if(totalPixel<=4000000&&totalPixel>3000000)
					percent=60;
				else if(totalPixel<=3000000&&totalPixel>2000000)
					percent=80;
				else if(totalPixel<=2000000&&totalPixel>1000000)
					percent=80;
				// The old file is removed so the rotated JPEG replaces it under the same name that
				// f_name holds.
				if(file.exists()==true)
					file.delete();
				try{
					FileOutputStream fos=new FileOutputStream(file.getPath());
					bmp.compress(CompressFormat.JPEG,percent,fos);
					fos.flush();
					fos.close();
				}catch(Exception e){
					e.printStackTrace();
				}
				bmp.recycle();
				System.gc();
				// Message 1 shows the thumbnail and clears load on the main thread.
				UImessage(1);
			}else{
				file.delete();
				// The failure path runs on the main thread because it changes views and the list
				// the UI reads. remove(file_name) drops the name by value.
				runOnUiThread(new Runnable(){
					public void run(){
						f_name.remove(file_name);
						load=false;
						deletePic();
						Toast.makeText(AddMenu.this,getString(R.string.add_load_error),Toast.LENGTH_SHORT).show();
					}});
			}	
		}
	}
	
	/**
	 * Fills the slot matching the list size, which is the photo just added. It shows that slot's
	 * delete button and reveals the next empty slot, and the fourth slot has no next. Thumbnails
	 * are requested at w*0.2 square.
	 */
	private void getPictureUi(){
		if(f_name.size()==1){
			img_picture_1.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(0),Math.round(w*0.2f),Math.round(w*0.2f)));
			pic_del_1.setVisibility(View.VISIBLE);
			img_picture_2.setVisibility(View.VISIBLE);
		}else if(f_name.size()==2){
			img_picture_2.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(1),Math.round(w*0.2f),Math.round(w*0.2f)));
			pic_del_2.setVisibility(View.VISIBLE);
			img_picture_3.setVisibility(View.VISIBLE);
		}else if(f_name.size()==3){
			img_picture_3.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(2),Math.round(w*0.2f),Math.round(w*0.2f)));
			pic_del_3.setVisibility(View.VISIBLE);
			img_picture_4.setVisibility(View.VISIBLE);
		}else if(f_name.size()==4){
			img_picture_4.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(3),Math.round(w*0.2f),Math.round(w*0.2f)));
			pic_del_4.setVisibility(View.VISIBLE);
		}
		// Clearing load here lets the user take another photo or save.
		load=false;
	}
	
	/**
	 * Resets all slots to empty and hidden, then redraws them from f_name, so after a removal the
	 * rest move up. For example, [a,b,c] minus b becomes [a,c]: slot 1 a, slot 2 c, slot 3 empty
	 * for capture. An empty list shows only slot 1.
	 */
	private void deletePic(){
		img_picture_1.setBackgroundResource(R.drawable.btn_take);
		img_picture_2.setBackgroundResource(R.drawable.btn_take);
		img_picture_3.setBackgroundResource(R.drawable.btn_take);
		img_picture_4.setBackgroundResource(R.drawable.btn_take);
		img_picture_1.setVisibility(View.GONE);
		img_picture_2.setVisibility(View.GONE);
		img_picture_3.setVisibility(View.GONE);
		img_picture_4.setVisibility(View.GONE);
		pic_del_1.setVisibility(View.GONE);
		pic_del_2.setVisibility(View.GONE);
		pic_del_3.setVisibility(View.GONE);
		pic_del_4.setVisibility(View.GONE);
		img_picture_1.setImageBitmap(null);
		img_picture_2.setImageBitmap(null);
		img_picture_3.setImageBitmap(null);
		img_picture_4.setImageBitmap(null);
		
		if(f_name.size()==0){
			img_picture_1.setVisibility(View.VISIBLE);
		}else{
			for(int i=0; i<f_name.size(); i++){
				if(i==0){
					img_picture_1.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(i),Math.round(w*0.2f),Math.round(w*0.2f)));
					img_picture_1.setVisibility(View.VISIBLE);
					pic_del_1.setVisibility(View.VISIBLE);
					img_picture_2.setVisibility(View.VISIBLE);
				}else if(i==1){
					img_picture_2.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(i),Math.round(w*0.2f),Math.round(w*0.2f)));
					img_picture_2.setVisibility(View.VISIBLE);
					pic_del_2.setVisibility(View.VISIBLE);
					img_picture_3.setVisibility(View.VISIBLE);
				}else if(i==2){
					img_picture_3.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(i),Math.round(w*0.2f),Math.round(w*0.2f)));
					img_picture_3.setVisibility(View.VISIBLE);
					pic_del_3.setVisibility(View.VISIBLE);
					img_picture_4.setVisibility(View.VISIBLE);
				}else if(i==3){
					img_picture_4.setImageBitmap(new ImageOptions().ImageOptions(getCacheDir()+"/"+f_name.get(i),Math.round(w*0.2f),Math.round(w*0.2f)));
					pic_del_4.setVisibility(View.VISIBLE);
				}
			}
		}	
	}
	
	/**
	 * The checks run in order: name first, then category. Setting add before any work makes more
	 * taps on the save button do nothing.
	 */
	private void save(){	
		if(editname.getText().toString().equals("")){
			Toast.makeText(AddMenu.this,getString(R.string.add_please_name), Toast.LENGTH_SHORT).show();		
		}else{
			if(select!=0){
				add=true;
				String time=entryId();
				// pic is "1" when any photo exists and "" otherwise.
				String pic="";
				if(f_name.size()>0)
					pic="1";
				// Photo i is copied to the files dir as "<id>_i.jpg", so id T gives T_0.jpg and
				// T_1.jpg. A failed copy is only printed, and the insert still runs.
				for(int i=0; i<f_name.size(); i++){
					file_name=time+"_"+i+".jpg";
					try{
						File comefile=new File(getCacheDir(),f_name.get(i));
						File newfile=new File(getFilesDir(),file_name);
						GoCopyFile(comefile,newfile);
					}catch(IOException e){
						e.printStackTrace();
					}	
				}
				// A failed insert resets add so the user can try saving again.
				if(saveEntry(time,pic)==true){
					SqlHeplerSchedule schedule=new SqlHeplerSchedule();
					schedule.dbhelper(this);
					// m counts Schedule rows with state 0 or 1. An UPDATE_NEW schedule keyed by this
					// entry's time is added, and CloudService started, only when the service
					// preference is on and no such rows exist.
					int m=0;
					Cursor cursor=schedule.select("Schedule","state","0");
					m=m+cursor.getCount();
					cursor.close();
					cursor=schedule.select("Schedule","state","1");
					m=m+cursor.getCount();
					cursor.close();
					SharedPreferences s=getSharedPreferences("service", 0);
					if(s.getBoolean("service", false)==true && m==0){
						// The id holds only digits (17 of them), so it fits in a long.
						schedule.insert_schedule(CloudService.UPDATE_NEW,Long.parseLong(time));
						Intent it=new Intent(this,CloudService.class);
						startService(it);
					}
					// The result code is set before finish so the caller receives the chosen
					// category (1 to 4).
					setResult(select);
					finish();
					Toast.makeText(AddMenu.this,getString(R.string.add_save_success), Toast.LENGTH_SHORT).show();
				}else{
					add=false;
				}
			}else{
				Toast.makeText(AddMenu.this,getString(R.string.add_please_class), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The _ID of a new entry: the save time, as yyyyMMddHHmmss and the millisecond.
	 */
	protected String entryId(){
		Calendar calendar = Calendar.getInstance();
		// Waiting for a millisecond of at least 111 makes that part always three digits. All ids
		// then have the same length and sort in time order. Month 3, day 5 at 09:07:04.250 gives
		// year followed by "0305090704250".
		while(calendar.get(Calendar.MILLISECOND)<111){ // 保證資料庫排序 新項目順序ID 順序不會錯
			calendar = Calendar.getInstance();
		}
		String M=calendar.get(Calendar.MONTH)+1+"";
		String D=calendar.get(Calendar.DAY_OF_MONTH)+"";
		String H=calendar.get(Calendar.HOUR_OF_DAY)+"";
		String Mi=calendar.get(Calendar.MINUTE)+"";
		String S=calendar.get(Calendar.SECOND)+"";
		// Month, day, hour, minute and second are padded to two digits. Calendar.MONTH counts from
		// 0, hence the +1.
		if(calendar.get(Calendar.MONTH)+1 < 10){
			M="0"+(calendar.get(Calendar.MONTH)+1);
		}
		if(calendar.get(Calendar.DAY_OF_MONTH) < 10){
			D="0"+calendar.get(Calendar.DAY_OF_MONTH);
		}
		if(calendar.get(Calendar.HOUR_OF_DAY) < 10){
			H="0"+calendar.get(Calendar.HOUR_OF_DAY);
		}
		if(calendar.get(Calendar.MINUTE) < 10){
			Mi="0"+calendar.get(Calendar.MINUTE);
		}
		if(calendar.get(Calendar.SECOND) < 10){
			S="0"+calendar.get(Calendar.SECOND);
		}
		String time=calendar.get(Calendar.YEAR)+""+M+""+D+""+H+""+Mi+""+S+""+calendar.get(Calendar.MILLISECOND);
		return time;
	}
	
	/**
	 * Inserts the id, the four field texts, the category as a string and the photo flag. The
	 * boolean returned decides whether save finishes.
	 */
	protected boolean saveEntry(String time,String pic){
		return sqlhepler.insert_add(time,editname.getText().toString(),editaddress.getText().toString(),editphone.getText().toString(),editremark.getText().toString(),select+"",pic);
	}
	
	/**
	 * Leaves at once only when name, address and phone are empty, no category is chosen and there
	 * are no photos, and the remark is not checked. Otherwise a dialog asks first, and its
	 * negative button just closes the dialog.
	 */
	private void cancel(){
		if(editname.getText().toString().equals("")&&editaddress.getText().toString().equals("")&&editphone.getText().toString().equals("")&&select==0&&f_name.size()==0){
			finish();
		}else{
			AlertDialog.Builder b=new AlertDialog.Builder(this);
			b.setPositiveButton(getString(R.string.add_exit), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					finish();
				}
			});
			b.setNegativeButton(getString(R.string.add_cancel),null);
			b.show();
		}
	}
	
	private boolean Check_Internet(){
		boolean internet=false;
		ConnectivityManager cManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info=cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()){ //網路是否開啟
			internet=true;
		}
		return internet;
	}
	
	/**
	 * Back runs the same exit check as the cancel button, which alone decides whether to leave.
	 * Other keys go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Copies in 1 KB chunks after deleting any existing target. A missing source does nothing and
	 * raises no exception.
	 */
	public void GoCopyFile(File comefile,File newfile) throws IOException {
		if(comefile.exists()){
			if(newfile.exists())
				newfile.delete();
			InputStream in=new FileInputStream(comefile); 
			OutputStream out=new FileOutputStream(newfile); 
			byte[] buf=new byte[1024];
			int len;
			while((len=in.read(buf)) > 0){
				out.write(buf,0,len);
			}
			in.close();
			out.close();
		}
	}
}

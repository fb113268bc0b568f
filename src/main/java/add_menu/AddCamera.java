/*
 * Shows a portrait camera preview sized 4:3 to the screen width, with a title strip above and a
 * button strip below, and hands one photo back to the launching activity. A shutter tap runs
 * autofocus, then takes a JPEG; the preview freezes, the strip swaps to retake/confirm buttons,
 * and a background thread writes the bytes to a cache file named by the "name" extra. Confirm
 * waits for that write, then finishes with RESULT_OK, or RESULT_CANCELED if no file exists. The
 * surface callback opens the camera when the surface is created, applies preview and picture sizes
 * cached in SharedPreferences when it changes, and releases the camera when it is destroyed. The
 * flags take_picture, pic_ok and save_ok coordinate the click handlers, camera callbacks and save
 * thread.
 */
package add_menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitro.android.menu_collect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AddCamera extends Activity {
	
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private int width=0,height=0;//螢幕寬高
	private String f_name;//照片的名稱
	private SharedPreferences shared;
	private RelativeLayout.LayoutParams params;
	/**
	 * take_picture is true from a shutter tap until retake or surface loss, and blocks a second
	 * capture and touch focus. pic_ok is set once on confirm and blocks retake and repeat
	 * confirms. save_ok is cleared on each shutter tap and set by savePicture.
	 */
	private boolean take_picture=false,pic_ok=false,save_ok=false;
	private byte []pic_data;// 要存檔的圖檔
	private LinearLayout lay_main;
	private RelativeLayout lay_take,lay_re_take;
	private Bitmap bmp;
	private int key;//對應哪個選項
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
		// The launching intent must carry extras; "name" becomes the cache file the photo is
		// written to and checked by return_pic.
		Bundle b=this.getIntent().getExtras();		
		key=b.getInt("key");
		f_name=b.getString("name");
		
		// Stores the chosen preview and picture sizes across launches, so size selection runs only
		// while any of the four stored values is still 0.
		shared=getSharedPreferences("camera", 0);
		
		get_metric();
		
		lay_main=(LinearLayout) findViewById(R.id.camera_main);
		lay_main.setBackgroundColor(Color.BLACK);
		
		RelativeLayout lay_t=new RelativeLayout(this);
		// Title strip height is half the height left below a width-based 4:3 preview. For
		// 1080x1920: 1080/3*4 = 1440, then (1920-1440)/2 = 240.
		params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Math.round((height-(width/3*4))/2));	
		lay_main.addView(lay_t,params);
		//相機的固定長寬為4:3 先取螢幕最寬為最大可是的邊界 再計算剩下的長度給標題列使用
		surfaceView=new SurfaceView(this);
		params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, Math.round(width/3*4));		
		lay_main.addView(surfaceView,params);

		surfaceHolder=surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		// Same value as the title strip height; each round button is 0.8 of it, so 240 gives 192
		// px.
		int n_h=Math.round((height-(width/3*4))/2);
		
		lay_take=new RelativeLayout(this);
		// Both button strips fill the space under the preview. lay_re_take starts GONE, and every
		// toggle shows exactly one of them.
		params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lay_take.setGravity(Gravity.CENTER);			
		lay_main.addView(lay_take,params);
		
		RelativeLayout take=new RelativeLayout(this);
		take.setBackgroundResource(R.drawable.btn_take_pic);
		params=new RelativeLayout.LayoutParams(Math.round(n_h*0.8f), Math.round(n_h*0.8f));
		lay_take.addView(take,params);
		
		lay_take.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拍照
				if(!take_picture){
					// Set before autofocus, so taps during focus and capture are ignored. save_ok
					// is cleared so return_pic waits for this shot's save, not an earlier one.
					take_picture = true;
					save_ok=false;
					camera.autoFocus(afcb);
				}
				
			}
		});
		
		lay_re_take=new RelativeLayout(this);
		params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lay_re_take.setGravity(Gravity.CENTER);			
		lay_main.addView(lay_re_take,params);
		
		LinearLayout l=new LinearLayout(this);
		l.setOrientation(LinearLayout.HORIZONTAL);
		lay_re_take.addView(l);
		
		RelativeLayout retake=new RelativeLayout(this);
		retake.setBackgroundResource(R.drawable.btn_addcancel);
		params=new RelativeLayout.LayoutParams(Math.round(n_h*0.8f), Math.round(n_h*0.8f));
		l.addView(retake,params);
		
		TextView t=new TextView(this);
		// Spacer between the two buttons: 4% of screen height wide and 8% tall, so 1920 gives 77 x
		// 154 px.
		params=new RelativeLayout.LayoutParams(Math.round(height*0.2f*0.2f), Math.round(height*0.2f*0.4f));
		l.addView(t,params);
		
		RelativeLayout take_ok=new RelativeLayout(this);
		take_ok.setBackgroundResource(R.drawable.btn_addok);
		params=new RelativeLayout.LayoutParams(Math.round(n_h*0.8f), Math.round(n_h*0.8f));
		l.addView(take_ok,params);
		
		lay_re_take.setVisibility(LinearLayout.GONE);		
		
		retake.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//重拍
				if(!pic_ok){
					// Refused once confirm has started. Restarting the preview reverses the
					// stopPreview in onPictureTaken, and the next shot overwrites the same file.
					take_picture=false;
					camera.startPreview();
					lay_re_take.setVisibility(LinearLayout.GONE);
					lay_take.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		
		take_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//回傳照片
				if(!pic_ok){
					// Setting pic_ok first keeps return_pic from running twice.
					pic_ok=true;				
					return_pic();
				}
			}
		});
		
		surfaceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only while previewing: a stopped preview cannot focus.
				if(!take_picture)
					camera.autoFocus(afcb_tonch);
			}
		});
	}	
	
	private void get_metric() {//取得螢幕長寬
		DisplayMetrics m=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		height=m.heightPixels;
		width=m.widthPixels;		
	}	
	
	/**
	 * Tries pixel-area bands from large to small: 5M–8M (API 19 and up only), then 4M–5M, 3M–4M,
	 * 2M–3M and 1M–2M. Each band is scanned from the list's last entry, and the first size passing
	 * the ratio test is stored as picture_h/picture_w. Example: 2592x1944 has an area of
	 * 5,038,848, and 2592/4 = 648 = 1944/3, so it is taken in the first band.
	 */
	private void getOptimalSize(List<Camera.Size> sizes) {
		boolean get=false;
		
		if(android.os.Build.VERSION.SDK_INT>=19){
			for(int i=sizes.size()-1;i>=0;i--){
				int camara_h=sizes.get(i).height;
				int camara_w=sizes.get(i).width;
				if(camara_h*camara_w<=8000000&&camara_h*camara_w>=5000000){
					// Integer division, so sizes within rounding of 4:3 also pass. For 1603x1200,
					// both sides give 400.
					if(camara_w/4==camara_h/3){ // 確保比例必須為4/3
						shared.edit().putInt("picture_h", camara_h).commit();
						shared.edit().putInt("picture_w", camara_w).commit();
						get=true;
						break;
					}
				}
			}
		}
		
		if(!get){
			for(int i=sizes.size()-1;i>=0;i--){
				int camara_h=sizes.get(i).height;
				int camara_w=sizes.get(i).width;
				if(camara_h*camara_w<5000000&&camara_h*camara_w>=4000000){
					if(camara_w/4==camara_h/3){ // 確保比例必須為4/3
						Log.e("", sizes.get(i).height+"/"+sizes.get(i).width);
						shared.edit().putInt("picture_h", camara_h).commit();
						shared.edit().putInt("picture_w", camara_w).commit();
						get=true;
						break;
					}
				}
			}	
		}
		
		if(!get){
			for(int i=sizes.size()-1;i>=0;i--){
				int camara_h=sizes.get(i).height;
				int camara_w=sizes.get(i).width;
				if(camara_h*camara_w<4000000&&camara_h*camara_w>=3000000){
					if(camara_w/4==camara_h/3){ // 確保比例必須為4/3
						shared.edit().putInt("picture_h", camara_h).commit();
						shared.edit().putInt("picture_w", camara_w).commit();
						get=true;
						break;
					}
				}
			}
		}		
		
		if(!get){
			for(int i=sizes.size()-1;i>=0;i--){
				int camara_h=sizes.get(i).height;
				int camara_w=sizes.get(i).width;
				if(camara_h*camara_w<3000000&&camara_h*camara_w>=2000000){
					if(camara_w/4==camara_h/3){ // 確保比例必須為4/3
						shared.edit().putInt("picture_h", camara_h).commit();
						shared.edit().putInt("picture_w", camara_w).commit();
						get=true;
						break;
					}
				}
			}
		}		
		
		if(!get){
			for(int i=sizes.size()-1;i>=0;i--){
				int camara_h=sizes.get(i).height;
				int camara_w=sizes.get(i).width;
				if(camara_h*camara_w<2000000&&camara_h*camara_w>=1000000){
					if(camara_w/4==camara_h/3){ // 確保比例必須為4/3
						shared.edit().putInt("picture_h", camara_h).commit();
						shared.edit().putInt("picture_w", camara_w).commit();
						get=true;
						break;
					}
				}
			}
		}		
		// When no band has a match, 800x600 is stored so the 0 check in surfaceChanged stops
		// retrying.
		if(!get){//如果都無法就給個指定數值
			shared.edit().putInt("picture_h", 600).commit();
			shared.edit().putInt("picture_w", 800).commit();
		}
		
	}	

	/**
	 * Same scan for the preview in two bands, 2M–5M and then 0.5M–2M. Example: 1280x960 =
	 * 1,228,800 misses the first band and is taken in the second, because 1280/4 = 320 = 960/3.
	 */
	private void getOptimalPreviewSize(List<Camera.Size> sizes) {
		boolean get=false;
		for(int i=sizes.size()-1;i>=0;i--){
			int preview_h=sizes.get(i).height;
			int preview_w=sizes.get(i).width;
			if(preview_h*preview_w<=5000000&&preview_w*preview_h>=2000000){
				if(preview_w/4==preview_h/3){ // 確保比例必須為4/3
					shared.edit().putInt("preview_h", preview_h).commit();
					shared.edit().putInt("preview_w", preview_w).commit();
					get=true;
					break;
				}
			}
		}	
		if(!get){//若還是沒有對的，就再給精度小一點的
			for(int i=sizes.size()-1;i>=0;i--){
				int preview_h=sizes.get(i).height;
				int preview_w=sizes.get(i).width;
				if(preview_h*preview_w<=2000000&&preview_h*preview_w>=500000){
					if(preview_w/4==preview_h/3){ // 確保比例必須為4/3
						shared.edit().putInt("preview_h", preview_h).commit();
						shared.edit().putInt("preview_w", preview_w).commit();
						get=true;
						break;
					}
				}
			}	
		}		
		if(!get){//如果都無法就給個指定數值
			shared.edit().putInt("preview_h", 600).commit();
			shared.edit().putInt("preview_w", 800).commit();
		}		
	}		
		
	/**
	 * Tapping the preview only triggers focus, so the result is ignored.
	 */
	AutoFocusCallback afcb_tonch=new AutoFocusCallback() {//觸碰時
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			

		}
	};
	
	AutoFocusCallback afcb=new AutoFocusCallback() {//拍照時
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Captures whether or not focus succeeded.
			takePic();
		}
		
	};
	
	 
    PictureCallback pictureCallback=new PictureCallback()
    {
        public void onPictureTaken(byte[] data, Camera camera)
        {   
        	// The preview stays frozen on the shot until retake restarts it. The write runs off
        	// the UI thread so the button swap shows at once.
        	camera.stopPreview();//暫停畫面	
        	lay_take.setVisibility(LinearLayout.GONE);
        	lay_re_take.setVisibility(LinearLayout.VISIBLE);
            new Thread(new Runnable() {
				
				@Override
				public void run() {
					savePicture(data);
				}
			}).start();
        }
    };
	SurfaceHolder.Callback surfaceCallback=new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Resets the strip to shutter mode, so a recreated surface starts a fresh preview.
			// camera is nulled so surfaceCreated's fallback check and onDestroy see it as
			// released.
			camera.stopPreview();
			camera.release();
			camera=null;
			lay_take.setVisibility(LinearLayout.VISIBLE);
        	lay_re_take.setVisibility(LinearLayout.GONE);
			take_picture=false;
		}
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {	
			CameraInfo info=new CameraInfo(); 
			// Opens the first back-facing camera. If there is none, the first camera is used.
			for(int i=0;i<Camera.getNumberOfCameras();i++){
				Camera.getCameraInfo(i, info);
				if(info.facing==Camera.CameraInfo.CAMERA_FACING_BACK){
					camera=Camera.open(i);			
					break;
				}				
			}			
			// Reached when no camera reports back-facing.
			if(camera==null)
				camera=Camera.open(0);
			try {
				// Rotates only the on-screen preview; the JPEG bytes passed to onPictureTaken are
				// not rotated by this call.
				camera.setDisplayOrientation(90);//影像與地面平行 須旋轉90度
				camera.setPreviewDisplay(holder);		
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e("","surfaceChanged");
			Camera.Parameters parameters=camera.getParameters();
			
			// A missing value in any of the four keys recomputes all four from the camera's
			// supported lists.
			if(shared.getInt("picture_h", 0)==0||shared.getInt("picture_w", 0)==0||shared.getInt("preview_h", 0)==0||shared.getInt("preview_w", 0)==0){
				//取得相機支援的preview和照片大小
				getOptimalPreviewSize(camera.getParameters().getSupportedPreviewSizes());
				getOptimalSize(camera.getParameters().getSupportedPictureSizes());					
			}
			// The setters take width first, then height; stored keys are read back in that order.
			parameters.setPreviewSize(shared.getInt("preview_w", 0),shared.getInt("preview_h", 0));//設定解析度
			parameters.setPictureSize(shared.getInt("picture_w", 0),shared.getInt("picture_h", 0));
			parameters.setPictureFormat(ImageFormat.JPEG);//拍照格式			
			camera.setParameters(parameters);
			
			camera.startPreview();//啟動預覽		
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(camera!=null){
			// Covers the case where surfaceDestroyed has not already released the camera.
			camera.release();
			camera=null;
		}	
		lay_main.removeAllViews();
		System.gc();
	}
	
	private void takePic() {
		// Shutter and raw callbacks are null; only the JPEG data goes to pictureCallback, as set
		// by setPictureFormat.
		camera.takePicture(null, null, pictureCallback);
	}	
	
	private void savePicture(byte [] data){
		Log.e("","儲存照片:"+f_name);
		// Writes into the app cache directory. An earlier shot with the same name is deleted
		// first, so a retake replaces it.
		File picture=new File(getCacheDir(),f_name);
        if (picture.exists()) 
        	picture.delete();
        try {
            FileOutputStream fos = new FileOutputStream(picture.getPath());
            fos.write(data);
            fos.close();
            // Set once the bytes are written and the stream closed, or once the write failed.
            // return_pic waits on this.
            save_ok=true;
        }catch(Exception e){
        	e.printStackTrace();
        	// Nothing usable was written, so return_pic hands back no photo.
        	picture.delete();
        	save_ok=true;
        }
	}	
	
	/**
	 * Runs on the UI thread from the confirm click. It polls every 50 ms until savePicture sets
	 * save_ok, then decides the result from whether the file exists.
	 */
	private void return_pic() {
		setResult(RESULT_OK);//回傳結果
		while(!save_ok){//等待儲存完成
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A failed save leaves no photo file, so the caller is told that none was taken.
		if(!new File(getCacheDir(),f_name).isFile())
			setResult(RESULT_CANCELED);
		finish();
	}
	

}

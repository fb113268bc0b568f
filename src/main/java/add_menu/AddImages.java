/*
 * Decodes cache/picture.jpg for full-screen display: onCreate reads the display's pixel size, has
 * MenuImage decode the file sampled toward that size, and adds the bitmap in a new ImageView that
 * fills lay_image.
 */
package add_menu;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvitro.android.menu_collect.R;

import java.io.File;

import menu_image.MenuImage;

/**
 * Shows the photo that AddMenu.viewPic copied to cache/picture.jpg over the whole screen. Back
 * closes it.
 */
public class AddImages extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		RelativeLayout lay_img=(RelativeLayout)findViewById(R.id.lay_image);
		DisplayMetrics metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		ImageView img=new ImageView(this);
		// The screen's width and height are the decode target, so a large photo is not decoded at
		// full resolution.
		img.setImageBitmap(MenuImage.decodeSampledBitmapFromResource(new File(getCacheDir(),"picture.jpg").getPath(),metric.widthPixels,metric.heightPixels));
		lay_img.addView(img,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
	}
}

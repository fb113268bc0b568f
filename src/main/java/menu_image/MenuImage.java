/*
 * Shows up to four saved photos of one named item in a swipeable ViewFlipper, with an "n/total"
 * counter at the bottom of the screen. A background thread collects the existing files and then
 * posts message 1 to the main-thread handler. That handler builds one view per file, decoded as a
 * tiny thumbnail, and then loads image 0 at full size. When next_pic or previous_pic finishes an
 * out-animation, it posts message 2 or 4. That message shrinks the image being left back to a
 * thumbnail, moves position, and has message 0 load the new image at full size. This keeps one
 * full-size bitmap in memory at a time.
 */
package menu_image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvitro.android.menu_collect.R;

import java.io.File;
import java.util.ArrayList;

public class MenuImage extends Activity {
    /**
     * Paths of the files found, in index order; listImg and the flipper children use the same
     * indices.
     */
    private ArrayList<String> data_pic = new ArrayList<String>();
    private RelativeLayout.LayoutParams params;
    private ViewFlipper viewflipper;
    private RelativeLayout lay_img;

    private int height;
    private int width;
    private Animation animation;
    private TextView quantity;
    private static final int NONE = 2;// 初始狀態
    private static final int ZOOM = 1;// 縮放
    // 滑動
    private static final int DRAG = 0;
    private int mode = NONE;
    private float density;

    // 圖片是否移動
    private boolean img_change = false;

    /**
     * Index of the image on screen; only the message 2 and 4 handlers change it.
     */
    private int position = 0;

    /**
     * One view per path in data_pic, built on the main thread by message 1.
     */
    private ArrayList<MenuImageView> listImg = new ArrayList<MenuImageView>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image);
        lay_img = (RelativeLayout) findViewById(R.id.lay_image);

        // Must run before the views are laid out, because the counter bar and text size use
        // height, width and density.
        metric();

        viewflipper = new ViewFlipper(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        lay_img.addView(viewflipper, params);

        new Thread(new Runnable() {

            public void run() {
                Intent it = getIntent();
                File file;
                for (int i = 0; i < 4; i++) {
                    // For the name "soup" this checks soup_0.jpg to soup_3.jpg in the app's files
                    // directory. Missing indices are skipped, so if only _0 and _2 exist, data_pic
                    // holds two entries at indices 0 and 1.
                    file = new File(getFilesDir(), it.getStringExtra("name") + "_" + i + ".jpg");
                    if (file.exists()) {
                        data_pic.add(file.getPath());
                        file = null;
                    }
                }

                // Posted after the loop, so the handler sees the complete list.
                UImessage(1);
            }
        }).start();

    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views. Messages come from the loader thread, from the animation listeners and from the
     * handler itself.
     */
    Handler uiMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // 圖片更新
                    quantity.setText((position + 1) + "/" + data_pic.size());

                    try {
                        // The requested width is the image's own width, so widthRatio rounds to 1
                        // and the smaller ratio gives inSampleSize 1: the picture is decoded at
                        // full resolution.
                        listImg.get(position).setImageBitmap(decodeSampledBitmapFromResource(
                                data_pic.get(position), decodeFile(data_pic.get(position)).outWidth,
                                decodeFile(data_pic.get(position)).outWidth));
                    } catch (OutOfMemoryError e) {
                        Log.e("", "OutOfMemoryErrorImage");
                        finish();
                    }
                    System.gc();
                    break;
                case 1:
                    // 讀取圖片
                    Log.e("", "c:" + data_pic.size());
                    // With no files, no views are built, message 3 is never sent and the counter
                    // reads "1/0".
                    if (data_pic.size() > 0) {
                        for (int i = 0; i < data_pic.size(); i++) {
                            listImg.add(new MenuImageView(MenuImage.this));
                            listImg.get(i).getMenu(MenuImage.this);

                            try {
                                // A 10x10 request gives a large sample size, e.g. 150 for a
                                // 2000x1500 photo, so the flipper pages start cheap.
                                listImg.get(i).setImageBitmap(
                                        decodeSampledBitmapFromResource(data_pic.get(i), 10, 10));
                            } catch (OutOfMemoryError e) {
                                finish();
                            }

                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                    RelativeLayout.LayoutParams.FILL_PARENT);
                            viewflipper.addView(listImg.get(i), params);
                        }
                    }

                    RelativeLayout txt = new RelativeLayout(MenuImage.this);
                    txt.setGravity(Gravity.CENTER);
                    // The bar is a tenth of the screen, pinned to the bottom by its top margin: on
                    // a 1920-pixel screen it is 192 px tall with a 1728 px top margin.
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Math
                            .round(height * 0.1f));
                    params.setMargins(0, Math.round(height - height * 0.1f), 0, 0);
                    lay_img.addView(txt, params);

                    quantity = new TextView(MenuImage.this);
                    // setTextSize takes sp, so dividing by density keeps roughly 6% of the screen
                    // width in pixels: 1080 px at density 3 gives 21.6.
                    quantity.setTextSize(width * 0.06f / density);

                    quantity.setText((position + 1) + "/" + data_pic.size());

                    quantity.setTextColor(Color.parseColor("#f0f0f0"));
                    txt.addView(quantity);

                    // Loads image 0 at full size, when any file was found.
                    if (listImg.size() > 0)
                        UImessage(3);
                    break;
                case 2:
                    // 圖片replace
                    try {
                        // The page being left goes back to a thumbnail before position moves, so
                        // only one full-size bitmap stays loaded.
                        listImg.get(position).setImageBitmap(
                                decodeSampledBitmapFromResource(data_pic.get(position), 10, 10));
                    } catch (OutOfMemoryError e) {
                        finish();
                    }
                    position++;
                    UImessage(0);
                    break;
                case 3:
                    try {
                        // Asking for the file's own width and height makes inSampleSize 1, so
                        // image 0 appears at full resolution.
                        listImg.get(0).setImageBitmap(
                                decodeSampledBitmapFromResource(data_pic.get(0),
                                        decodeFile(data_pic.get(0)).outWidth, decodeFile(data_pic.get(0)).outHeight));
                    } catch (OutOfMemoryError e) {
                        finish();
                    }
                    break;
                case 4:
                    // 圖片更新
                    try {
                        // Mirrors message 2 for a backward flip, decrementing position instead.
                        listImg.get(position).setImageBitmap(
                                decodeSampledBitmapFromResource(data_pic.get(position), 10, 10));
                    } catch (OutOfMemoryError e) {
                        finish();
                    }
                    position--;
                    UImessage(0);
                    break;
            }
        }
    };

    /**
     * Reads only the image's bounds: with inJustDecodeBounds no bitmap is returned, and the caller
     * reads outWidth and outHeight from the options. Each call reads the file again.
     */
    public BitmapFactory.Options decodeFile(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int h = options.outHeight;
        int w = options.outWidth;
        Log.e("", "H:" + h + "/W:" + w);
        return options;
    }

    /**
     * Decodes in two passes: the first pass reads only the size, and the second decodes pixels
     * scaled down by the computed inSampleSize.
     */
    public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth,
                                                         int reqHeight) {

        // 第⼀次解析將inJustDecodeBounds設置为true，來獲取圖⽚⼤⼩
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 呼叫calculateInSampleSize計算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使⽤獲取到的inSampleSize值再次解析圖⽚
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither side drops below the
     * request. For 2000x1500 against 10x10, the ratios are 150 and 200, giving 150.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // 原始圖⽚的寬⾼
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that already fits keeps 1, as does one whose bounds could not be read, because
        // outHeight and outWidth are then not above the request.
        if (height > reqHeight || width > reqWidth) {

            // 計算出實際寬⾼和⽬標寬⾼的⽐率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // 選擇寬和⾼中最⼩的⽐率作为inSampleSize的值，這樣可以保證最終圖⽚的寬和⾼

            // ⼀定都會⼤于等于⽬標的寬和⾼
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        return inSampleSize;

    }

    /**
     * Does nothing with fewer than two images. Otherwise it sets the slide animations and flips
     * forward unless a flip is still animating or the last image is showing.
     */
    public void next_pic() {
        if (data_pic.size() > 1) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
            viewflipper.setInAnimation(animation);
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
            viewflipper.setOutAnimation(animation);

            if (!img_change && position + 1 < data_pic.size()) {
                Log.e("", "viewflipper.showNext");
                viewflipper.showNext();
            }

            // `animation` now holds the out-animation, so message 2 is posted only after a flip
            // actually runs. At the last image no flip happens and position stays put.
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                    Log.e("", "onAnimationStart");
                    // While true, further calls start no new flip, so position changes once per
                    // finished animation.
                    img_change = true;

                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Log.e("", "onAnimationEnd");
                    img_change = false;
                    UImessage(2);
                }
            });
        }
    }

    public void previous_pic() {

        if (data_pic.size() > 1) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
            viewflipper.setInAnimation(animation);
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_right);
            viewflipper.setOutAnimation(animation);

            // Flips back only when position is above 0.
            if (!img_change && position + 1 > 1) {
                Log.e("", "viewflipper.previous");
                viewflipper.showPrevious();
            }

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    Log.e("", "onAnimationStart");
                    img_change = true;
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    Log.e("", "onAnimationEnd");
                    img_change = false;
                    // Message 4 restores the left page to a thumbnail and decrements position.
                    UImessage(4);
                }
            });
        }
    }

    /**
     * Callable from the loader thread too, because the message is handled on the handler's main
     * thread.
     */
    public void UImessage(int key) {
        Message msg = new Message();
        msg.what = key;
        uiMessageHandler.sendMessage(msg);
    }

    // 計算size
    private void metric() {
        // Caches the screen size in pixels and the density scale, which the layout math in message
        // 1 uses.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        height = metric.heightPixels; // 屏幕高度（像素）
        width = metric.widthPixels; // 屏幕宽度（像素）
    }

    protected void onDestroy() {
        super.onDestroy();
        // Reloads a bitmap while the activity is being destroyed, when the views were built.
        if (position < listImg.size())
            listImg.get(position).setImageBitmap(
                    decodeSampledBitmapFromResource(data_pic.get(position), 10, 10));
        // Detaches the flipper and the counter bar, so the image views are no longer held by the
        // window's layout.
        lay_img.removeAllViews();
        System.gc();

    }
}

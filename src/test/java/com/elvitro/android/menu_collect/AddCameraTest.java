package com.elvitro.android.menu_collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import add_menu.AddCamera;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {
	@Test
	public void takeRetakeAndConfirmReturnThePhotoUnderTheGivenName() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCamera.class).putExtra("name", "1234pic_1.jpg");
		AddCamera activity = Robolectric.buildActivity(AddCamera.class, intent).setup().get();
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.camera_main);
		SurfaceView preview = (SurfaceView) main.getChildAt(1);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 426);
		}
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		View take = main.getChildAt(2);
		View retakeBar = main.getChildAt(3);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) retakeBar).getChildAt(0);

		take.performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertFalse(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, retakeBar.getVisibility());
		buttons.getChildAt(0).performClick();
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(View.VISIBLE, take.getVisibility());
		assertEquals(View.GONE, retakeBar.getVisibility());

		take.performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		buttons.getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(new File(activity.getCacheDir(), "1234pic_1.jpg").exists());
	}
}

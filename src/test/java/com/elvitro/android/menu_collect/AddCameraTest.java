/*
 * Robolectric tests of AddCamera's take, retake and confirm flow. open() registers one camera with
 * the wanted facing, launches AddCamera asking for the photo as 1234pic_1.jpg, plays the surface
 * callbacks a real preview gets, and reads the private camera field so a test can fire its
 * autofocus callback. Views are found by position in camera_main: child 1 is the preview, 2 the
 * take button, and 3 the retake bar, whose first child holds retake at 0 and confirm at 2.
 */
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
	private AddCamera activity;
	private LinearLayout main;
	private Camera camera;

	/** Opens AddCamera on a device whose only camera faces this way, and shows its preview. */
	private void open(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(0, info);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCamera.class).putExtra("name", "1234pic_1.jpg");
		activity = Robolectric.buildActivity(AddCamera.class, intent).setup().get();
		main = (LinearLayout) activity.findViewById(R.id.camera_main);
		SurfaceView preview = (SurfaceView) main.getChildAt(1);
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated and then surfaceChanged with a 320 by 426
		// size, the order a real surface reports them in; the preview is expected to be running
		// afterwards.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 426);
		}
		// camera is private, so it is read by reflection to reach its shadow.
		camera = ReflectionHelpers.getField(activity, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
	}

	@Test
	public void takeRetakeAndConfirmReturnThePhotoUnderTheGivenName() throws Exception {
		open(Camera.CameraInfo.CAMERA_FACING_BACK);
		View take = main.getChildAt(2);
		View retakeBar = main.getChildAt(3);
		ViewGroup buttons = (ViewGroup) ((ViewGroup) retakeBar).getChildAt(0);

		take.performClick();
		// Taking a photo first asks for autofocus; a successful focus callback leads to the
		// capture, after which the preview is stopped and the retake bar is shown.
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

	@Test
	public void aFrontCameraServesAndAFailedSaveReturnsNoPhoto() throws Exception {
		open(Camera.CameraInfo.CAMERA_FACING_FRONT);
		// A folder where the photo should go makes its write fail.
		File taken = new File(activity.getCacheDir(), "1234pic_1.jpg");
		// mkdirs on a child turns the photo's own path into a directory.
		new File(taken, "in the way").mkdirs();
		main.getChildAt(2).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		main.getChildAt(1).performClick();
		// Once a photo is taken, tapping the preview asks for no new focus.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());

		// Confirm waits for save_ok so that it runs after the failed write; the result is then
		// RESULT_CANCELED.
		Screens.waitFor(() -> ReflectionHelpers.getField(activity, "save_ok"));
		((ViewGroup) ((ViewGroup) main.getChildAt(3)).getChildAt(0)).getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}

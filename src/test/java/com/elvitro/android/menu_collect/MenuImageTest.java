/*
 * Robolectric tests of the MenuImage photo viewer, which is opened with the entry id in the "name"
 * extra. The viewer shows a page counter of the form "current/total" and a ViewFlipper of
 * MenuImageView pages. swipe() sends a touch gesture to the current page and runs the looper so
 * the flip completes. The tests then read the counter text and the flipper's displayed child.
 */
package com.elvitro.android.menu_collect;

import static com.elvitro.android.menu_collect.Screens.entry;
import static com.elvitro.android.menu_collect.Screens.find;
import static com.elvitro.android.menu_collect.Screens.findText;
import static com.elvitro.android.menu_collect.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

import menu_image.MenuImage;
import menu_image.MenuImageView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuImageTest.RealViewAnimator.class)
public class MenuImageTest {
	/** Robolectric's own ViewAnimator flips without the slide animations that MenuImage waits for. */
	@Implements(ViewAnimator.class)
	public static class RealViewAnimator extends ShadowViewGroup {
	}

	private MenuImage viewer;

	/**
	 * The gesture goes down, moves to the midpoint and lifts over 200 ms at height 200. Going from
	 * 250 to 50 is a leftward swipe that moves to the next photo, and 50 to 250 moves back.
	 */
	private void swipe(float fromX, float toX) {
		ViewFlipper flipper = find(viewer.getWindow().getDecorView(), ViewFlipper.class).get(0);
		// The events go to the displayed page rather than to the flipper, so the page's own touch
		// handling decides the flip.
		MenuImageView page = (MenuImageView) flipper.getCurrentView();
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 200, 0));
		// Lets the slide animations run to their end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private int shown() {
		return find(viewer.getWindow().getDecorView(), ViewFlipper.class).get(0).getDisplayedChild();
	}

	@Test
	public void swipingPagesThroughTheEntrysPhotos() throws Exception {
		// Photos 0 and 2 leave a gap at index 1, yet the counter reads "1/2", so the viewer counts
		// the files that exist.
		entry(RuntimeEnvironment.getApplication(), "20260101101010111", "Noodle Bar", "", "", "", "1", 0, 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuImage.class).putExtra("name", "20260101101010111");
		viewer = Robolectric.buildActivity(MenuImage.class, intent).setup().get();
		waitFor(() -> findText(viewer, "1/2"));
		assertEquals(0, shown());

		swipe(250, 50);
		assertNotNull(findText(viewer, "2/2"));
		assertEquals(1, shown());
		// A second leftward swipe on the last photo must leave both the counter and the displayed
		// child unchanged.
		swipe(250, 50);
		assertNotNull(findText(viewer, "2/2"));
		assertEquals(1, shown());

		swipe(50, 250);
		assertNotNull(findText(viewer, "1/2"));
		assertEquals(0, shown());
		// Likewise, swiping right on the first photo stays on it.
		swipe(50, 250);
		assertNotNull(findText(viewer, "1/2"));
		assertEquals(0, shown());
	}

	@Test
	public void anEntryWhosePhotosAreMissingOpensAndClosesTheViewer() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuImage.class).putExtra("name", "20260101101010111");
		ActivityController<MenuImage> controller = Robolectric.buildActivity(MenuImage.class, intent).setup();
		viewer = controller.get();
		// No entry or photo files exist for this id, so the counter shows "1/0".
		waitFor(() -> findText(viewer, "1/0"));
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer with no pages has to go through pause, stop and destroy without throwing.
		controller.pause().stop().destroy();
	}
}

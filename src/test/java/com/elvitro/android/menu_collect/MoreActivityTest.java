/*
 * Robolectric tests of MoreActivity, reached from the main screen. openMore() starts the app,
 * clicks the second clickable RelativeLayout and builds MoreActivity from the intent the main
 * screen started for a result. It waits until the theme row shows before a test begins. The tests
 * check the store and sharing intents, the theme colours saved to the "theme" preferences, and how
 * the main screen rebuilds itself from the result.
 */
package com.elvitro.android.menu_collect;

import static com.elvitro.android.menu_collect.Screens.click;
import static com.elvitro.android.menu_collect.Screens.findText;
import static com.elvitro.android.menu_collect.Screens.waitFor;
import static com.elvitro.android.menu_collect.Screens.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import more.MoreActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private MainActivity main;
	private Intent moreIntent;
	private MoreActivity more;

	/** Starts the app and opens MoreActivity with its more button. */
	private void openMore() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForList(main);
		// Index 1 picks the second clickable RelativeLayout in view-tree order.
		Screens.clickable(main, RelativeLayout.class).get(1).performClick();
		moreIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// openMore requires the extra to be present and false: the default true would fail the
		// check.
		assertFalse(moreIntent.getBooleanExtra("cloud_enable", true));
		// Robolectric records the started activity without launching it, so the test builds
		// MoreActivity from the recorded intent.
		more = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
		waitFor(() -> findText(more, more.getString(R.string.more_theme_title)));
	}

	/**
	 * This works only for views whose background is a ColorDrawable; any other background throws
	 * ClassCastException.
	 */
	private int colour(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void rateAndShareOpenTheStoreAndASharingChooser() throws Exception {
		// Backup is on, and rating leaves it running.
		RuntimeEnvironment.getApplication().getSharedPreferences("service", 0).edit().putBoolean("service", true).commit();
		openMore();
		click(more.getWindow().getDecorView(), more.getString(R.string.more_comment_title));
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.elvitro.android.menu_collect", rate.getData().toString());
		// No stopped service is recorded, so rating with backup on leaves the backup service
		// alone.
		assertNull(shadowOf(more).getNextStoppedService());

		click(more.getWindow().getDecorView(), more.getString(R.string.more_friend_title));
		Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Menu Collect\nhttp://play.google.com/store/apps/details?id=com.elvitro.android.menu_collect", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void choosingAThemeStoresItsColoursAndRebuildsTheMainScreenInThem() throws Exception {
		openMore();
		click(more.getWindow().getDecorView(), more.getString(R.string.more_theme_title));
		// Item 3, the fourth choice, is green, which stores "#5fc95f" as the title colour and
		// "#43a843" as the onclick colour.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue(findText(more, more.getString(R.string.more_theme_content_green)) != null);
		assertEquals("#5fc95f", main.getSharedPreferences("theme", 0).getString("title", null));
		assertEquals("#43a843", main.getSharedPreferences("theme", 0).getString("onclick", null));
		more.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());

		// Returning RESULT_OK to the main screen makes it finish and start a fresh MainActivity,
		// which the test builds from the recorded intent.
		shadowOf(main).receiveResult(moreIntent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		waitForList(rebuilt);
		RelativeLayout home = rebuilt.findViewById(R.id.lay_home);
		assertEquals(Color.parseColor("#5fc95f"), colour(home.getChildAt(0)));
		// The selected Food tab takes the onclick colour on its parent, while the unselected Drink
		// tab keeps the title colour.
		assertEquals(Color.parseColor("#43a843"), colour((View) findText(rebuilt, "Food").getParent()));
		assertEquals(Color.parseColor("#5fc95f"), colour((View) findText(rebuilt, "Drink").getParent()));
	}
}

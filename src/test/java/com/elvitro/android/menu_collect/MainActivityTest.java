/*
 * Robolectric tests of the main screen. Each test seeds the app's database and photo files through
 * Screens.entry, starts MainActivity, then clicks tabs, types searches or presses dialog buttons.
 * It then checks the list's names, the database rows, the files and the intents and services the
 * activity starts. The list is filled by worker threads, so every check goes through Screens'
 * waiting helpers, which pump the main looper. start() sets the main and list fields, so seeding
 * has to come before it for the first load to include the entries.
 */
package com.elvitro.android.menu_collect;

import static com.elvitro.android.menu_collect.Screens.click;
import static com.elvitro.android.menu_collect.Screens.entry;
import static com.elvitro.android.menu_collect.Screens.find;
import static com.elvitro.android.menu_collect.Screens.names;
import static com.elvitro.android.menu_collect.Screens.press;
import static com.elvitro.android.menu_collect.Screens.row;
import static com.elvitro.android.menu_collect.Screens.waitFor;
import static com.elvitro.android.menu_collect.Screens.waitForList;
import static com.elvitro.android.menu_collect.Screens.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import cloud.CloudService;
import schedule.SqlHeplerSchedule;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;
	private ListView list;

	/**
	 * setup() takes the activity through create, start and resume. waitForList then pumps the main
	 * looper until the list has an adapter, so the checks that follow see loaded rows.
	 */
	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = waitForList(main);
	}

	/**
	 * Class "1" entries show under the Food tab and class "2" under Drink, as tabsSwitchTheList
	 * checks. Only Noodle Bar gets photos, the files 20260101101010111_0.jpg and _2.jpg, which
	 * later tests delete, share and count.
	 */
	private void entries() throws Exception {
		entry(RuntimeEnvironment.getApplication(), "20260101101010111", "Noodle Bar", "1 Main St", "555-0101", "spicy", "1", 0, 2);
		entry(RuntimeEnvironment.getApplication(), "20260202101010111", "Rice House", "", "", "", "1");
		entry(RuntimeEnvironment.getApplication(), "20260303101010111", "Tea Shop", "", "555-0303", "green tea", "2");
	}

	@Test
	public void startShowsTheFirstTabNewestFirst() throws Exception {
		entries();
		start();
		// The ids set the order: Rice House's 20260202... is newer than Noodle Bar's 20260101...,
		// so it comes first. Tea Shop is class "2" and stays off the Food tab.
		waitForNames(list, "Rice House", "Noodle Bar");
	}

	@Test
	public void tabsSwitchTheList() throws Exception {
		entries();
		start();
		click(main.getWindow().getDecorView(), "Drink");
		waitForNames(list, "Tea Shop");
		click(main.getWindow().getDecorView(), "To try");
		// No seeded entry belongs to this tab, so the list must become empty.
		waitForNames(list);
		click(main.getWindow().getDecorView(), "Food");
		waitForNames(list, "Rice House", "Noodle Bar");
	}

	@Test
	public void searchMatchesEveryFieldAndClearingGoesBackToTheTab() throws Exception {
		entries();
		start();
		EditText search = find(main.getWindow().getDecorView(), EditText.class).get(0);
		// The search reaches entries outside the selected Food tab: Tea Shop is found by name,
		// phone and remark, and Noodle Bar by address.
		search.setText("Shop");
		waitForNames(list, "Tea Shop");
		search.setText("Main St");
		waitForNames(list, "Noodle Bar");
		search.setText("555-0303");
		waitForNames(list, "Tea Shop");
		search.setText("green");
		waitForNames(list, "Tea Shop");
		search.setText("nothing like it");
		waitForNames(list);
		// Emptying the field brings back the Food tab's two entries, not all three.
		search.setText("");
		waitForNames(list, "Rice House", "Noodle Bar");
		// Typed fast, every letter starts a load of many rows; the list ends with each row once.
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		for (int i = 0; i < 200; i++) {
			// The format pads i to nine digits, so i = 7 gives 20260102000000007, the same 17
			// characters as the seeded ids. Class "2" and an empty last argument make these Drink
			// entries without photos.
			sql.insert_add(String.format("20260102%09d", i), "Cafe " + i, "", "", "", "2", "");
		}
		for (int round = 0; round < 10; round++) {
			for (int i = 0; i < 10; i++) {
				// Neither string occurs in the three seeded entries, so exactly the 200 cafes
				// should match either one.
				search.setText(i % 2 == 0 ? "Caf" : "Cafe");
			}
			// A count of 200 alone could hide one cafe shown twice and another missing; the set
			// size of 200 rules that out.
			waitFor(() -> names(list).size() == 200 && new HashSet<String>(names(list)).size() == 200);
		}
		// Loads still running after the list looks right could add rows late. The pause and a
		// final idle let them land before both counts are checked again.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, new HashSet<String>(names(list)).size());
		assertEquals(200, names(list).size());
	}

	@Test
	public void deletingAnEntryRemovesItsRowAndPhotos() throws Exception {
		entries();
		start();
		waitForNames(list, "Rice House", "Noodle Bar");
		// Row 1 is Noodle Bar. Clicking its RelativeLayout opens a dialog whose negative button
		// leads to a confirmation naming the entry.
		find(row(list, 1), RelativeLayout.class).get(0).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Noodle Bar", shadowOf(confirm).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		waitForNames(list, "Rice House");
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		assertEquals(0, sql.select("Collect", "_ID", "20260101101010111").getCount());
		assertFalse(new File(main.getFilesDir(), "20260101101010111_0.jpg").exists());
		assertFalse(new File(main.getFilesDir(), "20260101101010111_2.jpg").exists());
		// Deleting starts CloudService, even though this test never set the "service" preference.
		assertEquals(CloudService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		// With backup off, no delete is queued for the drive.
		SqlHeplerSchedule schedule = new SqlHeplerSchedule();
		schedule.dbhelper(main);
		assertEquals(0, schedule.select("Schedule", null, null).getCount());
	}

	@Test
	public void sharingAsTextSendsOnlyTheFilledFields() throws Exception {
		entries();
		start();
		click(main.getWindow().getDecorView(), "Drink");
		waitForNames(list, "Tea Shop");
		click(row(list, 0), "Share");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No photos: only the text choice is offered.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		press(DialogInterface.BUTTON_NEGATIVE);
		// The activity starts a chooser, and the send intent it wraps is read from EXTRA_INTENT.
		Intent sent = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Tea Shop's address is empty, so no line for it appears between Name and Phone.
		assertEquals("Name:Tea Shop\nPhone:555-0303\nRemark:green tea", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sharingPhotosCopiesThemAndClearServiceEmptiesTheCacheAfterwards() throws Exception {
		entries();
		start();
		waitForNames(list, "Rice House", "Noodle Bar");
		click(row(list, 1), "Share");
		press(DialogInterface.BUTTON_POSITIVE);
		// The chooser is started for a result, and that result is what later triggers the cleanup.
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		ArrayList<Uri> photos = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// One Uri per photo file of Noodle Bar: _0 and _2.
		assertEquals(2, photos.size());
		File copy = new File(photos.get(0).getPath());
		assertEquals(main.getExternalCacheDir(), copy.getParentFile());
		assertTrue(copy.exists());

		// Handing the chooser's result back makes the activity start ClearService.
		shadowOf(main).receiveResult(chooser, MainActivity.RESULT_OK, null);
		Intent clear = shadowOf(main).getNextStartedService();
		assertEquals(ClearService.class.getName(), clear.getComponent().getClassName());
		// Robolectric only records started services. The test therefore creates the service from
		// the recorded intent and sends it a start command with flags 0 and start id 1.
		ClearService service = Robolectric.buildService(ClearService.class, clear).create().startCommand(0, 1).get();
		// waitFor pumps the looper until the service stops itself, after which the cached copy
		// must be gone.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertFalse(copy.exists());
	}

	@Test
	public void mapAndCallOpenTheAddressAndTheDialer() throws Exception {
		entries();
		start();
		waitForNames(list, "Rice House", "Noodle Bar");
		click(row(list, 1), "Map");
		Intent map = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address is encoded into a geo query, each space becoming %20.
		assertEquals("geo:0,0?q=1%20Main%20St", map.getData().toString());
		click(row(list, 1), "Call");
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555-0101", dial.getData().toString());
	}

	@Test
	public void pendingBackupWorkWithNoNetworkAsksForOneAndCloses() throws Exception {
		// The "service" preference set to true turns backup on, and the schedule row inserted
		// below is pending backup work.
		RuntimeEnvironment.getApplication().getSharedPreferences("service", 0).edit().putBoolean("service", true).commit();
		SqlHeplerSchedule schedule = new SqlHeplerSchedule();
		schedule.dbhelper(RuntimeEnvironment.getApplication());
		schedule.insert_schedule(CloudService.CREATE_NEW_DATA_OLD, 0);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the activity.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		start();
		assertEquals(main.getString(R.string.more_google_drive_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// While offline nothing is started; the dialog's positive button is the only way on, and
		// it closes the activity.
		assertNull(shadowOf(main).getNextStartedService());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theBackupPromptIsShownOnlyOnce() throws Exception {
		// No preferences are set, so this first start asks about backup.
		start();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.more_cloud_title), shadowOf(prompt).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// reset() clears the shadow's record of dialogs, so a null afterwards means the second
		// start showed none. The declined answer carried over to the second activity.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

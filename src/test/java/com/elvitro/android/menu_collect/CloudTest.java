/*
 * Robolectric tests of Drive backup through MoreActivity and CloudService. Before each test the
 * drive.dir property points the drive at a fresh temporary folder, where each item is a directory
 * with a title file and, for files, a data file; a backup root holds one folder for data and one
 * for photos. The helpers answer MainActivity's startup prompt, enable backup, run the
 * CloudService that gets started until it stops itself, and read the drive's copy of Collect.
 * Schedule rows are the queued work, so a count of 0 after a run means every task was done.
 */
package com.elvitro.android.menu_collect;

import static com.elvitro.android.menu_collect.Screens.click;
import static com.elvitro.android.menu_collect.Screens.entry;
import static com.elvitro.android.menu_collect.Screens.find;
import static com.elvitro.android.menu_collect.Screens.press;
import static com.elvitro.android.menu_collect.Screens.row;
import static com.elvitro.android.menu_collect.Screens.waitFor;
import static com.elvitro.android.menu_collect.Screens.waitForList;
import static com.elvitro.android.menu_collect.Screens.waitForNames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import add_menu.AddMenu;
import cloud.CloudService;
import more.MoreActivity;
import schedule.SqlHeplerSchedule;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	@Rule
	public TemporaryFolder drive = new TemporaryFolder();

	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private MoreActivity more;

	@Before
	public void driveOnThisMachine() {
		// Set before every test so that each test's service works in its own empty folder, which
		// the rule removes afterwards.
		System.setProperty("drive.dir", drive.getRoot().getPath());
	}

	/** Starts the app and takes its startup prompt to MoreActivity, which asks to enable backup. */
	private void openMoreFromThePrompt() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForList(main);
		// The positive answer starts MoreActivity for a result with cloud_enable set to true.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(intent.getBooleanExtra("cloud_enable", false));
		more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		// The wait ends only once a dialog is showing, so the press in enableBackup reaches it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Enables backup and runs the CloudService that MoreActivity starts. */
	private void enableBackup() throws Exception {
		openMoreFromThePrompt();
		press(DialogInterface.BUTTON_POSITIVE);
		// waitFor returns the started-service intent once there is one.
		Intent started = waitFor(() -> shadowOf(more).getNextStartedService());
		assertEquals(CloudService.class.getName(), started.getComponent().getClassName());
		assertTrue(app.getSharedPreferences("service", 0).getBoolean("service", false));
		runCloud(started);
		waitFor(() -> Screens.findText(more, app.getString(R.string.more_cloud_content_true)));
	}

	private static void runCloud(Intent started) throws Exception {
		// The service is created and given one start command with id 1, then the wait lasts until
		// it has stopped itself.
		CloudService service = Robolectric.buildService(CloudService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	private int scheduleRows() {
		SqlHeplerSchedule schedule = new SqlHeplerSchedule();
		schedule.dbhelper(app);
		return schedule.select("Schedule", null, null).getCount();
	}

	/** The drive item with this title directly in folder, as the drive keeps it on this machine. */
	private static File item(File folder, String title) throws Exception {
		// Only direct children are searched, and the first with an exactly matching title wins;
		// null means no such item.
		for (File child : folder.listFiles()) {
			File name = new File(child, "title");
			if (name.exists() && new String(Files.readAllBytes(name.toPath()), StandardCharsets.UTF_8).equals(title)) {
				return child;
			}
		}
		return null;
	}

	private File backupFolder(int type) throws Exception {
		File root = item(drive.getRoot(), app.getString(R.string.app_name_backup));
		assertNotNull(root);
		return item(root, app.getString(type));
	}

	private List<String> driveIds() throws Exception {
		File data = new File(item(backupFolder(R.string.app_name_backup_data), "MyDatabases.db"), "data");
		File copy = File.createTempFile("drive", ".db");
		// The database is read from a temporary copy so that opening it cannot change the drive's
		// file.
		Files.copy(data.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> ids = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT _ID FROM Collect ORDER BY _ID", null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return ids;
	}

	private List<String> localIds() {
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(app);
		Cursor cursor = sql.select_order_asc("Collect", "_ID");
		List<String> ids = new ArrayList<String>();
		// The cursor comes back on its first row, so each row is read before moveToNext.
		for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		return ids;
	}

	@Test
	public void enablingBackupOnAnEmptyDriveUploadsEverything() throws Exception {
		// The trailing 0 and 1 give the entry the photos _0.jpg and _1.jpg, both checked below.
		entry(app, "20260101101010111", "Noodle Bar", "1 Main St", "", "", "1", 0, 1);
		enableBackup();
		File pictures = backupFolder(R.string.app_name_backup_pic);
		File photo = new File(app.getFilesDir(), "20260101101010111_1.jpg");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(item(pictures, photo.getName()), "data").toPath()));
		assertNotNull(item(pictures, "20260101101010111_0.jpg"));
		// One drive folder per file in the app's files directory, so every local file was
		// uploaded.
		assertEquals(app.getFilesDir().list().length, pictures.listFiles(File::isDirectory).length);
		assertEquals(List.of("20260101101010111"), driveIds());
		assertEquals(0, scheduleRows());
		// No work is left queued and the stored progress has reached 100.
		assertEquals(100, app.getSharedPreferences("service", 0).getInt("progress", 0));
	}

	@Test
	public void enablingBackupWithABackupOnTheDriveJoinsBoth() throws Exception {
		entry(app, "20250101101010111", "Old Diner", "", "", "", "3", 0);
		enableBackup();
		// A new install: the app's own data is gone, and other entries are made.
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(app);
		// Emptying Collect, the files and both preference sets leaves the drive backup as the only
		// copy of Old Diner.
		sql.delete_table("Collect");
		for (File file : app.getFilesDir().listFiles()) {
			file.delete();
		}
		app.getSharedPreferences("service", 0).edit().clear().commit();
		app.getSharedPreferences("theme", 0).edit().clear().commit();
		entry(app, "20260101101010111", "Noodle Bar", "", "", "", "1", 2);

		// Enabling again joins both sides: both ids are local in _ID order, the old photo is
		// downloaded, the new one uploaded, and the drive's Collect holds both rows.
		enableBackup();
		assertEquals(List.of("20250101101010111", "20260101101010111"), localIds());
		assertTrue(new File(app.getFilesDir(), "20250101101010111_0.jpg").exists());
		assertTrue(new File(app.getFilesDir(), "20260101101010111_2.jpg").exists());
		assertEquals(List.of("20250101101010111", "20260101101010111"), driveIds());
		assertNotNull(item(backupFolder(R.string.app_name_backup_pic), "20260101101010111_2.jpg"));
		assertEquals(0, scheduleRows());
	}

	@Test
	public void addingAndDeletingAnEntryWithSyncOnUpdatesTheDrive() throws Exception {
		enableBackup();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = waitForList(main);
		Screens.clickable(main, RelativeLayout.class).get(0).performClick();
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddMenu add = Robolectric.buildActivity(AddMenu.class, addIntent).setup().get();
		waitFor(() -> !find(add.getWindow().getDecorView(), EditText.class).isEmpty());
		find(add.getWindow().getDecorView(), EditText.class).get(0).setText("Bakery");
		find(add.getWindow().getDecorView(), RadioButton.class).get(0).performClick();
		find(add.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera's photo is written directly under the name AddCamera was asked to use, as a
		// 64 by 48 JPEG.
		Screens.jpeg(new File(add.getCacheDir(), camera.getStringExtra("name")), 64, 48);
		shadowOf(add).receiveResult(camera, android.app.Activity.RESULT_OK, null);
		// Saving waits until the slot's delete overlay is shown, that is, until the photo is
		// loaded.
		waitFor(() -> Screens.clickable(add, RelativeLayout.class).get(0).isShown());
		find(add.getWindow().getDecorView(), Button.class).get(1).performClick();
		String id = localIds().get(0);
		// With sync on, saving queues one Schedule row and starts a service, which is run next.
		assertEquals(1, scheduleRows());
		runCloud(shadowOf(add).getNextStartedService());
		File pictures = backupFolder(R.string.app_name_backup_pic);
		assertNotNull(item(pictures, id + "_0.jpg"));
		assertEquals(List.of(id), driveIds());
		assertEquals(0, scheduleRows());

		shadowOf(main).receiveResult(addIntent, 1, null);
		waitForNames(list, "Bakery");
		find(row(list, 0), RelativeLayout.class).get(0).performClick();
		// On the row's edit button, the negative choice picks delete and the positive answer
		// confirms it; the deletion queues one row again.
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		waitForNames(list);
		assertEquals(1, scheduleRows());
		runCloud(shadowOf(main).getNextStartedService());
		assertNull(item(pictures, id + "_0.jpg"));
		assertEquals(List.of(), driveIds());
		assertEquals(0, scheduleRows());
	}

	@Test
	public void workThatCannotBeDoneEndsTheService() throws Exception {
		entry(app, "20260101101010111", "Noodle Bar", "", "", "", "1", 0);
		enableBackup();
		// The backup is removed from the drive by hand, and a task of a kind no code runs is queued.
		for (File file : drive.getRoot().listFiles()) {
			// Paths are deleted in reverse order so that each directory's contents go before the
			// directory.
			Files.walk(file.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		SqlHeplerSchedule schedule = new SqlHeplerSchedule();
		schedule.dbhelper(app);
		schedule.insert_schedule(CloudService.UPDATE_DATABASE, 0);
		schedule.insert_schedule(CloudService.UPDATE_NEW, 20260101101010111L);
		runCloud(new Intent(app, CloudService.class));
		Cursor left = schedule.select("Schedule", null, null);
		// After the run exactly one row is left, the UPDATE_NEW one; the UPDATE_DATABASE row is
		// gone.
		assertEquals(1, left.getCount());
		assertEquals(CloudService.UPDATE_NEW, left.getInt(1));
	}

	@Test
	public void losingTheNetworkWhileEnablingEndsTheProgressDialog() throws Exception {
		enableBackup();
		// Clearing both preference sets brings the startup prompt back while the drive still holds
		// the backup.
		app.getSharedPreferences("service", 0).edit().clear().commit();
		app.getSharedPreferences("theme", 0).edit().clear().commit();
		openMoreFromThePrompt();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so enabling shows more_google_drive_error and
		// leaves "service" false.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> Screens.findText(more, app.getString(R.string.more_google_drive_error)));
		assertFalse(app.getSharedPreferences("service", 0).getBoolean("service", false));
	}

	@Test
	public void withNoNetworkTheDriveIsLeftAlone() throws Exception {
		openMoreFromThePrompt();
		press(DialogInterface.BUTTON_NEGATIVE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With backup declined and no network, tapping the cloud row only shows a no-internet
		// toast.
		click(more.getWindow().getDecorView(), app.getString(R.string.more_cloud_title));
		assertEquals(app.getString(R.string.more_google_drive_no_internet), ShadowToast.getTextOfLatestToast());

		// Backup is marked enabled and a CREATE_NEW_DATA task is queued; with no network the run
		// leaves the drive empty and the task still queued.
		app.getSharedPreferences("service", 0).edit().putBoolean("service", true).commit();
		SqlHeplerSchedule schedule = new SqlHeplerSchedule();
		schedule.dbhelper(app);
		schedule.insert_schedule(CloudService.CREATE_NEW_DATA, 0);
		runCloud(new Intent(app, CloudService.class));
		assertEquals(0, drive.getRoot().list().length);
		assertEquals(1, scheduleRows());
	}
}

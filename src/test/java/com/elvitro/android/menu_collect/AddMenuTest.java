/*
 * Robolectric tests that drive AddMenu from MainActivity as a user would. openAddMenu starts
 * MainActivity, clicks its first clickable RelativeLayout, and builds AddMenu from the intent that
 * was started for a result, keeping that intent so a result can be handed back to main. Form views
 * are found by index: EditTexts 0 name, 1 address, 2 phone; Buttons 0 cancel, 1 save; RadioButtons
 * are the categories; ImageViews are the photo slots. The tests check the saved Collect row, the
 * validation toasts, the cancel prompt, and photos fed in as an AddCamera result.
 */
package com.elvitro.android.menu_collect;

import static com.elvitro.android.menu_collect.Screens.clickable;
import static com.elvitro.android.menu_collect.Screens.find;
import static com.elvitro.android.menu_collect.Screens.press;
import static com.elvitro.android.menu_collect.Screens.waitFor;
import static com.elvitro.android.menu_collect.Screens.waitForList;
import static com.elvitro.android.menu_collect.Screens.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import add_menu.AddCamera;
import add_menu.AddImages;
import add_menu.AddMenu;

@RunWith(RobolectricTestRunner.class)
public class AddMenuTest {
	private MainActivity main;
	private ListView list;
	private Intent addIntent;
	private AddMenu add;

	/** Starts the app and opens AddMenu with its add button, as a person does. */
	private void openAddMenu() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = waitForList(main);
		// MainActivity can show a startup prompt (CloudTest answers one); resetting here keeps it
		// from counting as AddMenu's dialog when the cancel test expects none.
		ShadowAlertDialog.reset();
		clickable(main, RelativeLayout.class).get(0).performClick();
		addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(AddMenu.class.getName(), addIntent.getComponent().getClassName());
		add = Robolectric.buildActivity(AddMenu.class, addIntent).setup().get();
		// The form's fields may not exist right after setup, so this waits until at least one
		// EditText is present.
		waitFor(() -> !find(add.getWindow().getDecorView(), EditText.class).isEmpty());
	}

	private void type(int field, String text) {
		find(add.getWindow().getDecorView(), EditText.class).get(field).setText(text);
	}

	private void save() {
		find(add.getWindow().getDecorView(), Button.class).get(1).performClick();
	}

	private int collectRows() {
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		return sql.select("Collect", null, null).getCount();
	}

	@Test
	public void addingAnEntrySavesItAndSelectsItsCategoryTab() throws Exception {
		openAddMenu();
		type(0, "Juice Stand");
		type(2, "555-0199");
		// RadioButton 1 is stored as category "2" in column 5: the radio index plus one.
		find(add.getWindow().getDecorView(), RadioButton.class).get(1).performClick();
		save();
		assertTrue(add.isFinishing());
		// The result code equals the chosen category, 2 here; EditMenuTest gets 3 after picking
		// the third radio.
		assertEquals(2, shadowOf(add).getResultCode());
		assertEquals(add.getString(R.string.add_save_success), ShadowToast.getTextOfLatestToast());

		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		Cursor row = sql.select("Collect", null, null);
		assertEquals(1, row.getCount());
		assertEquals("Juice Stand", row.getString(1));
		// Fields left empty are stored as "", and with no photos column 6 is "" too.
		assertEquals("", row.getString(2));
		assertEquals("555-0199", row.getString(3));
		assertEquals("2", row.getString(5));
		assertEquals("", row.getString(6));
		// The generated _ID has 17 characters, the same length as the ids the other tests insert.
		assertEquals(17, row.getString(0).length());

		// Handing result 2 back lets main reload its list; the Drink tab then has the #bd5555
		// background.
		shadowOf(main).receiveResult(addIntent, 2, null);
		waitForNames(list, "Juice Stand");
		LinearLayout drink = (LinearLayout) Screens.findText(main, "Drink").getParent();
		assertEquals(Color.parseColor("#bd5555"), ((ColorDrawable) drink.getBackground()).getColor());
	}

	@Test
	public void savingNeedsANameAndACategory() throws Exception {
		openAddMenu();
		find(add.getWindow().getDecorView(), RadioButton.class).get(0).performClick();
		save();
		assertEquals(add.getString(R.string.add_please_name), ShadowToast.getTextOfLatestToast());
		// A fresh form, so the name typed next comes with no category chosen.
		openAddMenu();
		type(0, "Soup Place");
		save();
		assertEquals(add.getString(R.string.add_please_class), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, collectRows());
	}

	@Test
	public void cancelAsksOnlyWhenSomethingWasEntered() throws Exception {
		openAddMenu();
		find(add.getWindow().getDecorView(), Button.class).get(0).performClick();
		assertTrue(add.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		openAddMenu();
		type(1, "2 Side St");
		// Back is sent as a down and an up event; because the address has text, a confirm dialog
		// opens instead of finishing, and only its positive answer closes the form, with nothing
		// saved.
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(add.isFinishing());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.isFinishing());
		assertEquals(0, collectRows());
	}

	/** What AddCamera leaves for slot 1: a square JPEG, red above and blue below. */
	private File takePhoto() throws Exception {
		ImageView slot1 = find(add.getWindow().getDecorView(), ImageView.class).get(0);
		slot1.performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(AddCamera.class.getName(), camera.getComponent().getClassName());
		File photo = new File(add.getCacheDir(), camera.getStringExtra("name"));
		// A 512 by 512 red bitmap whose lower half, y 256 to 512, is painted blue.
		Bitmap bitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(bitmap).drawRect(0, 256, 512, 512, blue);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// RESULT_OK makes AddMenu load the file; the first delete overlay turning visible shows
		// that slot 1 is filled.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		final View delete1 = clickable(add, RelativeLayout.class).get(0);
		waitFor(() -> delete1.getVisibility() == View.VISIBLE);
		return photo;
	}

	@Test
	public void aTakenPhotoIsRotatedAndShownInItsSlotUntilDeleted() throws Exception {
		openAddMenu();
		File photo = takePhoto();
		// AddMenu rewrites the file a quarter turn clockwise: the red top ends on the right (x
		// 412) and the blue bottom on the left (x 100).
		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		assertEquals(Color.BLUE, nearest(saved.getPixel(100, 256)));
		assertEquals(Color.RED, nearest(saved.getPixel(412, 256)));

		List<ImageView> slots = find(add.getWindow().getDecorView(), ImageView.class);
		Bitmap thumbnail = ((BitmapDrawable) slots.get(0).getDrawable()).getBitmap();
		// A slot is 0.2 of lay_home's width, rounded; with a 480 pixel wide lay_home that is 96,
		// and the thumbnail fits within it both ways.
		int slot = Math.round(main.getWindow().getDecorView().findViewById(R.id.lay_home).getWidth() * 0.2f);
		assertTrue(thumbnail.getWidth() <= slot && thumbnail.getHeight() <= slot);
		assertEquals(View.VISIBLE, slots.get(1).getVisibility());

		clickable(add, RelativeLayout.class).get(0).performClick();
		// Idling the main looper runs the posted update, after which slot 1 is empty but still
		// shown while slot 2 and the overlay are hidden again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(((BitmapDrawable) slots.get(0).getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, slots.get(0).getVisibility());
		assertEquals(View.GONE, slots.get(1).getVisibility());
		assertEquals(View.GONE, clickable(add, RelativeLayout.class).get(0).getVisibility());
	}

	@Test
	public void tappingATakenPhotoShowsItInAddImages() throws Exception {
		openAddMenu();
		takePhoto();
		find(add.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		Intent view = shadowOf(add).getNextStartedActivity();
		assertEquals(AddImages.class.getName(), view.getComponent().getClassName());
		AddImages images = Robolectric.buildActivity(AddImages.class, view).setup().get();
		ImageView shown = find(images.findViewById(R.id.lay_image), ImageView.class).get(0);
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertNotNull(bitmap);
		// The full-screen view shows the rotated photo: a fifth from the left is blue, a fifth
		// from the right is red.
		assertEquals(Color.BLUE, nearest(bitmap.getPixel(bitmap.getWidth() / 5, bitmap.getHeight() / 2)));
		assertEquals(Color.RED, nearest(bitmap.getPixel(bitmap.getWidth() * 4 / 5, bitmap.getHeight() / 2)));
	}

	@Test
	public void aPhotoThatCannotBeReadIsDroppedAndSavingGoesOn() throws Exception {
		openAddMenu();
		find(add.getWindow().getDecorView(), ImageView.class).get(0).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// An empty file cannot be decoded, so AddMenu shows add_load_error, and the entry is still
		// saved with an empty photo column.
		new File(add.getCacheDir(), camera.getStringExtra("name")).createNewFile();
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> add.getString(R.string.add_load_error).equals(ShadowToast.getTextOfLatestToast()));
		type(0, "Tea House");
		find(add.getWindow().getDecorView(), RadioButton.class).get(0).performClick();
		save();
		assertTrue(add.isFinishing());
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		assertEquals("", sql.select("Collect", null, null).getString(6));
	}

	/** Red or blue, whichever the JPEG's pixel is closer to. */
	static int nearest(int pixel) {
		// JPEG shifts colors a little, so only the larger of the red and blue channels is
		// compared; a pixel of (250, 3, 8) counts as RED.
		return Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE;
	}
}

/*
 * Robolectric tests of EditMenu opened from MainActivity's list. openEditMenu inserts entry ID
 * with category "1" and photos _0.jpg and _1.jpg, opens the row's edit button and takes the
 * positive choice, which starts EditMenu for a result with the extra "name" set to ID; the wait
 * ends once the name field holds the stored name. The tests check that an edited entry keeps its
 * _ID, that its remaining photos are renumbered from 0, the result code, the highlighted tab, and
 * that an emptied name saves nothing.
 */
package com.elvitro.android.menu_collect;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import edit_menu.EditMenu;

@RunWith(RobolectricTestRunner.class)
public class EditMenuTest {
	private static final String ID = "20260101101010111";
	private MainActivity main;
	private ListView list;
	private Intent editIntent;
	private EditMenu edit;

	/** Opens the entry's edit button and its "edit" choice in the main list. */
	private void openEditMenu() throws Exception {
		// Category "1" should show as the first radio checked; the trailing 0 and 1 create the
		// photos _0.jpg and _1.jpg.
		entry(RuntimeEnvironment.getApplication(), ID, "Noodle Bar", "1 Main St", "555-0101", "spicy", "1", 0, 1);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = waitForList(main);
		waitForNames(list, "Noodle Bar");
		// The first RelativeLayout in row 0 is the entry's edit button, whose dialog's positive
		// choice is edit.
		find(row(list, 0), RelativeLayout.class).get(0).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ID, editIntent.getStringExtra("name"));
		edit = Robolectric.buildActivity(EditMenu.class, editIntent).setup().get();
		waitFor(() -> find(edit.getWindow().getDecorView(), EditText.class).get(0).getText().toString().equals("Noodle Bar"));
	}

	private Cursor saved() {
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(main);
		return sql.select("Collect", "_ID", ID);
	}

	@Test
	public void editingSavesTheEntryUnderItsIdAndShowsItInItsNewTab() throws Exception {
		openEditMenu();
		assertEquals("555-0101", find(edit.getWindow().getDecorView(), EditText.class).get(2).getText().toString());
		assertTrue(find(edit.getWindow().getDecorView(), RadioButton.class).get(0).isChecked());
		// The bytes of the second photo are kept to check that, after the first photo is deleted,
		// they are saved as _0.jpg and _1.jpg is removed.
		byte[] second = Files.readAllBytes(new File(main.getFilesDir(), ID + "_1.jpg").toPath());

		find(edit.getWindow().getDecorView(), EditText.class).get(0).setText("Noodle Palace");
		// The third radio becomes category "3", which is also the result code and the Mixed tab.
		find(edit.getWindow().getDecorView(), RadioButton.class).get(2).performClick();
		Screens.clickable(edit, RelativeLayout.class).get(0).performClick();
		// Idling the main looper runs the posted slot update from the delete before save is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		find(edit.getWindow().getDecorView(), Button.class).get(1).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(3, shadowOf(edit).getResultCode());

		Cursor row = saved();
		assertEquals(1, row.getCount());
		assertEquals("Noodle Palace", row.getString(1));
		assertEquals("1 Main St", row.getString(2));
		assertEquals("3", row.getString(5));
		assertEquals("1", row.getString(6));
		assertArrayEquals(second, Files.readAllBytes(new File(main.getFilesDir(), ID + "_0.jpg").toPath()));
		assertFalse(new File(main.getFilesDir(), ID + "_1.jpg").exists());

		// Handing result 3 back lets main reload its list under the new name, with the Mixed tab's
		// background #bd5555.
		shadowOf(main).receiveResult(editIntent, 3, null);
		waitForNames(list, "Noodle Palace");
		assertEquals(Color.parseColor("#bd5555"), ((ColorDrawable) ((android.view.View) Screens.findText(main, "Mixed").getParent()).getBackground()).getColor());
	}

	@Test
	public void anEmptiedNameIsRefusedAndNothingIsSaved() throws Exception {
		openEditMenu();
		find(edit.getWindow().getDecorView(), EditText.class).get(0).setText("");
		find(edit.getWindow().getDecorView(), Button.class).get(1).performClick();
		assertEquals(edit.getString(R.string.add_please_name), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// The refused save leaves the row's name and the file _1.jpg as they were.
		assertEquals("Noodle Bar", saved().getString(1));
		assertTrue(new File(main.getFilesDir(), ID + "_1.jpg").exists());
	}
}

package com.elvitro.android.menu_collect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Runs the main looper while the app's worker threads hand it their messages. */
public final class Screens {
	public static <T> T waitFor(Callable<T> found) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(10);
		}
		fail("timed out");
		return null;
	}

	/** The main screen's list, once its adapter has the loaded entries. */
	public static ListView waitForList(final Activity activity) throws Exception {
		return waitFor(() -> {
			List<ListView> lists = find(activity.getWindow().getDecorView(), ListView.class);
			return lists.isEmpty() || lists.get(0).getAdapter() == null ? null : lists.get(0);
		});
	}

	/** The names of the entries the list holds, in order. */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("name").toString());
		}
		return names;
	}

	/** Waits until the list holds just these entries, in this order. */
	public static void waitForNames(final ListView list, String... names) throws Exception {
		final List<String> expected = Arrays.asList(names);
		waitFor(() -> names(list).equals(expected));
	}

	/** The view showing this text, or null. */
	public static TextView findText(Activity activity, String text) {
		for (TextView view : find(activity.getWindow().getDecorView(), TextView.class)) {
			if (view.getText().toString().trim().equals(text)) {
				return view;
			}
		}
		return null;
	}

	/** Clicks the view showing this text, or the nearest parent that takes the click. */
	public static void click(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().trim().equals(text)) {
				View target = view;
				while (!target.hasOnClickListeners()) {
					target = (View) target.getParent();
				}
				target.performClick();
				return;
			}
		}
		fail("no view shows " + text);
	}

	/** Presses a button of the latest dialog and runs what it posts. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of the main list, as the adapter builds it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Saves an entry as the app does, and gives it the photos with these indexes. */
	public static void entry(Context context, String id, String name, String address, String phone, String remark, String foodclass, int... photos) throws Exception {
		SqlHepler sql = new SqlHepler();
		sql.dbhelper(context);
		sql.insert_add(id, name, address, phone, remark, foodclass, photos.length > 0 ? "1" : "");
		for (int i : photos) {
			jpeg(new File(context.getFilesDir(), id + "_" + i + ".jpg"), 40 + i, 30);
		}
	}

	/** Writes a real JPEG of this size. */
	public static void jpeg(File file, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The views of this type that take clicks, in screen order. */
	public static <V extends View> List<V> clickable(Activity activity, Class<V> type) {
		List<V> found = new ArrayList<V>();
		for (V view : find(activity.getWindow().getDecorView(), type)) {
			if (view.hasOnClickListeners()) {
				found.add(view);
			}
		}
		return found;
	}

	public static <V extends View> List<V> find(View view, Class<V> type) {
		List<V> found = new ArrayList<V>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}

/*
 * Picks a theme name and two colour strings from the index i, adds a fixed background colour, and
 * stores all four in the private "theme" SharedPreferences under the keys name, title, onclick and
 * back.
 */
package more;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvitro.android.menu_collect.R;

//此类用于存放主题（主题的名称，主题的颜色）用来存到SharedPreferences中

public class Theme {
	private SharedPreferences theme;

	/**
	 * Any i other than 1 to 6, including 0 or a negative value, keeps the default set chosen here.
	 * The back value is the same for every index.
	 */
	public Theme(Context context, int i) {
		String name = context.getString(R.string.more_theme_content_red);
		String title = "#ff8c8c";
		String onclick = "#bd5555";
		String back = "#f0ece6";

		// 用于设定主题颜色

		if (i == 1) {
			name = context.getString(R.string.more_theme_content_orange);
			title = "#ffb48c";
			onclick = "#e09670";
		} else if (i == 2) {
			name = context.getString(R.string.more_theme_content_yellow);
			title = "#ffd98c";
			onclick = "#e0b770";
		} else if (i == 3) {
			name = context.getString(R.string.more_theme_content_green);
			title = "#5fc95f";
			onclick = "#43a843";
		} else if (i == 4) {
			name = context.getString(R.string.more_theme_content_blue);
			title = "#8ca1ff";
			onclick = "#7087cf";
		} else if (i == 5) {
			name = context.getString(R.string.more_theme_content_indigo);
			title = "#aa6eff";
			onclick = "#8249de";
		} else if (i == 6) {
			name = context.getString(R.string.more_theme_content_purple);
			title = "#701bc4";
			onclick = "#4c00a3";
		}

		// Each key is committed in its own synchronous write, so all four values are stored once
		// the constructor returns.
		theme = context.getSharedPreferences("theme", Context.MODE_PRIVATE);
		theme.edit().putString("name", name).commit();
		theme.edit().putString("title", title).commit();
		theme.edit().putString("onclick", onclick).commit();
		theme.edit().putString("back", back).commit();

	}
}

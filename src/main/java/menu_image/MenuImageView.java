package menu_image;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * One page of the photo viewer. A horizontal swipe on it shows the next photo (to the left) or
 * the previous one (to the right).
 */
public class MenuImageView extends ImageView {
	private MenuImage menu;
	private float down_x;

	public MenuImageView(Context context) {
		super(context);
	}

	public void getMenu(MenuImage menu) {
		this.menu = menu;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down_x = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - down_x;
				// A move shorter than the paging slop is a tap, not a swipe.
				if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
					if (dx < 0) {
						menu.next_pic();
					} else {
						menu.previous_pic();
					}
				}
				break;
		}
		return true;
	}
}

/*
 * Shows a focusable popup that closes on outside touches and lists text rows from string resource
 * ids, with a check icon beside the selected row. The selected index, text size and icon size are
 * plain fields read only while the content is built. show() and showAt() rebuild the whole content
 * on every call, so setters take effect on the next show. A row tap dismisses the popup and then
 * passes that row's index to the item listener.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.resids.DimenIds;
import app.resids.DrawableIds;
import app.res.value.StringRes;
import app.resids.StyleIds;
import app.browser.BrowserDialogs;
import app.settings.ThemeManager;
import app.util.DensityUtils;

public class ListPopup {

	private final Context context;
	private final PopupWindow popupWindow;
	private final int[] items;
	private OnItemSelectedListener itemListener;
	/**
	 * Zero-based; only the row with this index gets a visible check icon and the selected
	 * description tag.
	 */
	private int selectedIndex = 0;
	/**
	 * Text size is in sp and icon size in dp; zero or a negative value means the defaults of 16 sp
	 * and 24 dp.
	 */
	private int textSize;
	private int iconSize;
	/**
	 * 16 dp converted to pixels when the constructor flag is set, else 0; only showAt() uses it.
	 */
	private final int offsetPx;

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	public interface DismissCallback {}

	public ListPopup(Context context, int[] items, boolean addOffset) {
		this.context = context;
		this.items = items;
		this.offsetPx = addOffset ? DensityUtils.dpToPx(context, 16.0f) : 0;

		this.popupWindow = new PopupWindow(context);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, BrowserDialogs.getThemeColorRes()));
		this.popupWindow.setOutsideTouchable(true);
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		// -2 is WRAP_CONTENT, so the popup sizes itself to the rows built at show time.
		this.popupWindow.setWidth(-2);
		this.popupWindow.setHeight(-2);
		this.popupWindow.setAnimationStyle(StyleIds.popupAnimation);
	}

	private AppCompatImageView createIcon(int index) {
		AppCompatImageView view = new AppCompatImageView(context);
		view.setTag(context.getResources().getString(StringRes.selectedDescription));
		view.setImageResource(DrawableIds.checkIcon);
		// An iconSize of 0 falls back to 24 dp, while 20 gives a 20 dp square.
		int size = DensityUtils.dpToPx(context, iconSize > 0 ? iconSize : 24.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.leftMargin = DensityUtils.dpToPx(context, 30.0f);
		view.setLayoutParams(params);
		// GONE rather than INVISIBLE, so unselected rows reserve no space for the icon and the
		// weighted label takes the full width.
		view.setVisibility(index == selectedIndex ? View.VISIBLE : View.GONE);
		return view;
	}

	private LinearLayout createRow(int index, int total, int height) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(16);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int padding = context.getResources().getDimensionPixelSize(DimenIds.itemPadding);
		row.setPadding(padding, 0, padding, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height);
		row.setLayoutParams(params);
		Drawable drawable;
		if (index == 0) {
			// The corner radius is a quarter of the row height. The first row is top-rounded, the
			// last bottom-rounded and middle rows plain, while a single row is fully rounded.
			drawable = total == 1 ? BrowserDialogs.createAllRoundedRipple(params.height / 4) : BrowserDialogs.createTopRoundedRipple(params.height / 4);
		} else {
			drawable = index == total - 1 ? BrowserDialogs.createBottomRoundedRipple(params.height / 4) : BrowserDialogs.createPlainRipple(params.height / 4);
		}
		row.setBackground(drawable);
		return row;
	}

	private View buildContent() {
		ScrollView scrollView = new ScrollView(context);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		// The rows sit in a ScrollView, so a long item list scrolls instead of growing past the
		// screen.
		scrollView.addView(container);
		int itemHeight = context.getResources().getDimensionPixelSize(DimenIds.itemHeight);
		for (int i = 0; i < items.length; i++) {
			LinearLayout row = createRow(i, items.length, itemHeight);
			row.setTag(Integer.valueOf(i));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the listener runs, and the index comes from
					// the row's tag set above.
					popupWindow.dismiss();
					if (itemListener != null) {
						itemListener.onItemSelected((Integer) v.getTag());
					}
				}
			});
			row.addView(createLabel(i, items[i]));
			row.addView(createIcon(i));
			container.addView(row);
		}
		ThemeManager.getInstance().applyTheme(scrollView);
		return scrollView;
	}

	private TextView createLabel(int index, int textRes) {
		TextView view = new TextView(context);
		// The tag holds the selected or unselected description string, matching the check icon's
		// tag on the selected row.
		view.setTag(context.getResources().getString(index == selectedIndex ? StringRes.selectedDescription : StringRes.unselectedDescription));
		view.setTextSize(2, textSize > 0 ? textSize : 16.0f);
		view.setGravity(8388627);
		view.setText(textRes);
		// Width 0 with weight 1 makes the label fill the space left of the icon.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2);
		params.weight = 1.0f;
		view.setLayoutParams(params);
		return view;
	}

	public int getGravity() {
		// 8388659 is Gravity.START | Gravity.TOP, so showAtLocation treats x and y as the popup's
		// top-start corner.
		return 8388659;
	}

	protected int[] getAnchorLocation(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// x moves to the anchor's right edge and y stays at its top, so an anchor at (100, 200)
		// with width 80 gives (180, 200).
		location[0] = location[0] + anchor.getWidth();
		return location;
	}

	public void setIconSize(int size) {
		this.iconSize = size;
	}
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setItemListener(OnItemSelectedListener listener) {
		this.itemListener = listener;
	}

	public void show(View anchor) {
		View content = buildContent();
		this.popupWindow.setContentView(content);
		int[] location = getAnchorLocation(anchor);
		this.popupWindow.showAtLocation(anchor, getGravity(), location[0], location[1]);
	}

	public void showAt(View anchor, int gravity, int x, int y) {
		View content = buildContent();
		this.popupWindow.setContentView(content);
		PopupWindow popupWindow = this.popupWindow;
		// Only an x of exactly 0 is replaced by the offset; any other x is used as given.
		if (x == 0 && offsetPx > 0) {
			x = offsetPx;
		}
		popupWindow.showAtLocation(anchor, gravity, x, y);
	}
}

/*
 * Shows one gift in full (icon, title, description, install button) plus a row of smaller gift
 * items, and starts through the static launch helper. The caller's listener is parked in the
 * static map under a timestamp key, and only that key travels in the Intent. onCreate reads the
 * key back to find the listener, and releaseListener removes the entry after onClosed or
 * onDisplayFailed. Clicking the main gift or a list item marks that gift opened, closes the screen
 * and then asks AppWallManager to open it.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resids.ColorIds;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.ViewIds;
import appwall.AppWallManager;
import com.prisario.adv.listener.GiftDisplayListener;
import com.prisario.appwall.image.GiftImageLoader;
import com.prisario.appwall.util.GiftTextUtil;
import com.lb.library.DensityUtil;
import com.lb.library.DrawableUtil;
import com.lb.library.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GiftDisplayActivity extends Activity implements View.OnClickListener {
	// Listeners are kept here by key because they cannot travel inside the Intent.
	private static final Map listenerMap = new HashMap();
	private GiftEntity gift;
	private ArrayList giftList;
	private GiftDisplayListener listener;
	private String listenerKey;

	private void releaseListener() {
		if (listenerKey != null) {
			listenerMap.remove(listenerKey);
		}
		listener = null;
	}

	/**
	 * A null gift starts nothing and only reports onDisplayFailed to the listener, if one was
	 * given.
	 */
	public static void launch(Context context, GiftEntity giftEntity, ArrayList arrayList, GiftDisplayListener displayListener) {
		if (giftEntity != null) {
			Intent intent = new Intent(context, GiftDisplayActivity.class);
			intent.putExtra("KEY_GIFT", giftEntity);
			if (displayListener != null) {
				// The key is the current time in milliseconds as text; onCreate uses it to look
				// the listener up in the map.
				String valueOf = String.valueOf(System.currentTimeMillis());
				listenerMap.put(valueOf, displayListener);
				intent.putExtra("KEY_LISTENER", valueOf);
			}
			intent.putParcelableArrayListExtra("KEY_GIFT_LIST", arrayList);
			// A context that is not an Activity has no task to start into, so the new-task flag is
			// added.
			if (!(context instanceof Activity)) {
				// FLAG_ACTIVITY_NEW_TASK
				intent.setFlags(268435456);
			}
			context.startActivity(intent);
		} else if (displayListener != null) {
			displayListener.onDisplayFailed("No Gift to display");
		}
	}

	/**
	 * Marks the matching entry in the shared gift data, not the instance passed in. The instance
	 * read back from an Intent is a separate copy. A null gift changes nothing.
	 */
	private static void markGiftViewed(GiftEntity giftEntity) {
		if (giftEntity != null) {
			AppWallManager.getInstance().getGiftLoader().markOpened(giftEntity, false);
		}
	}

	/**
	 * onClosed fires here first, and releaseListener nulls the field so the same check in
	 * onDestroy is skipped, giving one onClosed per display.
	 */
	public void finish() {
		super.finish();
		if (this.listener != null) {
			this.listener.onClosed();
			releaseListener();
		}
	}

	/**
	 * Views of the main gift open this.gift; any other clicked view is a gift_list child whose tag
	 * onCreate set to its GiftEntity. In each branch finish, and so onClosed, runs before
	 * openGift.
	 */
	public void onClick(View view) {
		if (view.getId() == ViewIds.gift_close) {
			finish();
		} else if (view.getId() == ViewIds.gift_install || view.getId() == ViewIds.gift_icon
				|| view.getId() == ViewIds.gift_title || view.getId() == ViewIds.gift_description
				|| view.getId() == ViewIds.gift_content) {
			markGiftViewed(this.gift);
			finish();
			AppWallManager.getInstance().openGift(this.gift);
		} else {
			GiftEntity giftEntity = (GiftEntity) view.getTag();
			markGiftViewed(giftEntity);
			finish();
			AppWallManager.getInstance().openGift(giftEntity);
		}
	}

	protected void onCreate(Bundle bundle) {
		// Stays true only when the Intent carried a gift; otherwise the failure path below runs.
		boolean z = true;
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		super.onCreate(bundle);
		Intent intent = getIntent();
		if (intent != null) {
			this.gift = (GiftEntity) intent.getParcelableExtra("KEY_GIFT");
			this.giftList = intent.getParcelableArrayListExtra("KEY_GIFT_LIST");
			this.listenerKey = intent.getStringExtra("KEY_LISTENER");
			if (this.listenerKey != null) {
				this.listener = (GiftDisplayListener) listenerMap.get(this.listenerKey);
			}
		}
		if (this.gift == null) {
			z = false;
		}
		if (z) {
			setContentView(LayoutIds.activityGiftDisplay);
			ImageView imageView = (ImageView) findViewById(ViewIds.gift_icon);
			TextView textView = (TextView) findViewById(ViewIds.gift_title);
			TextView textView2 = (TextView) findViewById(ViewIds.gift_description);
			textView.setText(this.gift.getTitle());
			textView2.setText(GiftTextUtil.formatDescription(this, this.gift.getDescription()));
			GiftImageLoader.loadImage(imageView, this.gift.getIconPath());
			imageView.setOnClickListener(this);
			textView.setOnClickListener(this);
			textView2.setOnClickListener(this);
			findViewById(ViewIds.gift_content).setOnClickListener(this);
			textView = (TextView) findViewById(ViewIds.gift_install);
			ViewUtil.setBackground(textView, DrawableUtil.createRoundDrawable(
					getResources().getColor(ColorIds.gift_install_background), DensityUtil.dp2px((Context) this, 100.0f)));
			textView.setOnClickListener(this);
			// The icon is a square of the text size plus 4sp in pixels, e.g. 42px text plus 12px
			// (4sp at density 3) gives 54px. setCompoundDrawables draws with the drawable's own
			// bounds, hence setBounds.
			int textSize = ((int) textView.getTextSize()) + DensityUtil.sp2px((Context) this, 4.0f);
			Drawable drawable = getResources().getDrawable(DrawableIds.gift_install_icon);
			drawable.setBounds(0, 0, textSize, textSize);
			textView.setCompoundDrawables(drawable, null, null, null);
			textView = (TextView) findViewById(ViewIds.gift_close);
			// Paint.UNDERLINE_TEXT_FLAG
			textView.getPaint().setFlags(8);
			textView.setOnClickListener(this);
			ViewGroup viewGroup = (ViewGroup) findViewById(ViewIds.gift_list);
			int size = this.giftList == null ? 0 : this.giftList.size();
			// textSize is reused to hold the number of item slots in the layout.
			textSize = viewGroup.getChildCount();
			for (int i = 0; i < textSize; i++) {
				// Slots beyond the gift count become INVISIBLE and keep their space, e.g. 4 slots
				// and 2 gifts hide slots 2 and 3. Gifts beyond the slot count are not shown.
				if (i >= size) {
					viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
				} else {
					GiftEntity giftEntity = (GiftEntity) this.giftList.get(i);
					View childAt = viewGroup.getChildAt(i);
					ImageView imageView2 = (ImageView) childAt.findViewById(ViewIds.gift_item_icon);
					((TextView) childAt.findViewById(ViewIds.gift_item_title)).setText(giftEntity.getTitle());
					GiftImageLoader.loadImage(imageView2, giftEntity.getIconPath());
					childAt.setTag(giftEntity);
					childAt.setOnClickListener(this);
				}
			}
			if (this.listener != null) {
				this.listener.onDisplayed();
				return;
			}
			return;
		}
		// With no gift the listener hears of the failure and is released before finish, so finish
		// does not also call onClosed.
		if (this.listener != null) {
			this.listener.onDisplayFailed("No Gift to display");
			releaseListener();
		}
		finish();
	}

	/**
	 * Covers a destroy that never went through finish while the listener was still held.
	 */
	protected void onDestroy() {
		if (this.listener != null) {
			this.listener.onClosed();
			releaseListener();
		}
		super.onDestroy();
	}
}

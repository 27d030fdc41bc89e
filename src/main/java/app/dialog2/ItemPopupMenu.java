/*
 * Shows a popup list with one row per string resource id. Its rows are rebuilt from the id array
 * and the optional enabled and checked flag arrays on every show call. Each row carries its index
 * as a tag. A click reports that index to the select callback if one is set, otherwise to the
 * choose callback together with the row's text id, and then dismisses the popup. Closing for any
 * reason, including a touch outside, is forwarded to the dismiss callback.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.browser.BrowserDialogs;
import app.resids.ColorIdsB;
import app.resids.ResourceIdsE;
import app.resids.ResourceIdsG;
import app.resids.StyleIds;
import app.settings.ThemeManager;
import app.util.DensityUtils;

public class ItemPopupMenu implements View.OnClickListener {
  private final Context context;
  private final PopupWindow popupWindow;
  private final int[] itemTextIds;
  private boolean[] enabledFlags;
  private boolean[] checkedFlags;
  private final int paddingOffset;

  private DismissCallback dismissListener; 
  private ItemChooseCallback itemChooseListener;
  private ItemSelectCallback itemSelectListener;

  public interface ItemSelectCallback {
    void onItemSelected(int index);
  }

  public interface DismissCallback {
    void onDismiss();
  }

  public interface ItemChooseCallback {
    void onItemChosen(int itemTextId, int index);
  }

  public ItemPopupMenu(Context context, int[] itemTextIds) {
    this(context, itemTextIds, false);
  }

  public ItemPopupMenu(Context context, int[] itemTextIds, boolean showPaddingOffset) {
    this.context = context;
    this.itemTextIds = itemTextIds;
    // Horizontal inset that showAtLocation applies when the caller passes x = 0; it is zero when
    // the two-argument constructor is used.
    paddingOffset = showPaddingOffset ? DensityUtils.dpToPx(context, 16.0f) : 0;
    popupWindow = new PopupWindow(context);
    popupWindow.setFocusable(true);
    int backgroundDrawableId = BrowserDialogs.getPopupBackgroundRes();
    Drawable backgroundDrawable = ContextCompat.getDrawable(context, backgroundDrawableId);
    popupWindow.setBackgroundDrawable(backgroundDrawable);
    popupWindow.setOutsideTouchable(true);
    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
      }
    });
    // Width and height wrap the content.
    popupWindow.setWidth(-2);
    popupWindow.setHeight(-2);
    popupWindow.setAnimationStyle(StyleIds.popupAnimation);
  }

  private View buildContentView() {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View rootView = layoutInflater.inflate(ResourceIdsG.resIdLowerO0, null);
    ViewGroup container = (LinearLayout) rootView.findViewById(ResourceIdsE.resIdK2);
    int padding = context.getResources().getDimensionPixelSize(ColorIdsB.colorEntrySevenB);
    // Right padding for checked rows, one third of the normal padding: 24px gives 8px, which
    // leaves room for the check mark.
    int halfPadding = (int) (padding / 3.0f);
    int itemCount = itemTextIds.length;
    // A flag array is used only when its length equals the item count; a null or mismatched array
    // is ignored as a whole.
    boolean hasEnabledFlags = enabledFlags != null && enabledFlags.length == itemCount;
    boolean hasCheckedFlags = checkedFlags != null && checkedFlags.length == itemCount;
    int cornerRadius = context.getResources().getDimensionPixelSize(ColorIdsB.colorEntrySixB) / 4;
    for (int i = 0; i < itemCount; i++) {
      LinearLayout itemView = (LinearLayout) layoutInflater.inflate(ResourceIdsG.resIdLowerN0, null);
      itemView.setOnClickListener(this);
      itemView.setTag(i);
      // Row backgrounds follow position: with three items the rows get top, middle and bottom
      // shapes, while a single item gets the single-item shape.
      if (i == 0) {
        itemView.setBackground(itemCount == 1 ? BrowserDialogs.singleItemBackground(cornerRadius) : BrowserDialogs.topItemBackground(cornerRadius));
      } else if (i == itemCount - 1) {
        itemView.setBackground(BrowserDialogs.bottomItemBackground(cornerRadius));
      } else {
        itemView.setBackground(BrowserDialogs.middleItemBackground(cornerRadius));
      }
      // The row layout must hold the label as child 0 and the check mark as child 1.
      TextView textView = (TextView) itemView.getChildAt(0);
      textView.setText(itemTextIds[i]);
      int textColor;
      if (!hasEnabledFlags) {
        textColor = ThemeManager.getInstance().getTextColor();
      } else {
        textView.setEnabled(enabledFlags[i]);
        // Disabled rows are also drawn in a fixed color instead of the theme text color.
        textColor = enabledFlags[i] ? ThemeManager.getInstance().getTextColor() : -7829368;
      }
      textView.setTextColor(textColor);
      if (!hasCheckedFlags || !checkedFlags[i]) {
        itemView.setPadding(padding, 0, padding, 0);
        container.addView(itemView);
      } else {
        itemView.getChildAt(1).setVisibility(View.VISIBLE);
        itemView.setPadding(padding, 0, halfPadding, 0);
        container.addView(itemView);
      }
    }
    return rootView;
  }

  public int getGravity() {
    return Gravity.TOP | Gravity.START;
  }

  public void setOnDismissListener(DismissCallback listener) {
    dismissListener = listener;
  }

  public void setOnItemChooseListener(ItemChooseCallback listener) {
    itemChooseListener = listener;
  }

  public void setOnItemSelectListener(ItemSelectCallback listener) {
    itemSelectListener = listener;
  }

  public void setCheckedFlags(boolean[] checkedFlags) {
    this.checkedFlags = checkedFlags;
  }

  public void showAtLocation(View parent, int gravity, int x, int y) {
    View contentView = buildContentView();
    popupWindow.setContentView(contentView);
    // An explicit nonzero x is kept; only x = 0 is replaced, for example by 48px at density 3.
    if (x == 0 && paddingOffset > 0) {
      x = paddingOffset;
    }
    popupWindow.showAtLocation(parent, gravity, x, y);
  }

  /**
   * offset needs at least two entries, which are used as x and y with top-start gravity.
   */
  public void showAtOffset(View parent, int[] offset) {
    View contentView = buildContentView();
    popupWindow.setContentView(contentView);
    popupWindow.showAtLocation(parent, getGravity(), offset[0], offset[1]);
  }

  @Override
  public void onClick(View v) {
    // The select callback takes precedence; when it is set, the choose callback is never called.
    if (itemSelectListener != null) {
      if (v.getTag() instanceof Integer) {
        Integer index = (Integer) v.getTag();
        itemSelectListener.onItemSelected(index);
      }
    } else {
      // With no callback set, the click returns before dismiss, so the popup stays open.
      if (itemChooseListener == null) {
        return;
      }
      if (v.getTag() instanceof Integer) {
        Integer index1 = (Integer) v.getTag();
        if (index1.intValue() < itemTextIds.length) {
          itemChooseListener.onItemChosen(itemTextIds[index1.intValue()], index1.intValue());
        }
      }
    }
    popupWindow.dismiss();
  }
}

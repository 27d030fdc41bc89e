/*
 * Provides a 48dp strip of URL-editing helpers for one EditText, shown as an undimmed AlertDialog
 * window: a paste button, caret-left and caret-right buttons, and a row of fixed text shortcuts.
 * The window is not focusable, so the EditText keeps focus and the keyboard while the strip is
 * tapped. show(offset) places it with top gravity so that it sits 48dp above the given y,
 * updateOffset moves it, and getOffset returns the last offset passed. refreshTheme recolors the
 * shortcut row and buttons and, while the strip is shown, its window background.
 */
package app.dialog2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.res.value.ViewRes;
import app.resids.ResourceIdsE;
import app.resids.ResourceIdsG;
import app.settings.ThemeManager;
import app.util.DensityUtils;

public class UrlShortcutBar implements View.OnClickListener {
  private static final String[] SHORTCUTS = {"www.", "/", ".", ".com", ".org"};
  /**
   * Last offset given to show or updateOffset; the window's y is this value minus 48dp.
   */
  private int offsetY;
  private Context context;
  private LinearLayout shortcutLayout;
  private View pasteView;
  private View leftArrowView;
  private View rightArrowView;
  private EditText editText;
  private AlertDialog dialog;

  public UrlShortcutBar(Context context, EditText editText) {
    this.context = context;
    this.editText = editText;
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(createView());
    dialog = builder.create();
    Window window = dialog.getWindow();
    if (window != null) {
      window.setDimAmount(0.0f);
      WindowManager.LayoutParams params = window.getAttributes();
      params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      params.gravity = Gravity.TOP;
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
      params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      // The height matches the 48dp that is subtracted from the offset when positioning.
      params.height = DensityUtils.dpToPx(this.context, 48.0f);
      window.setAttributes(params);
    }
  }

  private void addShortcuts(LinearLayout linearLayout) {
    for (String shortcut : SHORTCUTS) {
      // Each shortcut wraps its text width and fills the row height.
      LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-2, -1);
      TextView textView = new TextView(context);
      textView.setBackgroundResource(ViewRes.dimenOne);
      textView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Any selection is deleted first so that the shortcut replaces it. After the delete, the
          // selection start is where the removed text began, so the insert lands there.
          if (editText.hasSelection()) {
            editText.getText().delete(editText.getSelectionStart(), editText.getSelectionEnd());
          }
          editText.getText().insert(editText.getSelectionStart(), shortcut);
        }
      });
      textView.setGravity(Gravity.CENTER);
      // The one-character "/" and "." get 18dp side padding against 10dp for the others, which
      // gives them a wider tap area.
      int padding = shortcut.equals(SHORTCUTS[1]) || shortcut.equals(SHORTCUTS[2]) ? DensityUtils.dpToPx(context, 18.0f) : DensityUtils.dpToPx(context, 10.0f);
      textView.setPadding(padding, 0, padding, 0);
      textView.setText(shortcut);
      textView.setTextSize(16.0f);
      linearLayout.addView(textView, linearParams);

      // Dividers go only between shortcuts: five shortcuts give four dividers, since only ".org"
      // matches the last entry.
      if (!shortcut.equals(SHORTCUTS[SHORTCUTS.length - 1])) {
        LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(-2, -2);
        divParams.width = DensityUtils.dpToPx(context, 1.0f);
        divParams.height = DensityUtils.dpToPx(context, 24.0f);
        divParams.gravity = Gravity.CENTER_VERTICAL;
        View divider = new View(context);
        linearLayout.addView(divider, divParams);
      }
    }
  }

  private View createView() {
    View view = LayoutInflater.from(context).inflate(ResourceIdsG.resIdLowerK0, null);
    pasteView = view.findViewById(ResourceIdsE.resIdLowerB5);
    pasteView.setOnClickListener(this);
    leftArrowView = view.findViewById(ResourceIdsE.resIdLowerG1);
    leftArrowView.setOnClickListener(this);
    rightArrowView = view.findViewById(ResourceIdsE.resIdLowerH1);
    rightArrowView.setOnClickListener(this);
    shortcutLayout = view.findViewById(ResourceIdsE.resIdLowerY2);
    addShortcuts(shortcutLayout);
    // Called before the dialog exists, so only the view part of refreshTheme runs here.
    refreshTheme();
    return view;
  }

  /**
   * Returns the text of the first clip item, or null when there is no clipboard service, no clip
   * or no item.
   */
  private static String getClipboardText(Context context) {
    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    if (clipboardManager != null) {
      ClipData clipData = clipboardManager.getPrimaryClip();
      if (clipData != null && clipData.getItemCount() > 0) {
        // Non-text clips (e.g. a copied URI or intent) have no text
        CharSequence text = clipData.getItemAt(0).getText();
        return text == null ? null : text.toString();
      }
    }
    return null;
  }

  public void dismiss() {
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  public int getOffset() {
    return offsetY;
  }

  public boolean isShowing() {
    return dialog.isShowing();
  }

  public void refreshTheme(){
    if (shortcutLayout != null){
      // Shortcut views are colored as text; every other child is a divider and gets the divider
      // color as its background.
      for (int i = 0; i<shortcutLayout.getChildCount();i++){
        View childAt = shortcutLayout.getChildAt(i);
        int k = ThemeManager.getInstance().getMajorTextColor();
        int color = ThemeManager.getInstance().getDividerColor();
        if (childAt instanceof TextView){
          ((TextView) childAt).setTextColor(k);
        }else {
          childAt.setBackgroundColor(color);
        }
      }
      ThemeManager.getInstance().applyTheme(pasteView);
      ThemeManager.getInstance().applyTheme(leftArrowView);
      ThemeManager.getInstance().applyTheme(rightArrowView);
    }
    // The window background is changed only for a visible dialog; show() sets the same background
    // itself when it opens.
    if (dialog != null && dialog.isShowing()){
      Window window = dialog.getWindow();
      if (window != null) {
        window.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().isNightMode() ? 0xD9333333 : 0xD9EEEEEE));
      }
    }
  }

  public void show(int offset) {
    // An open strip is left where it is; moving it takes updateOffset.
    if (dialog.isShowing()) {
      return; 
    }
    dialog.show();
    Window window = dialog.getWindow();
    if (window != null) {
      window.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().isNightMode() ? 0xD9333333 : 0xD9EEEEEE));
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = -1;
      params.x = 0;
      offsetY = offset;
      // With offset 600px at density 2, the strip's top is at 600 - 96 = 504px, just above the
      // given line.
      params.y = offset - DensityUtils.dpToPx(context, 48.0f);
      // The focus and touch flags from the constructor are set again after dialog.show(), together
      // with full width.
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
          WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
          WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
      params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      window.setAttributes(params);
    }
  }

  public void updateOffset(int offset) {
    Window window = dialog.getWindow();
    if (window != null) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.x = 0;
      offsetY = offset;
      params.y = offset - DensityUtils.dpToPx(context, 48.0f);
      window.setAttributes(params);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ResourceIdsE.resIdLowerB5) {
      // Pastes only non-empty clipboard text, replacing any selection the same way the shortcuts
      // do.
      if (!TextUtils.isEmpty(getClipboardText(context))) {
        if (editText.hasSelection()) {
          editText.getText().delete(editText.getSelectionStart(), editText.getSelectionEnd());
        }
        editText.getText().insert(editText.getSelectionStart(), getClipboardText(context));
      }
      return;
    }
    if (id == ResourceIdsE.resIdLowerG1) {
      // Moves the caret one step left of the selection start, collapsing any selection and
      // stopping at 0; a selection of 3..7 leaves the caret at 2.
      editText.setSelection(Math.max(0, editText.getSelectionStart() - 1));
      return;
    }
    if (id == ResourceIdsE.resIdLowerH1) {
      // The right step also starts from the selection start, so a selection of 3..7 leaves the
      // caret at 4; it stops at the text length.
      editText.setSelection(Math.min(editText.getText().length(), editText.getSelectionStart() + 1));
    }
  }
}

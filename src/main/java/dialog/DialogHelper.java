package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a dialog made from a {@link Builder}: title, message, a content view and up to two
 * buttons, styled by the builder's colours and backgrounds.
 *
 * <p>A button runs its listener and leaves dismissing to it, so a listener can keep the dialog
 * open (for example while an input is empty). A button without a listener dismisses the dialog.
 * The dialog is built from the builder's fields on every {@link #show()}, so fields changed
 * between two shows take effect.
 */
public class DialogHelper {

    private final Activity activity;
    private final Builder builder;
    private Dialog dialog;

    public DialogHelper(Activity activity, Builder builder) {
        this.activity = activity;
        this.builder = builder;
    }

    public static void show(Activity activity, Builder builder) {
        new DialogHelper(activity, builder).show();
    }

    public static void display(Activity activity, Builder builder) {
        show(activity, builder);
    }

    public static void showDialog(Activity activity, Builder builder) {
        show(activity, builder);
    }

    public static void showPermissionDialog(Activity activity, Builder builder) {
        show(activity, builder);
    }

    public static void showSettingsDialog(Activity activity, Builder builder) {
        show(activity, builder);
    }

    public void show() {
        dialog = build();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The window of the dialog last shown, or null before the first show.
     */
    public Window getWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    private Dialog build() {
        final Dialog dialog = new Dialog(activity, builder.dialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(0, dp(8), 0, dp(8));

        int textColor = builder.textColor;
        CharSequence title = first(builder.title, builder.titleText);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(dp(24), dp(12), dp(24), dp(4));
            setTextColor(titleView, textColor != 0 ? textColor : builder.titleTextColor);
            if (builder.icon != 0) {
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(builder.icon, 0, 0, 0);
                titleView.setCompoundDrawablePadding(dp(8));
                titleView.setGravity(Gravity.CENTER_VERTICAL);
            }
            root.addView(titleView);
        }

        CharSequence message = first(builder.message, builder.messageText);
        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(activity);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setPadding(dp(24), dp(8), dp(24), dp(8));
            setTextColor(messageView, textColor != 0 ? textColor : builder.messageTextColor);
            root.addView(messageView);
        }

        View content = first(builder.contentView, builder.customView, builder.view);
        if (content != null) {
            // The same view is shown again by callers that keep one DialogHelper.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(builder.contentPaddingLeft, builder.contentPaddingTop,
                    builder.contentPaddingLeft, builder.contentPaddingTop);
            root.addView(content, lp);
        }

        CharSequence negativeText = first(builder.negativeText, builder.negativeButtonText,
                builder.cancelText);
        CharSequence positiveText = first(builder.positiveText, builder.positiveButtonText,
                builder.confirmText);
        if (!TextUtils.isEmpty(negativeText) || !TextUtils.isEmpty(positiveText)) {
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            buttons.setPadding(dp(16), dp(8), dp(16), 0);
            if (!TextUtils.isEmpty(negativeText)) {
                buttons.addView(createButton(dialog, negativeText, DialogInterface.BUTTON_NEGATIVE,
                        first(builder.negativeListener, builder.negativeButtonListener),
                        builder.negativeTextColor, builder.negativeBackground));
            }
            if (!TextUtils.isEmpty(positiveText)) {
                Drawable background = builder.accentColor != 0
                        ? createPill(builder.accentColor) : builder.positiveBackground;
                buttons.addView(createButton(dialog, positiveText, DialogInterface.BUTTON_POSITIVE,
                        first(builder.positiveListener, builder.positiveButtonListener,
                                builder.confirmListener),
                        builder.positiveTextColor, background));
            }
            root.addView(buttons);
        }

        dialog.setContentView(root);
        // Touching outside cancels only a cancelable dialog.
        dialog.setCanceledOnTouchOutside(builder.cancelable && builder.cancelOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
        dialog.setOnDismissListener(first(builder.dismissListener, builder.onDismissListener));
        dialog.setOnKeyListener(builder.onKeyListener);

        Window window = dialog.getWindow();
        if (window != null) {
            if (builder.background != null) {
                window.setBackgroundDrawable(builder.background);
            }
            if (builder.dimAmount >= 0) {
                window.setDimAmount(builder.dimAmount);
            }
        }
        return dialog;
    }

    private Button createButton(final Dialog dialog, CharSequence text, final int which,
                                final DialogInterface.OnClickListener listener, int textColor,
                                Drawable background) {
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        setTextColor(button, textColor);
        if (background != null) {
            button.setBackground(background);
            button.setMinHeight(dp(36));
            button.setMinimumHeight(dp(36));
            button.setPadding(dp(20), 0, dp(20), 0);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = dp(8);
        button.setLayoutParams(lp);
        return button;
    }

    private static Drawable createPill(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(1000f);
        return drawable;
    }

    /**
     * 0 leaves the theme's colour.
     */
    private static void setTextColor(TextView view, int color) {
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    private int dp(float dp) {
        return dp(activity, dp);
    }

    private static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SafeVarargs
    private static <T> T first(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Parameters of one dialog. Callers from different versions of the app name some settings
     * differently; such fields are given as other names of one setting, and the first one set
     * wins. Colours of 0 leave the theme's colour.
     */
    public static class Builder {
        public CharSequence title;
        /** Other name of {@link #title}. */
        public CharSequence titleText;
        public CharSequence message;
        /** Other name of {@link #message}. */
        public CharSequence messageText;
        /** Drawable resource shown before the title, 0 for none. */
        public int icon;

        /** View shown below the message. */
        public View contentView;
        /** Other name of {@link #contentView}. */
        public View customView;
        /** Other name of {@link #contentView}. */
        public View view;
        /** Margin left and right of the content view, in pixels. */
        public int contentPaddingLeft;
        /** Margin above and below the content view, in pixels. */
        public int contentPaddingTop;

        public CharSequence positiveText;
        /** Other name of {@link #positiveText}. */
        public CharSequence positiveButtonText;
        /** Other name of {@link #positiveText}. */
        public CharSequence confirmText;
        public DialogInterface.OnClickListener positiveListener;
        /** Other name of {@link #positiveListener}. */
        public DialogInterface.OnClickListener positiveButtonListener;
        /** Other name of {@link #positiveListener}. */
        public DialogInterface.OnClickListener confirmListener;

        public CharSequence negativeText;
        /** Other name of {@link #negativeText}. */
        public CharSequence negativeButtonText;
        /** Other name of {@link #negativeText}. */
        public CharSequence cancelText;
        public DialogInterface.OnClickListener negativeListener;
        /** Other name of {@link #negativeListener}. */
        public DialogInterface.OnClickListener negativeButtonListener;

        public DialogInterface.OnDismissListener dismissListener;
        /** Other name of {@link #dismissListener}. */
        public DialogInterface.OnDismissListener onDismissListener;
        public DialogInterface.OnKeyListener onKeyListener;

        public boolean cancelable = true;
        public boolean cancelOnTouchOutside = true;

        /** Window background; null keeps the theme's. */
        public Drawable background;
        public Drawable positiveBackground;
        public Drawable negativeBackground;
        /** For a neutral button; DialogHelper shows none. */
        public Drawable neutralBackground;
        public int titleTextColor;
        public int messageTextColor;
        /** Colour of title and message; overrides titleTextColor and messageTextColor. */
        public int textColor;
        public int positiveTextColor;
        public int negativeTextColor;
        /** For a neutral button; DialogHelper shows none. */
        public int neutralTextColor;
        /** Fill of the positive button; overrides positiveBackground. */
        public int accentColor;
        /** Dim behind the dialog, 0 to 1; negative keeps the theme's. */
        public float dimAmount = -1f;
        /** Theme (style resource) of the dialog, 0 for the default dialog theme. */
        public int dialogTheme;
        /** Layout of the dialog frame; not used, the frame is built in code. */
        public int layoutRes;
        /** Other name of {@link #layoutRes}; not used. */
        public int layoutId;

        public static Builder create(Context context) {
            Builder builder = new Builder();
            builder.setDefaults(context);
            return builder;
        }

        void setDefaults(Context context) {
            contentPaddingLeft = dp(context, 24);
            contentPaddingTop = dp(context, 8);
        }
    }

    /**
     * The name most callers use for {@link Builder}.
     */
    public static class DialogBuilder extends Builder {

        public static DialogBuilder create(Context context) {
            DialogBuilder builder = new DialogBuilder();
            builder.setDefaults(context);
            return builder;
        }
    }
}

package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog made from a {@link Builder}: a title, a content view and up to three buttons
 * (neutral, negative, positive from left to right).
 *
 * <p>A button with a listener runs it and leaves dismissing to it, so a listener can keep the
 * dialog open (for example while an input is empty). A button without a listener dismisses.
 */
public class ActionDialog extends Dialog {

    public ActionDialog(Activity activity, Builder builder) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(activity, 20);
        root.setPadding(pad, pad, pad, dp(activity, 8));
        if (!TextUtils.isEmpty(builder.title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(0, 0, 0, dp(activity, 12));
            root.addView(titleView);
        }
        if (builder.contentView != null) {
            root.addView(builder.contentView);
        }
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        addButton(buttons, builder.neutralText, builder.neutralListener, DialogInterface.BUTTON_NEUTRAL);
        addButton(buttons, builder.negativeText, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(buttons, builder.positiveText, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setOnDismissListener(builder.dismissListener);
    }

    private void addButton(LinearLayout bar, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ActionDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        bar.addView(button);
    }

    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /** The parts of an {@link ActionDialog}; unset texts leave their part out. */
    public static class Builder {
        public CharSequence title;
        public View contentView;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public CharSequence neutralText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnDismissListener dismissListener;
    }
}

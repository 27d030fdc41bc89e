package com.lb.library.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * What DialogUtil.showDialog shows: a title, a message or a content view, up to two buttons and
 * their listeners. A button with no text is left out.
 */
public class DialogParams {

    public CharSequence title;
    public CharSequence message;
    public View contentView;

    public CharSequence positiveText;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnDismissListener dismissListener;

    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
}

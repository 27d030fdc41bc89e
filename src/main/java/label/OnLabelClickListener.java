package label;

import android.view.View;

/** A tap on a label of a StackLabel: view is the label's text or, while editable, its delete button. */
public interface OnLabelClickListener {
    void onLabelClick(View view, String label);
}

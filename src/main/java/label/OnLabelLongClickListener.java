/*
 * Receives a long press on a label, with the pressed view and that label's string.
 */
package label;

import android.view.View;

public interface OnLabelLongClickListener {
    void onLabelLongClick(View view, String label);
}

/*
 * Section header row whose text is fixed by the type passed to the constructor. Types 0 and 1 each
 * map to a string resource; any other type leaves the text as it was inflated. The theme is
 * applied once at construction, not on bind.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resids.ViewIds;
import app.res.value.StringRes;
import app.settings.ThemeManager;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    private final int type;
    public final TextView titleView;

    public TitleViewHolder(View itemView, int type) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(ViewIds.sectionTitle);
        this.type = type;
        ThemeManager.getInstance().applyTheme(itemView);
    }

    public void bindTitle() {
        switch (this.type) {
            case 0:
                this.titleView.setText(StringRes.titleType0);
                break;
            case 1:
                this.titleView.setText(StringRes.titleType1);
                break;
        }
    }
}

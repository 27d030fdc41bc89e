/*
 * Shows one card per file-type string and tracks at most one selected card. toggleSelection flips
 * that selection without notifying the RecyclerView, so the caller must rebind afterwards.
 * bindItem colors each card from its type: the selected card gets a solid color background and
 * white text and icon, and the others get a drawable background. Clicks go to the
 * ItemClickListener together with the holder, and nothing here changes the selection on click.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemClickListener;
import app.resids.ColorIds;
import app.resids.DrawableIds;
import app.res.value.IdRes;
import app.res.value.LayoutRes;
import app.res.value.StringRes;
import app.settings.ThemeManager;

import com.prisario.browser.view.roundcorners.RoundLinearLayout;

import java.util.List;

public class FileTypeAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final List items;
    private final ItemClickListener listener;
    /**
     * NO_POSITION means no card is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FileTypeAdapter(Activity activity, List items, ItemClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // items is final and set only in the constructor, so it must be non-null.
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Example: with card 2 selected, toggleSelection(2) clears the selection and
     * toggleSelection(4) moves it to card 4.
     */
    public void toggleSelection(int position) {
        selectedPosition = (selectedPosition == position) ? RecyclerView.NO_POSITION : position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FileTypeHolder) holder).bindItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(LayoutRes.itemFileType, parent, false);
        return new FileTypeHolder(view);
    }

    public class FileTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundLinearLayout cardLayout;
        ImageView iconView;
        TextView labelView;

        public FileTypeHolder(View view) {
            super(view);
            cardLayout = view.findViewById(IdRes.fileTypeCard);
            iconView = view.findViewById(IdRes.fileTypeIcon);
            labelView = view.findViewById(IdRes.fileTypeLabel);
            // Only the card layout takes clicks, and the holder itself is the listener.
            cardLayout.setOnClickListener(this);
        }

        public void bindItem(int position) {
            // Items must be Strings; a null type would make the string switch throw.
            String type = (String) items.get(position);
            // Each case sets background, stroke, icon and label together. A type matching no case
            // keeps those four as the recycled view last had them, while the text color below is
            // still applied.
            switch (type) {
                case "application/vnd.android.package-archive":
                    // A selected card uses the type's color resource as a solid background, and an
                    // unselected one uses the type's background drawable. The stroke always uses
                    // the type color.
                    int apkColor = (selectedPosition == position)
                            ? ColorIds.fileTypeApk
                            : DrawableIds.fileTypeApkBackground;
                    cardLayout.setBackgroundResource(apkColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeApk));
                    iconView.setImageResource(DrawableIds.fileTypeApkIcon);
                    labelView.setText(StringRes.fileTypeApk);
                    break;
                case "pdf":
                    int pdfColor = (selectedPosition == position)
                            ? ColorIds.fileTypePdf
                            : DrawableIds.fileTypePdfBackground;
                    cardLayout.setBackgroundResource(pdfColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypePdf));
                    iconView.setImageResource(DrawableIds.fileTypePdfIcon);
                    labelView.setText(StringRes.fileTypePdf);
                    break;
                case "video":
                    int videoColor = (selectedPosition == position)
                            ? ColorIds.fileTypeVideo
                            : DrawableIds.fileTypeVideoBackground;
                    cardLayout.setBackgroundResource(videoColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeVideo));
                    iconView.setImageResource(DrawableIds.fileTypeVideoIcon);
                    labelView.setText(StringRes.fileTypeVideo);
                    break;
                case "image":
                    int imageColor = (selectedPosition == position)
                            ? ColorIds.fileTypeImage
                            : DrawableIds.fileTypeImageBackground;
                    cardLayout.setBackgroundResource(imageColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeImage));
                    iconView.setImageResource(DrawableIds.fileTypeImageIcon);
                    labelView.setText(StringRes.fileTypeImage);
                    break;
                case "audio":
                    int audioColor = (selectedPosition == position)
                            ? ColorIds.fileTypeAudio
                            : DrawableIds.fileTypeAudioBackground;
                    cardLayout.setBackgroundResource(audioColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeAudio));
                    iconView.setImageResource(DrawableIds.fileTypeAudioIcon);
                    labelView.setText(StringRes.fileTypeAudio);
                    break;
                case "other":
                    int otherColor = (selectedPosition == position)
                            ? ColorIds.fileTypeOther
                            : DrawableIds.fileTypeOtherBackground;
                    cardLayout.setBackgroundResource(otherColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeOther));
                    iconView.setImageResource(DrawableIds.fileTypeOtherIcon);
                    labelView.setText(StringRes.fileTypeOther);
                    break;
                case "text":
                    int textColor = (selectedPosition == position)
                            ? ColorIds.fileTypeText
                            : DrawableIds.fileTypeTextBackground;
                    cardLayout.setBackgroundResource(textColor);
                    cardLayout.setStrokeColor(activity.getResources().getColor(ColorIds.fileTypeText));
                    iconView.setImageResource(DrawableIds.fileTypeTextIcon);
                    labelView.setText(StringRes.fileTypeText);
                    break;
            }
            // When selected, text and icon are tinted -1, which is opaque white. When unselected,
            // the text is opaque white (-1) at night and opaque black (-16777216) by day, and the
            // icon tint is removed so it shows its own colors.
            if (selectedPosition == position) {
                labelView.setTextColor(-1);
                iconView.setColorFilter(-1);
            } else {
                labelView.setTextColor(ThemeManager.getInstance().isNightMode() ? -1 : -16777216);
                iconView.clearColorFilter();
            }
        }

        /**
         * getAdapterPosition can be NO_POSITION while the adapter is changing, and List.get
         * rejects -1.
         */
        public String getItem() {
            return (String) items.get(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // The listener gets this holder, the clicked view and the adapter position. Any change
            // of selection is left to the listener.
            if (listener != null) {
                listener.onItemClick(this, v, getAdapterPosition());
            }
        }
    }
}

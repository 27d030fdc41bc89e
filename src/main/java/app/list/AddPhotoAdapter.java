/*
 * Shows a list of photo Uris followed by an add slot. setItems copies the given list into its own
 * list, appends the EMPTY_URI placeholder while there are fewer than five entries, and passes that
 * list to the base adapter. Each PhotoViewHolder then shows one of two states: the photo, loaded
 * with Glide, plus its overlay, or only the add button when it is bound to the placeholder.
 */
package app.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.value.IdRes;
import app.res.value.LayoutRes;
import app.settings.ThemeManager;
import app.util.DensityUtils;
import app.util.ShapeUtils;

import com.android.ijoysoftlib.base.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoAdapter extends BaseListAdapter {

	public static final Uri EMPTY_URI = Uri.EMPTY;
	private final List items2=new ArrayList();
	public AddPhotoAdapter(LayoutInflater inflater) {
		super(inflater);
	}

	@Override
	public void setItems(List list) {
		// The same list object is refilled on every call and handed to the base adapter, so a null
		// input yields a list holding just the placeholder.
		items2.clear();
		if(list!=null)
			items2.addAll(list);
		// Example: three photos give four items with the placeholder last, while five or more
		// photos give no placeholder, so no add slot shows.
		if(items2.size()<5){
			items2.add(EMPTY_URI);
		}
		super.setItems(items2);
	}

	@Override
	public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(LayoutRes.itemAddPhoto, parent, false);
		return new PhotoViewHolder(this,view);
	}

	public static class PhotoViewHolder extends BaseListAdapter.BaseViewHolder {
		private final ImageView imageView;
		private final View overlayView;
		private final View addButton;

		public PhotoViewHolder(BaseListAdapter adapter,View itemView) {
			super(adapter, itemView);
			imageView = itemView.findViewById(IdRes.photoImage);
			overlayView = itemView.findViewById(IdRes.photoOverlay);
			addButton = itemView.findViewById(IdRes.photoAdd);
			// Clicks on the whole row are cleared, so only the overlay and the add button report
			// clicks through this holder.
			itemView.setOnClickListener(null);
			overlayView.setOnClickListener(this);
			addButton.setOnClickListener(this);
			int radius= DensityUtils.dpToPx(itemView.getContext(),6f);
			boolean isDarkMode= ThemeManager.getInstance().isNightMode();
			int solidColor=!isDarkMode?0x1A000000:0x1AFFFFFF;
			int selectedColor=!isDarkMode?0x26000000:0x33FFFFFF;
			addButton.setBackground(ShapeUtils.createPressedBackground(solidColor,selectedColor, radius));
		}

		private boolean isActivityDestroyed(Context context){
			if(context instanceof BaseActivity)
				return ((BaseActivity) context).isDestroyed();
			return false;
		}

		@Override
		public void onBindExtras() {

		}

		@Override
		public void onBindData(Object o) {
			Uri uri= (Uri) o;
			showImage(uri);
		}

		public void showImage(Uri uri) {
			// Compared by reference, so only the shared EMPTY_URI instance selects the add-button
			// state.
			if (uri == AddPhotoAdapter.EMPTY_URI){
				imageView.setVisibility(View.GONE);
				overlayView.setVisibility(View.GONE);
				addButton.setVisibility(View.VISIBLE);
			} else {
				Context context = imageView.getContext();
				// Glide.with rejects a destroyed activity, so loading is skipped then; contexts
				// that are not a BaseActivity are treated as alive.
				if (!isActivityDestroyed(context)) {
					Glide.with(context).load(uri).into(imageView);
				}
				imageView.setVisibility(View.VISIBLE);
				overlayView.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * A small overlay whose bordered area asks the activity to refresh the page when clicked. show and
 * hide add or remove its root view in the given container, checking the parent first so a repeated
 * call changes nothing, and captureBitmap returns a copy of its drawing cache. The constructor
 * registers it as a theme listener, which keeps the border stroke and icon tint in the theme's
 * major text color until detach removes it.
 */
package app.home;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.resids.LayoutIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;

import com.prisario.browser.activity.MainActivity;

import app.util.ColorStateUtil;

public class OverlayView implements ThemeManager.ThemeListener, View.OnClickListener{
    private final MainActivity activity;
    private final ViewGroup container;
    private View rootView;
    private View borderView;
    private AppCompatImageView iconView;

    public OverlayView(MainActivity activity,ViewGroup container) {
        this.activity=activity;
        this.container=container;

        LayoutInflater l=activity.getLayoutInflater();
        View v = l.inflate(LayoutIds.overlay, null);
        this.rootView = v;



        borderView =v.findViewById(ViewIds.overlayBorder);
        borderView.setOnClickListener(this);
        iconView = rootView.findViewById(ViewIds.overlayIcon);
        applyTheme();
        ThemeManager.getInstance().applyTheme(rootView);
        // Stays registered until detach is called.
        ThemeManager.getInstance().addListener(this);

    }

    /**
     * The border's background has to be a GradientDrawable for this cast; the stroke is 2 pixels
     * wide, and both the stroke and the icon tint use getMajorTextColor.
     */
    private void applyTheme() {
        ((GradientDrawable) borderView.getBackground()).setStroke(2, ThemeManager.getInstance().getMajorTextColor());
        ColorStateList fab=new ColorStateList(
                new int[][]{ColorStateUtil.ENABLED_STATE}, new int[]{ThemeManager.getInstance().getMajorTextColor()}
        );
        ImageViewCompat.setImageTintList(iconView,fab);
    }

    public void show(){
        if(rootView.getParent()==null){
            this.container.addView(rootView);

        }
    }

    public void hide(){
        if(rootView.getParent()!=null){
            this.container.removeView(rootView);
        }
    }
    /**
     * Copies the drawing cache before it is destroyed; returns null when the cache is empty or
     * recycled.
     */
    public Bitmap captureBitmap() {
        if (rootView == null) return null;

        rootView.setDrawingCacheEnabled(true);

        Bitmap cached = rootView.getDrawingCache();
        Bitmap clone = null;

        if (cached != null && !cached.isRecycled()) {
            clone = Bitmap.createBitmap(cached);
        }

        rootView.setDrawingCacheEnabled(false);
        rootView.destroyDrawingCache();

        return clone;
    }
    public boolean isShown() {
        return rootView.getParent() != null;
    }

    @Override
    public void onThemeChanged() {
        // A detached view is not themed by the container, so theme it directly
        if(rootView.getParent()==null) {
            ThemeManager.getInstance().applyTheme(this.rootView);
        }
        applyTheme();
    }

    public void detach() {
        ThemeManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==ViewIds.overlayBorder){
            activity.refreshPage();
        }
    }
}

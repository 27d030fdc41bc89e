/*
 * Shows a popup of search engine choices below an anchor and switches the stored engine when one
 * is tapped. show() rebuilds the items through createView() and setupItem() on each call.
 * onClick() maps the tapped item's view id to an index and dismisses the popup. Only when the
 * index actually changes does it save the index, refresh the icon view given to setIconView(),
 * post a SearchEngineChangedEvent and notify the widget. updateEngineIcon() is static, so any
 * caller can draw the current engine's icon from the stored preference without a menu instance.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.browser.BrowserDialogs;
import app.resids.DrawableIds;
import app.resids.LayoutIds;
import app.resids.StyleIds;
import app.resids.ViewIds;
import app.settings.ThemeManager;
import app.store.PrefsManager;
import app.util.DensityUtils;
import config.BrowserConfig;
import widget.WidgetDataManager;
import org.greenrobot.eventbus.EventBus;
import events.SearchEngineChangedEvent;

/**
 * Popup listing search engines. A pick is stored under "prisario_search_engine" as an index, and
 * the indices in onClick() and updateEngineIcon() must stay in agreement.
 */
public class SearchEngineMenu implements View.OnClickListener {

    private Context context;
    private PopupWindow popup;
    private AppCompatImageView engineIcon;

    public SearchEngineMenu(Context context) {
        this.context = context;
        this.popup = new PopupWindow(this.context);
        // The popup is focusable, so it takes input focus while open. With outside touches enabled
        // and a background set, a tap outside closes it.
        this.popup.setFocusable(true);
        this.popup.setBackgroundDrawable(ContextCompat.getDrawable(this.context, BrowserDialogs.getThemeColorRes()));
        this.popup.setOutsideTouchable(true);
        // Width and height wrap the inflated item list.
        this.popup.setWidth(-2);
        this.popup.setHeight(-2);
        this.popup.setAnimationStyle(StyleIds.popupAnimation);
    }


    private View createView() {
        // Icons are squared to 24 dp; for example, at 3 px per dp they are 72 by 72 px.
        int iconSize = DensityUtils.dpToPx(this.context, 24.0F);
        View contentView = LayoutInflater.from(this.context).inflate(LayoutIds.searchEnginePopup, null);
        ThemeManager.getInstance().applyTheme(contentView);

        TextView google = contentView.findViewById(ViewIds.googleItem);
        google.setOnClickListener(this);
        setupItem(google, DrawableIds.googleIcon, iconSize);

        TextView baidu = contentView.findViewById(ViewIds.baiduItem);
        baidu.setOnClickListener(this);
        setupItem(baidu, DrawableIds.baiduIcon, iconSize);

        TextView bing = contentView.findViewById(ViewIds.bingItem);
        bing.setOnClickListener(this);
        setupItem(bing, DrawableIds.bingIcon, iconSize);

        TextView wikipedia = contentView.findViewById(ViewIds.wikipediaItem);
        wikipedia.setOnClickListener(this);
        setupItem(wikipedia, DrawableIds.wikipediaIcon, iconSize);

        TextView duckDuckGo = contentView.findViewById(ViewIds.duckDuckGoItem);
        duckDuckGo.setOnClickListener(this);
        setupItem(duckDuckGo, DrawableIds.duckDuckGoIcon, iconSize);

        TextView yahoo = contentView.findViewById(ViewIds.yahooItem);
        yahoo.setOnClickListener(this);
        setupItem(yahoo, DrawableIds.yahooIcon, iconSize);

        TextView sina = contentView.findViewById(ViewIds.sinaItem);
        sina.setOnClickListener(this);
        setupItem(sina, DrawableIds.sinaIcon, iconSize);

        TextView sohu = contentView.findViewById(ViewIds.sohuItem);
        sohu.setOnClickListener(this);
        setupItem(sohu, DrawableIds.sohuIcon, iconSize);

        // The googleNewTabItem entry, index 7 in onClick(), reuses yahooIcon, which matches case 7
        // in updateEngineIcon().
        TextView google_newTab = contentView.findViewById(ViewIds.googleNewTabItem);
        google_newTab.setOnClickListener(this);
        setupItem(google_newTab, DrawableIds.yahooIcon, iconSize);

        return contentView;
    }

    private int[] computeLocation(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationOnScreen(loc);
        // x is a fixed 16 dp, ignoring the anchor's horizontal position. y is the anchor's bottom
        // edge on screen; for example, a top at 300 px with height 56 px gives 356.
        loc[0] = DensityUtils.dpToPx(this.context, 16.0F);
        loc[1] = loc[1] + anchor.getHeight();
        return loc;
    }

    private void setupItem(TextView item, int iconRes, int iconSize) {
        Drawable icon = ContextCompat.getDrawable(this.context, iconRes);
        if (icon != null) {
            // setCompoundDrawables() draws with the drawable's own bounds, so without setBounds()
            // the icon would have no size.
            icon.setBounds(0, 0, iconSize, iconSize);
            // Night mode draws icons at an alpha of 180 out of 255, about 71% opacity.
            int alpha = ThemeManager.getInstance().isNightMode() ? 180 : 255;
            icon.setAlpha(alpha);
            item.setCompoundDrawables(icon, null, null, null);
        }

        item.setOnClickListener(this);
    }

    public static void updateEngineIcon(AppCompatImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The stored index is read, falling back to the configured default. Indices outside 0 to 8
        // return early and leave the current image unchanged.
        int searchEngine = PrefsManager.getInstance().getInt("prisario_search_engine", BrowserConfig.getInstance().getDefaults().defaultSearchEngine);
        int icon;
        switch (searchEngine) {
            case 0:
                icon = DrawableIds.googleIcon;
                break;
            case 1:
                icon = DrawableIds.baiduIcon;
                break;
            case 2:
                icon = DrawableIds.bingIcon;
                break;
            case 3:
                icon = DrawableIds.duckDuckGoIcon;
                break;
            case 4:
            // Index 7 shares yahooIcon with index 4.
            case 7:
                icon = DrawableIds.yahooIcon;
                break;
            case 5:
                icon = DrawableIds.sinaIcon;
                break;
            case 6:
                icon = DrawableIds.sohuIcon;
                break;
            case 8:
                icon = DrawableIds.wikipediaIcon;
                break;
            default:
                return;
        }

        imageView.setImageResource(icon);
    }

    /**
     * Setting an icon view is optional; with none set, a change is still saved and broadcast, but
     * no icon is refreshed here.
     */
    public void setIconView(AppCompatImageView iconView) {
        this.engineIcon = iconView;
    }

    protected int getGravity() {
        return 8388659;
    }

    public void show(View anchorView) {
        View contentView = createView();
        this.popup.setContentView(contentView);
        int[] loc = computeLocation(anchorView);
        this.popup.showAtLocation(anchorView, getGravity(), loc[0], loc[1]);
    }

    @Override
    public void onClick(View v) {
        // The stored value is the baseline, so picking the current engine again only dismisses the
        // popup.
        int oldEngine = PrefsManager.getInstance().getInt("prisario_search_engine", BrowserConfig.getInstance().getDefaults().defaultSearchEngine);
        int newEngine;

        if (v.getId() == ViewIds.googleItem) {
            newEngine = 0;
        } else if (v.getId() == ViewIds.baiduItem) {
            newEngine = 1;
        } else if (v.getId() == ViewIds.bingItem) {
            newEngine = 2;
        } else if (v.getId() == ViewIds.duckDuckGoItem) {
            newEngine = 3;
        } else if (v.getId() == ViewIds.yahooItem) {
            newEngine = 4;
        } else if (v.getId() == ViewIds.sinaItem) {
            newEngine = 5;
        } else if (v.getId() == ViewIds.sohuItem) {
            newEngine = 6;
        } else if (v.getId() == ViewIds.googleNewTabItem) {
            newEngine = 7;
        } else if (v.getId() == ViewIds.wikipediaItem) {
            newEngine = 8;
        } else {
            // An unknown view id keeps the old index, so nothing is saved.
            newEngine = oldEngine;
        }

        // The popup closes on every tap, whether the engine changed or not.
        this.popup.dismiss();

        // The index is saved before the icon refresh, so updateEngineIcon(), which reads the
        // preference, shows the new engine.
        if (oldEngine != newEngine) {
            PrefsManager.getInstance().setInt("prisario_search_engine", newEngine);
            updateEngineIcon(this.engineIcon);
            EventBus.getDefault().post(new SearchEngineChangedEvent());
            WidgetDataManager.getInstance().broadcastSearchEngineChanged();
        }

    }
}

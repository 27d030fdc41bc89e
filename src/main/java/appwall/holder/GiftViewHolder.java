/*
 * Binds one gift to the icon, title, name and badge views found directly inside an existing app
 * wall layout, without inflating anything. The constructor looks the views up and then calls
 * setGift(null) so the AnimParams defaults fill them, and setGift later refreshes all four from
 * the gift. openGift always starts the gift page and then opens the current gift when one is set.
 */
package appwall.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.resids.DrawableIds;
import app.res.value.IdRes;

import appwall.AppWallManager;

import com.prisario.appwall.AppWallLayout;
import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import support.GiftRules;

import v4.Preloader;

/**
 * Holder for the gift views of an app wall layout
 */
public class GiftViewHolder {
    private GiftEntity gift;
    private AppWallLayout layout;
    private AnimParams params;
    private ImageView iconView;
    private TextView nameView;
    private TextView titleView;
    private ImageView badgeView;

    public GiftViewHolder(AppWallLayout layout, AnimParams tag) {
        this.layout = layout;
        this.params = tag;
        bindViews();
        setGift(null);
    }

    /**
     * Views missing from the layout stay null; each update method checks for that and skips its
     * view.
     */
    private void bindViews() {
        iconView = (ImageView) layout.findViewById(IdRes.ICON);
        titleView = (TextView) layout.findViewById(IdRes.TITLE);
        nameView = (TextView) layout.findViewById(IdRes.NAME);
        badgeView = (ImageView) layout.findViewById(IdRes.BADGE);
    }

    private void updateIcon() {
        if (iconView != null) {
            Preloader.loadImage(iconView, gift == null ? null : gift.getIconPath(), params.getDefaultIconRes());
        }
    }

    private void updateName() {
        if (nameView != null) {
            nameView.setText(gift == null ? params.getDefaultName() : gift.getName());
        }
    }

    private void updateTitle() {
        if (titleView != null) {
            titleView.setText(gift == null ? params.getDefaultTitle() : gift.getTitle());
        }
    }

    /**
     * A gift with the first badge flag set shows the primary badge even if the second is also set.
     * Otherwise the second flag shows the secondary badge, and with neither flag or no gift the
     * badge is GONE.
     */
    private void updateBadge() {
        if (badgeView != null) {
            if (gift != null) {
                boolean[] badges = GiftRules.getBadgeFlags(gift);
                if (badges[0]) {
                    badgeView.setImageResource(DrawableIds.BADGE_PRIMARY);
                    badgeView.setVisibility(View.VISIBLE);
                    return;
                }
                if (badges[1]) {
                    badgeView.setImageResource(DrawableIds.BADGE_SECONDARY);
                    badgeView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            badgeView.setVisibility(View.GONE);
        }
    }

    public GiftEntity getGift() {
        return gift;
    }

    public void openGift() {
        Context context = layout.getContext();
        GiftEntity currentGift = gift;
        GiftActivity.start(context, 0);
        if (currentGift == null) {
            return;
        }
        AppWallManager.getInstance().openGift(currentGift);
    }

    public void setGift(GiftEntity newGift) {
        // Skips the refresh only when the same non-null gift is set again; null always reapplies
        // the defaults.
        if (newGift == null || gift != newGift) {
            gift = newGift;
            updateIcon();
            updateTitle();
            updateName();
            updateBadge();
        }
    }
}

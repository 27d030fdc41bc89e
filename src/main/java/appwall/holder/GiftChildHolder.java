/*
 * Inflates one gift layout into a parent container and keeps the new child's icon, title, name and
 * badge views in step with a single gift. The constructor inflates first and then calls
 * setGift(null), so every view starts from the defaults held in the AnimParams. Later setGift
 * calls refill all four views through the update methods. handleClick turns a bit mask into
 * actions on that gift: marking it opened and logging it, opening it, or starting the gift page.
 */
package appwall.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resids.DrawableIds;
import app.res.value.IdRes;

import appwall.AppWallManager;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;
import com.prisario.appwall.model.switcher.AnimParams;

import debug.DebugLog;
import support.GiftRules;

import app.wall.WallTracker;

import v4.Preloader;

/**
 * Holder for a gift child view inflated into a container
 */
public class GiftChildHolder {
    /**
     * Gift shown by this child; null means the AnimParams defaults are shown.
     */
    private GiftEntity gift;
    private ViewGroup parent;
    private AnimParams params;
    /**
     * Position the child had in the parent right after inflation, recorded once and not
     * recomputed.
     */
    private int childIndex;
    private ImageView iconView;
    private TextView nameView;
    private TextView titleView;
    private ImageView badgeView;
    private View childView;

    public GiftChildHolder(ViewGroup parent, AnimParams tag) {
        this.parent = parent;
        this.params = tag;
        inflateChild();
        setGift(null);
    }

    /**
     * Inflating with the parent as root attaches the new view at the end, so the last child is the
     * one just added. Any of the four views may be absent from the layout and then stays null,
     * which each update method checks before touching it.
     */
    private void inflateChild() {
        View.inflate(parent.getContext(), params.getLayoutId(), parent);
        int index = parent.getChildCount() - 1;
        childIndex = index;
        childView = parent.getChildAt(index);
        iconView = (ImageView) childView.findViewById(IdRes.ICON);
        titleView = (TextView) childView.findViewById(IdRes.TITLE);
        nameView = (TextView) childView.findViewById(IdRes.NAME);
        badgeView = (ImageView) childView.findViewById(IdRes.BADGE);
        if (DebugLog.isEnabled()) {
            Log.e("AnimChildHolder", "createChildView:" + parent.getChildCount());
        }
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
     * The first flag wins over the second, so flags {true, true} show the primary badge. A null
     * gift, or both flags false, hides the badge with GONE.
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

    public void clearAnimation() {
        childView.clearAnimation();
    }

    public GiftEntity getGift() {
        return gift;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void handleClick(int mode) {
        Context context = parent.getContext();
        GiftEntity currentGift = gift;
        boolean handled = false;
        // Flags: 1 = mark opened and report, 2 = open gift page, 4 = open gift;
        // the gift page is opened when no flag took effect
        if ((mode & 1) == 1 && currentGift != null) {
            AppWallManager.getInstance().getGiftLoader().markOpened(currentGift, true);
            WallTracker.logEvent(context, currentGift.getPackageName(), null);
            handled = true;
        }
        if ((mode & 2) == 2) {
            GiftActivity.start(context, 0);
            handled = true;
        }
        if ((mode & 4) == 4 && currentGift != null) {
            AppWallManager.getInstance().openGift(currentGift);
            handled = true;
        }
        // For example, mode 3 marks the gift opened, logs it and starts the page. Mode 4 with no
        // gift sets nothing, so the page starts here instead.
        if (!handled) {
            GiftActivity.start(context, 0);
        }
    }

    public void setGift(GiftEntity newGift) {
        if (DebugLog.isEnabled()) {
            Log.e("AnimChildHolder",
                    "setGiftEntity:" + getChildIndex() + " title:" + (newGift == null ? "null" : newGift.getTitle()));
        }
        // Setting the same non-null gift again is a no-op, but null always reapplies the defaults.
        if (newGift != null && gift == newGift) {
            return;
        }
        gift = newGift;
        updateIcon();
        updateTitle();
        updateName();
        updateBadge();
    }
}

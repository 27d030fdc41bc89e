package com.prisario.appwall.model.switcher;

/**
 * How a gift slot looks: the layout a child is inflated from, and the icon, name and title it
 * shows while no gift is set.
 */
public class AnimParams {

    private final int layoutId;
    private final int defaultIconRes;
    private final String defaultName;
    private final String defaultTitle;

    public AnimParams(int layoutId, int defaultIconRes, String defaultName, String defaultTitle) {
        this.layoutId = layoutId;
        this.defaultIconRes = defaultIconRes;
        this.defaultName = defaultName;
        this.defaultTitle = defaultTitle;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getDefaultIconRes() {
        return defaultIconRes;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }
}

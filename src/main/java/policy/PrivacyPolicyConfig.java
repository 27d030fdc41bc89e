package policy;

import android.graphics.drawable.Drawable;

/**
 * What PrivacyPolicyActivity shows and how: a page (bundled asset first, else the URL; the
 * Chinese one for a Chinese locale), its title, and the colours of its title bar and status bar.
 */
public class PrivacyPolicyConfig {

    String title;
    String url;
    String chineseUrl;
    String assetFile;
    String chineseAssetFile;
    Drawable toolbarBackground;
    int titleColor = 0xFF000000;
    int statusBarColor = 0xFFFFFFFF;
    boolean statusBarLight;

    public PrivacyPolicyConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public PrivacyPolicyConfig setUrl(String url) {
        this.url = url;
        return this;
    }

    public PrivacyPolicyConfig setChineseUrl(String chineseUrl) {
        this.chineseUrl = chineseUrl;
        return this;
    }

    public PrivacyPolicyConfig setAssetFile(String assetFile) {
        this.assetFile = assetFile;
        return this;
    }

    public PrivacyPolicyConfig setChineseAssetFile(String chineseAssetFile) {
        this.chineseAssetFile = chineseAssetFile;
        return this;
    }

    public PrivacyPolicyConfig setToolbarBackground(Drawable toolbarBackground) {
        this.toolbarBackground = toolbarBackground;
        return this;
    }

    public PrivacyPolicyConfig setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    public PrivacyPolicyConfig setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
        return this;
    }

    /** true: dark status bar icons, for a light status bar colour. */
    public PrivacyPolicyConfig setStatusBarLight(boolean statusBarLight) {
        this.statusBarLight = statusBarLight;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getToolbarBackground() {
        return toolbarBackground;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    /** The page to load: the bundled asset when it exists, else the URL; Chinese ones for zh. */
    public String getPageUrl(boolean chinese, String[] assets) {
        String asset = chinese && chineseAssetFile != null ? chineseAssetFile : assetFile;
        if (asset != null && assets != null) {
            for (String name : assets) {
                if (asset.equals(name)) {
                    return "file:///android_asset/" + asset;
                }
            }
        }
        return chinese && chineseUrl != null ? chineseUrl : url;
    }
}

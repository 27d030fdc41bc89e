/*
 * Callbacks an ad agent reports: visibility changes, loading, opening and closing.
 */
package app.ads.agent;

public interface AdAgentListener {
    public void onAdVisibilityChanged(boolean visibility);
    
    public void onAdLoaded();

    public void onAdClosed();

    public void onAdOpened();
}

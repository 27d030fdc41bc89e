/*
 * Leaves the loaded, closed and opened callbacks empty, so subclasses only have to implement
 * onAdVisibilityChanged.
 */
package app.ads.agent;

public abstract class AbstractAdAgentListener implements AdAgentListener {
    @Override
    public void onAdLoaded() {
        
        
    }

    @Override
    public void onAdClosed() {
        
        
    }

    @Override
    public void onAdOpened() {
        
        
    }
}

/*
 * An empty fragment that supplies layout id 0 and ignores visibility changes.
 */
package app.bookmark;

import app.browser.tabs.BaseFragment;

public class PlaceholderFragment extends BaseFragment {
 
    public void setUserVisible(boolean isVisibleToUser) {
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

}

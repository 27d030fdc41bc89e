/*
 * Gives tab pages a static back stack, replaced whenever any subclass creates its view.
 */
package app.browser.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Stack;

public abstract class BaseTabFragment extends BaseFragment {

    public static Stack<Integer> backStack = null;

    @Override
    protected void onViewCreated2(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        backStack = new Stack<>();
        // -1 goes in first, so a freshly made stack is never empty.
        backStack.push(-1);
    }
}

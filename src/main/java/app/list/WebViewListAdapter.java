/*
 * Shows one row per web view tab from a list the caller owns, marking the row whose web view is
 * the tab manager's current one. The view mode set before holders are created picks the layout and
 * is passed to each TabViewHolder together with the click listener.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.WebTabManager;
import app.adapter.TabViewHolder;
import app.listener.ItemClickListener;
import app.resids.LayoutIds;
import app.util.ListUtils;

import java.util.ArrayList;

public class WebViewListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList webViews;
    private WebTabManager webViewManager;
    private ItemClickListener listener;
    private int viewMode = 0;

    public WebViewListAdapter(ArrayList webViewList, Activity activity, WebTabManager webTabManager) {
        webViews = webViewList;
        this.activity = activity;
        webViewManager = webTabManager;
    }

    public void setListener(ItemClickListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(webViews);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the list and holders of another class are left unbound, and the
        // current tab is matched by reference identity, not equality.
        if (position >= 0 && position < getItemCount() && (holder instanceof TabViewHolder)) {
            ((TabViewHolder) holder).bind((CustomWebView) webViews.get(position), webViews.get(position) == webViewManager.getCurrentWebView());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Mode 0 uses the standard tab layout and any other value the alternate one; holders
        // already created keep the mode they were built with.
        return new TabViewHolder(LayoutInflater.from(activity).inflate(viewMode == 0 ? LayoutIds.tabItem : LayoutIds.tabItemAlt, viewGroup, false), listener, viewMode);
    }
}

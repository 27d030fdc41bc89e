/*
 * Feeds one RecyclerView with up to four stacked sections: bookmarks, then history entries, then
 * saved search texts, then extra texts. Each position's section is found by comparing it against
 * running totals of the section sizes, and each view holder subtracts the sizes of earlier
 * sections to find its own index. Every row hands its text to the SearchFragment: tapping the
 * action icon only puts the text into the search field, and tapping elsewhere submits it.
 * Search-text rows also offer a long-press delete that removes the entry from the database through
 * TaskRunner and from the list right away.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmark.SearchFragment;
import app.data.BrowserDatabase;
import app.dialog2.ItemPopupMenu;
import app.resids.DrawableIds;
import app.app.resids.IntegerIds;
import app.resids.LayoutIds;
import app.res.value.StringRes;
import app.resids.ViewIds;
import task.TaskRunner;
import app.settings.ThemeManager;
import app.util.ListUtils;
import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签 & 历史记录 Adapter
 */
public class BookmarkHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Used as the inflater context, for reading the maximum text length resource, and as the host
     * of the popup menu.
     */
    private Activity activity;

    /**
     * Receives every row interaction: setSearchText for the action icon, submitSearch for the row
     * itself and hideKeyboard on a long press.
     */
    private SearchFragment listener;
    /**
     * The first three lists are the caller's own objects, stored by setData and setDataWithExtra
     * without copying, so removing a search text here also changes the caller's list.
     */
    private List bookmarks;
    private List historyItems;
    private List searchTexts;
    /**
     * Unlike the other sections, extra texts live in a list owned by the adapter that the setters
     * copy into, so it is never null.
     */
    private List extraTexts = new ArrayList();

    public BookmarkHistoryAdapter(Activity activity, SearchFragment searchFragment) {
        this.activity = activity;
        listener = searchFragment;
    }

    @Override
    public int getItemCount() {
        // The total is the sum of the four section sizes; with 2 bookmarks, 3 history items, 1
        // search text and 4 extra texts this gives 10 rows.
        return ListUtils.size(bookmarks) + ListUtils.size(historyItems) + ListUtils.size(searchTexts) + ListUtils.size(extraTexts);
    }

    // Item order: bookmarks (0), history (1), search texts (2), extra texts (3)
    @Override
    public int getItemViewType(int position) {
        // Compares the position against cumulative sizes; with the counts 2, 3, 1 and 4, positions
        // 0-1 give type 0, 2-4 type 1, 5 type 2 and 6-9 type 3.
        if (position < ListUtils.size(bookmarks)) {
            return 0;
        } else if (position < ListUtils.size(bookmarks) + ListUtils.size(historyItems)) {
            return 1;
        } else if (position < ListUtils.size(bookmarks) + ListUtils.size(historyItems) + ListUtils.size(searchTexts)) {
            return 2;
        }
        return 3;
    }

    public void setExtraTexts(List list) {
        // Skips the refresh only when nothing is shown and the incoming size is also zero; any
        // other call, even with identical contents, clears, copies and notifies.
        if (extraTexts.isEmpty() && extraTexts.size() == ListUtils.size(list)) {
            return;
        }
        extraTexts.clear();
        if (list != null) {
            extraTexts.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Swaps in the three list references and redraws all rows; the extra texts are left as they
     * are.
     */
    public void setData(List bookmarkList, List historyList, List searchTextList) {
        bookmarks = bookmarkList;
        historyItems = historyList;
        searchTexts = searchTextList;
        notifyDataSetChanged();
    }

    /**
     * Same as setData, but it also replaces the extra texts, and with no early return it always
     * notifies.
     */
    public void setDataWithExtra(List bookmarkList, List historyList, List searchTextList, List extraTextList) {
        bookmarks = bookmarkList;
        historyItems = historyList;
        searchTexts = searchTextList;
        extraTexts.clear();
        if (extraTextList != null) {
            extraTexts.addAll(extraTextList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which section's bind runs, and each bind maps the adapter
        // position back into its own list.
        if (holder instanceof BookmarkViewHolder) {
            ((BookmarkViewHolder) holder).bind(position);
        } else if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).bind(position);
        } else if (holder instanceof SearchTextViewHolder) {
            ((SearchTextViewHolder) holder).bind(position);
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // Bookmarks and history share the suggestion row layout; only their icon differs at
            // bind time.
            return new BookmarkViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.suggestionItem, viewGroup, false));
        } else if (viewType == 1) {
            return new HistoryViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.suggestionItem, viewGroup, false));
        } else if (viewType == 2) {
            return new SearchTextViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.searchHistoryItem, viewGroup, false));
        } else {
            return new TextViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.suggestionTextItem, viewGroup, false));
        }
    }

    private class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The bookmark URL, kept so the click handler acts on the row that was last bound.
         */
        private String text;
        private ImageView icon;
        private TextView subtitle;
        private TextView title;
        private ImageView moreButton;

        public BookmarkViewHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.icon);
            // The field named subtitle wraps the title view and receives the bookmark title, while
            // the field named title wraps the url view and receives the URL.
            subtitle = view.findViewById(ViewIds.title);
            title = view.findViewById(ViewIds.url);
            moreButton = view.findViewById(ViewIds.action);
            view.setOnClickListener(this);
            // The action icon shares this listener; onClick tells the two apart by view id.
            moreButton.setOnClickListener(this);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Bookmarks come first, so the position indexes the list directly.
            BookmarkItem bookmarkItem = (BookmarkItem) bookmarks.get(position);
            text = bookmarkItem.getUrl();
            title.setText(text);
            subtitle.setText(bookmarkItem.getTitle());
            icon.setImageResource(DrawableIds.bookmarkIcon);
        }

        @Override
        public void onClick(View view) {
            // The action icon copies the URL into the search field; a tap anywhere else on the row
            // submits it as a search.
            if (view.getId() == ViewIds.action) {
                listener.setSearchText(text);
            } else {
                listener.submitSearch(text);
            }
        }
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String url;
        private ImageView icon;
        private TextView subtitle;
        private TextView title;
        private ImageView moreButton;

        public HistoryViewHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.icon);
            subtitle = view.findViewById(ViewIds.title);
            title = view.findViewById(ViewIds.url);
            moreButton = view.findViewById(ViewIds.action);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Bookmark rows come before history, so their count is subtracted: with 2 bookmarks,
            // position 3 reads history index 1.
            UserHistoryItem browserHistoryItem = (UserHistoryItem) historyItems.get(position - ListUtils.size(bookmarks));
            url = browserHistoryItem.getUrl();
            title.setText(url);
            subtitle.setText(browserHistoryItem.getTitle());
            icon.setImageResource(DrawableIds.historyIcon);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.action) {
                listener.setSearchText(url);
            } else {
                listener.submitSearch(url);
            }
        }
    }

    private class SearchTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private String text;
        TextView textView;
        AppCompatImageView moreButton;

        public SearchTextViewHolder(View view) {
            super(view);
            textView = view.findViewById(ViewIds.title);
            moreButton = view.findViewById(ViewIds.action);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            moreButton.setOnClickListener(this);
        }

        /**
         * Builds a popup with a single item that deletes this search text, then shows it level
         * with the row's top edge on screen.
         */
        private void showPopupMenu(View view) {
            int[] menuItems = {StringRes.delete};
            final ItemPopupMenu popupMenu = new ItemPopupMenu(activity, menuItems, true) {
            };
            popupMenu.setOnDismissListener(new ItemPopupMenu.DismissCallback() {
                @Override
                public void onDismiss() {
                }
            });
            popupMenu.setOnItemSelectListener(new ItemPopupMenu.ItemSelectCallback() {
                @Override
                public void onItemSelected(int index) {
                    if (index == 0) {
                        // Copied into a final local so the background task deletes the text this
                        // row showed when the item was chosen.
                        final String deletedText = text;
                        // The database delete runs through TaskRunner, while the in-memory removal
                        // and the row animation happen at once on the calling thread.
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteSearchHistory(deletedText);
                            }
                        });
                        // List.remove(Object) drops the first equal string, and the row removed is
                        // this holder's current adapter position.
                        searchTexts.remove(text);
                        notifyItemRemoved(getAdapterPosition());
                    }
                }
            });
            int[] location = new int[2];
            // Fills location with the row's screen x and y; only y is used, as the popup's
            // vertical offset.
            itemView.getLocationOnScreen(location);
            popupMenu.showAtLocation(view, 8388661, 0, location[1]);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Skips the bookmark and history sections: with 2 bookmarks and 3 history items,
            // position 5 reads search text 0.
            text = (String) searchTexts.get((position - ListUtils.size(bookmarks)) - ListUtils.size(historyItems));
            // The display is cut to the maxTextLength resource; if it were 50, an 80-character
            // text would show its first 50 characters, while clicks still use the full text.
            final int integer = activity.getResources().getInteger(IntegerIds.maxTextLength);
            if (text.length() > integer) {
                textView.setText(text.substring(0, integer));
            } else {
                textView.setText(text);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.action) {
                listener.setSearchText(text);
            } else {
                listener.submitSearch(text);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Opens the delete menu and hides the keyboard; returning true consumes the press, so
            // no click follows.
            showPopupMenu(view);
            listener.hideKeyboard();
            return true;
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String text;
        TextView textView;
        AppCompatImageView moreButton;

        public TextViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(ViewIds.title);
            moreButton = (AppCompatImageView) view.findViewById(ViewIds.action);
            view.setOnClickListener(this);
            moreButton.setOnClickListener(this);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyTheme(itemView);
            // Subtracts all three earlier sections; with counts 2, 3 and 1, position 6 reads extra
            // text 0.
            text = (String) extraTexts.get(position - ListUtils.size(bookmarks) - ListUtils.size(historyItems) - ListUtils.size(searchTexts));
            final int integer = activity.getResources().getInteger(IntegerIds.maxTextLength);
            if (text.length() > integer) {
                textView.setText(text.substring(0, integer));
            } else {
                textView.setText(text);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.action) {
                listener.setSearchText(text);
            } else {
                listener.submitSearch(text);
            }
        }
    }
}

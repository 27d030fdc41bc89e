/*
 * Builds the intents that launch the browser's activities and the helpers that keep a bookmark
 * folder back stack in order. createOpenUrlIntent returns a plain Intent for MainActivity that
 * carries a URL. The five PendingIntent getters share one recipe that sends a custom action to
 * WelcomeActivity. getSearchEngineIconRes maps the stored search-engine preference to a DimenIdsB
 * value. The two Stack methods change a caller-owned stack in place.
 */
package app.browser;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import config.BrowserConfig;
import app.resids.DimenIdsB;
import app.store.PrefsManager;
import app.util.ListUtils;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class BrowserIntents {

    /**
     * The URL travels in the "web_browser_from_widget_bookmark" extra rather than the data URI.
     * FLAG_ACTIVITY_NEW_TASK lets a caller without an activity, such as a widget, start it.
     */
    public static Intent createOpenUrlIntent(Context context, String url) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("HideEnterAd", true);
        intent.putExtra("web_browser_from_widget_bookmark", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Each getter builds its PendingIntent the same way; only the action string differs. The
     * request code comes from PendingIntentUtil.nextRequestCode. FLAG_UPDATE_CURRENT passes
     * through withMutableFlag. CLEAR_TOP finishes any activities above an existing WelcomeActivity
     * in the task.
     */
    public static PendingIntent getNewTabMicSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_MIC_SEARCH");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getNewTabSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_NEW_TAB_AND_SEARCH");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getTracelessNewTabSearchPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browserACTION_WIDGET_TRACELESS_NEW_TAB_AND_SEARCH");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getOpenBookmarkPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_BOOKMARK_ACTIVITY");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getOpenHistoryPendingIntent(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setAction("com.prisario.browser.ACTION_WIDGET_OPEN_HISTORY_ACTIVITY");
        intent.putExtra("HideEnterAd", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(context, PendingIntentUtil.nextRequestCode(), intent, PendingIntentUtil.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static int getSearchEngineIconRes() {
        // The stored int falls back to the configured default engine when the preference is unset.
        int engine = PrefsManager.getInstance().getInt("prisario_search_engine", BrowserConfig.getInstance().getDefaults().defaultSearchEngine);
        // Values 4 and 7 share one entry. Any value outside 1 to 8, including 0 or a negative
        // number, falls through to dimenEntryLowerC0.
        switch (engine) {
            case 4:
            case 7:
                return DimenIdsB.dimenEntryLowerB0;
            case 8:
                return DimenIdsB.dimenEntryLowerA0;
            case 3:
                return DimenIdsB.dimenEntryLowerD0;
            case 1:
                return DimenIdsB.dimenEntryY;
            case 2:
                return DimenIdsB.dimenEntryLowerH0;
            case 5:
                return DimenIdsB.dimenEntryX;
            case 6:
                return DimenIdsB.dimenEntryLowerI0;
            default:
                return DimenIdsB.dimenEntryLowerC0;
        }
    }


    /**
     * Removes the bookmark and everything above it, then returns true; returns false and leaves
     * the stack untouched when the bookmark is absent. Matching uses equals and stops at the
     * topmost equal entry. Example: with bottom-to-top [A, B, C] and bookmark B, C and then B are
     * popped, leaving [A].
     */
    public static boolean popStackToBookmark(Stack<BookmarkItem> stack, BookmarkItem bookmark) {
        if (stack.contains(bookmark)) {
            // 1. 循环弹出stack中的元素, 直到目标item
            while (!stack.isEmpty() && !stack.peek().equals(bookmark)) {
                stack.pop();
            }
            if (!stack.isEmpty() && stack.peek().equals(bookmark)) {
                // 2. 移除当前stack中的目标item
                stack.pop();
            }
        } else {
            return false;
        }
        return true;
    }

    // Keeps the path's first bookmark and everything above it on top, and replaces
    // the entries below it with the rest of the path.
    public static boolean reorderBookmarkStack(Stack<BookmarkItem> backStack, List<BookmarkItem> openBookmarkPath) {
        if (backStack == null) {
            return false;
        }

        if (ListUtils.isEmpty(openBookmarkPath)) {
            return false;
        }

        if (!backStack.isEmpty()) {
            // Stack index 0 is the bottom, and indexOf returns the lowest matching position.
            int i = backStack.indexOf(openBookmarkPath.get(0));
            // A one-element stack with a one-element path is left alone and reports false.
            if (i != -1 && (backStack.size() != 1 || openBookmarkPath.size() != 1)) {
                int count = backStack.size();
                List<BookmarkItem> popElements = new ArrayList<>();
                // Pops the path head and everything above it, so popElements holds them top-first.
                // Example: with [A, B, C, D] and path [C, X, Y], i is 2, so D and C are popped.
                for (int index = 0; index < count - i; index++) {
                    popElements.add(backStack.pop());
                }
                // Discards the entries below the path head, such as A and B in the example.
                backStack.clear();
                // Pushes the path tail in reverse, from the last element down to index 1. In the
                // example Y goes in first, so X sits above it.
                for (int index = openBookmarkPath.size() - 1; index > 0; index--) {
                    backStack.push(openBookmarkPath.get(index));
                }
                // Restores the popped entries in their old order, giving [Y, X, C, D].
                for (int index = popElements.size() - 1; index >= 0; index--) {
                    backStack.push(popElements.get(index));
                }
                return true;
            }
        }
        return false;
    }
}

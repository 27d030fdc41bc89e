/*
 * Dialog fragment holding a two-page pager, an edit page followed by a list page, with swiping
 * turned off so pages change only through setPage. It joins the theme listeners in onCreate,
 * leaves in onDestroyView, and re-themes its root view on each theme change. Its height comes from
 * getDialogHeight: wrap content in landscape, otherwise a fixed dialog height that is shortened by
 * the top and bottom bars in full-screen mode.
 */
package app.dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.prisario.browser.view.CustomViewPager;

import app.resids.DimenIds;
import app.resids.ViewIds;
import app.resids.LayoutIds;

import app.settings.ThemeManager;

import app.bookmark2.BookmarkEditFragment;
import app.bookmark2.BookmarkListFragment;

import app.list.PagerFragmentAdapter;

import app.browser.ui.AppState;

import java.util.ArrayList;
import java.util.List;

import app.util.DisplayUtils;

public class BookmarkPagerFragment extends BaseDialogFragment implements ThemeManager.ThemeListener, View.OnClickListener {
    private CustomViewPager viewPager;
    private View rootView;
    private PagerFragmentAdapter pagerAdapter;

    public static BookmarkPagerFragment newInstance() {
        return new BookmarkPagerFragment();
    }

    public static Fragment findInstance(AppCompatActivity appCompatActivity) {
        // Looks the fragment up by its simple class name, so it must have been added with that
        // tag.
        return appCompatActivity.getSupportFragmentManager().findFragmentByTag(BookmarkPagerFragment.class.getSimpleName());
    }

    private int getContentHeight() {
        int windowHeight = activity.getResources().getDimensionPixelSize(DimenIds.dialogHeight);
        // Example: with a 600 px dialog height and bars of 48 px and 56 px, full-screen mode gives
        // 600 - 48 - 56 = 496 px. Otherwise the height stays 600 px.
        return AppState.getInstance().isFullScreen() ? windowHeight - activity.getResources().getDimensionPixelSize(DimenIds.top_bar_height) - activity.getResources().getDimensionPixelSize(DimenIds.bottomBarHeight) : windowHeight;
    }

    public void setPage(int i) {
        if (viewPager != null) {
            // Index 0 is the edit page and 1 is the list page, with an animated switch. Calls made
            // before onCreateView are ignored.
            viewPager.setCurrentItem(i, true);
        }
    }

    @Override
    public void onThemeChanged() {
        applyBackground(decorateView(rootView));
        ThemeManager.getInstance().applyTheme(rootView);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(LayoutIds.bookmarkPager, viewGroup, false);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        List<Fragment> mList = new ArrayList<>(2);
        mList.add(new BookmarkEditFragment());
        mList.add(new BookmarkListFragment());
        this.pagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), mList);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCanScroll(false);
        ThemeManager.getInstance().applyTheme(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in onCreate. A view recreated after this gets no theme updates,
        // because onCreate does not run again for it.
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    protected int getDialogHeight(Configuration configuration) {
        // -2 is the wrap-content size used in landscape. Portrait uses the computed content
        // height.
        return DisplayUtils.isLandscape(configuration) ? -2 : getContentHeight();
    }
}

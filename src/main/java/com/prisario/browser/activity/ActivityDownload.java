/*
 * Shows a screen with two swipeable tabs, saved offline pages first and downloads second, under a
 * themed toolbar. setupViews builds both fragments and their titles in matching order, hands them
 * to a TabPagerAdapter, and links the pager with the tab layout. applyThemeToolbar runs once at
 * setup and again on every theme change. A back press is first offered to the fragment on screen,
 * and that fragment decides whether the activity closes.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.prisario.browser.activity.base.PageFragment;
import com.prisario.browser.activity.fragment.DownloadPageFragment;
import com.prisario.browser.activity.fragment.OfflinePageFragment;
import com.prisario.browser.module.theme.ThemeManager;
import com.prisario.browser.util.TabPagerAdapter;

import java.util.ArrayList;

import net.fast.web.browser.R;

public class ActivityDownload extends ActivityBase {

    private Toolbar toolbar;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected final void setupViews(Bundle paramBundle) {
        this.toolbar = (Toolbar) findViewById(R.id.download_tb);
        toolbar.a(new ToolbarBackListener(this));
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        // Fragments and titles are paired by position, so index 0 is the offline tab and index 1
        // the download tab; add entries to both lists together.
        ArrayList ls = new ArrayList();
        ls.add(new OfflinePageFragment());
        ls.add(new DownloadPageFragment());
        ArrayList title = new ArrayList();
        title.add(getResources().getString(R.string.offline_page));
        title.add(getResources().getString(R.string.download));
        this.pagerAdapter = new TabPagerAdapter(b(), ls, title);
        this.viewPager.a(this.pagerAdapter);
        tabLayout.a(this.viewPager);
        d();
        applyThemeToolbar();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public final void onThemeChanged() {
        super.onThemeChanged();
        applyThemeToolbar();

    }

    private void applyThemeToolbar() {
        ThemeManager theme = ThemeManager.getInstance();
        theme.applyToolbar(this.toolbar);
        TabLayout tab = tabLayout;
        tab.a(theme.getThemeColor());
        // Both tab calls take their colors from the current theme; the first argument here is
        // derived from the theme text color through ThemeManager.toUnselectedColor.
        this.tabLayout.a(ThemeManager.toUnselectedColor(theme.getTextColor()), theme.getThemeColor());
    }

    public void onBackPressed() {
        // The fragment is found under the name TabPagerAdapter builds from the pager's view id and
        // a value read from the pager.
        PageFragment pf = (PageFragment) this.b().a(TabPagerAdapter.makeFragmentName(viewPager.getId(), viewPager.b()));
        boolean flag = false;
        if (pf instanceof OfflinePageFragment) {
            flag = ((OfflinePageFragment) pf).onBackPressed();
        } else {
            flag = ((DownloadPageFragment) pf).onBackPressed();
        }
        // The activity closes only when the fragment returns true; false means the fragment
        // consumed the press itself.
        if (flag) {
            super.onBackPressed();
        }
    }

}

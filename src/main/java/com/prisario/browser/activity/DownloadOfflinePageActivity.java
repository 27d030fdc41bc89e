/*
 * Hosts a two-page pager with the download list at index 0 and saved offline pages at index 1.
 * Intent extras decide which page opens first, and a download progress tag is passed through to
 * the download fragment. The toolbar flipper switches between its normal view and a select-mode
 * view. The public setters let the current page update the selection count, paging and the
 * overflow button. The overflow button opens a popup with Select and Sort by. The chosen sort is
 * saved in AppSettings under a separate key for each page and read back to preselect the row next
 * time.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.CustomViewPager;

import g3.ThemeManager;

import h6.DownloadFragment;
import h6.OfflinePageFragment;

import i6.DownloadPagerAdapter;

import app.util.DensityUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import n6.OptionsPopupMenu;

import net.fast.web.browser.R;

import u6.SortPopupMenu;

import common.AppSettings;
import w6.TabLayoutUtils;

import config.BrowserConfig;

public class DownloadOfflinePageActivity extends WebBaseActivity implements View.OnClickListener, OptionsPopupMenu.OnMenuItemClickListener, ViewPager.OnPageChangeListener {

    private TextView selectCountView;
    private CustomViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    /**
     * Tab titles in page order, handed to the pager adapter. initViews clears and refills the list
     * so it stays aligned one to one with the two fragments.
     */
    private List titles;
    private ImageView moreButton;
    private ViewFlipper flipper;
    private TabLayout tabLayout;

    public DownloadOfflinePageActivity() {
        titles = new ArrayList();
    }

    /**
     * onClick relies on sort_by being the last entry here, because it flags the final popup row by
     * position.
     */
    private int[] getSortOptions() {
        return new int[]{R.string.select, R.string.sort_by};
    }

    /**
     * Maps the stored sort key to its row in the sort popup, whose rows are ordered name, size,
     * most recent, type. So "fileName" gives 0, "totalSize" 1, "date" 2 and "type" 3. A missing
     * key defaults to "date", and any unknown value also falls back to 2.
     */
    private int getSortIndex(String key) {
        String sortBy = AppSettings.getInstance().getString(key, "date");
        if ("date".equals(sortBy)) {
            return 2;
        }
        if ("fileName".equals(sortBy)) {
            return 0;
        }
        if ("totalSize".equals(sortBy)) {
            return 1;
        }
        if ("type".equals(sortBy)) {
            return 3;
        }
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_offlinepage;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        BrowserConfig.setFullScreen(true);
        findViewById(R.id.select_close).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        moreButton = findViewById(R.id.toolbar_more);
        moreButton.setOnClickListener(this);
        selectCountView = findViewById(R.id.select_count);
        flipper = findViewById(R.id.download_toolbar_flipper);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);
        // The download page is forced when a non-empty progress tag arrives or the
        // key_show_download flag is set. Either one alone is enough.
        boolean openDownloadPage = false;
        Intent intent = getIntent();
        String offlineFilePath = null;
        if (intent != null) {
            offlineFilePath = getIntent().getStringExtra("download_progress_tag");
            if (!TextUtils.isEmpty(offlineFilePath) || intent.getBooleanExtra("key_show_download", false)) {
                openDownloadPage = true;
            }
        }
        // Fragment order fixes the page indices used everywhere else: 0 is downloads and 1 is
        // offline pages. The progress tag is put in the bundle even when it is null.
        List fragments = new ArrayList();
        Bundle bundle = new Bundle();
        bundle.putString("download_progress_tag", offlineFilePath);
        Fragment fragment = new DownloadFragment();
        fragment.setArguments(bundle);
        fragments.add(fragment);
        fragments.add(new OfflinePageFragment());
        this.titles.clear();
        this.titles.add(getResources().getString(R.string.download));
        this.titles.add(getResources().getString(R.string.offline_page));
        this.pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager(), fragments, this.titles);
        this.viewPager.setAdapter(this.pagerAdapter);
        if (intent != null) {
            int initIndex = intent.getIntExtra("page_index", 0);
            // A download request wins over page_index. page_index is only applied when it is
            // non-zero, since 0 is already the adapter's first page. Both switches are deferred
            // through ViewUtils.post rather than done inline.
            if (openDownloadPage) {
                ViewUtils.post(this.viewPager, () -> {
                    viewPager.setCurrentItem(0, false);
                });
            } else if (initIndex != 0) {
                ViewUtils.post(this.viewPager, () -> {
                    viewPager.setCurrentItem(initIndex, false);
                });
            }
        }
        // The listener is added after the adapter is set, so page changes keep the overflow button
        // in step with the visible page's selection.
        this.viewPager.addOnPageChangeListener(this);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // -1 is opaque white and -16777216 is opaque black. Masking with 0x80ffffff keeps the RGB
        // and lowers alpha from 0xFF to 0x80, so white gives 0x80FFFFFF for the second colour.
        int tabColor = ThemeManager.getInstance().isDarkTheme() ? -1 : -16777216;
        ThemeManager.getInstance().applyTabLayoutColors(this.tabLayout, tabColor, tabColor & 0x80ffffff);
    }

    /**
     * Child 1 of the flipper is the select-mode toolbar and child 0 the normal one. Swiping is
     * disabled while selecting so the user cannot leave the page mid-selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.flipper.setDisplayedChild(selectMode ? 1 : 0);
        this.viewPager.setCanScroll(!selectMode);
        updateMoreButton();
    }

    public void setScrollable(boolean scrollable) {
        this.viewPager.setCanScroll(scrollable);
    }

    public void updateMoreButton() {
        // Only two page types exist. Anything that is not the download fragment is treated as the
        // offline page fragment.
        Fragment currentFragment = this.pagerAdapter.getFragment(this.viewPager.getCurrentItem());
        boolean moreVisible = true;
        if (currentFragment instanceof DownloadFragment) {
            if (((DownloadFragment) currentFragment).getSelectedCount() <= 0) {
                moreVisible = false;
            }
        } else if (((OfflinePageFragment) currentFragment).getSelectedCount() <= 0) {
            moreVisible = false;
        }
        // The button is shown only when the current page reports at least one selected item.
        // INVISIBLE rather than GONE keeps its space in the toolbar.
        this.moreButton.setVisibility(moreVisible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSelectedCount(int count) {
        // The count is boxed into the format arguments. For example, 3 fills the selected_items
        // placeholder with "3".
        this.selectCountView.setText(String.format(getString(R.string.selected_items), new Object[]{count}));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The close and back buttons both go through onBackPressed, so the current page gets a
        // chance to consume them first, for example to leave select mode.
        if (id != R.id.select_close && id != R.id.toolbar_back) {
            if (id == R.id.toolbar_more) {
                int[] options = getSortOptions();
                OptionsPopupMenu popupMenu = new OptionsPopupMenu(this, options, true);
                popupMenu.setOnMenuItemClickListener(this);
                // Only the final entry is flagged true in the array passed to setChecked. Every
                // other entry stays false.
                if (options[options.length - 1] == R.string.sort_by) {
                    boolean[] isMore = new boolean[options.length];
                    Arrays.fill(isMore, false);
                    isMore[options.length - 1] = true;
                    popupMenu.setChecked(isMore);
                }
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The y offset is the button's top on screen plus its height, placing the popup
                // just below it. A button at y=60 with height 48 gives 108.
                popupMenu.show(view, Gravity.TOP | Gravity.END, 0, location[1] + view.getHeight());
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Finds the live page fragment by the adapter's tag for this pager id and current item,
        // rather than by adapter position.
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(this.pagerAdapter.fragmentTag(this.viewPager.getId(), this.viewPager.getCurrentItem()));
        // If either page's handleBackPress returns true, the back press is consumed. A missing
        // fragment or a false result falls through to the default back behaviour.
        if ((currentFragment instanceof OfflinePageFragment ? ((OfflinePageFragment) currentFragment).handleBackPress() : false) || (currentFragment instanceof DownloadFragment ? ((DownloadFragment) currentFragment).handleBackPress() : false)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateMoreButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        TabLayoutUtils.refreshTabColors(this.tabLayout);
    }

    @Override
    public void onMenuItemClick(int id, int index) {
        if (id == R.string.select) {
            // Select puts the visible page into select mode with a null argument.
            Fragment selectFragment = this.pagerAdapter.getFragment(this.viewPager.getCurrentItem());
            if (selectFragment instanceof DownloadFragment) {
                ((DownloadFragment) selectFragment).enterSelectMode(null);
            } else {
                ((OfflinePageFragment) selectFragment).enterSelectMode(null);
            }
        } else if (id == R.string.sort_by) {
            Fragment currentFragment = this.pagerAdapter.getFragment(this.viewPager.getCurrentItem());
            List titles;
            if (currentFragment instanceof DownloadFragment) {
                DownloadFragment downloadFragment = (DownloadFragment) currentFragment;
                // On the download page the sort popup opens only when the list has items. The
                // preselected row comes from the saved key.
                if (downloadFragment.getAdapter().getItemCount() > 0) {
                    int sortIndex = getSortIndex("prisario_download_sort_by");
                    titles = new ArrayList();
                    titles.add(Integer.valueOf(R.string.name));
                    titles.add(Integer.valueOf(R.string.size));
                    titles.add(Integer.valueOf(R.string.download_sort_most_recent));
                    titles.add(Integer.valueOf(R.string.type));
                    // Each row sorts the fragment and then saves the matching key, so getSortIndex
                    // preselects the same row next time. Name uses the two-argument sortBy, and
                    // type uses its own sortByType method.
                    new SortPopupMenu(this, position -> {
                        switch (position) {
                            case 0:
                                downloadFragment.sortBy(true, "fileName");
                                AppSettings.getInstance().putString("prisario_download_sort_by", "fileName");
                                break;
                            case 1:
                                downloadFragment.sortBy("totalSize");
                                AppSettings.getInstance().putString("prisario_download_sort_by", "totalSize");
                                break;
                            case 2:
                                downloadFragment.sortBy("date");
                                AppSettings.getInstance().putString("prisario_download_sort_by", "date");
                                break;
                            case 3:
                                downloadFragment.sortByType();
                                AppSettings.getInstance().putString("prisario_download_sort_by", "type");
                                break;
                        }
                    }, DensityUtils.dpToPx(this, 196.0F), sortIndex, titles).show(this.moreButton, 53);
                }
            } else {
                OfflinePageFragment offlinePageFragment = (OfflinePageFragment) currentFragment;
                // On the offline page the popup has only three rows and opens only when the page
                // reports a selected count above zero.
                if (offlinePageFragment.getSelectedCount() > 0) {
                    int sortIndex2 = getSortIndex("prisario_offline_web_sort_by");
                    titles = new ArrayList();
                    titles.add(Integer.valueOf(R.string.name));
                    titles.add(Integer.valueOf(R.string.size));
                    titles.add(Integer.valueOf(R.string.download_sort_most_recent));
                    // This callback only writes the chosen key. Any reordering is left to the
                    // fragment's refresh, which runs for every position.
                    new SortPopupMenu(this, position -> {
                        if (position == 0) {
                            AppSettings.getInstance().putString("prisario_offline_web_sort_by", "fileName");
                        } else if (position == 1) {
                            AppSettings.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
                        } else if (position == 2) {
                            AppSettings.getInstance().putString("prisario_offline_web_sort_by", "date");
                        }
                        offlinePageFragment.refresh();
                    }, DensityUtils.dpToPx(this, 196.0F), sortIndex2, titles).show(this.moreButton, 53);
                }
            }
        }
    }
}

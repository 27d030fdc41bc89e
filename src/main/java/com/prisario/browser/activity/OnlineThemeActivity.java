/*
 * Loads theme groups asynchronously through the theme loader and splits them into two parts. The
 * themes of a locked group fill a grid of colour swatches. Every other group becomes a pager page:
 * a visible group gets a picture-theme page and the rest get a group page. selectedTheme caches
 * the current theme from ThemeManager and drives the selection ring on each swatch. onThemeChanged
 * refreshes only that ring through the "updateState" payload. Tapping a swatch opens
 * ActivityThemeSelect with the flattened theme list. The selected group id is saved on pause and
 * used on the next load to choose the opening page. The loader registration is dropped in
 * onDestroy.
 */
package com.prisario.browser.activity;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import a6.BaseColorTheme;

import b3.SpaceItemDecoration;

import com.android.theme.DefaultColorTheme;
import com.android.theme.PictureColorTheme;
import com.android.theme.config.ThemeGroup;
import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.base.WebBaseActivity;

import g3.ThemeManager;

import h6.PictureThemeFragment;
import h6.ThemeGroupFragment;

import app.util.DensityUtils;
import app.util.ListUtils;
import util.ViewUtils;

import j3.ThemeGroupLoader;

import java.util.ArrayList;
import java.util.List;

import net.fast.web.browser.R;

import t2.BaseThemeFragment;

import common.AppSettings;

public class OnlineThemeActivity extends WebBaseActivity{
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    private RecyclerView colorRecyclerView;
    private ColorAdapter colorAdapter;
    /**
     * The theme currently applied, read in applyTheme and onThemeChanged. The swatch holders call
     * equals on it, so it must be set before any swatch binds.
     */
    private DefaultColorTheme selectedTheme;
    /**
     * Null until the loader succeeds. Every method that reads it checks for null first.
     */
    private List<ThemeGroup> themeGroups;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online_theme;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout.setupWithViewPager(viewPager);
        colorRecyclerView = findViewById(R.id.color_recycler_view);
        // The grid uses 10 columns when isTablet is set and 5 otherwise. onConfigurationChanged
        // recomputes the same count.
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, isTablet ? 10 : 5));
        colorRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 8.0F)));
        colorAdapter = new ColorAdapter();
        colorRecyclerView.setAdapter(colorAdapter);
        loadThemeGroups(false);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        selectedTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        ThemeManager.getInstance().applyTabLayoutTheme(tabLayout);
    }

    private void loadThemeGroups(boolean force) {
        ((ThemeGroupLoader) ThemeManager.getInstance().getThemeLoader()).load(this, false, result -> {
            // Only a result code of 1 builds the pages. Any other code leaves the pager and grid
            // untouched.
            if (result.getCode() == 1) {
                themeGroups = (List<ThemeGroup>) result.getData();
                List<String> titles = new ArrayList<>(themeGroups.size());
                List<Fragment> fragments = new ArrayList<>(themeGroups.size());
                int selectedGroupId = AppSettings.getInstance().getSelectedGroupId();
                BaseColorTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
                int fragmentIndex = 0;
                for (int i = 0; i < themeGroups.size(); i++) {
                    ThemeGroup themeGroup = themeGroups.get(i);
                    // A locked group feeds the swatch grid instead of the pager. If several groups
                    // are locked, the last one's themes win.
                    if (themeGroup.isLocked()) {
                        colorAdapter.setColors(themeGroup.getThemes());
                    } else if (themeGroup.isVisible()) {
                        fragments.add(PictureThemeFragment.newInstance());
                        titles.add(themeGroup.getDisplayName(this));
                    } else {
                        fragments.add(ThemeGroupFragment.newInstance(themeGroup));
                        titles.add(themeGroup.getDisplayName(this));
                    }
                    // With force false, every group is compared with the stored group id. With
                    // force true, the comparison is skipped while the current theme is a picture
                    // theme. The last matching loop index is kept, and with no match it stays 0.
                    if ((!force || currentTheme.getType() != PictureColorTheme.TYPE_PICTURE)
                            && themeGroup.getGroupId() == selectedGroupId)
                        fragmentIndex = i;
                }
                pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager(), fragments, titles);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(fragmentIndex);
            }
        });
    }

    /**
     * Puts the new theme at the head of the first visible group's list, in place, and stops after
     * that group. removeCustomTheme removes from the same group using equals.
     */
    public void addCustomTheme(DefaultColorTheme colorTheme) {
        if (themeGroups != null) {
            for (ThemeGroup themeGroup : themeGroups) {
                if (themeGroup.isVisible()) {
                    themeGroup.getThemes().add(0, colorTheme);
                    break;
                }
            }
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        selectedTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        if (colorAdapter != null) {
            // The payload makes each bound swatch redraw only its ring and check mark instead of
            // rebinding fully.
            colorAdapter.notifyItemRangeChanged(0, colorAdapter.getItemCount(), "updateState");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int columnCount = isTablet ? 10 : 5;
        // Replace the layout manager only when the column count changes
        GridLayoutManager layoutManager = (GridLayoutManager) colorRecyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getSpanCount() != columnCount) {
            GridLayoutManager newLayoutManager = new GridLayoutManager(this, columnCount);
            colorRecyclerView.setLayoutManager(newLayoutManager);
        }
    }

    /**
     * Returns null before the groups have loaded. Otherwise it flattens the locked, visible and
     * featured groups, in group order, into one new list.
     */
    public List<DefaultColorTheme> getAllThemes() {
        if (themeGroups == null) {
            return null;
        }
        List<DefaultColorTheme> allColorThemes = new ArrayList<>();
        for (ThemeGroup themeGroup : themeGroups) {
            if (themeGroup.isLocked() || themeGroup.isVisible() || themeGroup.isFeatured()) {
                allColorThemes.addAll(themeGroup.getThemes());
            }
        }
        if (selectedTheme != null) {
            for (DefaultColorTheme colorTheme : allColorThemes) {
                // 比较当前选中颜色与所有主题
                if (colorTheme.equals(selectedTheme)) {
                    // The first matching entry takes the colour of the current selection, so the
                    // theme screen receives that colour on it.
                    colorTheme.setThemeColor(selectedTheme.getThemeColor());
                    break;
                }
            }
        }
        return allColorThemes;
    }

    public BaseThemeFragment getCurrentFragment() {
        try {
            // The tag follows FragmentPagerAdapter's "android:switcher:" naming. Any failure, such
            // as a null adapter before loading or an unexpected fragment class, is caught and
            // returns null.
            String fragmentTag = pagerAdapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem());
            return (BaseThemeFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void applyPictureTheme(PictureColorTheme pictureColorTheme) {
        BaseThemeFragment fragment = getCurrentFragment();
        // The picture theme is forwarded only when the visible page is the picture page. Otherwise
        // the call does nothing.
        if (fragment instanceof PictureThemeFragment) {
            ((PictureThemeFragment) fragment).setPictureTheme(pictureColorTheme);
        }
    }

    public void removeCustomTheme(DefaultColorTheme colorTheme) {
        if (themeGroups != null) {
            for (ThemeGroup themeGroup : themeGroups) {
                if (themeGroup.isVisible()) {
                    themeGroup.getThemes().remove(colorTheme);
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        ((ThemeGroupLoader) ThemeManager.getInstance().getThemeLoader()).unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeGroups != null) {
            // Saves the id of the group at the pager's current index. loadThemeGroups reads it
            // back to choose the opening page.
            int groupId = themeGroups.get(viewPager.getCurrentItem()).getGroupId();
            AppSettings.getInstance().setSelectedGroupId(groupId);
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;
        private final ImageView selectedView;
        /**
         * One oval per holder, reused across rebinds. Its fill is set to the theme's start colour
         * on each bind.
         */
        private final GradientDrawable strokeDrawable;
        private DefaultColorTheme theme;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_theme_view);
            selectedView = itemView.findViewById(R.id.color_theme_selected_view);
            itemView.setOnClickListener(this);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setShape(GradientDrawable.OVAL);
        }

        public void bind(DefaultColorTheme colorTheme) {
            this.theme = colorTheme;
            // Only the swatch at adapter position 0 gets the adapter's shared 1dp light grey ring
            // as a foreground.
            colorView.setForeground(getAdapterPosition() == 0 ? colorAdapter.selectedForeground : null);
            strokeDrawable.setColor(colorTheme.getStartColor());
            colorView.setBackground(strokeDrawable);
            updateSelection();
        }

        public void updateSelection() {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // A fresh oval is built each time. It has a 1dp stroke in the theme colour when this
            // swatch equals the selected theme, and 0x33FFFFFF (white at low alpha) otherwise.
            gradientDrawable.setStroke(DensityUtils.dpToPx(OnlineThemeActivity.this, 1.0F), selectedTheme.equals(theme) ? selectedTheme.getThemeColor() : 0x33FFFFFF);
            itemView.setBackground(gradientDrawable);
            ViewUtils.setVisible(selectedView, selectedTheme.equals(theme));
            // The check mark is shown only for the selected swatch and is tinted with the selected
            // theme's colour.
            ImageViewCompat.setImageTintList(selectedView, ColorStateList.valueOf(selectedTheme.getThemeColor()));
        }

        @Override
        public void onClick(View view) {
            // A copy of the pressed theme, with the same type and a false flag, is passed along
            // with the full list from getAllThemes. That list may be null before loading.
            DefaultColorTheme pressTheme = theme.copyWithType(theme.getType(), false);
            List<DefaultColorTheme> allColorThemes = getAllThemes();
            ActivityThemeSelect.start(OnlineThemeActivity.this, allColorThemes, pressTheme);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private final GradientDrawable selectedForeground;
        List colors;

        public ColorAdapter() {
            selectedForeground = new GradientDrawable();
            selectedForeground.setShape(GradientDrawable.OVAL);
            selectedForeground.setStroke(DensityUtils.dpToPx(OnlineThemeActivity.this, 1.0F), 0xFFE5E5E5);
        }

        public void bindColor(ColorViewHolder holder, int position) {
            holder.bind((DefaultColorTheme) colors.get(position));
        }

        public void bindColorWithPayloads(ColorViewHolder holder, int position, List<Object> payloads) {
            // An "updateState" payload touches only the selection state. Other payloads go to the
            // base three-argument bind, which calls the two-argument onBindViewHolder for a full
            // bind.
            if (payloads.contains("updateState")) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(getLayoutInflater().inflate(R.layout.color_theme_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(colors);
        }

        /**
         * Swaps the list reference without copying it and redraws every swatch.
         */
        public void setColors(List colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindColor(holder, position);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position, List<Object> payloads) {
            bindColorWithPayloads(holder, position, payloads);
        }
    }

    public class ThemePagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;

        public ThemePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Without titles, a page falls back to its fragment's simple class name.
            if (this.titles == null) {
                BaseThemeFragment fragment = (BaseThemeFragment) fragments.get(position);
                return fragment.getClass().getSimpleName();
            }
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Builds the same tag FragmentPagerAdapter gives its fragments, from the pager's view id
         * and the item id at that position.
         */
        public String fragmentTag(int vId, int position) {
            return "android:switcher:" + vId + ":" + getItemId(position);
        }
    }
}

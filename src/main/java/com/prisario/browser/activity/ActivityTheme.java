/*
 * Shows the theme picker: a GridView backed by ThemeAdapter, laid out in 3 columns in landscape
 * and 2 in portrait. Tapping an item selects that position through ThemeManager and redraws the
 * grid. The column count and the banner ad are set up in setupViews and redone on every
 * configuration change, and theme changes re-tint the toolbar.
 */
package com.prisario.browser.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.ijoysoftlib.ads.AdManager;
import com.android.theme.ThemeManager;
import com.lb.library.ScreenUtil;

import net.fast.web.browser.R;

public class ActivityTheme extends ActivityBase implements AdapterView.OnItemClickListener
{
	private Toolbar themeToolbar;
	private GridView themeGrid;
	private ThemeAdapter themeAdapter;
	
	private void loadBannerAd()
	{
		AdManager.loadBanner((ViewGroup) findViewById(R.id.main_banner_ad));
	}
	
	private void applyThemeToolbar()
	{
		ThemeManager.getInstance().tintToolbar(themeToolbar);
	}
	
	@Override
	public final void onThemeChanged()
	{
		super.onThemeChanged();
		applyThemeToolbar();
	}
	
	@Override
	protected final void setupViews(Bundle savedInstanceState)
	{
		themeToolbar = (Toolbar) findViewById(R.id.theme_tb);
		themeToolbar.a(new ThemeBackListener(this));
		themeGrid = (GridView) findViewById(R.id.theme_grid);
		// Same column rule as onConfigurationChanged, so both must change together.
		themeGrid.setNumColumns(ScreenUtil.isLandscape(this) ? 3 : 2);
		themeAdapter = new ThemeAdapter(this, getLayoutInflater());
		themeGrid.setAdapter(themeAdapter);
		themeGrid.setOnItemClickListener(this);
		adjustActionBar();
		applyThemeToolbar();
		loadBannerAd();
	}
	
	@Override
	protected final int getLayoutId()
	{
		return R.layout.activity_theme;
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (themeGrid != null)
		{
			themeGrid.setNumColumns(ScreenUtil.isLandscape(this) ? 3 : 2);
		}
		loadBannerAd();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The grid position is passed directly as the theme index. notifyDataSetChanged then
		// redraws the items so they show the new selection.
		ThemeManager.getInstance().selectTheme(position);
		themeAdapter.notifyDataSetChanged();
	}
}

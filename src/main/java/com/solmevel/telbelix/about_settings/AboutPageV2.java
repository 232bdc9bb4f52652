/*
 * Hosts the about screen. It themes itself like the other pages, builds the about_game_v2 layout
 * and hands the work to its AboutPageV2Layout root. onCreate gives that view a reference back to
 * this page and registers its two back callbacks. A change in night mode recreates the activity.
 */
package com.solmevel.telbelix.about_settings;

import android.content.res.Configuration;
import android.os.Bundle;

import com.solmevel.telbelix.R;

import base.BaseActivity;

import theme.AttrResolver;
import base.Preconditions;

import pages.PageLayouts;

import util.AppUtils;

public class AboutPageV2 extends BaseActivity
{
    public int savedTheme = -13331;

    public int nightMode = -123;

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.nightMode != AttrResolver.getNightModeFlag(this)) {
            AppUtils.recreateActivity(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        savedTheme = AttrResolver.applyTheme(this, false);
        nightMode = AttrResolver.getNightModeFlag(this);
        super.onCreate(savedInstanceState);
        // Layout
        PageLayouts.setUp(this,
                R.layout.about_game_v2, R.attr.swAboutBackgroundColor, 1);
        AboutPageV2Layout view = findViewById(R.id.about_game_root);
        view.page = this;
        // Both callbacks are tied to this activity's lifecycle. The dispatcher tries the most
        // recently added enabled callback first, so the secondary one wins when both are enabled.
        getOnBackPressedDispatcher().addCallback(this, view.primaryBackCallback);
        getOnBackPressedDispatcher().addCallback(this, view.secondaryBackCallback);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        Preconditions.check();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Preconditions.check();
        AttrResolver.restoreTheme(this.savedTheme, this);
    }
}

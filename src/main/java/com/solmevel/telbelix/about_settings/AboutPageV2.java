package com.solmevel.telbelix.about_settings;

import android.content.res.Configuration;
import android.os.Bundle;

import com.solmevel.telbelix.R;

import h.BaseActivity;

import id.ThemeUtils;
import id.AdManager;

import o3.PageStyler;

import v8.NightModeHelper;
import v8.LinkOpener;

public class AboutPageV2 extends BaseActivity
{
    public int savedTheme = -13331;

    public int nightMode = -123;

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The comparison is against the mode captured in onCreate, not the previous configuration.
        if (this.nightMode != NightModeHelper.currentMode(this)) {
            LinkOpener.applyNightMode(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        savedTheme = ThemeUtils.loadTheme(this, false);
        nightMode = NightModeHelper.currentMode(this);
        super.onCreate(savedInstanceState);
        // Layout
        PageStyler.apply(this,
                R.layout.about_game_v2, R.attr.swAboutBackgroundColor, 1);
        AboutPageV2Layout view = findViewById(R.id.about_game_root);
        view.page = this;
        // Both callbacks are tied to this activity's lifecycle. The dispatcher tries the most
        // recently added enabled callback first, so secondaryBackCallback wins over
        // primaryBackCallback when both are enabled.
        getOnBackPressedDispatcher().addCallback(this, view.primaryBackCallback);
        getOnBackPressedDispatcher().addCallback(this, view.secondaryBackCallback);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        AdManager.update();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        AdManager.update();
        ThemeUtils.restoreTheme(this.savedTheme, this);
    }
}

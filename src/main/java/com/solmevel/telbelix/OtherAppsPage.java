package com.solmevel.telbelix;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b0_2;

import b.CallbackWrapper;

import g3.AppListAdapter;

import h.BaseActivity;

import id.ThemeUtils;
import id.AdManager;

import l3.FontProvider;

import o3.PageStyler;

import v8.NightModeHelper;
import v8.LinkOpener;

/**
 * Overwritten in onCreate before any other method reads it.
 */
public class OtherAppsPage extends BaseActivity
{
    public int savedTheme = -13331;

    public int nightMode = -123;

    public void OnGoBack(View view)
    {
        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // nightMode holds the mode seen at creation and is never updated here. Any later
        // configuration whose mode differs from that initial value triggers applyNightMode.
        if (this.nightMode != NightModeHelper.currentMode(this)) {
            LinkOpener.applyNightMode(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Theme and night mode are read before super.onCreate. savedTheme is handed back to
        // ThemeUtils.restoreTheme on every resume.
        savedTheme = ThemeUtils.loadTheme(this, false);
        nightMode = NightModeHelper.currentMode(this);
        super.onCreate(savedInstanceState);
        // Style
        PageStyler.apply(this,
                R.layout.other_apps,
                R.attr.swOtherAppsBackgroundColor,
                1);
        TextView txtHeader = findViewById(R.id.other_apps_text);
        txtHeader.setTypeface((Typeface) FontProvider.get(this).primaryTypeface);
        // List apps
        RecyclerView listApps = findViewById(R.id.other_apps_list);
        listApps.setLayoutManager(new LinearLayoutManager(1));
        AppListAdapter appsAdapter = new AppListAdapter();
        appsAdapter.clickListener = new CallbackWrapper(6, appsAdapter);
        appsAdapter.activity = this;
        listApps.setAdapter(appsAdapter);
        // Divider
        b0_2 listDiv = new b0_2(listApps.getContext());
        // Night drawable
        if (ThemeUtils.getThemeType(getTheme()) == 2) {
            // The night divider drawable is loaded only for theme type 2. Any other theme keeps
            // the divider as constructed, and a null drawable aborts creation with an exception.
            Drawable drawable = getResources().getDrawable(R.drawable.list_divider_night);
            if (drawable == null) {
                throw new IllegalArgumentException("Drawable cannot be null.");
            }
            listDiv.a = drawable;
        }
        listApps.p(listDiv);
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

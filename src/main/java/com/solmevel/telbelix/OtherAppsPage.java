/*
 * Shows a vertical list of other apps on a themed page. onCreate applies the theme and records the
 * night mode before super.onCreate, builds the page from the other_apps layout, sets the header
 * font, and connects an AppListAdapter to a RecyclerView with a divider decoration. The theme
 * value saved at creation is reapplied on every resume. A change in night mode seen in
 * onConfigurationChanged recreates the activity.
 */
package com.solmevel.telbelix;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import b.CallbackWrapper;

import g3.AppListAdapter;

import base.BaseActivity;

import theme.AttrResolver;
import base.Preconditions;

import common.FontProvider;

import pages.PageLayouts;

import util.AppUtils;

public class OtherAppsPage extends BaseActivity
{
    /**
     * Both start with placeholder values that onCreate overwrites before the lifecycle callbacks
     * below read them.
     */
    public int savedTheme = -13331;

    public int nightMode = -123;

    /**
     * Public, void and taking a single View, so it has the signature that layout click attributes
     * need; it closes the page by finishing the activity.
     */
    public void OnGoBack(View view)
    {
        finish();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // nightMode holds the mode seen at creation and is never updated here. Any later
        // configuration whose mode differs from that initial value recreates the page.
        if (this.nightMode != AttrResolver.getNightModeFlag(this)) {
            AppUtils.recreateActivity(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Theme and night mode are read before super.onCreate. savedTheme is handed back to
        // AttrResolver.restoreTheme on every resume.
        savedTheme = AttrResolver.applyTheme(this, false);
        nightMode = AttrResolver.getNightModeFlag(this);
        super.onCreate(savedInstanceState);
        // Style
        PageLayouts.setUp(this,
                R.layout.other_apps,
                R.attr.swOtherAppsBackgroundColor,
                1);
        TextView txtHeader = findViewById(R.id.other_apps_text);
        txtHeader.setTypeface(FontProvider.get(this).textTypeface);
        // List apps
        RecyclerView listApps = findViewById(R.id.other_apps_list);
        // Vertical and not reversed, so the first adapter item is drawn at the top.
        listApps.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        AppListAdapter appsAdapter = new AppListAdapter();
        // The click wrapper is given the adapter itself. Both fields are filled before setAdapter
        // hands the adapter to the list.
        appsAdapter.clickListener = new CallbackWrapper(6, appsAdapter);
        appsAdapter.activity = this;
        listApps.setAdapter(appsAdapter);
        // Divider
        DividerItemDecoration listDiv = new DividerItemDecoration(listApps.getContext(), DividerItemDecoration.VERTICAL);
        // Night drawable
        if (AttrResolver.getThemeType(getTheme()) == 2) {
            // Only theme type 2 replaces the divider drawable. For any other type,
            // DividerItemDecoration keeps the list divider it read from the theme of the context
            // it was given.
            Drawable drawable = getResources().getDrawable(R.drawable.list_divider_night);
            if (drawable == null) {
                throw new IllegalArgumentException("Drawable cannot be null.");
            }
            listDiv.setDrawable(drawable);
        }
        listApps.addItemDecoration(listDiv);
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
        // Runs after super.onResume, so the theme saved in onCreate is applied again each time the
        // page comes back, not only at creation.
        AttrResolver.restoreTheme(this.savedTheme, this);
    }
}

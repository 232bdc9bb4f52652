/*
 * Shows an about screen whose theme is chosen in onCreate, restored in onResume, and rechecked
 * when the configuration changes. onCreate stores a theme id and a night-mode flag; onResume
 * restores the first and onConfigurationChanged compares against the second. Text views get a
 * shared typeface, and the policy link is also underlined.
 */
package com.solmevel.telbelix;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import common.FontProvider;
import theme.AttrResolver;
import util.AppUtils;

public class AboutPage extends BaseActivity {

    /**
     * onCreate overwrites both initial values before onResume or onConfigurationChanged read them.
     */
    public int themeId = -13331;
    public int nightModeFlag = -123;

    //////////////////////////////////////////////when click on button \\\

    public void OnGoBack(final View view) {
        super.onBackPressed();
    }

    public void OnOpenUserTerms(View v) {
        AppUtils.openUrl(this, "http://app-maker.example/app_policies/privacy_policy.html?hl=ru");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a night-mode change triggers recreation; other configuration changes keep the
        // current instance.
        if (nightModeFlag != AttrResolver.getNightModeFlag(this)) {
            // Если режим отличается, нужно пересоздать активность
            AppUtils.recreateActivity(this);
        }
    }

    //////////////////////////////////////////////onCreate\\\
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // uses it.
        themeId = AttrResolver.applyTheme(this, false);
        nightModeFlag = AttrResolver.getNightModeFlag(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_game);

        FontProvider fontProvider = FontProvider.get(this);
        TextView view = findViewById(R.id.about_game_version);
        view.setTypeface(fontProvider.typeface);
        view = findViewById(R.id.about_game_version_text);
        view.setTypeface(fontProvider.typeface);
        view = findViewById(R.id.about_game_user_policy);
        view.setTypeface(fontProvider.typeface);
        ///Подчеркнутые надписи
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    // apply theme
    @Override
    public final void onResume() {
        super.onResume();
        AttrResolver.restoreTheme(themeId, this);
    }
}

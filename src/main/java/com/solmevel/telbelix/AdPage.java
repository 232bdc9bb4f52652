/*
 * Shows ad-consent settings: a switch reflecting the stored personalized-ads consent, plus two
 * links to external information pages. Theme handling follows the about screen. onCreate captures
 * the theme id and night-mode flag, onResume restores the theme, and a night-mode change causes
 * recreation. The switch takes its starting state from AdsSettings and passes later toggles to a
 * listener built when the activity is constructed.
 */
package com.solmevel.telbelix;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import base.BaseActivity;
import common.FontProvider;
import h3.AdsSwitchListener;
import settings.AdsSettings;
import theme.AttrResolver;
import util.AppUtils;

public class AdPage extends BaseActivity {

    public int themeId = -13331;
    public int nightModeFlag = -123;

    /**
     * This stays null until onCreate loads it, and it is read only there to seed the switch.
     */
    public AdsSettings adConsent = null;

    //////////////////////////////////////////////when click on button \\\

    public void OnGoBack(final View view) {
        super.onBackPressed();
    }

    public void OnOpenAdProvidersList(final View view) {
        AppUtils.openUrl(view.getContext(),"http://support.google.com/admob/answer/9012903?hl=ru");
    }

    public void OnOpenDataProcessingInfo(final View view) {
        AppUtils.openUrl(view.getContext(),"http://policies.google.com/technologies/partner-sites?hl=ru");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recreation is limited to a night-mode change, so other configuration changes keep this
        // instance.
        if (nightModeFlag != AttrResolver.getNightModeFlag(this)) {
            // Если режим отличается, нужно пересоздать активность
            AppUtils.recreateActivity(this);
        }
    }

    /**
     * The listener is built at construction, before onCreate, and is attached to the switch only
     * after the switch's checked state is set.
     */
    public final AdsSwitchListener adConsentListener = new AdsSwitchListener(0, this);

    //////////////////////////////////////////////onCreate\\\
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate and setContentView so the layout is inflated with
        // the chosen theme.
        themeId = AttrResolver.applyTheme(this, false);
        nightModeFlag = AttrResolver.getNightModeFlag(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad_settings);

        adConsent = AdsSettings.get(this);

        FontProvider fontProvider = FontProvider.get(this);

        TextView view = findViewById(R.id.personalized_ads_title);
        view.setTypeface(fontProvider.typeface);

        view = findViewById(R.id.personalized_ads_description);
        view.setTypeface(fontProvider.typeface);

        view = findViewById(R.id.ad_settings_more_info);
        view.setTypeface(fontProvider.typeface);

        view = findViewById(R.id.ad_settings_data_processing);
        view.setTypeface(fontProvider.typeface);
        ///Подчеркнутые надписи
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only the two link texts are underlined; the title and the descriptions keep plain
        // styling.
        view = findViewById(R.id.ad_settings_ad_providers);
        view.setTypeface(fontProvider.typeface);
        ///Подчеркнутые надписи
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Switch personalizedSwitch = findViewById(R.id.personalized_ads_switch);
        // Setting the checked state before attaching the listener keeps this initial sync from
        // reaching the listener as a toggle.
        personalizedSwitch.setChecked(adConsent.userConsent);
        personalizedSwitch.setOnCheckedChangeListener(adConsentListener);
    }

    // apply theme
    @Override
    public final void onResume() {
        super.onResume();
        AttrResolver.restoreTheme(themeId, this);
    }
}

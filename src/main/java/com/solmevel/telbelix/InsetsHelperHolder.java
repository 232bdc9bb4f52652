/*
 * Looks up four views in the page's layout by id and passes them to InsetsHelper in this order.
 */
package com.solmevel.telbelix;

import insets.InsetsHelper;

/** Builds the game screen's InsetsHelper from its menu row. */
public final class InsetsHelperHolder {
    public InsetsHelper create(AlvoliaPage page) {
        return new InsetsHelper(page.findViewById(R.id.sa_day_and_night_btn), page.findViewById(R.id.sa_settings_btn),
                page.findViewById(R.id.questionListButton), page.findViewById(R.id.helpButton));
    }
}

/*
 * AlvoliaPage subclass whose getEndPageClass returns GameEndPageTablet; nothing else changes.
 */
package com.solmevel.telbelix.tablet;

import com.solmevel.telbelix.AlvoliaPage;

public class AlvoliaPageTablet extends AlvoliaPage {
    @Override
    public final Class getEndPageClass() {
        return GameEndPageTablet.class;
    }
}

/*
 * Tablet variant of the ad settings screen, adding no behaviour.
 */
package com.solmevel.telbelix.tablet;

import com.solmevel.telbelix.AdPage;

public class AdPageTablet extends AdPage {
}

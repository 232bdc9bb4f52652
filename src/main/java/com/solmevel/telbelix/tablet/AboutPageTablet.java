/*
 * Tablet variant of the about screen, inheriting all behaviour unchanged.
 */
package com.solmevel.telbelix.tablet;

import com.solmevel.telbelix.AboutPage;

public class AboutPageTablet extends AboutPage {
}

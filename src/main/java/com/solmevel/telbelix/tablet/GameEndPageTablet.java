/*
 * Subclass of GameEndPage that adds nothing; AlvoliaPageTablet returns it as its end page.
 */
package com.solmevel.telbelix.tablet;

import com.solmevel.telbelix.GameEndPage;

public class GameEndPageTablet extends GameEndPage {
}

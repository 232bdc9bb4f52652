/*
 * Subclass of ProgressPage that adds nothing and inherits all of its behavior unchanged.
 */
package com.solmevel.telbelix.tablet;

import com.solmevel.telbelix.send_progress.ProgressPage;

public class ProgressPageTablet extends ProgressPage {
}

/*
 * An Application subclass whose int constructor ignores its argument.
 */
package com.bin;

import android.app.Application;

/** GlobalApp's superclass: a plain Application; it hooks nothing. */
public class Hook777 extends Application {
    public Hook777(int flags) {
    }
}

package com.solmevel.telbelix.data;

import android.content.Context;

/*
* Class encapsulates native method process(...)
*/
public abstract class Native {

    /*
    * Processes the given byte array in native code.
    */
    public static native void process(Context context, byte[] data, int size, int offset, int cipherOption);

    /*
    * Load the native library associated with this class on the first class access.
    */
    static {
        // Runs once when the class is first initialized, so process(...) is bound before any call.
        System.loadLibrary("nativel");
    }
}

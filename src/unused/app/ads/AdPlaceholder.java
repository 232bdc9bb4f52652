/*
 * An empty marker class that implements CallbackMarker and has no fields or methods.
 */
package app.ads;

import markers.CallbackMarker;

public final class AdPlaceholder implements CallbackMarker {}

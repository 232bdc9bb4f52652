/*
 * RuntimeException for Parcel parsing and remote call errors, with constructors for a plain
 * message, a cause, a result code, or a tag plus the Parcel's read position and size.
 */
package app.core;

import android.os.Parcel;

import text.TextFormat;

/**
 * Исключение при разборе данных Parcel и удалённых вызовах.
 */
public class ParcelException extends RuntimeException {

    public ParcelException() {
    }

    public ParcelException(String message) {
        super(message);
    }

    public ParcelException(String message, int code) {
        super(message);
    }

    public ParcelException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParcelException(Throwable cause) {
        super(cause);
    }

    public ParcelException(final String tag, final Parcel data) {
        // The tag "read" at position 8 of a 16-byte Parcel gives the message "read Parcel: pos=8
        // size=16".
        super(new StringBuilder().append(tag).append(" Parcel: pos=").append(data.dataPosition()).append(" size=").append(data.dataSize()).toString());
    }

    public ParcelException(final int resultCode) {
        super(TextFormat.format("r: ", resultCode));
    }

}

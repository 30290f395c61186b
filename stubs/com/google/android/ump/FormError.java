// Stand-in for Google UMP's FormError (the real library cannot be had here): an error message.
package com.google.android.ump;

public final class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

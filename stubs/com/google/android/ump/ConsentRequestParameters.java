// Stand-in for Google UMP's ConsentRequestParameters (the real library cannot be had here):
// accepted and otherwise ignored.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {
        /**
         * Ignored here; UMP sends the flag with the consent request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (the real library cannot be
// had here): accepted and otherwise ignored, since nothing is fetched.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}

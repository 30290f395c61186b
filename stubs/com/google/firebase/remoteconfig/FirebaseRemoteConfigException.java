// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (the real library cannot be
// had here): a Remote Config failure.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}

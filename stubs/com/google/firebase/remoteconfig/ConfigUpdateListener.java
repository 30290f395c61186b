// Stand-in for Firebase Remote Config's ConfigUpdateListener (the real library cannot be had
// here): would be told of real-time updates; the stand-in never calls it.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}

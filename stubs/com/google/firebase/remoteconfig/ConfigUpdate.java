// Stand-in for Firebase Remote Config's ConfigUpdate (the real library cannot be had here). No
// real-time update ever arrives, so no instance is ever made.
package com.google.firebase.remoteconfig;

public abstract class ConfigUpdate {
}

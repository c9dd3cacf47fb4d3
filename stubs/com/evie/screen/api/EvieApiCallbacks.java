/*
 * Stand-in for the callbacks interface of the App Flash panel app's client library. The App Flash
 * app (package com.discoveryscreen) is another program and is not part of this build.
 */
package com.evie.screen.api;

public interface EvieApiCallbacks {

    /** The panel's progress: 0 shut, 1 covering the launcher. */
    void onScrollUpdated(float progress);

    void onServiceStateChanged(boolean attached);
}

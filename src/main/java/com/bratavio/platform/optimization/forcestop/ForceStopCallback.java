package com.bratavio.platform.optimization.forcestop;

/**
 * Told when a force stop requested from ForceStopper has ended.
 */
public interface ForceStopCallback {

    void onForceStopFinished(ForceStopper stopper, String packageName, boolean success);
}

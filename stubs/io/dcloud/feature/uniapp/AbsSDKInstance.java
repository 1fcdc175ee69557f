package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the uni-app runtime's page instance, which these machines lack.
 * The host that loads the module hands in its own implementation.
 */
public abstract class AbsSDKInstance {

    public abstract Context getContext();

    /**
     * Fires a global event to the uni-app pages.
     */
    public abstract void fireGlobalEventCallback(String eventName, Map<String, Object> params);
}

package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

/**
 * Stand-in for the uni-app runtime's base of native modules: the host sets the page instance
 * before it calls the module's methods.
 */
public abstract class UniModule {
    public AbsSDKInstance mUniSDKInstance;
}

package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's callback to a page's JS function; the host hands it in.
 */
public interface UniJSCallback {

    /**
     * Answers the JS function and keeps it for later answers.
     */
    void invokeAndKeepAlive(Object data);
}

// Stand-in for the VK SDK's VKError (com.vk.sdk.api).
package com.vk.sdk.api;

/**
 * An error of a login or a request. An error that is the service's own answer has itself as
 * apiError; a request that got no answer (the network failed) has none.
 */
public class VKError {

    public final String errorMessage;
    public final VKError apiError;

    public VKError(String errorMessage) {
        this(errorMessage, true);
    }

    VKError(String errorMessage, boolean answered) {
        this.errorMessage = errorMessage;
        this.apiError = answered ? this : null;
    }
}

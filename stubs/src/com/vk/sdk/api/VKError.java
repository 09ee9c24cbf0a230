// Stand-in for the VK SDK's VKError (com.vk.sdk.api).
package com.vk.sdk.api;

/**
 * An error of a login or a request. Every error of the stand-in is the service's own answer, so
 * apiError is the error itself.
 */
public class VKError {

    public final String errorMessage;
    public final VKError apiError;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
        this.apiError = this;
    }
}

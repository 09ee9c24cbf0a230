// Stand-in for the VK SDK's VKCallback (com.vk.sdk).
package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * The outcome of a login.
 */
public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}

// Stand-in for the VK SDK's VKResponse (com.vk.sdk.api).
package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * The answer to a request, as the API gives it: {"response": ...}.
 */
public class VKResponse {

    public final JSONObject json;

    VKResponse(JSONObject json) {
        this.json = json;
    }
}

// Stand-in for the VK SDK's VKParameters (com.vk.sdk.api).
package com.vk.sdk.api;

import java.util.HashMap;

/**
 * The parameters of a request, by name.
 */
public class VKParameters extends HashMap<String, Object> {

    /**
     * From names and values in turn: from("a", 1, "b", 2).
     */
    public static VKParameters from(Object... keysAndValues) {
        VKParameters parameters = new VKParameters();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            parameters.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return parameters;
    }
}

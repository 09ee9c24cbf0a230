// Stand-in for the VK SDK's VKApi (com.vk.sdk.api): the users and wall method groups.
package com.vk.sdk.api;

/**
 * Makes the requests of the API's method groups.
 */
public final class VKApi {

    private VKApi() {
    }

    public static Users users() {
        return new Users();
    }

    public static Wall wall() {
        return new Wall();
    }

    public static final class Users {
        public VKRequest get() {
            return new VKRequest("users.get");
        }
    }

    public static final class Wall {
        public VKRequest post(VKParameters parameters) {
            return new VKRequest("wall.post", parameters);
        }
    }
}

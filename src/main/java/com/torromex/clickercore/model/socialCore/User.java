package com.torromex.clickercore.model.socialCore;

import org.json.JSONObject;

/**
 * A user of a social network. The id is the network's own id, as a string.
 */
public class User {
    private String id;
    private String firstName;

    /**
     * Reads a VK users.get entry: "id" and "first_name". A null entry gives null.
     */
    public static User getUserFromVk(JSONObject object) {
        if (object == null) { return null; }
        User user = new User();
        user.id = object.optString("id");
        user.firstName = object.optString("first_name");
        return user;
    }

    /**
     * Reads a Facebook graph user: "id" and "name", whose first word is the first name. A null
     * object gives null.
     */
    public static User getUserFromFb(JSONObject object) {
        if (object == null) { return null; }
        User user = new User();
        user.id = object.optString("id");
        user.firstName = object.optString("name").trim().split(" ")[0];
        return user;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }
}

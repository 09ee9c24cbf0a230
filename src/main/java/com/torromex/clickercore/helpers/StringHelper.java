/*
 * Reads a whole file as UTF-8 text and parses it as one JSON object; read and parse errors reach
 * the caller.
 */
package com.torromex.clickercore.helpers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StringHelper {

    public static JSONObject toJsonObject(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}

/*
 * Sends a Volley request whose body is a form built from the given fields and whose answer must be
 * a JSON object. The constructor copies the caller's map and drops any entry with a null key or
 * value, so the form encoding that reads getParams never meets a null. getHeaders adds a
 * User-Agent only when one was given. The response bytes are decoded with the charset named in the
 * response headers, or UTF-8 when none is named, and then parsed. A charset that cannot be used,
 * or text that is not a JSON object, becomes a ParseError for the error listener instead of a
 * success.
 */
package com.torromex.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its params as a URL-encoded form (null values left out) and parses the answer as a JSON object.
 */
public class EncodedRequest extends Request<JSONObject> {

    private final Map<String, String> params;
    private final String userAgent;
    private final Response.Listener<JSONObject> listener;

    public EncodedRequest(int method, String url, Map<String, String> params, String userAgent,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        // A private copy, so later changes to the caller's map do not alter what is sent; a null
        // map gives an empty form.
        this.params = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    this.params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        this.userAgent = userAgent;
        this.listener = listener;
        // With caching off, the request is not answered from Volley's cache, so each one reaches
        // the network.
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The entry built from the response's cache headers goes with the success result, as
            // Volley's Response.success takes one.
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // A null listener silences successes only; failures still reach the error listener given
        // to the superclass.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

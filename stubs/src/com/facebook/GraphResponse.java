// Stand-in for the Facebook SDK's GraphResponse (com.facebook).
package com.facebook;

/**
 * The answer to a Graph request, beside its data: the error of a request that failed, else null.
 */
public class GraphResponse {

    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}

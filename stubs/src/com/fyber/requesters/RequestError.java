// Stand-in for the Fyber SDK's RequestError (com.fyber.requesters).
package com.fyber.requesters;

/**
 * Why an ad request failed.
 */
public class RequestError {

    private final String description;

    RequestError(String description) {
        this.description = description;
    }
}

// Stand-in for the Facebook SDK's GraphResponse (com.facebook).
package com.facebook;

/**
 * The answer to a Graph request, beside its data; the game reads nothing from it.
 */
public class GraphResponse {

    GraphResponse() {
    }
}

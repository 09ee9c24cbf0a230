// Stand-in for the Facebook SDK's Sharer (com.facebook.share).
package com.facebook.share;

/**
 * Something that shares content.
 */
public interface Sharer {

    /**
     * A share that went through.
     */
    final class Result {
        Result() {
        }
    }
}

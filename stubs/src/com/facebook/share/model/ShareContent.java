// Stand-in for the Facebook SDK's ShareContent (com.facebook.share.model).
package com.facebook.share.model;

/**
 * Content that ShareApi shares.
 */
public abstract class ShareContent {
}

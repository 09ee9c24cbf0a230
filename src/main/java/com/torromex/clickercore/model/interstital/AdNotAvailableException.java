/*
 * Checked exception with no fields or message of its own.
 */
package com.torromex.clickercore.model.interstital;

public class AdNotAvailableException extends Exception {
}

// Stand-in for the GameAnalytics SDK's GAProgressionStatus (com.gameanalytics.sdk).
package com.gameanalytics.sdk;

/**
 * How a progression step ended.
 */
public enum GAProgressionStatus {
    GAProgressionStatusComplete
}

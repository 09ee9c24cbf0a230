/* Stand-in for the GameAnalytics SDK's native library: an empty library, so that System.loadLibrary("GameAnalytics") succeeds. */

/*
 * Three fixed switches parsed from literals: debug and analytics are off, and test mode is on.
 */
package com.weather.th3zizo;

public final class FeatureFlags {
    public static final boolean DEBUG_MODE = Boolean.parseBoolean("false");
    public static final boolean TEST_MODE = Boolean.parseBoolean("true");
    public static final boolean ENABLE_ANALYTICS = Boolean.parseBoolean("false");
}

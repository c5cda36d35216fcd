/*
 * A constants holder with no methods or state.
 */
package com.tormeria.util;

public class TenpayHelper {
    /** The WeChat app id; none is set for this build. */
    public static final String APP_ID = "";
}

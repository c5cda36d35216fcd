// Replacement for the banner library's settings: the indicator style and position values the callers pass.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: a row of dots, one per page, the current one highlighted. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator position: centred along the bottom edge. */
    public static final int CENTER = 6;
}

/*
 * Two static final ints; ring, set in the static block, isn't a constant.
 */
package com.bratavio.platform.antitheft;

public final class IdRes {
    public static final int gtm_analytics = 2131165186;
    public static final int ring;

    static {
        ring = 2131165187;
    }
}

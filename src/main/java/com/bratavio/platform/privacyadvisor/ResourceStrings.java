package com.bratavio.platform.privacyadvisor;

import com.bratavio.platform.R;

/**
 * Resource ids of the privacyadvisor module, read through R.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    public static final int analytics_privacy_advisor_high_range1 = R.string.analytics_privacy_advisor_high_range1;
    public static final int analytics_privacy_advisor_high_range2 = R.string.analytics_privacy_advisor_high_range2;
    public static final int analytics_privacy_advisor_high_range3 = R.string.analytics_privacy_advisor_high_range3;
    public static final int analytics_privacy_advisor_low_range1 = R.string.analytics_privacy_advisor_low_range1;
    public static final int analytics_privacy_advisor_low_range2 = R.string.analytics_privacy_advisor_low_range2;
    public static final int analytics_privacy_advisor_low_range3 = R.string.analytics_privacy_advisor_low_range3;
    public static final int analytics_privacy_advisor_medium_range1 = R.string.analytics_privacy_advisor_medium_range1;
    public static final int analytics_privacy_advisor_medium_range2 = R.string.analytics_privacy_advisor_medium_range2;
    public static final int analytics_privacy_advisor_medium_range3 = R.string.analytics_privacy_advisor_medium_range3;
}

package com.bratavio.platform.callblockui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.id entry.
 */
public final class ViewIds {
    public static final int cbCall = R.id.cbCall;
    public static final int cbSMS = R.id.cbSMS;
    public static final int rlContactInfo = R.id.rlContactInfo;
    public static final int rvCallBlockList = R.id.rvCallBlockList;
}

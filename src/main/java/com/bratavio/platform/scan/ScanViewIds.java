package com.bratavio.platform.scan;

import com.bratavio.platform.R;

/**
 * View ids of the antivirus cards and threat details; each constant holds the id of the like-named R.id entry.
 */
public final class ScanViewIds {
    public static final int btnAction = R.id.btnAction;
    public static final int btnAction2 = R.id.btnAction2;
    public static final int cbDoNotShow = R.id.cbDoNotShow;
    public static final int cvAnimation = R.id.cvAnimation;
    public static final int flAds = R.id.flAds;
    public static final int frg_av_threat_details = R.id.frg_av_threat_details;
    public static final int ivTDIcon = R.id.ivTDIcon;
    public static final int ivTDLeftArrow = R.id.ivTDLeftArrow;
    public static final int ivTDRightArrow = R.id.ivTDRightArrow;
    public static final int tvActionDesc = R.id.tvActionDesc;
    public static final int tvFileCount = R.id.tvFileCount;
    public static final int tvState = R.id.tvState;
    public static final int tvSubText = R.id.tvSubText;
    public static final int tvTDDescription = R.id.tvTDDescription;
    public static final int tvTDDescription2 = R.id.tvTDDescription2;
    public static final int tvTDTitle = R.id.tvTDTitle;
    public static final int tvTime = R.id.tvTime;
    public static final int tvTitle = R.id.tvTitle;
}

package com.bratavio.sdk.optimize;

/**
 * This is output class model. RamInfo contains information about device's total ram and available ram in kB
 */
public class RamInfo {

    /**
     * Both values are in kB, and each is 0 when its reading fails.
     */
    public long totalRam;
    public long availableRam;
}

/*
 * Activity with no members, taking all behavior from BaseActionBarActivity.
 */
package com.bratavio.platform.scan.ui.activities;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScrAVScanNow extends BaseActionBarActivity {
}

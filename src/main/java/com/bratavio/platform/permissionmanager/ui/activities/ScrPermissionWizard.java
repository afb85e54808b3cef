/*
 * Has no members; all behaviour comes from BaseActionBarActivity.
 */
package com.bratavio.platform.permissionmanager.ui.activities;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScrPermissionWizard extends BaseActionBarActivity {
}

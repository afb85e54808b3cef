/*
 * Contact vault activity base that adds nothing to the action bar activity it extends.
 */
package com.bratavio.platform.privacyprotection.ui.activities;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScrContactVaultBaseActivity extends BaseActionBarActivity {

}

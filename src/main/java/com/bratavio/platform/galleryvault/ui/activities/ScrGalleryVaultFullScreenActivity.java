/*
 * An action-bar activity that adds nothing of its own; onCreate only defers to the base class
 * setup.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.os.Bundle;

import com.bratavio.platform.activities.BaseActionBarActivity;

public class ScrGalleryVaultFullScreenActivity extends BaseActionBarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}

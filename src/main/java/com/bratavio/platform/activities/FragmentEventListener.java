package com.bratavio.platform.activities;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

/**
 * Lets a host receive a fragment together with the name it is to be tagged by.
 */
public interface FragmentEventListener {
    void logFragmentEvent(ii11jjljjiill1lli1ilj fragment, String name);
}

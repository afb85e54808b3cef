package com.bratavio.platform.activities;

import android.support.v4.app.ii11jjljjiill1lli1ilj;
import android.support.v4.app.iii1l1i1li1llliij1;
import android.support.v4.app.l11jliijijii1ljijii1l;
import android.support.v4.app.lli1iljii11jjlllijlij;

public class FragmentHelper {
    /**
     * backStackName is passed to the transaction only when addToBackstack is true; in both cases
     * the transaction is finished last.
     */
    public static void commitFragment(l11jliijijii1ljijii1l activity, lli1iljii11jjlllijlij fragment, String tag, int contentViewId, boolean addToBackstack, String backStackName) {
        iii1l1i1li1llliij1 transaction = activity.ijiijjliiiliijiiiliij().ijijijljiijijliilllil();
        transaction.ijijijljiijijliilllil(contentViewId, fragment, tag);
        if (addToBackstack) {
            transaction.ijijijljiijijliilllil(backStackName);
        }
        transaction.jiijijliillliliilllil();
    }

    /**
     * Hands the activity's manager and the tag to the fragment.
     */
    public static void logWithTag(l11jliijijii1ljijii1l activity, ii11jjljjiill1lli1ilj fragment, String tag) {
        fragment.ijijijljiijijliilllil(activity.ijiijjliiiliijiiiliij(), tag);
    }
}

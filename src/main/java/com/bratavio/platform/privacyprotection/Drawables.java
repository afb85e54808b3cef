package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class Drawables {
    public static final int ic_call_made_black = R.drawable.ic_call_made_black;
    public static final int ic_call_missed_black = R.drawable.ic_call_missed_black;
    public static final int ic_call_received_black = R.drawable.ic_call_received_black;
    public static final int ic_contact_black = R.drawable.ic_contact_black;
}

package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry, for use with LayoutInflater.
 */
public final class ResourceLayouts {
    public static final int application_list_item = R.layout.application_list_item;
    public static final int phone_aa_intruder_card = R.layout.phone_aa_intruder_card;
}

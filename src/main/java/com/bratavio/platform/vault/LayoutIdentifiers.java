package com.bratavio.platform.vault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry, for use with LayoutInflater.
 */
public final class LayoutIdentifiers {
    public static final int frg_vault_intruder_card = R.layout.frg_vault_intruder_card;
}

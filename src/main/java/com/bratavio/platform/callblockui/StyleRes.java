package com.bratavio.platform.callblockui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.style entry.
 */
public final class StyleRes {
    public static final int QhTheme_Dialog_CBGlobal = R.style.QhTheme_Dialog_CBGlobal;
    public static final int QhWidget_TextAppearance_Title1 = R.style.QhWidget_TextAppearance_Title1;
    public static final int QhWidget_TextAppearance_Title2 = R.style.QhWidget_TextAppearance_Title2;
}

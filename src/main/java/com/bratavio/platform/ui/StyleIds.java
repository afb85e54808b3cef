package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.style entry.
 */
public final class StyleIds {
    public static final int QhTheme_Dialog = R.style.QhTheme_Dialog;
    public static final int QhWidget_TextAppearance_DialogButton_Link = R.style.QhWidget_TextAppearance_DialogButton_Link;
    public static final int QhWidget_TextAppearance_Title1 = R.style.QhWidget_TextAppearance_Title1;
    public static final int QhWidget_TextAppearance_Title2 = R.style.QhWidget_TextAppearance_Title2;
}

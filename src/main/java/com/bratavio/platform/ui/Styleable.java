package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * The MenuCardImageView attributes (R.styleable).
 */
public final class Styleable {
    public static final int[] MenuCardImageView = R.styleable.MenuCardImageView;
    public static final int MenuCardImageView_patternType = R.styleable.MenuCardImageView_patternType;
    public static final int MenuCardImageView_cardState = R.styleable.MenuCardImageView_cardState;
}

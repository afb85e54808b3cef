package com.bratavio.sdk.appaccess;

import com.bratavio.platform.R;

/**
 * The QhKeyboard styleable: the attribute set and the index of its shuffleNumber attribute.
 */
public final class CardViews {
    public static final int[] QhKeyboard = R.styleable.QhKeyboard;
    public static final int QhKeyboard_shuffleNumber = R.styleable.QhKeyboard_shuffleNumber;
}

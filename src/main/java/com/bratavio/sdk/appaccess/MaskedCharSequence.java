/*
 * CharSequence view of a password that shows a bullet for every character except the last, so the
 * latest keystroke stays readable. Its length matches the source.
 */
package com.bratavio.sdk.appaccess;

class MaskedCharSequence implements CharSequence {
    final KeyboardAwarePasswordTransformation outer;
    private CharSequence mSource;

    public MaskedCharSequence(KeyboardAwarePasswordTransformation transformation, CharSequence source) {
        outer = transformation;
        mSource = source;
    }

    @Override
    public char charAt(int index) {
        return (index != mSource.length()-1)
                ? (char) 0x2022
                : mSource.charAt(index);
    }

    @Override
    public int length() {
        return mSource.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        // Returns the source's own characters for the range, with no masking.
        return mSource.subSequence(start, end);
    }

}

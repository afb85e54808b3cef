package com.bratavio.sdk.appaccess;

/**
 * Replaces every character with a bullet when typing password
 */
class DotMaskedCharSequence implements CharSequence {
    final KeyboardAwarePasswordTransformation outer;
    private CharSequence mSource;

    public DotMaskedCharSequence(KeyboardAwarePasswordTransformation transformation, CharSequence source) {
        outer = transformation;
        mSource = source;
    }

    /**
     * The index and content are ignored. Only length and subSequence read the source, and
     * subSequence returns a masked sequence.
     */
    @Override
    public char charAt(int index) {
        return (char) 0x2022;
    }

    @Override
    public int length() {
        return mSource.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return new DotMaskedCharSequence(outer, mSource.subSequence(start, end));
    }

}

/*
 * Rejects any typed or pasted text that contains whitespace.
 */
package com.bratavio.platform.utils;

import android.text.InputFilter;
import android.text.Spanned;

/** Input filter that rejects any inserted text containing whitespace */
final class WhitespaceFilter implements InputFilter
{
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(source.charAt(i))) {
                // The empty string drops the whole inserted range, not just the whitespace;
                // returning null below keeps the input unchanged.
                return "";
            }
        }

        return null;
    }
}

package com.bratavio.platform.antitheft.ui.overlays;

/**
 * One row of the forgot-PIN option list: the text shown and the option code that
 * OverlayMenuAdapter.onClick dispatches on (0 one-time password by SMS, 1 Google account,
 * 2 web console).
 */
class OverlayEntry {

    final String label;
    final int resId;

    OverlayEntry(String label, int resId) {
        this.label = label;
        this.resId = resId;
    }
}

package com.bratavio.platform.rdm.ui.dialog;

import android.text.Html;

// Updates the dialog description with the given HTML text; posted to the UI thread.
class ShowHtmlTask implements Runnable {
    final OtpDescriptionDialog dialog;
    final String html;

    ShowHtmlTask(final OtpDescriptionDialog dialog, final String html) {
        this.dialog = dialog;
        this.html = html;
    }

    @Override
    public void run() {
        // The markup is converted here, so the dialog receives styled text rather than raw tags.
        this.dialog.setDescription(Html.fromHtml(this.html));
    }
}

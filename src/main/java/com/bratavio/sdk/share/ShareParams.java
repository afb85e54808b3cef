/*
 * Holds the optional subject, text and chooser title for launchOtherApps2; null fields become "".
 */
package com.bratavio.sdk.share;

public class ShareParams {
    public String subject;
    public String text;
    public String title;
}

/*
 * Mutable set of public fields describing one invite to send: title, message, button text, deep
 * link, image URI, email subject, HTML body, link host and schema, referrer key-value pairs and a
 * tracking id. Nothing here validates or defaults any field.
 */
package com.bratavio.sdk.appinvite;

import java.util.Map;

public class AppInviteInfo {

    public String title;
    public String message;
    public String actionButtonText;
    public String deepLink;
    public String imageUri;
    public String emailSubject;
    public String htmlContent;
    public Map<String, String> referrerMap;
    public String host;
    public String schema;
    public String gaTrackingId;

    @Override
    public String toString() {
        // The label reads QhAppInviteInfo, not the class name, and referrerMap prints unquoted
        // through the map's own toString.
        return "QhAppInviteInfo{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", actionButtonText='" + actionButtonText + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", imageUri='" + imageUri + '\'' +
                ", emailSubject='" + emailSubject + '\'' +
                ", htmlContent='" + htmlContent + '\'' +
                ", host='" + host + '\'' +
                ", schema='" + schema + '\'' +
                ", referrerMap=" + referrerMap +
                ", gaTrackingId='" + gaTrackingId + '\'' +
                '}';
    }
}

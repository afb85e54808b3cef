/*
 * Read-only holder for an app invitation's deep link, sender name and sender product key. Its
 * constructor is package-private, so only code in this package creates instances, and no setters
 * exist.
 */
package com.bratavio.sdk.appinvite;

public class AppInvitationDetails {

    private String deepLink;
    private String invitationSenderName;
    private String invitationSenderProductKey;

    AppInvitationDetails(String deepLink, String invitationSender, String invitationSenderProductKey) {
        this.deepLink = deepLink;
        this.invitationSenderName = invitationSender;
        this.invitationSenderProductKey = invitationSenderProductKey;
    }

    public String getInvitationSenderName() {
        return invitationSenderName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the single quotes.
        return "AppInvitationDetails{" +
                "deepLink='" + deepLink + '\'' +
                ", invitationSenderName='" + invitationSenderName + '\'' +
                ", invitationSenderProductKey='" + invitationSenderProductKey + '\'' +
                '}';
    }
}

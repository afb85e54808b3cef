package com.bratavio.sdk.appinvite;

/**
 * Registered per requester package through AppInviteHelper.setInviteCallback.
 */
public interface AppInviteCallback {

    /**
     * Invoked by the SDK when a deep link is received.
     */
    void onDeepLinkReceived(String deepLink);
}

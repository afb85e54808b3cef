/*
 * Holds the address, body, subject and type of a message, and exposes only the body.
 */
package com.bratavio.sdk.blocker.model;

/**
 * Class to set the parameters of Message
 */

public class MessageInfo {

    private String body = "";
    private String address = "";
    private String subject = "";
    private String type = "";

    /**
     * The constructor overwrites all four empty-string defaults, so a null argument is stored as
     * given.
     */
    public MessageInfo(String address,String body,String subject,String type)
    {
        this.subject = subject;
        this.body = body;
        this.address = address;
        this.type=type;
    }

    public String getBody()
    {
        return body;
    }
}

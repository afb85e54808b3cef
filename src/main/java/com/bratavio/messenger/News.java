/*
 * News is a data holder for one news item. Its fields start at zero, false, empty or null and are
 * filled through setters, and callers read the message, links, date and flags through getters.
 * isPromptable turns the numeric promptValue into a yes/no flag.
 */
package com.bratavio.messenger;

import java.util.Calendar;

/**
 * Instances are filled through package-private setters, so only classes in com.bratavio.messenger
 * can populate them. Strings default to "" while newsDate and messageLinks stay null until set.
 */
public class News {
    private long newsId = 0;

    /**
     * Kept as a number, but only its comparison with zero is exposed.
     */
    private long promptValue = 0;

    private boolean notifyable = false;

    private Calendar newsDate = null;

    private String title = "";

    private String[] messageLinks = null;

    private String message = "";

    private long timestamp = 0;

    private long expiryTime = 0;

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show in this object; null until
     * setMessageLinks is called.
     */
    public String[] getMessageLinks() {
        return messageLinks;
    }

    /**
     * Any non-zero value counts; e.g. 5 or -1 gives true and 0 gives false.
     */
    public boolean isPromptable() {
        return (promptValue == 0L) ? false : true;
    }

    public boolean isNotifyable() {
        return notifyable;
    }

    /**
     * Returns the same Calendar object, not a copy, so caller changes affect this item; null until
     * set.
     */
    public Calendar getNewsDate() {
        return newsDate;
    }

    void setNewsId( long newsId )
    {
        this.newsId = newsId;
    }
    
    void setPromptValue( long promptValue )
    {
        this.promptValue = promptValue;
    }
    
    void setNotifyable( boolean notifyable )
    {
        this.notifyable = notifyable;
    }
    
    void setNewsDate( Calendar newsDate )
    {
        this.newsDate = newsDate;
    }
    
    void setTitle( String title )
    {
        this.title = title;
    }
    
    /**
     * Stores the caller's array reference directly, so later changes to that array show through
     * getMessageLinks.
     */
    void setMessageLinks( String[] messageLinks )
    {
        this.messageLinks = messageLinks;
    }
    
    void setMessage( String message )
    {
        this.message = message;
    }
    
    void setTimestamp( long timestamp )
    {
        this.timestamp = timestamp;
    }
    
    void setExpiryTime( long expiryTime )
    {
        this.expiryTime = expiryTime;
    }

} // News

/*
 * Holds web security settings as a JsonMessage with four named slots. The two protection flags are
 * stored as strings through PushUtils, and the category and website lists are stored as String
 * arrays.
 */
package com.bratavio.platform.websecurity.push.settings;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.platform.alerts.PushUtils;

public class WebSecuritySettings extends JsonMessage 
{	    
    /**
     * The slot indexes used here must match initKeyNames: 0 bnpOn, 1 ewsList, 2 wcaList, 3 pcOn.
     */
    public WebSecuritySettings(boolean browsingBlocking, boolean parentalControlOn, String[] wcaList, String[] ewsList)
    {
        super(8);
        initKeyNames();
        this.values[0] = PushUtils.boolToString(browsingBlocking);
        this.values[3] = PushUtils.boolToString(parentalControlOn);
        this.values[2] = wcaList;
        this.values[1] = ewsList;
    }
    
    public WebSecuritySettings()
    {
        super(8);
        initKeyNames();
    }

    @Override
    public String getEndpoint()
    {
        return null;
    }

    private void initKeyNames()
    {
        keys[1] = "ewsList";
        keys[2] = "wcaList";
        keys[3] = "pcOn";
        keys[0] = "bnpOn";
    }
    
    public boolean isBnpOn() 
    {
        return PushUtils.parseBoolean((String) this.values[0]);
    }    
    
    public boolean isPcOn()
    {
        return PushUtils.parseBoolean((String) this.values[3]);
    }    
      
    public String[] getWcaList()
    {
        String[] wcaList = new String[0];
        
        try 
        {
            // A slot of another type yields an empty array. A null slot casts without error and
            // returns null, which both list handlers in WebSecurityPushHelper treat as no list.
            wcaList = (String[]) values[2];
        }
        catch (ClassCastException ex) 
        {
            wcaList = new String[0];
        }        
        return wcaList;
    }     
    
    public String[] getEwsList()
    {
        String[] ewsList = new String[0];
        
        try 
        {
            ewsList = (String[]) values[1];
        }
        catch (ClassCastException ex) 
        {
            ewsList = new String[0];
        }        
        return ewsList;
    }      
     
    public void parseSettings(String settingMessage)
    {
        deSerialize(settingMessage);
    }    
}

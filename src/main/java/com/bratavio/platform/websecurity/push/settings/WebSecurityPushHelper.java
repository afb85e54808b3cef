/*
 * Carries web security settings between the device and push messages. getWebSecuritySettings reads
 * the current protection flags, blocked category IDs and excluded websites into a
 * WebSecuritySettings message. processSettingsMessage parses an incoming message and applies the
 * flags through WebSecuritySettingsController; only when parental control is on does it go on to
 * processCategoryList2 and setExclusionList2. Both paths check the accessibility permission first:
 * without it, outgoing flags are sent as false and incoming messages are refused with code "178".
 */
package com.bratavio.platform.websecurity.push.settings;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.websecurity.controller.settings.ExcludedWebsitesFacade;
import com.bratavio.platform.websecurity.controller.settings.ParentalControlCategories;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.websec.WSCategory;

public class WebSecurityPushHelper 
{
    /**
     * Returns null if any step throws, because the message is built only after every read
     * succeeds. The two lists are read even without permission, so a reply can carry real
     * categories and exclusions next to false flags.
     */
    public static JsonMessage getWebSecuritySettings() 
    {
        LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper :  getWebSecuritySettingsMessage()");
        
        WebSecuritySettings webSecuritySettingsMessage = null;

        try 
        {
            boolean isMAboveAndPermissionGranted = WebSecurityUtil.hasAccessibilityPermission();
            
            boolean bnpOn = false;
            boolean pcOn = false;
            
            if(isMAboveAndPermissionGranted)
            {
                bnpOn = WebSecuritySettingsController.isBrowsingAndPhishingProtection();
                pcOn = WebSecuritySettingsController.isParentalControl();
            }
            
            String[] wcaList = ParentalControlCategories.collectBlockedCategoryIds();
            String[] ewsList = ExcludedWebsitesFacade.getExcludedWebsites();
            
            webSecuritySettingsMessage = new WebSecuritySettings(bnpOn,pcOn,wcaList,ewsList);
        } 
        catch (Exception ex) 
        {
            LogHelper.logException("PUSH NOTIFICATION", 5, "WebSecurityPushHelper : getWebSecuritySettingsMessage(): Exception: ", ex);
        }
        return webSecuritySettingsMessage;
    }

    /**
     * Returns null for a blank message and "178" without permission. Otherwise it returns the
     * category result, which is null unless a category update failed and gave "109". The exclusion
     * result is only logged and never reaches the caller.
     */
    public static String processSettingsMessage(String settingsMessage) 
    {
        LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper :  processWebSecuritySettingsMessage() : settingsMessage: " + settingsMessage);
        String rc = null;

        if (StringUtils.isBlank(settingsMessage)) 
        {
            LogHelper.log("WEB SECURITY", 5, "WebsSecurityPushHelper : settingsMessage is null");
        } 
        else 
        {
            boolean isMAboveAndPermissionGranted = WebSecurityUtil.hasAccessibilityPermission();
            
            if(isMAboveAndPermissionGranted)
            {
                try 
                {
                    WebSecuritySettings webSecuritySettingsMessage = new WebSecuritySettings();
                    webSecuritySettingsMessage.parseSettings(settingsMessage);
                    
                    if (webSecuritySettingsMessage == null) 
                    {
                        LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper : processWebSecuritySettingsMessage(): webSecuritySettingsMessage is null");
                    } 
                    else 
                    {
                        // Both flags are applied before the lists, so a failure later in list
                        // handling still leaves the new on/off state in place.
                        WebSecuritySettingsController.setBrowsingAndPhishingProtection(webSecuritySettingsMessage.isBnpOn(), 1);
                        WebSecuritySettingsController.setParentalControl(webSecuritySettingsMessage.isPcOn(), 1); 
                      
                        // With parental control off, the stored categories and exclusions stay as
                        // they were, even if the message carries lists.
                        if (webSecuritySettingsMessage.isPcOn()) 
                        { 
                            rc = processCategoryList2(webSecuritySettingsMessage.getWcaList());
                            LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper : process category response: " + rc);
                            
                            boolean status = setExclusionList2(webSecuritySettingsMessage.getEwsList());
                            LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper : process exclusion list response: " + status);
                        }
                    }
               } 
               catch (Exception ex)
               {
                    // Failures in parsing or applying are logged and swallowed, and rc keeps
                    // whatever value it already had.
                    LogHelper.log("PUSH NOTIFICATION", 5, "WebSecurityPushHelper : processWebSecuritySettingsMessage():" + ex.toString());
               }
            }
            else
            {
                LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper :  processWebSecuritySettingsMessage() : !isMAboveAndPermissionGranted: ");
                rc = "178";
            }
        }
        return rc;
    }

    /**
     * Returns false only when an exception is thrown. A null list skips every step,
     * clearExcludedWebsites included, and still returns true.
     */
    private static boolean setExclusionList2(String[] ewsList) 
    {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityPushHelper : setExclusionList()");
        boolean rc = true;
        
        try 
        {
            if (ewsList == null) 
            {
                LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper : setExclusionList() : new list null");
            } 
            else 
            {
                // Clearing first makes the incoming list replace the stored one. If an add throws,
                // the store keeps only the entries added before it.
                ExcludedWebsitesFacade.clearExcludedWebsites();
                for(String website:ewsList)
                {
                    ExcludedWebsitesFacade.addExcludedWebsite(website);
                }
            }
        } 
        catch (Exception ex) 
        {
            LogHelper.logException("PUSH NOTIFICATION", 5, "WebSecurityPushHelper : setExclusionList():", ex);
            rc = false;
        }

        return rc;
    }
    
    /**
     * Makes the enabled categories match wcaList: each category from loadCategories is enabled if
     * its ID is listed and disabled otherwise. Listed IDs that match no category are ignored. For
     * example, categories 3, 7 and 9 with wcaList {"7"} enable 7 and disable 3 and 9, while an
     * empty wcaList disables all three. Returns "109" if any update reports failure, else null; a
     * null list or a null category array changes nothing.
     */
    private static String processCategoryList2(String[] wcaList) 
    {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityPushHelper : processCategoryList()");
        String responseCode = null;

        if (wcaList == null) 
        {
            LogHelper.log("WEB SECURITY", 1, "WebSecurityPushHelper : processCategoryList() : new category list null");
        } 
        else 
        {
            try 
            {
                WSCategory[] cats = ParentalControlCategories.loadCategories(false);
                if (cats != null) 
                {
                    for (int index = 0; index < cats.length; index++) 
                    {
                        LogHelper.log("WEB SECURITY", 3, "WebSecurityPushHelper : processCategoryList()=" + cats[index]);
                        boolean isFound = false;
                        
                        for(String sCategoryId:wcaList) 
                        {
                            // Each entry is parsed at every comparison, so a non-numeric ID such
                            // as "7a" throws here and ends the whole loop. Earlier categories stay
                            // updated, later ones stay unchanged, and the reset flag is not
                            // cleared.
                            if (cats[index].m_iCategoryID == Integer.parseInt(sCategoryId)) 
                            {
                                isFound = true;      
                                LogHelper.log("WEB SECURITY", 3, "WebSecurityPushHelper : processCategoryList()" + "isFound=" + isFound);
                                if (!updateCategory(cats[index].m_iCategoryID, true)) 
                                {
                                    // A failed update does not stop the loop: the remaining
                                    // categories are still processed and the code stays "109".
                                    responseCode = "109";
                                }
                                break;
                            }
                        }

                        if (!isFound) 
                        {
                            if (!updateCategory(cats[index].m_iCategoryID, false)) 
                            {
                                responseCode = "109";
                            }
                        }
                    }
                    // Reached only when the loop finishes without a parse error.
                    WebSecuritySettingsController.setResetToDefaultCategories(false);
                }
            } 
            catch (NumberFormatException ex) 
            {
                LogHelper.logException("PUSH NOTIFICATION", 5, "WebSecurityPushHelper : processCategoryList()", ex);
                responseCode = "109";
            }

            LogHelper.log("WEB SECURITY", 3, "WebSecurityPushHelper : processCategoryList() exit");
        }
        return responseCode;
    }

    /**
     * applyCategoryState takes the state first and the ID second, the reverse of this method's
     * parameters.
     */
    private static boolean updateCategory(int categoryID, boolean isEnabled) 
    {
        boolean status = false;
        status = ParentalControlCategories.applyCategoryState(isEnabled, categoryID);

        return status;
    }
}

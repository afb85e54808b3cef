/*
 * Keeps the contact list of an AlternateContacts object in step with the
 * AlternateContacts.properties settings file, which is stored as JSON. loadContacts replaces the
 * in-memory list with the entries under "alternate_contacts", each an object with "identifier",
 * "name" and "numbers" keys, and saveContacts writes the whole list back in the same shape. The
 * two private helpers turn a contact's phone numbers into a JSON array of strings and back. Both
 * public methods catch any exception, log it and return false.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.IPhoneNumber;
import com.bratavio.lib.system.telephony.contact.QhContact;
import com.bratavio.lib.system.telephony.contact.QhPhoneNumber;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

// Reads and writes the alternate contacts list to AlternateContacts.properties.
class AlternateContacts2
{
    /**
     * Owner of the contacts list that both public methods read and replace; this class keeps no
     * list of its own.
     */
    final AlternateContacts alternateContacts;

    AlternateContacts2(AlternateContacts alternatecontacts)
    {
        alternateContacts = alternatecontacts;
    }

    /**
     * Output keeps the array's length and order, so an empty array gives an empty result. A
     * malformed entry ends the whole parse with JSONException.
     */
    private IPhoneNumber[] parseContactNumbers(JSONArray contactarray)
        throws JSONException
    {
        int i = contactarray.length();
        IPhoneNumber aiphonenumber[] = new IPhoneNumber[i];
        for(int j = 0; j < i; j++)
            aiphonenumber[j] = new QhPhoneNumber(contactarray.getString(j));

        return aiphonenumber;
    }

    /**
     * Inverse of parseContactNumbers: one getNumber string per number, in array order, so a saved
     * contact reloads with the same numbers.
     */
    private JSONArray toContactArray(IPhoneNumber aiphonenumber[])
    {
        int i = aiphonenumber.length;
        JSONArray contactarray = new JSONArray();
        for(int j = 0; j < i; j++)
            contactarray.put(aiphonenumber[j].getNumber());

        return contactarray;
    }

    /**
     * Returns true only when the file was read and held an "alternate_contacts" array; a null read
     * leaves the list untouched.
     */
    public boolean loadContacts()
    {
        boolean flag = false;
        try
        {
            JSONObject settingsproperties = SettingsStore.readSettings("AlternateContacts.properties");
            if(settingsproperties != null)
            {
                JSONArray contactarray = settingsproperties.optJSONArray("alternate_contacts");
                // The clear comes before the array check, so a file without the key empties the
                // in-memory list yet returns false.
                alternateContacts.contacts.clear();
                if(contactarray != null)
                {
                    int i = contactarray.length();
                    for(int j = 0; j < i; j++)
                    {
                        JSONObject settingsproperties1 = contactarray.getJSONObject(j);
                        // "identifier" becomes the contact's name and "name" its label;
                        // saveContacts writes getName and getLabel back under the same keys, so
                        // the pair survives a round trip.
                        String name = settingsproperties1.getString("identifier");
                        String label = settingsproperties1.getString("name");
                        IPhoneNumber aiphonenumber[] = parseContactNumbers(settingsproperties1.optJSONArray("numbers"));
                        alternateContacts.contacts.add(new QhContact(name, label, aiphonenumber));
                    }

                    flag = true;
                }
            }
        }
        catch(Exception exception)
        {
            // An exception part way through leaves the list holding the entries parsed before it,
            // and the method returns false.
            LogHelper.logWithTrace("AT", 5, exception.toString(), exception, true);
        }
        return flag;
    }

    public boolean saveContacts()
    {
        boolean flag = false;
        try
        {
            // The whole JSON document is built before the write, so an exception while building
            // leaves the stored file as it was.
            JSONObject settingsproperties = new JSONObject();
            JSONArray contactarray = new JSONArray();
            int i = alternateContacts.contacts.size();
            for(int j = 0; j < i; j++)
            {
                QhContact qhcontact = (QhContact)alternateContacts.contacts.get(j);
                JSONObject settingsproperties1 = new JSONObject();
                settingsproperties1.put("identifier", qhcontact.getName());
                settingsproperties1.put("name", qhcontact.getLabel());
                settingsproperties1.put("numbers", toContactArray(qhcontact.getNumbers()));
                contactarray.put(settingsproperties1);
            }

            settingsproperties.put("alternate_contacts", contactarray);
            // Only the file write holds the lock on the owner object; the list is read above
            // without it.
            synchronized(alternateContacts)
            {
                SettingsStore.writeSettings("AlternateContacts.properties", settingsproperties);
            }
            flag = true;
        }
        catch(Exception exception)
        {
            LogHelper.logWithTrace("AT", 5, exception.toString(), exception, true);
        }
        return flag;
    }
}

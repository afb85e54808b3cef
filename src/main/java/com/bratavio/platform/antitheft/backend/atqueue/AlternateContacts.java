/*
 * Holds a list of contacts as an eagerly created singleton whose constructor loads them through
 * AlternateContacts2. Each change to the list saves it through AlternateContacts2, then reads the
 * stored settings again, adds a byte-sum checksum of their JSON text and writes them back.
 * verifyChecksum removes the checksum entry from the object it is given before recomputing, so
 * that object is changed by the call.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.lib.system.telephony.contact.IContact;
import com.bratavio.platform.settings.ByteSumChecksum;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONObject;
import org.json.me.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AlternateContacts
{
    /**
     * Built when the class initializes, so the stored contacts are read before the first
     * getInstance returns.
     */
    private static final AlternateContacts instance = new AlternateContacts();

    public static synchronized AlternateContacts getInstance()
    {
        return instance;
    }

    protected AlternateContacts()
    {
        readContacts();
    }

    public List<IContact> getContacts()
    {
        return contacts;
    }

    public void addContact(IContact contact)
    {
        contacts.add(contact);
        saveContacts();
    }

    public void removeContact(IContact contact)
    {
        contacts.remove(contact);
        saveContacts();
    }

    public void removeContactAt(int index)
    {
        // An index outside the list makes ArrayList throw before anything is saved.
        contacts.remove(index);
        saveContacts();
    }

    public void clearContacts()
    {
        contacts.clear();
        saveContacts();
    }

    public void resetContacts()
    {
        // Order matters: the file is restored from assets, given a fresh checksum, and only then
        // loaded into the list.
        SettingsStore.restoreFromAssets("AlternateContacts.properties");
        saveChecksum();
        readContacts();
    }

    public boolean readContacts()
    {
        AlternateContacts2 contacts2 = new AlternateContacts2(this);
        return contacts2.loadContacts();
    }

    public void saveContacts()
    {
        AlternateContacts2 contacts2 = new AlternateContacts2(this);
        contacts2.saveContacts();
        saveChecksum();
    }

    public static void writeChecksum(JSONObject json)
    {
        try {
            // If put fails, the exception is ignored and the JSON has no checksum entry.
            json.put(AT_CONTACT_CHECKSUM, computeChecksum(json));
        } catch (JSONException e) { }
    }

    public static boolean verifyChecksum(JSONObject json)
    {
        boolean flag = true;

        if(json == null) {
            flag = false;
        } else {
            // The stored checksum is removed before recomputing over the remaining content;
            // a checksum entry that cannot be read makes the result invalid.
            try {
                long lValue = json.getLong(AT_CONTACT_CHECKSUM);
                // Removal comes before recomputing because the checksum was computed over the
                // content without this key.
                json.remove(AT_CONTACT_CHECKSUM);
                if(lValue != computeChecksum(json))
                    flag = false;
            } catch (JSONException e) {
                flag = false;
            }
        }
        return flag;
    }

    public static void saveChecksum()
    {
        JSONObject json = SettingsStore.readSettings("AlternateContacts.properties");
        writeChecksum(json);
        SettingsStore.writeSettings("AlternateContacts.properties", json);
    }

    private static long computeChecksum(JSONObject json)
    {
        // A null object yields a checksum of 0.
        long lValue = 0;
        if(json != null) {
            ByteSumChecksum checksum = new ByteSumChecksum();
            checksum.update(json.toString().getBytes());
            lValue = checksum.getChecksum();
        }
        return lValue;
    }

    private static final String AT_CONTACT_CHECKSUM = "atcontactjsonfilechecksum";
    /**
     * Starts with capacity for three contacts; the list still grows past that.
     */
    List<IContact> contacts = new ArrayList<IContact>(3);
}

package com.bratavio.lib.vcard;

import java.util.Vector;

/** Handler for note, website and nickname of the contact in VCard file. */
class MiscPropertyHandler implements PropertyHandler 
{
    final VCardContact contact;

    /**
     * Sole constructor.
     * @param aContact The container into which to import VCard data
     */
    MiscPropertyHandler(VCardContact aContact) {
        contact = aContact;
    }

    /**
     * Store note, website or nickname of the contact.
     * @param property is the label of the Property
     * @param parameters is the list of attributes of the property
     * @param data contains the value of the property
     */   
    public void handle(String property, Vector<String> parameters, String data) {
      // Exact, case-sensitive match on the property name; any other property is ignored. The value
      // is passed on without semicolon unescaping.
      switch (property) {
      case "NOTE":
        contact.addNote(data);
        break;
      case "URL":
        contact.addWebsite(data);
        break;
      case "NICKNAME":
        contact.addNickname(data);
        break;
      }
    }
}

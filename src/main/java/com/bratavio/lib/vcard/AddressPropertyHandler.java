package com.bratavio.lib.vcard;

import java.util.ArrayList;
import java.util.Vector;

/** Handler for Set address of the contact in VCard file. */
class AddressPropertyHandler implements PropertyHandler {
  final VCardContact contact;

  /**
   * Sole constructor.
   * 
   * @param aContact The container into which to import VCard data
   */
  AddressPropertyHandler(VCardContact aContact) {
    contact = aContact;
  }

  /**
   * Store address of the contact.
   * 
   * @param propertyLabel is the label of the Property
   * @param propertyAttr is the list of attributes of the property
   * @param adrValue contains the value of the property
   */
  public void handle(String propertyLabel, Vector<String> propertyAttr, String adrValue) {
    ContactRecord address = new ContactRecord();
    int i;
    String[] temp;
    // Type codes are 1 home, 2 work, 3 other and 0 custom; the last TYPE parameter wins and PREF
    // keeps the previous code.
    int type = 2; // work
    // the type is read from the TYPE parameter
    for (String str : propertyAttr) {
      // A parameter without '=' gives a one-element array and is skipped.
      String tmp[] = str.split("=");
      if (tmp.length > 1) {
        if (tmp[0].equalsIgnoreCase("TYPE")) {
          if (tmp[1].equalsIgnoreCase("WORK")) {
            type = 2;
          } else if (tmp[1].equalsIgnoreCase("HOME")) {
            type = 1;
          } else if (tmp[1].equalsIgnoreCase("OTHER")) {
            type = 3;
          } else if (tmp[1].equalsIgnoreCase("PREF")) {
            // PREF does not change the type
          } else {
            type = 0; // custom
          }
        }
      }
    }
    // Stored as decimal text, e.g. TYPE=HOME gives title "1".
    address.title = ""+type;
    // split drops trailing empty parts, so ";;;" yields no parts while "" yields one empty part.
    temp = adrValue.split(";");
    for (i = 0; i < temp.length; i++) {
      temp[i] = ContactVcfHelper.unescapeSemicolon(temp[i]);
      if (!temp[i].trim().equals("")) {
        // Position 1 has no case and is dropped; blank parts leave their field unset.
        switch (i) {
        case 0:
          address.phone = temp[i];// P.O.Box
          break;
        case 2:
          address.email = temp[i];// street
          break;
        case 3:
          address.address = temp[i];// locality City
          break;
        case 4:
          address.im = temp[i];// Region
          break;
        case 5:
          address.photo = temp[i];// postal code
          break;
        case 6:
          address.organization = temp[i];// Country
          break;
        case 7:
          address.fullName = temp[i];
          break;
        }
      }
    }
    // i equals the part count here, so only a value made solely of ';' adds no address.
    if (i > 0) {
      if (contact.addresses == null) {
        // Created only when it is needed and if it has not already been created:
        contact.addresses = new ArrayList<ContactRecord>();
      }
      contact.addresses.add(address);
    }
  }
}

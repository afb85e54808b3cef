package com.bratavio.lib.vcard;

import java.util.Vector;

/** Handler for e-mail addresses of the contact in VCard file. */
class TelPropertyHandler implements PropertyHandler {
  final VCardContact contact;

  /**
   * Sole constructor.
   * 
   * @param aContact The container into which to import VCard data
   */
  TelPropertyHandler(VCardContact aContact) {
    contact = aContact;
  }

  /**
   * Store an e-mail address of the contact with its type.
   * 
   * @param property is the label of the Property
   * @param parameters is the list of attributes of the property
   * @param data contains the value of the property
   */
  @Override
  public void handle(String property, Vector<String> parameters, String data) {
    // Stays null unless a TYPE value is unrecognized, and keeps the last such value even if a
    // later TYPE is a known one.
    String typeLabel = null;
    //default typecode is 1 (home)
    int typeCode = 1;
    // the type is read from the TYPE parameter
    for (String str : parameters) {
      String tmp[] = str.split("=");
      if (tmp.length > 1) {
        if (tmp[0].equalsIgnoreCase("TYPE")) {
          if (tmp[1].equalsIgnoreCase("WORK")) {
            typeCode = 2;
          } else if (tmp[1].equalsIgnoreCase("HOME")) {
            typeCode = 1;
          } else if (tmp[1].equalsIgnoreCase("OTHER")) {
            typeCode = 3;
          } else if (tmp[1].equalsIgnoreCase("MOBILE")) {
            typeCode = 4;
          } else {
            typeCode = 0; // custom, with the type as label
            typeLabel = tmp[1];
          }
        }
      }
    }
    // The code is passed as decimal text: 1 home, 2 work, 3 other, 4 mobile, 0 custom with
    // typeLabel set.
    contact.addEmail(data, typeLabel, Integer.toString(typeCode));
  }
}

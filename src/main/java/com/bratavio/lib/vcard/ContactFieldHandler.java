package com.bratavio.lib.vcard;

import java.util.Vector;

/** Set contact fields. */
class ContactFieldHandler implements PropertyHandler {
  final VCardContact contact;

  /**
   * Sole constructor.
   * 
   * @param aContact The container into which to import VCard data
   */
  ContactFieldHandler(VCardContact aContact) {
    contact = aContact;
  }

  /**
   * Store single-valued fields of the contact.
   * 
   * @param property is the label of the Property
   * @param parameters is the list of attributes of the property
   * @param data contains the value of the property
   */
  public void handle(String property, Vector<String> parameters, String data) {
    switch (property) {
    case "X-STARRED":
      // parseInt throws NumberFormatException on empty or non-numeric data, which propagates to
      // the caller; AGGREGATIONMODE behaves the same.
      contact.starred = Integer.parseInt(data);
      break;
    case "BDAY":
      contact.birthday = data;
      // unparsedProperties must be non-null; entries are joined by newlines with none before the
      // first.
      if (!contact.unparsedProperties.equals("")) {
        contact.unparsedProperties += "\n";
      }
      // Kept as "BDAY:value" besides the birthday field, whereas FN below is appended without its
      // label.
      contact.unparsedProperties += property + ":" + data;
      break;
    case "X-ACC-NAME":
      contact.accountName = data;
      break;
    case "X-ACC-TYPE":
      contact.accountType = data;
      break;
    case "SOURCEID":
      contact.uid = data;
      break;
    case "AGGREGATIONMODE":
      contact.aggregationMode = Integer.parseInt(data);
      break;
    case "X-ANNIVERSARY":
      contact.anniversary = data;
      break;
    case "X-SIPADDR":
      contact.sipAddress = data;
      break;
    case "X-GROUP":
      contact.groups = data;
      break;
    case "X-PHONETIC-FIRST-NAME":
      contact.phoneticFirstName = data;
      break;
    case "X-PHONETIC-MIDDLE-NAME":
      contact.phoneticMiddleName = data;
      break;
    case "X-PHONETIC-LAST-NAME":
      contact.phoneticLastName = data;
      break;
    case "N":
      // the ';'-separated name parts are stored by position
      String[] aux = data.split(";");
      // A later N replaces the whole earlier name; parts beyond index 4 are ignored.
      contact.structuredName = new PhoneRecord();
      for (int aux1 = 0; aux1 < aux.length; aux1++) {
        aux[aux1] = ContactVcfHelper.unescapeSemicolon(aux[aux1]);
        // Example: "A;B;;C" sets label A, typeCode B and number C, leaving extension unset.
        switch (aux1) {
          case 0: 
            if (!aux[aux1].equals("")) {
              contact.structuredName.label = aux[aux1];
            }
            break;
          case 1:
            if (!aux[aux1].equals("")) {
              contact.structuredName.typeCode = aux[aux1];
            }
            break;
          case 2:
            if (!aux[aux1].equals("")) {
              contact.structuredName.extension = aux[aux1];
            }
            break;
          case 3:
            if (!aux[aux1].equals("")) {
              contact.structuredName.number = aux[aux1];
            }
            break;
          case 4:
            if (!aux[aux1].equals("")) {
              contact.structuredName.countryCode = aux[aux1];
            }
            break;
        }
      }
      break;
    case "FN":// this adds the full name captured.
      if (!contact.unparsedProperties.equals("")) {
        contact.unparsedProperties += "\n";
      }
      contact.unparsedProperties += data;
      break;
    }
  }
}

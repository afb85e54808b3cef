package com.bratavio.lib.vcard;

import java.util.ArrayList;
import java.util.Vector;

/** Handler for organization properties of the contact in VCard file. */
class OrgPropertyHandler implements PropertyHandler {
  final VCardContact contact;

  /**
   * Sole constructor.
   * 
   * @param aContact The container into which to import VCard data
   */
  OrgPropertyHandler(VCardContact aContact) {
    contact = aContact;
  }

  /**
   * Store organization data of the contact.
   * 
   * @param property is the label of the Property
   * @param parameters is the list of attributes of the property
   * @param data contains the value of the property
   */
  public void handle(String property, Vector<String> parameters, String data) {
    // Unescaped once here, before dispatch, for every property.
    data = ContactVcfHelper.unescapeSemicolon(data);
    boolean found;
    // The list is created even for a property that no case below handles.
    if (contact.organizations == null) {
      // Created only when it is needed and if it has not already been set:
      contact.organizations = new ArrayList<OrgEntry>();
    }
    // Property names match case-sensitively; an unknown one changes nothing beyond the list
    // creation above.
    switch (property) {
    // Each case fills its field in the first entry where that field is still null, otherwise it
    // appends a new entry. Example: TITLE a, TITLE b, then ORG c gives entry 1 {title a, orgName
    // c} and entry 2 {title b}.
    case "TITLE":
      // The job title/department/location goes to the first
      // org that does not have one yet.
      found = false;
      for (OrgEntry item : contact.organizations) {
        // Only update the first org with empty title field.
        if (item.title != null) {
          continue;
        }
        item.title = data;
        found = true;
        break;
      }
      if (!found) {
        OrgEntry orgEntry = new OrgEntry();
        orgEntry.title = data;
        orgEntry.orgType = null;
        orgEntry.orgTypeLabel = null;
        orgEntry.orgName = null;
        contact.organizations.add(orgEntry);
      }
      break;
    case "DEPARTMENT":
      found = false;
      for (OrgEntry item : contact.organizations) {
        // Only update the first org with empty department field.
        if (item.department != null) {
          continue;
        }
        item.department = data;
        found = true;
        break;
      }
      if (!found) {
        OrgEntry orgEntry = new OrgEntry();
        orgEntry.department = data;
        orgEntry.orgType = null;
        orgEntry.orgTypeLabel = null;
        orgEntry.orgName = null;
        contact.organizations.add(orgEntry);
      }
      break;
    case "OFFICE_LOCATION":
      found = false;
      for (OrgEntry item : contact.organizations) {
        // Only update the first org with empty office location field.
        if (item.officeLocation != null) {
          continue;
        }
        item.officeLocation = data;
        found = true;
        break;
      }
      if (!found) {
        OrgEntry orgEntry = new OrgEntry();
        orgEntry.officeLocation = data;
        orgEntry.orgType = null;
        orgEntry.orgTypeLabel = null;
        orgEntry.orgName = null;
        contact.organizations.add(orgEntry);
      }
      break;
    case "JOB_DESCRIPTION":
      found = false;
      for (OrgEntry item : contact.organizations) {
        // Only update the first org with empty job description field.
        if (item.jobDescription != null) {
          continue;
        }
        item.jobDescription = data;
        found = true;
        break;
      }
      if (!found) {
        OrgEntry orgEntry = new OrgEntry();
        orgEntry.jobDescription = data;
        orgEntry.orgType = null;
        orgEntry.orgTypeLabel = null;
        orgEntry.orgName = null;
        contact.organizations.add(orgEntry);
      }
      break;
    case "ORG":
      found = false;
      for (OrgEntry item : contact.organizations) {
        // Only update the first org with an empty org name field.
        if (item.orgName != null) {
          continue;
        }
        item.orgName = data;
        // TYPE parameters give the organization type or its label.
        for (String str : parameters) {
          String tmp[] = str.split("=");
          if (tmp.length > 1) {
            if (tmp[0].equalsIgnoreCase("TYPE")) {
              if (VCardContact.orgTypeNames.containsValue(tmp[1])) {
                item.orgTypeLabel = tmp[1];
                item.orgTypeLabel = ContactVcfHelper.unescapeSemicolon(item.orgTypeLabel);
              } else {
                item.orgType = tmp[1];
                item.orgType = ContactVcfHelper.unescapeSemicolon(item.orgType);
              }
            }
          }
        }
        found = true;
        break;
      }
      if (!found) {
        OrgEntry orgEntry = new OrgEntry();
        orgEntry.orgName = data;
        // Same TYPE handling as above, applied to the newly appended entry.
        for (String str : parameters) {
          String tmp[] = str.split("=");
          if (tmp.length > 1) {
            if (tmp[0].equalsIgnoreCase("TYPE")) {
              if (VCardContact.orgTypeNames.containsValue(tmp[1])) {
                orgEntry.orgTypeLabel = tmp[1];
                orgEntry.orgTypeLabel = ContactVcfHelper.unescapeSemicolon(orgEntry.orgTypeLabel);
              } else {
                orgEntry.orgType = tmp[1];
                orgEntry.orgType = ContactVcfHelper.unescapeSemicolon(orgEntry.orgType);
              }
            }
          }
        }
        orgEntry.title = null;
        contact.organizations.add(orgEntry);
      }
      break;
    }
  }
}

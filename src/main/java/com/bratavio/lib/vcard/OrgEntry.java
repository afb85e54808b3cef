package com.bratavio.lib.vcard;

/**
 * Organization data of a contact. Fields are exposed directly.
 */
class OrgEntry {
  /**
   * Every field starts null; the handlers treat null as a slot still free to fill.
   */
  public String title;

  public String orgType;

  public String orgTypeLabel;

  public String department;

  public String orgName;

  public String officeLocation;

  public String jobDescription;

}

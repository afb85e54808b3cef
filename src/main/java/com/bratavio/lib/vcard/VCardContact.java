/*
 * Holds one contact's fields and moves them between vCard 2.1 text and the Android contacts
 * provider. For export, toVCard replaces the shared output builder and runs the write methods in a
 * fixed order, each appending lines built from the lists and strings filled by the add and set
 * methods. For import, parseVCard unfolds and splits lines and passes each upper-cased property
 * name, its parameters and its value to the handler registered for it; every handler is
 * constructed around this instance. persistContact2 then turns the fields into one batch of
 * inserts tied to a new raw contact, followed by updates for starring and group membership. The
 * static type tables map numeric type codes to the TYPE labels written out, and persistContact2
 * consults them again when choosing stored type codes.
 */
package com.bratavio.lib.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.bratavio.lib.codec.base64.Base64Decoder;
import com.bratavio.lib.codec.base64.Base64Encoder;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;

public class VCardContact {
	/**
	 * Maps a phone type code to the TYPE text written by writePhones, e.g. code 3 gives
	 * TEL;TYPE=WORK;VOICE. persistContact2 checks the same key set to decide whether a code can be
	 * stored as-is in data2 or must fall back to 0 with a custom label.
	 */
	private static final HashMap<Integer, String> phoneTypeNames = new HashMap<Integer, String>();
	/**
	 * Organization type codes and names. writeOrganizations looks entries up by code, while
	 * persistContact2 scans the names and matches the label text case-insensitively, so "work"
	 * becomes code 1.
	 */
	static final HashMap<Integer, String> orgTypeNames = new HashMap<Integer, String>();
	private static final HashMap<Integer, String> emailTypeNames = new HashMap<Integer, String>();
	/**
	 * IM provider codes and names; writeInstantMessages looks them up by code, and persistContact2
	 * compares the stored protocol string with each key's decimal text.
	 */
	static final HashMap<Integer, String> imTypeNames = new HashMap<Integer, String>();
	/**
	 * Address type codes and names. writeAddresses looks them up by the numeric code held in the
	 * record's title, while persistContact2 matches the title against the names instead.
	 */
	private static final HashMap<Integer, String> addressTypeNames = new HashMap<Integer, String>();
	 /**
	  * Filled once at class load; after that, the maps are only read.
	  */
	 static
	  {
	    phoneTypeNames.put(Integer.valueOf(1), "HOME;VOICE");
	    phoneTypeNames.put(Integer.valueOf(2), "OTHER;CELL");
	    phoneTypeNames.put(Integer.valueOf(3), "WORK;VOICE");
	    phoneTypeNames.put(Integer.valueOf(19), "ASSISTANT;VOICE");
	    phoneTypeNames.put(Integer.valueOf(8), "CALLBACK;VOICE");
	    phoneTypeNames.put(Integer.valueOf(9), "CAR;VOICE");
	    phoneTypeNames.put(Integer.valueOf(10), "COMPANY_MAIN;VOICE");
	    phoneTypeNames.put(Integer.valueOf(11), "ISDN;VOICE");
	    phoneTypeNames.put(Integer.valueOf(12), "MAIN;VOICE");
	    phoneTypeNames.put(Integer.valueOf(20), "MMS;CELL");
	    phoneTypeNames.put(Integer.valueOf(6), "PAGER");
	    phoneTypeNames.put(Integer.valueOf(14), "RADIO");
	    phoneTypeNames.put(Integer.valueOf(15), "TELEX");
	    phoneTypeNames.put(Integer.valueOf(7), "OTHER;VOICE");
	    phoneTypeNames.put(Integer.valueOf(5), "HOME;FAX");
	    phoneTypeNames.put(Integer.valueOf(4), "WORK;FAX");
	    phoneTypeNames.put(Integer.valueOf(13), "OTHER;FAX");
	    phoneTypeNames.put(Integer.valueOf(16), "TTY_TDD");
	    phoneTypeNames.put(Integer.valueOf(18), "WORK;PAGER");
	    phoneTypeNames.put(Integer.valueOf(17), "WORK;CELL");

	    emailTypeNames.put(Integer.valueOf(1), "HOME");
	    emailTypeNames.put(Integer.valueOf(2), "WORK");
	    emailTypeNames.put(Integer.valueOf(3), "OTHER");
	    emailTypeNames.put(Integer.valueOf(4), "MOBILE");

	    orgTypeNames.put(Integer.valueOf(1), "WORK");
	    orgTypeNames.put(Integer.valueOf(2), "OTHER");

	    imTypeNames.put(Integer.valueOf(0), "AIM");
	    imTypeNames.put(Integer.valueOf(5), "GTALK");
	    imTypeNames.put(Integer.valueOf(6), "ICQ");
	    imTypeNames.put(Integer.valueOf(7), "JABBER");
	    imTypeNames.put(Integer.valueOf(1), "MSN");
	    imTypeNames.put(Integer.valueOf(4), "QQ");
	    imTypeNames.put(Integer.valueOf(3), "SKYPE");
	    imTypeNames.put(Integer.valueOf(2), "YAHOO");
	    imTypeNames.put(Integer.valueOf(1), "MSN");
	    imTypeNames.put(Integer.valueOf(8), "NETMEETING");

	    addressTypeNames.put(Integer.valueOf(1), "HOME");
	    addressTypeNames.put(Integer.valueOf(3), "OTHER");
	    addressTypeNames.put(Integer.valueOf(2), "WORK");
	  }



	/**
	 * Raw image bytes. writePhoto base64-encodes them on export, and persistContact2 stores them
	 * unencoded in the photo row and then clears the field.
	 */
	byte[] photo;
	/**
	 * Every property with no registered handler, stored as NAME:value entries joined by newlines;
	 * parseVCard resets it to empty at the start of each parse.
	 */
	String unparsedProperties;
	/**
	 * Shared builder that all write methods append to. toVCard replaces it at the start of each
	 * export, so earlier output never leaks into a new card.
	 */
	private StringBuilder output;
	private String photoType;
	/**
	 * Phone rows, created lazily on the first addPhone. In each record, type holds the text
	 * written after TEL's colon and stored in data1, label holds the numeric type code as a
	 * string, and url holds the custom label used when the code is 0 or unlisted.
	 */
	private List<UrlRecord> phones = null;
	List<OrgEntry> organizations = null;	
	/**
	 * Address rows in generic ContactRecord fields: title carries the type code, note the custom
	 * label, and the remaining fields the address parts as assigned by addAddress.
	 */
	List<ContactRecord> addresses = null;
	String uid = null;
	int aggregationMode = 0;
	/**
	 * Structured name in PhoneRecord fields, as set by setName. While it is null, writeName emits
	 * five empty slots.
	 */
	PhoneRecord structuredName;
	private String pendingLine = null;
	String accountName;
	String accountType;
	String birthday;
	String anniversary;
	String sipAddress;
	String groups;
	private List<EmailRecord> emails = null;
	/**
	 * IM rows in AddressRecord form: city is the handle written out, country the protocol code as
	 * a string, and street the custom protocol name.
	 */
	private List<AddressRecord> instantMessages = null;
	private List<String> nicknames = null;
	private List<String> notesList = null;
	private List<String> websites = null;
	int starred = 0;
	String phoneticFirstName = null;
	String phoneticMiddleName = null;
	String phoneticLastName = null;
	/**
	 * Running count of characters in the lines consumed by parseVCard, line terminators excluded.
	 * It is only ever added to, so it accumulates across parses on the same instance.
	 */
	private long bytesRead = 0L;
	/**
	 * Dispatch table from upper-case property name to handler. The constructor fills it once and
	 * parseVCard reads it. Hashtable rejects null keys and values, so every stored entry is
	 * non-null.
	 */
	private Hashtable<String, PropertyHandler> propertyHandlers = new Hashtable();
	/**
	 * Provider contact id. The int constructor sets it, and persistContact2 overwrites it once the
	 * new raw contact has been looked up.
	 */
	private int contactId;

	/**
	 * Registers a handler for each property name. Keys must be upper-case because parseVCard
	 * upper-cases each name before the lookup; a name missing here goes to unparsedProperties
	 * instead of a handler.
	 */
	public VCardContact()
	{
		// A single instance is shared by all these keys; handle is passed the property name along
		// with the parameters and value. The org and misc handlers below are shared the same way.
		ContactFieldHandler contactFieldHandler = new ContactFieldHandler(this);
		this.propertyHandlers.put("0", contactFieldHandler);
		this.propertyHandlers.put("FN", contactFieldHandler);
		this.propertyHandlers.put("X-STARRED", contactFieldHandler);
		this.propertyHandlers.put("BDAY", contactFieldHandler);
		this.propertyHandlers.put("X-ANNIVERSARY", contactFieldHandler);
		this.propertyHandlers.put("X-SIPADDR", contactFieldHandler);
		this.propertyHandlers.put("X-GROUP", contactFieldHandler);
		this.propertyHandlers.put("X-PHONETIC-FIRST-NAME", contactFieldHandler);
		this.propertyHandlers.put("X-PHONETIC-MIDDLE-NAME", contactFieldHandler);
		this.propertyHandlers.put("X-PHONETIC-LAST-NAME", contactFieldHandler);
		this.propertyHandlers.put("X-ACC-NAME", contactFieldHandler);
		this.propertyHandlers.put("X-ACC-TYPE", contactFieldHandler);
		this.propertyHandlers.put("SOURCEID", contactFieldHandler);
		this.propertyHandlers.put("AGGREGATIONMODE", contactFieldHandler);
		this.propertyHandlers.put("N", contactFieldHandler);
		this.propertyHandlers.put("VERSION", contactFieldHandler);

		PropertyHandler orgHandler = new OrgPropertyHandler(this);
		this.propertyHandlers.put("DEPARTMENT", orgHandler);
		this.propertyHandlers.put("ORG", orgHandler);
		this.propertyHandlers.put("TITLE", orgHandler);

		this.propertyHandlers.put("TEL", new PhoneTypeHandler(this));
		this.propertyHandlers.put("ADR", new AddressPropertyHandler(this));
		this.propertyHandlers.put("EMAIL", new TelPropertyHandler(this));
		this.propertyHandlers.put("X-QH-IM", new ProviderHandler(this));
		this.propertyHandlers.put("PHOTO", new PhotoHandler(this));

		PropertyHandler miscHandler = new MiscPropertyHandler(this);
		this.propertyHandlers.put("NOTE", miscHandler);
		this.propertyHandlers.put("URL", miscHandler);
		this.propertyHandlers.put("NICKNAME", miscHandler);
	}

	/**
	 * Same handler setup, plus a known contact id that getContactId returns until a persist
	 * replaces it.
	 */
	public VCardContact(int contactId)
	{
		this();
		this.contactId = contactId;
	}
	 
	/**
	 * Joins the typeCode and label parts of the structured name with a space. For example, "Dr"
	 * and "Ann" give "Dr Ann"; a null typeCode with label "Ann" gives " Ann"; no structured name
	 * gives the empty string.
	 */
	public String getDisplayName() {
		String str;
		if (structuredName == null) {
			str = "";
		} else { 
		 str = (structuredName.typeCode != null) ? "" + structuredName.typeCode
				+ "" : "";
		 if (structuredName.label != null)
			 str +=  " " + structuredName.label;
		}
		return str;
	}

	public int getContactId() {
		return contactId;
	}

	/**
	 * Builds vCard 2.1 text, or returns null when nothing beyond the defaults would be written.
	 * The starred flag and the N line are always emitted; the other sections appear only when
	 * their fields hold data. UID, aggregation mode and photo are additionally guarded here.
	 */
	public String toVCard()
	  {
	    this.output = new StringBuilder();
	    this.output.append("BEGIN:VCARD").append("\r\n");
	    this.output.append("VERSION:2.1").append("\r\n");

	    // Starred is written first and the photo last. The empty-card test below relies on starred
	    // and N being the only lines a contact with no data produces.
	    writeStarred();
	    writeName(1);
	    writePhoneticNames(1);
	    writeNicknames(1);
	    writeAddresses(1);
	    writePhones(1);
	    writeEmails(1);
	    writeInstantMessages(1);
	    writeOrganizations(1);
	    writeNotes(1);
	    writeWebsites(1);
	    writeBirthday(1);
	    writeAccount(1);
	    writeAnniversary(1);
	    writeSipAddress(1);
	    writeGroups(1);
	    if (this.uid != null) {
	      writeUid(1);
	    }
	    if (this.aggregationMode != 0) {
	      writeAggregationMode(1);
	    }
	    if (this.photo != null) {
	      writePhoto(this.photo, this.photoType, 1);
	    }
	    this.output.append("END:VCARD").append("\r\n");
	    String vcf = null;
	    String bareVcf= this.output.toString();
	    // An empty contact yields exactly 59 characters: BEGIN, VERSION and X-STARRED:0 lines of
	    // 13 each, the 9-character N:;;;;; line and the 11-character END line. The length test is
	    // a cheap pre-check before the full comparison; a starred value other than 0, or any other
	    // field, makes the text differ, so the text is returned.
	    if(bareVcf.length() == 59 && bareVcf.equals(emptyCardTemplate())) {
	    	LogHelper.log("CONTACT_VCF",5, "ContactEntry: VCF empty");
	    }
	    else {
		    vcf = this.output.toString();
	    }
	    return vcf;
	  }

	  /**
	   * Reference text for a card with starred 0, no name and nothing else. It must stay in step
	   * with what writeStarred and writeName produce for empty input.
	   */
	  private String emptyCardTemplate() {
		StringBuilder output = new StringBuilder();
	    output.append("BEGIN:VCARD").append("\r\n");
	    output.append("VERSION:2.1").append("\r\n");
	    output.append("X-STARRED:0").append("\r\n");
	    output.append("N:;;;;;").append("\r\n");
	    output.append("END:VCARD").append("\r\n");
	    return output.toString();
	}

	private void writePhoneticNames(int depth) {
			if (this.phoneticFirstName != null) {
		      this.output.append("X-PHONETIC-FIRST-NAME").append(":").append(this.phoneticFirstName).append("\r\n");
		    }
		    if (this.phoneticMiddleName != null) {
		      this.output.append("X-PHONETIC-MIDDLE-NAME").append(":").append(this.phoneticMiddleName).append("\r\n");
		    }
		    if (this.phoneticLastName != null) {
		      this.output.append("X-PHONETIC-LAST-NAME").append(":").append(this.phoneticLastName).append("\r\n");
		    }
	}

	  /**
	   * Written unconditionally, so every card carries X-STARRED with the integer value, 0 by
	   * default.
	   */
	  private void writeStarred() {
		    this.output.append("X-STARRED").append(":");
		    this.output.append(this.starred);
		    this.output.append("\r\n");
	  }

	  void setPhoto(byte[] photo) {
		    this.photo = photo;
	  }
	  
	  /**
	   * Any account type containing "sim" is replaced by a fixed phone account type; other types
	   * are kept as given. A null accountType throws NullPointerException from contains.
	   */
	  void setAccount(String accountName, String accountType) {
		    this.accountName = accountName;
		    if (accountType.contains("sim")) {
		      this.accountType = "vnd.sec.contact.phone";
		    } else {
		      this.accountType = accountType;
		    }
	  }

	  /**
	   * The parameters land in differently named fields: phoneSubType becomes type, which is
	   * written after the colon and stored in data1, and number becomes url, which serves as the
	   * custom label.
	   */
	  void addPhone(String phoneSubType, String phoneTypeLabel, String number) {
		    if (this.phones == null) {
		      this.phones = new ArrayList();
		    }
		    UrlRecord phone = new UrlRecord();
		    phone.type = phoneSubType;
		    phone.label = phoneTypeLabel;
		    phone.url = number;
		    this.phones.add(phone);
	  }
	  
	  void addOrganization(String orgName, String orgTypeLabel, String orgType, String title, String department, String officeLocation, String jobDescription) {
		    if (this.organizations == null) {
		      this.organizations = new ArrayList();
		    }
		    OrgEntry org = new OrgEntry();
		    org.orgName = orgName;
		    org.orgTypeLabel = orgTypeLabel;
		    org.orgType = orgType;
		    org.title = title;
		    org.department = department;
		    org.officeLocation = officeLocation;
		    org.jobDescription = jobDescription;
		    this.organizations.add(org);
	  }
	  
	  /**
	   * Maps the address parts onto ContactRecord fields: subtype to title, label to note,
	   * displayName to organization, formattedAddress to fullName, street to phone, city to photo,
	   * region to im and postCode to email. writeAddresses and persistContact2 read them back
	   * under those field names.
	   */
	  void addAddress(String addressSubType, String addressTypeLabel, String address, String displayName, String formattedAddress, String street, String city, String region, String postCode) {
		    if (this.addresses == null) {
		      this.addresses = new ArrayList();
		    }
		    ContactRecord addressObj = new ContactRecord();
		    addressObj.title = addressSubType;
		    addressObj.note = addressTypeLabel;
		    addressObj.address = address;
		    addressObj.organization = displayName;
		    addressObj.fullName = formattedAddress;
		    addressObj.phone = street;
		    addressObj.photo = city;
		    addressObj.im = region;
		    addressObj.email = postCode;
		    this.addresses.add(addressObj);
	  }
	  
	  /**
	   * Stores the name parts in PhoneRecord fields: namePrefix to typeCode, middleName to label,
	   * fullName to extension, givenName to number and familyName to countryCode. Each call
	   * replaces any earlier name and all three phonetic parts.
	   */
	  void setName(String namePrefix, String middleName, String fullName, String givenName, String familyName, String phoneticGivenName, String phoneticMiddleName, String phoneticFamilyName) {
		    this.structuredName = new PhoneRecord();
		    this.structuredName.label = middleName;
		    this.structuredName.typeCode = namePrefix;
		    this.structuredName.extension = fullName;
		    this.structuredName.number = givenName;
		    this.structuredName.countryCode = familyName;
		    this.phoneticLastName = phoneticFamilyName;
		    this.phoneticFirstName = phoneticGivenName;
		    this.phoneticMiddleName = phoneticMiddleName;
	  }
	  
	  void setStarred(int starred) {
		    this.starred = starred;
	  }
	  
	  /**
	   * custom is stored as the handle (city), protocolString as the protocol code (country) and
	   * name as the custom protocol (street).
	   */
	  void addIm(String custom, String protocolString, String name) {
		    if (this.instantMessages == null) {
		      this.instantMessages = new ArrayList();
		    }
		    AddressRecord im = new AddressRecord();
		    im.city = custom;
		    im.country = protocolString;
		    im.street = name;
		    this.instantMessages.add(im);
	  }
	  
	  /**
	   * emailSubType ends up as the custom label text and emailLabel as the type code; writeEmails
	   * and persistContact2 both parse label as an integer.
	   */
	  void addEmail(String emailAddress, String emailSubType, String emailLabel) {
		    if (this.emails == null) {
		      this.emails = new ArrayList();
		    }
		    EmailRecord email = new EmailRecord();
		    email.type = emailSubType;
		    email.address = emailAddress;
		    email.label = emailLabel;
		    this.emails.add(email);
	  }
	  
	  void addNote(String note) {
		    if (this.notesList == null) {
		      this.notesList = new ArrayList();
		    }
		    this.notesList.add(note);
	  }
	  
	  void setBirthday(String birthday) {
		    this.birthday = birthday;
	  }
	  
	  void setAnniversary(String anniversary) {
		    this.anniversary = anniversary;
	  }
	  
	  void setSipAddress(String sipAddress) {
		    this.sipAddress = sipAddress;
	  }
	  
	  void addNickname(String nickName) {
		    if (this.nicknames == null) {
		      this.nicknames = new ArrayList();
		    }
		    this.nicknames.add(nickName);
	  }
	  
	  void addWebsite(String website) {
		    if (this.websites == null) {
		      this.websites = new ArrayList();
		    }
		    this.websites.add(website);
	  }
	  
	  void setGroups(String group) {
		    this.groups = group;
	  }

	  /**
	   * Emits one TEL line per phone whose type is non-null; other phones are skipped. The TYPE
	   * text comes from the code in label: a null or empty label gives Unknown, a listed code
	   * gives its table text, code 0 gives the upper-cased custom label in url, and anything else,
	   * non-numeric text included, gives CUSTOM.
	   */
	  private void writePhones(int depth) {
		    if (this.phones != null) {
		      for (UrlRecord phone : this.phones) {
		        if (phone.type != null) {
		          // The escaped value is stored back into the record, so later reads of phone.type
		          // see the escaped text.
		          phone.type = ContactVcfHelper.escapeSemicolon(phone.type);
		          String typeLabel="";
		          if (phone.label == null || phone.label.equals("")) {
		        	  typeLabel = "Unknown";
		          } else {
		        	int phoneType;
			        try {
			          phoneType = Integer.parseInt(phone.label);
			        } catch (NumberFormatException e) {
			        	phoneType = -1;
			        }
		        	// Examples: label "17" gives TEL;TYPE=WORK;CELL:..., label "0" with url "fax2"
		        	// gives TYPE=FAX2, and label "x" parses to -1 and gives TYPE=CUSTOM. Code 0
		        	// with a null url throws NullPointerException.
		        	typeLabel = phoneTypeNames.containsKey(Integer.valueOf(phoneType)) ? phoneTypeNames.get(Integer.valueOf(phoneType)) : (phoneType == 0) ? phone.url.toUpperCase() : "CUSTOM";;
		          }

		          this.output.append("TEL").append(";TYPE=").append(typeLabel).append(":").append(phone.type).append("\r\n");
		        }
		      }
		    }
	  }
	  
	  /**
	   * Emits an ORG line for each organization with a name, followed by optional TITLE,
	   * DEPARTMENT, OFFICE_LOCATION and JOB_DESCRIPTION lines, so each entry's details stay
	   * grouped after its ORG line.
	   */
	  private void writeOrganizations(int depth) {
		    if (this.organizations != null) {
		      for (OrgEntry org : this.organizations) {
		        if (org.orgName != null) {
		          org.orgName = ContactVcfHelper.escapeSemicolon(org.orgName);
		          String orgLabel = "CUSTOM";
		          if (org.orgTypeLabel == null) {
		        	  orgLabel = "Unknown";
		          } else {
		        	  // A non-numeric type label throws NumberFormatException, which ends toVCard.
		        	  // Code 1 gives WORK, 2 gives OTHER, 0 gives the upper-cased orgType, and any
		        	  // other code gives CUSTOM.
		        	  int orgTypelabel = Integer.parseInt(org.orgTypeLabel);
			          orgLabel = orgTypeNames.containsKey(orgTypelabel) ? orgTypeNames.get(orgTypelabel) : (orgTypelabel == 0) ? org.orgType.toUpperCase() : "CUSTOM";
		          }

		          this.output.append("ORG").append(";TYPE=").append(orgLabel).append(":").append(org.orgName).append("\r\n");
		          if (org.title != null) {
		            this.output.append("TITLE").append(":").append(org.title).append("\r\n");
		          }
		          if (org.department != null) {
		            this.output.append("DEPARTMENT").append(":").append(org.department).append("\r\n");
		          }
		          if (org.officeLocation != null) {
		            this.output.append("OFFICE_LOCATION").append(":").append(org.officeLocation).append("\r\n");
		          }
		          if (org.jobDescription != null) {
		            this.output.append("JOB_DESCRIPTION").append(":").append(org.jobDescription).append("\r\n");
		          }
		        }
		      }
		    }
	  }

	  /**
	   * Emits one ADR line per address, with no filter on empty records. The TYPE comes from the
	   * code in title: null gives Unknown, 1 to 3 give the table name, 0 gives the upper-cased
	   * custom label in note, and any other number gives CUSTOM. A non-numeric title throws
	   * NumberFormatException.
	   */
	  private void writeAddresses(int depth) {
		    if (this.addresses != null) {
		      for (ContactRecord addr : addresses) {
		    	String addLabel = "CUSTOM";
		    	if (addr.title == null){
		    		addLabel = "Unknown";
		    	} else {
		    		int addrIntLabel = Integer.parseInt(addr.title);
			  		addLabel = addressTypeNames.containsKey(addrIntLabel) ? addressTypeNames.get(addrIntLabel) : (addrIntLabel == 0) ? addr.note.toUpperCase() : "CUSTOM";
		    	}

		        // Newlines are escaped before semicolons in each part, and the results are kept in
		        // the record. Semicolons must be escaped because they separate the ADR components.
		        addr.email = ContactVcfHelper.escapeNewline(addr.email);
		        addr.address = ContactVcfHelper.escapeNewline(addr.address);
		        addr.organization = ContactVcfHelper.escapeNewline(addr.organization);
		        addr.fullName = ContactVcfHelper.escapeNewline(addr.fullName);
		        addr.phone = ContactVcfHelper.escapeNewline(addr.phone);
		        addr.photo = ContactVcfHelper.escapeNewline(addr.photo);
		        addr.im = ContactVcfHelper.escapeNewline(addr.im);
		        addr.email = ContactVcfHelper.escapeSemicolon(addr.email);
		        addr.address = ContactVcfHelper.escapeSemicolon(addr.address);
		        addr.organization = ContactVcfHelper.escapeSemicolon(addr.organization);
		        addr.fullName = ContactVcfHelper.escapeSemicolon(addr.fullName);
		        addr.phone = ContactVcfHelper.escapeSemicolon(addr.phone);
		        addr.photo = ContactVcfHelper.escapeSemicolon(addr.photo);
		        addr.im = ContactVcfHelper.escapeSemicolon(addr.im);
		        // Component order is organization, an always-empty slot, then address, phone,
		        // photo, im, email and fullName. In addAddress's terms, that is
		        // displayName;;address;street;city;region;postCode;formattedAddress.
		        this.output.append("ADR").append(";TYPE=").append(addLabel).append(":");
		        this.output.append(addr.organization);
		        this.output.append(";");
		        this.output.append(";");
		        this.output.append(addr.address);
		        this.output.append(";");
		        this.output.append(addr.phone);
		        this.output.append(";");
		        this.output.append(addr.photo);
		        this.output.append(";");
		        this.output.append(addr.im);
		        this.output.append(";");
		        this.output.append(addr.email);
		        this.output.append(";");
		        this.output.append(addr.fullName);
		        this.output.append("\r\n");
		      }
		    }
	  }
	  
	  /**
	   * Writes N: followed by five slots, each ending in a semicolon, in the order label,
	   * typeCode, extension, number, countryCode. A null part leaves its slot empty, so a missing
	   * name gives N:;;;;;, which matches emptyCardTemplate.
	   */
	  private void writeName(int depth) {
		    this.output.append("N:");
		    if ((this.structuredName != null) && (this.structuredName.label != null)) {
		      this.structuredName.label = ContactVcfHelper.escapeSemicolon(this.structuredName.label);
		      this.output.append(this.structuredName.label).append(";");
		    } else {
		      this.output.append(";");
		    }
		    if ((this.structuredName != null) && (this.structuredName.typeCode != null)) {
		      this.structuredName.typeCode = ContactVcfHelper.escapeSemicolon(this.structuredName.typeCode);
		      this.output.append(this.structuredName.typeCode).append(";");
		    } else {
		      this.output.append(";");
		    }
		    if ((this.structuredName != null) && (this.structuredName.extension != null)) {
		      this.structuredName.extension = ContactVcfHelper.escapeSemicolon(this.structuredName.extension);
		      this.output.append(this.structuredName.extension).append(";");
		    } else {
		      this.output.append(";");
		    }
		    if ((this.structuredName != null) && (this.structuredName.number != null)) {
		      this.structuredName.number = ContactVcfHelper.escapeSemicolon(this.structuredName.number);
		      this.output.append(this.structuredName.number).append(";");
		    } else {
		      this.output.append(";");
		    }
		    if ((this.structuredName != null) && (this.structuredName.countryCode != null)) {
		      this.structuredName.countryCode = ContactVcfHelper.escapeSemicolon(this.structuredName.countryCode);
		      this.output.append(this.structuredName.countryCode).append(";");
		    } else {
		      this.output.append(";");
		    }
		    this.output.append("\r\n");
	  }
	  
	  /**
	   * Writes one EMAIL line per entry that has an address. TYPE is Unknown for a null label;
	   * otherwise it is chosen from the integer in label: a listed code gives its name, code 0
	   * gives the upper-cased custom type (or CUSTOM when that is null), and any other code gives
	   * CUSTOM. A non-numeric label throws NumberFormatException.
	   */
	  private void writeEmails(int depth) {
		    if (this.emails != null) {
		      for (EmailRecord email : emails) {
		        if (email.address != null) {
		          String emailLabel = "CUSTOM";
		          if (email.label == null){
		        	  emailLabel = "Unknown";
		          } else {
		        	int emailIntLabel = Integer.parseInt(email.label);
		          	// Examples: label "2" gives EMAIL;TYPE=WORK:..., label "0" with type "school"
		          	// gives TYPE=SCHOOL, and label "9" gives TYPE=CUSTOM.
		          	emailLabel = emailTypeNames.containsKey(Integer.valueOf(emailIntLabel)) ? emailTypeNames.get(Integer.valueOf(emailIntLabel)) : (emailIntLabel == 0) ? (email.type != null) ? email.type.toUpperCase() : "CUSTOM" : "CUSTOM";
		          }

		          this.output.append("EMAIL").append(";TYPE=").append(emailLabel)
		            .append(":").append(email.address).append("\r\n");
		        }
		      }
		    }
	  }
	  
	  /**
	   * Writes X-QH-IM;PROVIDER=name:handle for each entry with a handle in city. The provider
	   * name comes from the code in country, e.g. "6" gives ICQ. A null code gives Unknown, an
	   * unlisted code gives CUSTOM, and non-numeric text throws NumberFormatException.
	   */
	  private void writeInstantMessages(int depth) {
		    if (this.instantMessages != null) {
		      for (AddressRecord i : this.instantMessages) {
		        if (i.city != null) {
		          String iMLabel = "CUSTOM";
		          if (i.country == null){
		        	  iMLabel = "Unknown";
		          } else {
		        	  	int iMIntLabel = Integer.parseInt(i.country);
		        	  	iMLabel = imTypeNames.containsKey(Integer.valueOf(iMIntLabel)) ? imTypeNames.get(Integer.valueOf(iMIntLabel)) : (iMIntLabel == 0) ? i.street.toUpperCase() : "CUSTOM";
		          }

		          this.output.append("X-QH-IM").append(";PROVIDER=").
		          append(iMLabel).
		          append(":").
		          append(i.city).
		          append("\r\n");
		        }
		      }
		    }
	  }

	  private void writeBirthday(int depth) {
		    if (this.birthday != null) {
		      this.output.append("BDAY").append(":").append(this.birthday).append("\r\n");
		    }
	  }

	  private void writeAccount(int depth) {
		    if (this.accountName != null) {
		      this.output.append("X-ACC-NAME").append(":").append(this.accountName).append("\r\n");
		    }
		    if (this.accountType != null) {
		      this.output.append("X-ACC-TYPE").append(":").append(this.accountType).append("\r\n");
		    }
	  }

	  private void writeAnniversary(int depth) {
		    if (this.anniversary != null) {
		      this.output.append("X-ANNIVERSARY").append(":").append(this.anniversary).append("\r\n");
		    }
	  }

	  private void writeSipAddress(int depth) {
		    if (this.sipAddress != null) {
		      this.output.append("X-SIPADDR").append(":").append(this.sipAddress).append("\r\n");
		    }
	  }  
	  

	  private void writeGroups(int depth) {
		    if (this.groups != null) {
		      this.output.append("X-GROUP").append(":").append(this.groups).append("\r\n");
		    }
	  }

	  /**
	   * Newlines in each note are escaped so the note stays on one NOTE line; persistContact2
	   * reverses this with unescapeNewline.
	   */
	  private void writeNotes(int depth) {
		    if (this.notesList != null) {
		      for (String note : this.notesList) {
		        if (note != null) {
		          note = ContactVcfHelper.escapeNewline(note);
		          this.output.append("NOTE").append(":").append(note).append("\r\n");
		        }
		      }
		    }
	  }
	  
	  /**
	   * Nicknames are written without escaping; null entries are skipped.
	   */
	  private void writeNicknames(int depth) {
		    if (this.nicknames != null) {
		      for (String nickname : this.nicknames) {
		        if (nickname != null) {
		          this.output.append("NICKNAME").append(":").append(nickname).append("\r\n");
		        }
		      }
		    }
	  }
	  
	  private void writeWebsites(int depth) {
		    if (this.websites != null) {
		      for (String website : this.websites) {
		        if (website != null) {
		          // Every website is labelled TYPE=OTHER.
		          this.output.append("URL").append(";TYPE=").append("OTHER").append(":").append(website).append("\r\n");
		        }
		      }
		    }
	  }
	  
	  /**
	   * Base64-encodes the photo bytes and appends a PHOTO line whose TYPE is derived from the
	   * MIME type. Encoding 1 writes the QhBase64 form with the data on a folded line, 2 writes
	   * ENCODING=b inline, and any other value writes only the PHOTO;TYPE prefix with no data or
	   * line end.
	   */
	  private void writePhoto(byte[] photo, String photoType, int encoding) {
		    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		    ByteArrayInputStream inStream = new ByteArrayInputStream(photo);
		    String encodedPhoto = "";
		    try {
				Base64Encoder.copyStream(inStream, outStream,
						false);
		    	// On any failure other than SecurityException, the encoded text stays empty and
		    	// the PHOTO line is still written.
		    	encodedPhoto = outStream.toString();
		    } catch (SecurityException secExp) {
		    	throw secExp;
			} catch (Exception e) {
			}
		    // When no MIME type is known, JPEG is assumed.
		    if (photoType == null) {
		    	photoType = "image/jpeg";
		    }
		    String type;
		    // indexOf > 0 requires the keyword to appear after the first character, which holds
		    // for strings such as image/jpeg.
		    if(photoType.indexOf("jpeg") > 0)
		    	type = "JPEG";
		    else if(photoType.indexOf("gif") > 0)
		    	type = "GIF";
		    else if(photoType.indexOf("bmp") > 0)
		    	type = "BMP";
		    else {
		    	// Other types keep everything from the slash onward, so image/png gives /PNG with
		    	// the slash included. A type with no slash makes indexOf return -1, and substring
		    	// then throws.
		    	int st 	= photoType.indexOf("/");
				int end = photoType.length();
		    	type = photoType.substring(st, end);
		    	type = type.toUpperCase();
		    }
		    
		    this.output.append("PHOTO").append(";TYPE=").append(type);

		    switch (encoding)
		    {
		    case 1:
		      // The CRLF and space after the colon put the data on a continuation line;
		      // parseVCard's unfolding joins it back onto the PHOTO line, and it then reads
		      // further base64 lines.
		      this.output.append(";ENCODING=QhBase64:").append("\r\n ").append(encodedPhoto).append("\r\n");
		      break;
		    case 2:
		      this.output.append(";ENCODING=b:").append(encodedPhoto).append("\r\n");
		    }
	  }
	  
	  private void writeUid(int depth) {
		 }

	  private void writeAggregationMode(int depth) {
		    this.output.append("AGGREGATIONMODE").append(":").append(this.aggregationMode).append("\r\n");
	  }

	  /**
	   * Parses the text into this instance and inserts it as a new contact, returning the provider
	   * contact id. Persisting runs whatever parseVCard returns; any exception other than
	   * SecurityException, which is rethrown, leaves the result at 0.
	   */
	  int importFromString(String vcard, Context context) {
		    BufferedReader reader = new BufferedReader(new StringReader(vcard));
		    int contactId = 0;
		    try {
		      parseVCard(reader);
		      contactId = persistContact2(-1, context);
		    } catch (SecurityException secExp) {
		    	throw secExp;
			} catch (Exception e) {
			}
		    return contactId;
	  }

	  /**
	   * Deletes the contact with id userId first and imports only when the delete reports success;
	   * otherwise it returns 0. If the delete throws anything other than a SecurityException, the
	   * exception is ignored and the import still runs.
	   */
	  int importIfEnabled(String vcard, int userId, Context context) {
		    try {
		      if (!ContactVcfHelper.deleteContact(userId, context)) {
		        return 0;
		      }
		    } catch (SecurityException secExp) {
		    	throw secExp;
			} catch (Exception e) {
			}
		    return importFromString(vcard, context);
	  }

	  /**
	   * Reads one card. Returns -1 for empty input or when no BEGIN line appears, the running
	   * bytesRead total when END:VCARD is reached, and 0 when the input ends before END:VCARD.
	   */
	  private long parseVCard(BufferedReader reader) throws IOException {
		    this.unparsedProperties = "";
		    this.output = new StringBuilder();

		    // Skip ahead to the BEGIN line
		    String line = "";
		    line = reader.readLine();

		    if (line != null)
		    {
		      this.bytesRead += line.length();
		      // Lines before the BEGIN line are skipped but still counted in bytesRead.
		      while (!VCardPatterns.beginPattern.matcher(line).matches())
		      {
		        line = reader.readLine();
		        if (line == null) {
		          return -1L;
		        }
		        this.bytesRead += line.length();
		      }
		      // The BEGIN line itself is not dispatched; each pass reads the next logical line.
		      while (line != null)
		      {
		        line = reader.readLine();
		        if (line == null) {
		          break;
		        }
		        // Unfold continuation lines that start with a space or tab
		        try {
		          // Folded lines: after each line, the next character is peeked with mark(1) and
		          // read. While it is a space or tab, reset puts it back and the whole next line,
		          // leading whitespace included, is appended; "NOTE:ab" followed by " cd" becomes
		          // "NOTE:ab cd". The mark limit of 1 covers the single character read before each
		          // reset.
		          reader.mark(1);
		          for (int nextIntChar = reader.read(); (nextIntChar == 32) || (nextIntChar == 9); nextIntChar = reader.read())
		          {
		          	reader.reset();
		          	String nextPlainLine = reader.readLine();
		          	if (nextPlainLine != null) {
		          		line += nextPlainLine;
		          	}
		          	reader.mark(1);
		          }
		          // Un-reads the first character of the following line so the next readLine sees
		          // it.
		          reader.reset();
		        } catch (SecurityException secExp) {
		        	throw secExp;
				} catch (Exception e) {
				}
		        this.bytesRead += line.length();
		        //A new property 
		        Matcher lineMatcher = VCardPatterns.linePattern.matcher(line);
		        // Lines that do not match the name:value pattern are ignored.
		        if (lineMatcher.matches())
		        {
		          String propertyName = lineMatcher.group(1);
		          String rawPropertyValue = lineMatcher.group(2);
		          // END:VCARD, matched case-insensitively, ends the card and returns the total.
		          if ((propertyName.equalsIgnoreCase("END")) && (rawPropertyValue.equalsIgnoreCase("VCARD"))) {
		            return this.bytesRead;
		          }
		          // The first find yields the bare property name and each later find yields one
		          // parameter, kept as key or key=value. An ENCODING parameter's value also
		          // selects the decoding below. A line whose name the pattern cannot find at all
		          // is skipped.
		          Matcher propertyMatcher = VCardPatterns.paramPattern.matcher(propertyName);
		          if (!propertyMatcher.find()) {
		            continue;
		          }
		          propertyName = propertyMatcher.group(1);
		          propertyName = propertyName.toUpperCase();
		          Vector<String> params = new Vector();
		          String escapeType = "";
		          while (propertyMatcher.find()) {
		            String key = propertyMatcher.group(1);
		            String value = propertyMatcher.group(3);
		            params.add(key + (value != null ? "=" + value : ""));
		            if (key.equalsIgnoreCase("ENCODING")) {
		              escapeType = value;
		            }
		          }

		          String propertyValue = rawPropertyValue;
		          // QhBase64 data continues over the following lines, which are appended while
		          // they are non-empty, are not END:VCARD, and either match the base64 line
		          // pattern or are at most 9 characters long. The line that stops this loop has
		          // already been read, which is why END:VCARD is checked again after dispatch.
		          if ((escapeType != null) && (escapeType.equalsIgnoreCase("QhBase64")))
		          {
		            StringBuffer buffer = new StringBuffer(rawPropertyValue);
		            while (((line = reader.readLine()) != null) && (line.length() != 0) && !line.equalsIgnoreCase("END:VCARD") && ((
		              (VCardPatterns.base64LinePattern.matcher(line).matches()) || (line.length() <= 9))))
		            {
		              buffer.append(line);
		            }
		            	Base64Decoder.decode(buffer);
		            propertyValue = buffer.toString();
		          }
		          // Unhandled properties are kept as NAME:value lines in unparsedProperties, with
		          // no separator before the first entry.
		          if (!this.propertyHandlers.containsKey(propertyName)) {
		        	  LogHelper.log("CONTACT_VCF",5, "ContactEntry: Property not found" + propertyName);
		        	  if (!this.unparsedProperties.equals("")) {
		        		  this.unparsedProperties += "\n";
		        	  }
		        	  this.unparsedProperties += propertyName + ":" + propertyValue;
		          }
		          else
		          {
		            PropertyHandler propertyHandler = (PropertyHandler)this.propertyHandlers.get(propertyName);
		            if (propertyHandler != null) {
		              propertyHandler.handle(propertyName, params, propertyValue);
		            }
		          }
		          // END:VCARD may have been consumed by the base64 loop above, so it also ends the
		          // card here.
		          if ((line != null) && line.equalsIgnoreCase("END:VCARD")) {
		            this.bytesRead += line.length();
		            return this.bytesRead;
		          }
		        }
		      }
		      // The input ran out without an END:VCARD line.
		      return 0L;
		    }
		    return -1L;
	  }

	  /**
	   * Inserts the parsed fields as a new raw contact with no account and returns the aggregated
	   * contact id, or 0 on any failure other than SecurityException. All data rows go into one
	   * applyBatch call; starring and group membership need the new raw id, so they follow the
	   * batch. Each list is set to null once its rows are queued, so later calls on this instance
	   * do not queue them again.
	   */
	  private int persistContact2(int userId, Context context) {
		 
		    int contactId = 0;
			LogHelper.log("CONTACT_VCF",3, "ContactEntry: Persist Contact Start");
		    ContentResolver resolver = context.getContentResolver();
			
		    try {
		    	ContactVcfHelper.initGroups(context);

		      ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		      // Operation 0 is the raw contact row itself; every later
		      // withValueBackReference("raw_contact_id", 0) takes its id from this insert's
		      // result.
		      ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		      builder.withValue("account_type", null);
		      builder.withValue("account_name", null);
		      operationList.add(builder.build());

		      if (this.phones != null) {
		        for (UrlRecord p : phones) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/phone_v2");

		          // Phones with a null type are skipped. The code in label must be numeric;
		          // otherwise parseInt throws, the whole batch is abandoned and 0 is returned. A
		          // listed code goes to data2 as-is; an unlisted one is stored as 0, with url as
		          // the custom label in data3 (an empty string if url is null).
		          if (p.type != null) {
		        	boolean isPhoneTypeInBook = false;
		        	if(phoneTypeNames.containsKey(Integer.parseInt(p.label))) {
		        		  values.put("data2", Integer.parseInt(p.label));
				          isPhoneTypeInBook = true;
		        	}
		        	  
			          if (!isPhoneTypeInBook) {
			            values.put("data2", 0);
			            if (p.url == null) {
			              p.url = "";
			            }
			            values.put("data3", p.url);
			          }
			          values.put("data1", p.type);
			          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			            .withValueBackReference("raw_contact_id", 0)
			            .withValues(values)
			            .build());
		          }
		        }
		        this.phones = null;
		      }

		      if (this.photo != null) {
		    	  try {
				        ContentValues values = new ContentValues();
				        values.put("mimetype", "vnd.android.cursor.item/photo");
				        // The photo bytes are stored unencoded in data15.
				        values.put("data15", this.photo);

				        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				          .withValueBackReference("raw_contact_id", 0)
				          .withValues(values)
				          .build());
		    	  } catch (SecurityException secExp) {
					    	throw secExp;
						}
				catch (Exception e) {
				}
		        this.photo = null;
		      }

		      // Queues one name row when any name part exists. Fields map as label to data3,
		      // typeCode to data2, extension to data5, number to data4, countryCode to data6, and
		      // the phonetic first, middle and last names to data7, data8 and data9. Null parts
		      // are left out of the row.
		      if ((this.structuredName != null) || 
		        (this.phoneticFirstName != null) || 
		        (this.phoneticMiddleName != null) || 
		        (this.phoneticLastName != null)) {
		        ContentValues values = new ContentValues();
		        values.put("mimetype", "vnd.android.cursor.item/name");
		        if (this.structuredName.label != null) {
		          values.put("data3", this.structuredName.label);
		        }

		        if (this.structuredName.typeCode != null) {
		          values.put("data2", this.structuredName.typeCode);
		        }

		        if (this.structuredName.extension != null) {
		          values.put("data5", this.structuredName.extension);
		        }

		        if (this.structuredName.number != null) {
		          values.put("data4", this.structuredName.number);
		        }

		        if (this.structuredName.countryCode != null) {
		          values.put("data6", this.structuredName.countryCode);
		        }

		        if (this.phoneticFirstName != null) {
		          values.put("data7", this.phoneticFirstName);
		        }

		        if (this.phoneticMiddleName != null) {
		          values.put("data8", this.phoneticMiddleName);
		        }

		        if (this.phoneticLastName != null) {
		          values.put("data9", this.phoneticLastName);
		        }

		        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		          .withValueBackReference("raw_contact_id", 0)
		          .withValues(values)
		          .build());
		      }
		      if (this.organizations != null) {
		        for (OrgEntry o : organizations) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/organization");
		          // The organization's label text is matched case-insensitively against the table
		          // names, so "Work" stores code 1. Without a match, a null orgType stores code 2;
		          // otherwise code 0 is stored with orgType as the custom label in data3.
		          Iterator<Map.Entry<Integer, String>> iterator = orgTypeNames.entrySet().iterator();
		          boolean orgTypeInBook = false;
		          while (iterator.hasNext()) { 
		        	  Map.Entry<Integer, String> entry = iterator.next();
		        	  if (o.orgTypeLabel != null && o.orgTypeLabel.equalsIgnoreCase(entry.getValue())) {
		        		  orgTypeInBook = true;
		        		  values.put("data2", entry.getKey());
		        		  break;
		        	  }
		          }
		  
		          if (!orgTypeInBook) {
		            if (o.orgType == null) {
		              values.put("data2", 2);
		            } else {
		              values.put("data2", 0);
		              values.put("data3", o.orgType);
		            }
		          }
		          // orgName, title, department, officeLocation and jobDescription go to data1,
		          // data4, data5, data9 and data6 when present.
		          if (o.orgName != null) {
		            values.put("data1", o.orgName);
		          }
		          if (o.title != null) {
		            values.put("data4", o.title);
		          }
		          if (o.department != null) {
		            values.put("data5", o.department);
		          }
		          if (o.officeLocation != null) {
		            values.put("data9", o.officeLocation);
		          }
		          if (o.jobDescription != null) {
		            values.put("data6", o.jobDescription);
		          }
		          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference("raw_contact_id", 0)
		            .withValues(values)
		            .build());
		        }
		        this.organizations = null;
		      }
		      if (this.addresses != null) {
		        for (ContactRecord a : addresses) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/postal-address_v2");
		          // Addresses follow the same scheme: title is matched against the names, so
		          // "home" stores 1. Without a match, code 3 is stored when note is null;
		          // otherwise code 0 is stored with note as the custom label.
		          Iterator<Map.Entry<Integer, String>> iterator = addressTypeNames.entrySet().iterator();
		          boolean addressTypeInBook = false;
		          while (iterator.hasNext()) { 
		        	  Map.Entry<Integer, String> entry = iterator.next();
		        	  if (a.title != null && a.title.equalsIgnoreCase(entry.getValue())) {
		        		  addressTypeInBook = true;
		        		  values.put("data2", entry.getKey());
		        		  break;
		        	  }
		          }

		          if (!addressTypeInBook) {
		            if (a.note == null)
		              values.put("data2", 3);
		            else {
		              values.put("data2", 0);
		              values.put("data3", a.note);
		            }
		          }

		          // Reverses the newline escaping done on export before the parts are stored in
		          // columns data4 to data10.
		          a.phone = ContactVcfHelper.unescapeNewline(a.phone);
		          a.email = ContactVcfHelper.unescapeNewline(a.email);
		          a.address = ContactVcfHelper.unescapeNewline(a.address);
		          a.organization = ContactVcfHelper.unescapeNewline(a.organization);
		          a.fullName = ContactVcfHelper.unescapeNewline(a.fullName);
		          a.photo = ContactVcfHelper.unescapeNewline(a.photo);
		          a.im = ContactVcfHelper.unescapeNewline(a.im);

		          if (a.phone != null) {
		            values.put("data7", a.phone);
		          }
		          if (a.email != null) {
		            values.put("data10", a.email);
		          }
		          if (a.fullName != null) {
		            values.put("data6", a.fullName);
		          }
		          if (a.organization != null) {
		            values.put("data5", a.organization);
		          }
		          if (a.im != null) {
		            values.put("data9", a.im);
		          }
		          if (a.photo != null) {
		            values.put("data8", a.photo);
		          }
		          if (a.address != null) {
		            values.put("data4", a.address);
		          }
		          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference("raw_contact_id", 0)
		            .withValues(values)
		            .build());
		        }
		        this.addresses = null;
		      }
		      if (this.instantMessages != null) {
		        for (AddressRecord i : this.instantMessages) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/im");
		          // The protocol string is compared with each code's decimal text, so "3" stores
		          // protocol 3 in data5. Anything else stores -1, the provider's custom-protocol
		          // value, with street as the custom protocol name in data6 when present.
		          Iterator<Map.Entry<Integer, String>> iterator = imTypeNames.entrySet().iterator();
		          boolean imTypeInBook = false;
		          while (iterator.hasNext()) { 
		        	  Map.Entry<Integer, String> entry = iterator.next();
		        	  if (i.country != null && i.country.equalsIgnoreCase(entry.getKey().toString())) {
		        		  imTypeInBook = true;
		        		  values.put("data5", entry.getKey());
		        		  break;
		        	  }
		          }

		          if (!imTypeInBook) {
		            if (i.street == null)
		              values.put("data5", -1);
		            else {
		              values.put("data5", -1);
		              values.put("data6", i.street);
		            }
		          }
		          if (i.city != null) {
		            values.put("data1", i.city);
		          }

		          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference("raw_contact_id", 0)
		            .withValues(values)
		            .build());
		        }
		        this.instantMessages = null;
		      }
		      if (this.emails != null) {
		        for (EmailRecord e : this.emails) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/email_v2");

		          boolean isEmailTypeInBook = false;
		          
		          // The label must parse as an integer, or the exception abandons the batch. A
		          // listed code is stored in data2 as the label string itself; otherwise data2 is
		          // 0 and the custom type, if any, goes to data3.
		          if(emailTypeNames.containsKey(Integer.parseInt(e.label))) {
		        	  values.put("data2", e.label);
					  isEmailTypeInBook = true;
		          }
					  
		          if (!isEmailTypeInBook) {
		            if (e.type == null)
		              values.put("data2", 0);
		            else {
		              values.put("data2", 0);
		              values.put("data3", e.type);
		            }
		          }
		          if (e.address != null) {
		            values.put("data1", e.address);
		          }
		          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference("raw_contact_id", 0)
		            .withValues(values)
		            .build());
		        }
		        this.emails = null;
		      }

		      if (this.nicknames != null) {
		        for (String n : this.nicknames) {
		          // Null nicknames are skipped; each other nickname becomes its own row.
		          if (n != null) {
		            ContentValues values = new ContentValues();
		            values.put("mimetype", "vnd.android.cursor.item/nickname");
		            values.put("data1", n);

		            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		              .withValueBackReference("raw_contact_id", 0)
		              .withValues(values)
		              .build());
		          }
		        }
		        this.nicknames = null;
		      }
		      
		      if (this.websites != null) {
			        for (String w : this.websites) {
			          if (w != null) {
			            ContentValues values = new ContentValues();
			            values.put("mimetype", "vnd.android.cursor.item/website");
			            values.put("data1", w);

			            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
			              .withValueBackReference("raw_contact_id", 0)
			              .withValues(values)
			              .build());
			          }
			        }
			        this.websites = null;
			      }

		      builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		      // Birthday and anniversary become event rows with data2 types 3 and 1, the
		      // provider's birthday and anniversary event types. The date text is stored as given.
		      if (this.birthday != null) {
		        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
		        builder.withValueBackReference("raw_contact_id", 0);
		        builder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
		        builder.withValue("data1", this.birthday);
		        builder.withValue("data2", Integer.valueOf(3));
		        operationList.add(builder.build());
		      }
		      if (this.anniversary != null) {
		    		  builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
				        builder.withValueBackReference("raw_contact_id", 0);
				        builder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
				        builder.withValue("data1", this.anniversary);
				        builder.withValue("data2", Integer.valueOf(1));
				        operationList.add(builder.build());
		      }
		      if (this.sipAddress != null) {
		        // On API level 9 and later, the SIP address gets its own row; on earlier levels it
		        // is added as a note. This step must run before the notes loop below so the added
		        // note is queued with the others.
		        if (Build.VERSION.SDK_INT >= 9) {
		          ContentValues values = new ContentValues();
		          values.put("mimetype", "vnd.android.cursor.item/sip_address");
		          values.put("data1", this.sipAddress);

		          operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		            .withValueBackReference("raw_contact_id", 0)
		            .withValues(values)
		            .build());
		        }
		        else {
			          this.addNote("Sip Address:" + this.sipAddress);
		        }
		      }

		      if (this.notesList != null) {
		        for (String n : this.notesList) {
		          if (n != null) {
		            // writeNotes escaped the newlines; the escaping is reversed before storing.
		            n = ContactVcfHelper.unescapeNewline(n);
		            ContentValues values = new ContentValues();
		            values.put("mimetype", "vnd.android.cursor.item/note");
		            values.put("data1", n);

		            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		              .withValueBackReference("raw_contact_id", 0)
		              .withValues(values)
		              .build());
		          }
		        }
		        this.notesList = null;
		      }

		      // Result 0 belongs to the raw contact insert, so its URI carries the new raw contact
		      // id.
		      Uri rawContactUri = resolver.applyBatch("com.android.contacts", operationList)[0].uri;
		      int rawContactId = (int) ContentUris.parseId(rawContactUri);

		      // If the starred field was set to 1, then set the Starred field to 1 on the raw contact.
		      if(this.starred == 1) {
		    		ContentValues values = new ContentValues();
		    		values.put("starred", this.starred);
		    	    resolver.update(rawContactUri, values, null, null);
		      }

		      // Add group memberships
		      if (this.groups != null) {
		    	  // X-GROUP holds semicolon-separated group names, so "Friends;Work" adds two
		    	  // memberships. Each name is cleaned and resolved through getOrCreateGroupId,
		    	  // then inserted directly rather than in the batch, because the raw contact id is
		    	  // only known at this point.
		    	  String[] groupNameArray = groups.split(";");
		        for(int i=0; i < groupNameArray.length; i++) {
		        	groupNameArray[i] = ContactVcfHelper.cleanGroupName(groupNameArray[i]);
		        	String groupId = ContactVcfHelper.getOrCreateGroupId(groupNameArray[i], context);
		        	ContentValues validGroupEntry = new ContentValues();
			    	validGroupEntry.put(
			    			ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactId);
			    	validGroupEntry.put(
			    			ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId);
			        validGroupEntry.put("mimetype",
			            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			        resolver.insert(ContactsContract.Data.CONTENT_URI, validGroupEntry);
		        }

		      }

		      //Query Contact ID from Raw Contact ID.
		      Cursor c = resolver.query(
		    		    ContactsContract.RawContacts.CONTENT_URI, 
		    		    new String[] {ContactsContract.RawContacts.CONTACT_ID}, 
		    		    ContactsContract.RawContacts._ID + "=" + rawContactId, 
		    		    null, 
		    		    null);

		      // The provider aggregates each raw contact into a contact; that CONTACT_ID is read
		      // back and becomes the returned value. If no row comes back, the field keeps its
		      // earlier value.
		      if (c != null) {
		    	  if(c.moveToFirst()){
		    			  this.contactId = c.getInt(0);
		    		      c.close();
		    	  }
		      }
		      contactId = this.contactId;

		    }
		    catch (SecurityException secExp) {
		    	throw secExp;
			} catch (Exception e) {
				// Failures before applyBatch leave the provider untouched. Failures after it, for
				// example during group insertion, still return 0 even though the contact was
				// written.
				LogHelper.logException("CONTACT_VCF",5, "ContactEntry: persistContact() Exception ", e);
		    	contactId = 0;
			}
		    return contactId;
	  }
	  
	  /**
	   * A non-null uid makes toVCard call writeUid.
	   */
	  void setUid(String uid) {
		    this.uid = uid;
	  }
}

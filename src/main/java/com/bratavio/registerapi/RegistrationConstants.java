/*
 * Holds shared int and String constants as interface fields, which are implicitly public, static
 * and final. The int values fall into separate groups that reuse the same small numbers:
 * registration types, transaction types, numeric item codes, identity kinds and activation
 * methods. A value therefore has meaning only together with its group.
 */
package com.bratavio.registerapi;

public interface RegistrationConstants {

    /**
     * Registration types run from 0 to 7 without gaps.
     */
    int REGISTRATION_TYPE = 0;
    int REGISTRATION_TYPE_ACTIVATION = 1;
    int REGISTRATION_TYPE_RENEWAL = 2;
    int REGISTRATION_TYPE_FREE_TRIAL = 3;
    int REGISTRATION_TYPE_FREE_TRIAL_TO_REGISTER = 4;
    int REGISTRATION_TYPE_MARKET_ACTIVATION = 5;
    int REGISTRATION_TYPE_MARKET_RENEWAL = 6;
    int REGISTRATION_TYPE_PAID_INAPP_RENEWAL = 7;
    /**
     * Transaction types use 1 and 3; 2 is not declared.
     */
    int TRANSACTION_TYPE_RENEW = 1;
    int TRANSACTION_TYPE_PREMIUM = 3;


    String FILENAME_REGINFO = "reginfo.dat";
    String FILENAME_LOG = "register.log";
    String FILENAME_SCANCHK = "scanchk.dat";
    String FILENAME_ANDACT = "andact.dat";
    String FILENAME_HDSERIAL = "hdserial.dat";
    String FILENAME_ACTMOD = "actmod.log";
    String APP_MD5 = "md5";

    /**
     * The item codes from here through TRANSACTION_KEY cover 1 to 61 once each, but they are
     * declared out of order, with PASSWORD (37) last. The next free code is 62.
     */
    int UID = 21;

    int IMEI_NUMBER = 5;

    int INSTALLATION_NUMBER = 1;
    int PRODUCT_KEY = 3;
    int RENEWAL_KEY = 4;

    int ID_PROMOTE = 1;
    int ID_RATE = 2;

    int USER_NAME = 2;


    int MOBILE_NUMBER = 9;
    int WIFI_MACID = 8;
    int BLUETOOTH_MACID = 7;
    int SIM_NUMBER = 6;

    /**
     * Identity kinds are 1 to 4 and 7, which overlap the item codes above.
     */
    int IDENTITY_IMEI = 1;
    int IDENTITY_BLUETOOTH = 2;
    int IDENTITY_WIFI = 3;
    int IDENTITY_SIM = 4;
    int IDENTITY_UNKNOWN = 7;

    int COUNTRY_CODE = 10;
    int MAKE = 11;
    int MODEL = 12;
    int ACTIVATION_METHOD = 13;
    int EMAIL_ID = 14;
    int OS_VERSION = 15;
    int BUILD_VERSION = 16;
    int IS_MOB_OR_TAB = 17;
    int IS_SIM_PRESENT = 18;
    int RESERVED1 = 19;
    int RESERVED2 = 20;
    int IS_REGISTERED_USER = 23;
    int RENEWAL_TYPEID = 22;
    int EXPIRY_PERIOD = 24;
    int LANGUAGE_ID = 25;
    int CREATE_ACCOUNT = 27;
    int RESERVED3 = 26;
    int GCM_REGISTRATIONID = 28;
    int OFFER = 29;

    /**
     * Activation method values 1 and 2, unrelated to ACTIVATION_METHOD's item code 13.
     */
    int ACTIVATION_METHOD_SMS = 1;
    int ACTIVATION_METHOD_WEB = 2;
    String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

    int MONTHS = 30;
    int IS_TRIAL = 31;

    int CITY = 32;
    int STATE = 33;
    int COUNTRY = 34;

    int GOOGLE_PLAY = 35;
    int USER_CONSENT = 36;

    int STORE_ID = 38;
    int INVOICE_DATE = 39;
    int INVOICE_NUMBER = 40;
    int RATE = 41;
    int TAX_AMOUNT = 42;
    int NET_SALE_AMOUNT = 43;
    int FATHER_NAME = 44;
    int BIRTH_DATE = 45;
    int OTHER_DETAILS_3 = 46;

    int BACKUP_PURCHASE_ID = 47;
    int PREMIUM_START_DATE = 48;
    int PREMIUM_END_DATE = 49;
    int PREMIUM_OPTION = 50;
    int PREMIUM_TOKEN = 51;
    int PREMIUM_AUTO_RENEWAL = 52;
    int PREMIUM_ORDER_ID = 53;
    int PREMIUM_RESTORE_KEY = 54;
    int PREMIUM_VENDOR_ID = 55;
    int PREMIUM_EXPIRY_DATE = 56;
    int EXPIRY_DATE =57;
    int BACKUP_SPACE = 58;
    int BACKUP_TYPE = 59;

    int VIRUS_DB_DATE = 60;
    int TRANSACTION_KEY = 61;
    int PASSWORD = 37;

}

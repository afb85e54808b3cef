package com.bratavio.registerapi;

/** Error code constants. */
public class JsonErrorCodes {

	/** The Constant SUCCESS */
	public static final int SUCCESS = 200;

	/** The Constant EXPIRED */
	public static final int EXPIRED = 401;

	/** The Constant SUSPENDED KEY */
	public static final int SUSPENDED_KEY = 408;

	/** The Constant BLOCKED */
	public static final int BLOCKED = 409;

	/** The Constant IMEI_MISMATCH */
	public static final int IMEI_MISMATCH = 407;

	/** The Constant SIM_MISMATCH */
	public static final int SIM_MISMATCH = 406;

	/** The Constant INVALID_INSTALLATION_NUMBER */
	public static final int INVALID_INSTALLATION_NUMBER = 416;

	/** The Constant INVALID_RESTORE_KEY. */
	public static final int INVALID_RESTORE_KEY = 417;

	/** The Constant NEW_VERSION_AVAIALBLE. */
	public static final int NEW_VERSION_AVAIALBLE = 503;

	/** The Constant RESTORE_EXCEEDED. */
	public static final int RESTORE_EXCEEDED = 422;

	/** The Constant RESTORE_KEY_BLOCKED. */
	public static final int RESTORE_KEY_BLOCKED = 419;

	/** The Constant RESTORE_KEY_NOT_REGISTERED. */
	public static final int RESTORE_KEY_NOT_REGISTERED = 418;

	/** The Constant SERVER_FAILURE. */
	public static final int SERVER_FAILURE = 500;

	/** The Constant TOO_MANY_ACTIVATIONS. */
	public static final int TOO_MANY_ACTIVATIONS = 403;

	/** The Constant DALIY_LIMIT_EXCEEDED */
	public static final int DALIY_LIMIT_EXCEEDED = 426;

	/** The Constant ACTIVATE_WITHIN_DAYS */
	public static final int ACTIVATE_WITHIN_DAYS = 404;

	/** The Constant PRODUCT_KEY_DEACTIVATED. */
	public static final int PRODUCT_KEY_DEACTIVATED = 425;

	/** The Constant PIRATED_COPY */
	public static final int PIRATED_COPY = 496;

	/** The Constant NOT_ACTIVATED */
	public static final int NOT_ACTIVATED = 402;

	/** The Constant INVALID_PRODUCT_KEY. */
	public static final int INVALID_PRODUCT_KEY = 400;

	/** The Constant PREMIUM_EXPIRED */
	public static final int PREMIUM_EXPIRED = 420;

	/** The Constant OFFER_ALREADY_APPLIED */
	public static final int OFFER_ALREADY_APPLIED = 414;

	/** The Constant DUPLICATE_KEYS */
	public static final int DUPLICATE_KEYS = 421;

	/** The Constant DUPLICATE_ORDER_ID */
	public static final int DUPLICATE_ORDER_ID = 412;

	/** The Constant EMPTY_ORDER_ID */
	public static final int EMPTY_ORDER_ID = 411;

	/** The Constant RENEWAL_KEY_ALREADY_PRESENT */
	public static final int RENEWAL_KEY_ALREADY_PRESENT = 410;

	/** The Constant EXCEED_REFUND_LIMIT */
	public static final int EXCEED_REFUND_LIMIT = 413;

	/** The Constant NO_PREMIUM_FEATURES */
	public static final int NO_PREMIUM_FEATURES = 423;

	/** The Constant NO_INSURANCE_DETAILS */
	public static final int NO_INSURANCE_DETAILS = 433;

	/** The Constant ALREADY_INSURED */
	public static final int ALREADY_INSURED = 430;

	/** The Constant ALREADY_EXTENDED */
	public static final int ALREADY_EXTENDED = 431;

	/** The Constant GENERIC_FAILURE */
	public static final int GENERIC_FAILURE = 450;

	/** The Constant STATUS_CODE_FAILURE */
	public static final int STATUS_CODE_FAILURE = 0;

	/** The Constant STATUS_CODE_SUCCESS */
	public static final int STATUS_CODE_SUCCESS = 1;

	/** The Constant NO_TRANSACTION_FOUND */
	public static final int NO_TRANSACTION_FOUND = 424;

	/** The Constant INVALID_PREMIUM_OPTION */
	public static final int INVALID_PREMIUM_OPTION = 415;

	/** The Constant PRODUCT_KEY_ALREADY_USED */
	public static final int PRODUCT_KEY_ALREADY_USED = 494;
}

/*
 * Integer resource identifiers, one public constant per name; being compile-time constants, their
 * values are copied into any code that reads them.
 */
package com.bratavio.platform.privacyprotection;

public final class QuantityStringIds {
	public static final int day = 0x7f100001;
	public static final int hours = 0x7f100002;
	public static final int mins = 0x7f100004;
	public static final int missed_calls = 0x7f100005;
	public static final int new_messages = 0x7f100007;
	public static final int phone_lbl_dnd_blocked_message = 0x7f100009;
	public static final int phone_lbl_dnd_pp_private_numbers = 0x7f10000a;
	public static final int secs = 0x7f10000f;
}

/*
 * Holds a fixed display rule for each dashboard card id and answers questions about one card at a
 * time. A static initializer fills a single SparseArray with CardSpec objects when the class
 * loads. Each of the four static getters looks up the id and returns one property of the stored
 * CardSpec. No shown code changes the table after loading, so callers share it without any setup.
 */
package com.bratavio.platform.dashboard.cards;

import android.util.SparseArray;

/**
 * Holds no instance state; every member is static.
 */
public class CardSpecTable {

	// display rules keyed by dashboard card id
	private static final SparseArray<CardSpec> rules = new SparseArray<CardSpec>();

	static {
		// Each CardSpec is built from two ints and, in some entries, two booleans; entries using
		// the two-int form leave the booleans to CardSpec's own defaults. Ids run from 1 to 90
		// plus 120, and some are inserted out of numeric order, such as 73 after 35.
		rules.put(1, new CardSpec(3, 3));
		rules.put(2, new CardSpec(1, 1));
		rules.put(3, new CardSpec(1, 1, true, true));
		rules.put(4, new CardSpec(2, 1));
		rules.put(5, new CardSpec(2, 3));
		// Integer.MAX_VALUE, the largest int, is the second value for many cards, so it compares
		// above every finite second value, such as 8 for card 70.
		rules.put(6, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(7, new CardSpec(1, 4));
		rules.put(8, new CardSpec(3, 3));
		rules.put(9, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(10, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(11, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(12, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(13, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(14, new CardSpec(1, 1));
		rules.put(15, new CardSpec(0, 1, true, true));
		rules.put(16, new CardSpec(0, 2, true, true));
		rules.put(17, new CardSpec(2, 3));
		rules.put(18, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(19, new CardSpec(2, 3));
		rules.put(20, new CardSpec(1, 6));
		rules.put(21, new CardSpec(2, 2));
		rules.put(22, new CardSpec(2, 2));
		rules.put(23, new CardSpec(2, 2));
		rules.put(24, new CardSpec(3, 2));
		rules.put(25, new CardSpec(3, 2));
		rules.put(26, new CardSpec(3, 2));
		rules.put(27, new CardSpec(2, 2));
		rules.put(28, new CardSpec(4, 2));
		rules.put(29, new CardSpec(0, 4));
		rules.put(30, new CardSpec(3, 2));
		rules.put(31, new CardSpec(2, 2));
		rules.put(32, new CardSpec(1, 6));
		rules.put(33, new CardSpec(1, 2));
		rules.put(34, new CardSpec(1, 2));
		rules.put(35, new CardSpec(1, 2));
		rules.put(73, new CardSpec(1, 2));
		rules.put(36, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(37, new CardSpec(2, 1));
		rules.put(38, new CardSpec(2, 1));
		rules.put(39, new CardSpec(1, 3));
		rules.put(40, new CardSpec(1, 3));
		rules.put(41, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(42, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(43, new CardSpec(1, 7));
		rules.put(44, new CardSpec(1, 7));
		rules.put(45, new CardSpec(1, 7));
		rules.put(46, new CardSpec(1, 7));
		rules.put(47, new CardSpec(2, 4));
		rules.put(48, new CardSpec(1, 7));
		rules.put(49, new CardSpec(2, 5));
		rules.put(50, new CardSpec(1, 4));
		rules.put(51, new CardSpec(1, Integer.MAX_VALUE));
		rules.put(52, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(53, new CardSpec(1, 4));
		rules.put(54, new CardSpec(2, 5));
		rules.put(55, new CardSpec(2, 5));
		rules.put(56, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(57, new CardSpec(2, 2));
		rules.put(58, new CardSpec(4, Integer.MAX_VALUE));
		rules.put(70, new CardSpec(1, 8));
		rules.put(59, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(60, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(61, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(62, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(63, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(64, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(65, new CardSpec(4, Integer.MAX_VALUE, true, false));
		rules.put(67, new CardSpec(4, Integer.MAX_VALUE, true, false));
		rules.put(66, new CardSpec(2, 3));
		rules.put(68, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(69, new CardSpec(2, Integer.MAX_VALUE));
		rules.put(71, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(72, new CardSpec(1, Integer.MAX_VALUE));
		rules.put(74, new CardSpec(0, 3, true, true));
		rules.put(75, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(76, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(77, new CardSpec(0, 2, true, false));
		rules.put(78, new CardSpec(2, Integer.MAX_VALUE));
		rules.put(79, new CardSpec(0, 3, true, true));
		rules.put(80, new CardSpec(0, 3, true, true));
		rules.put(81, new CardSpec(0, 3, true, true));
		rules.put(82, new CardSpec(0, 3, true, true));
		rules.put(84, new CardSpec(3, Integer.MAX_VALUE));
		rules.put(120, new CardSpec(2, 1));
		rules.put(83, new CardSpec(0, 6, true, false));
		rules.put(85, new CardSpec(0, 5, false, false));
		rules.put(86, new CardSpec(2, Integer.MAX_VALUE, false, false));
		rules.put(88, new CardSpec(2, Integer.MAX_VALUE, false, false));
		rules.put(87, new CardSpec(2, 2, false, false));
		rules.put(89, new CardSpec(0, 3, true, true));
		rules.put(90, new CardSpec(2, Integer.MAX_VALUE));
	}

	/**
	 * Looks up the spec for cardId and returns its priority. The id must be one registered above:
	 * SparseArray.get returns null for an unknown id such as 91, and the call then throws
	 * NullPointerException; the same holds for the three getters below.
	 */
	public static int getPriority(int cardId) {
		return rules.get(cardId).getPriority();
	}

	/**
	 * Returns the order value stored for cardId, under the same registered-id precondition.
	 */
	public static int getOrder(int cardId) {
		return rules.get(cardId).getOrder();
	}

	public static boolean isCritical(int cardId) {
		return rules.get(cardId).isCritical();
	}
	
	public static boolean isDismissible(int cardId) {
		return rules.get(cardId).isDismissible();
	}
	
}

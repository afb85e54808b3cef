/*
 * Holds one package-private int, index, which starts at Java's default 0.
 */
package com.bratavio.cloudscan;

public class SlotIndex {

	int index;
	
}

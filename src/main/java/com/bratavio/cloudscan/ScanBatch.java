/*
 * Holder for a batch index, -1 until set, a value list and a completion flag.
 */
package com.bratavio.cloudscan;

import java.util.ArrayList;

public class ScanBatch {

	public  int batchIndex            = -1;
	
	public ArrayList <Integer> values = null;
	
	public boolean complete           = false;
}

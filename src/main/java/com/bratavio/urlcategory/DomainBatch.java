/*
 * Groups a list of domains with a start and an end time for the batch.
 */
package com.bratavio.urlcategory;

import java.util.ArrayList;

class DomainBatch {
	public ArrayList<Domain> domains;
	public long startTime;
	public long endTime;	
}

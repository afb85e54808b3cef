/*
 * Tests whether a string is null or holds only characters that trim removes.
 */
package com.bratavio.urlcategory;

public class StringUtils {
	
	
	public static boolean isBlank(String musicCheck){
		return musicCheck==null ||musicCheck.trim().equals("") ? true : false ;
	}

}

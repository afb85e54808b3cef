package com.bratavio.websec;

/**
 * Name and id of one web category, as the engine hands them to the UI.
 */
public class WSCategoryName {
	public String strCategoryName;
	public int categoryId;
}

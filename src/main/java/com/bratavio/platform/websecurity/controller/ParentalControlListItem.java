/*
 * Holds one web-filter category row: a numeric id, a display label and a selected flag that
 * callers can read or flip. toString renders all three fields for logging.
 */
package com.bratavio.platform.websecurity.controller;

public class ParentalControlListItem 
{
	private String categoryName = "";
	private int categoryId;
	private boolean selected;

	public ParentalControlListItem( int categoryId, String categoryName, boolean selected )
	{
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.selected = selected;
	}
	
	public String getCategoryName()
	{
		return categoryName;
	}
	
	public boolean isSelected ()
	{
		return selected;
	}
	
	public void toggleSelected()
	{
		// The selected flag is the only field with a mutator. Id and label stay as the constructor
		// set them, so a row changes only by toggling.
		selected = !selected;
	}
	
	public int getCategoryId()
	{
		return categoryId;
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "Parental Control List Item : { " );
		builder.append( "Category Name:" );
		builder.append( categoryName );
		builder.append( ", " );
		builder.append( "Category ID:" );
		builder.append( categoryId );
		builder.append( ", " );
		builder.append( "isSelected:" );
		builder.append( selected );
		builder.append( " }" );
		return builder.toString();
	}
}

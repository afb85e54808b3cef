/*
 * A URL category; only the id has accessors, while the name and description are read solely by
 * toString and are assigned by no method here.
 */
package com.bratavio.urlcategory;

public class Category {

	private int categoryId;

	private String categoryName;

	private String categoryDescription;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	@Override
	public String toString() {
		return "Category{" +
				"categoryId=" + categoryId +
				", categoryName='" + categoryName + '\'' +
				", categoryDescription='" + categoryDescription + '\'' +
				'}';
	}
}

package com.bratavio.sdk.securedelete;

public interface SecureDeleteListener {

	        /**
	         * Called when the state of a category is changed
	         *
	         * @param category The category flag
	         * @param status   Result of the category
	         */
	        public void onCategoryStateChanged(int category, WipeResult status);

	        /**
	         * Called to deliver progress for a category
	         *
	         * @param category The category flag
	         * @param status   Result of the category
	         */
	        public void onCategoryProgress(int category, WipeResult status);

	        /**
	         * Called when secure deletion is complete
	         * Check each individual categories in the status parameter and decide on whether
	         * Deletion was successful or not
	         */
	        public void onDeletionComplete(SecureDeleteStatus status);
	    }

/*
 * Three list operations: loading, adding and removing entries.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

public enum ListAction {
	LOAD,
	ADD,
	REMOVE;
}

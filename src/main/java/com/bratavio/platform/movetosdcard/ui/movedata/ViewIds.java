/*
 * Declares an empty package-private class with no members.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

class ViewIds {
}

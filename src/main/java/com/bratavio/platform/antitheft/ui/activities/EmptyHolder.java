/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratavio.platform.antitheft.ui.activities;

class EmptyHolder {

}

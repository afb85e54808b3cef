/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bratavio.platform.license.services;

class ServiceUtilHolder {

}

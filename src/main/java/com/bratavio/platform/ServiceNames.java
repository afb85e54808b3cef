/*
 * Holds a service interface name stored as Base64, decoded once when the class initializes.
 */
package com.bratavio.platform;

import com.bratavio.lib.util.encoding.Base64Util;

public class ServiceNames {
    public static final String encodedServiceName =
        new String(Base64Util.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U="));
}

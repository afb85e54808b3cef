/*
 * Holds a list of ScanInfo entries in a single public field that starts out null.
 */
package com.bratavio.cloud;

import java.util.ArrayList;

public class ItemList {
    public ArrayList<ScanInfo> items = null;
}

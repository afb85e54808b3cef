/*
 * Supplies history, active and pending entry lists of strings, each in a no-argument form and a
 * form taking an int count.
 */
package com.bratavio.platform.license.backend;

import java.util.ArrayList;

public interface StringListProvider {
    public ArrayList<String> getHistoryEntries();
    public ArrayList<String> getHistoryEntries(int count);
    public ArrayList<String> getActiveEntries();
    public ArrayList<String> getActiveEntries(int count);
    public ArrayList<String> getPendingEntries();
    public ArrayList<String> getPendingEntries(int count);
}

/*
 * Accepts a file only when its lowercased name appears in the given list, so list entries must be
 * lowercase to match.
 */
package com.bratavio.platform.documentvault.storage;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

final class NameInListFilter implements FileFilter {
    final List names;

    NameInListFilter(List list) {
        names = list;
    }

    @Override
    public boolean accept(File file) {
        return names.contains(file.getName().toLowerCase());
    }

}

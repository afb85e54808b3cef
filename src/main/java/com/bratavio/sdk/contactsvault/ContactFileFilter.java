/*
 * A FilenameFilter whose accept test ignores the directory and uses only the name.
 */
package com.bratavio.sdk.contactsvault;

import java.io.File;
import java.io.FilenameFilter;

final class ContactFileFilter implements FilenameFilter
{

    @Override
    public boolean accept(File file, String s)
    {
        return s.endsWith(s);
    }
}

package com.bratavio.lib.util.zip;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks downloaded archives (the scan engine files).
 */
public class ZipHelper {

    /** Archive format of decompress: a ZIP archive. */
    public static final short FORMAT_ZIP = 1;

    /**
     * Unpacks the archive dir/fileName into dir. Returns false when the archive is missing or the
     * format is not ZIP; throws CompressionException when the archive is damaged or an entry would
     * land outside dir.
     */
    public static boolean decompress(Context context, short format, String fileName, String dir)
            throws CompressionException {
        File archive = new File(dir, fileName);
        if (format != FORMAT_ZIP || !archive.isFile()) {
            return false;
        }
        File target = new File(dir);
        try {
            String root = target.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
            try {
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(target, entry.getName());
                    if (!out.getCanonicalPath().startsWith(root)) {
                        throw new CompressionException("Entry outside the target: " + entry.getName(), null);
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                zip.close();
            }
            return true;
        } catch (IOException e) {
            throw new CompressionException("Cannot unpack " + fileName, e);
        }
    }
}

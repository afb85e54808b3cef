package com.bratavio.platform.utils;

import android.content.res.AssetManager;

import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies asset folders and files into the app's directories (the scan engine files).
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Copies the asset folder (with its subfolders) into the directory; an asset file is copied
     * into the directory under its own name. Existing files are overwritten.
     */
    public static void copyAssetTree(String assetPath, String destDir) throws IOException {
        AssetManager assets = ApplicationManager.getAppContext().getAssets();
        String[] children = assets.list(assetPath);
        File dir = new File(destDir);
        dir.mkdirs();
        if (children == null || children.length == 0) {
            String name = assetPath.substring(assetPath.lastIndexOf('/') + 1);
            copy(assets.open(assetPath), new File(destDir, name));
            return;
        }
        for (String child : children) {
            String childAsset = assetPath + "/" + child;
            String[] grandChildren = assets.list(childAsset);
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssetTree(childAsset, new File(dir, child).getAbsolutePath());
            } else {
                copy(assets.open(childAsset), new File(dir, child));
            }
        }
    }

    /**
     * Copies the file, or the directory with its content, into the directory under its own name.
     */
    public static void copyDirectory(String srcPath, String destDir) throws IOException {
        File src = new File(srcPath);
        File target = new File(destDir, src.getName());
        if (src.isDirectory()) {
            target.mkdirs();
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(src, child).getAbsolutePath(), target.getAbsolutePath());
                }
            }
        } else {
            new File(destDir).mkdirs();
            copy(new FileInputStream(src), target);
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

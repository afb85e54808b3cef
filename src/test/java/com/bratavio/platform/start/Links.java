package com.bratavio.platform.start;

import android.app.Activity;

import com.bratavio.lib.storage.StreamUtils;
import com.bratavio.platform.utils.ServerUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Start-script step: puts the shipped engine data (assets/engine: the link data links.dat,
 * infoeml.dat and infomisc.dat with loopback addresses of the stand-ins, the web-security and
 * signature files) into the app's engine folder, as the app's start-up asset copy
 * (java/asset/AssetCopier) would; that copy names its asset folder through a decoder the tree does
 * not hold. Files and link records that a step wrote before stay, and their records win.
 */
public final class Links {

    private Links() {
    }

    public static Object install(Activity current, String arg) throws Exception {
        File engine = new File(ServerUrls.getBaseUrl());
        engine.mkdirs();
        StringBuilder out = new StringBuilder("engine data:");
        for (String name : current.getAssets().list("engine")) {
            File target = new File(engine, name);
            boolean append = name.equals("infoeml.dat") || name.equals("infomisc.dat");
            if (!append && target.exists()) continue;
            try (InputStream in = current.getAssets().open("engine/" + name);
                 OutputStream file = new FileOutputStream(target, append)) {
                StreamUtils.copy(in, file);
            }
            out.append(' ').append(name);
        }
        return out.toString();
    }
}

/*
 * Holds a replaceable link list together with the DownloadState passed in at construction, which
 * stays fixed for the holder's life.
 */
package com.bratavio.platform.scan.engine.download;

import java.util.ArrayList;

public class MirrorLinkHolder {
    final DownloadState owner;
    private ArrayList<String> links;

    public MirrorLinkHolder(DownloadState owner) {
        this.owner = owner;
    }

    public ArrayList<String> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<String> links) {
        this.links = links;
    }

}

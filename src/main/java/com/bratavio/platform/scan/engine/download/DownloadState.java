/*
 * Plain mutable holder for a download's link list, a MirrorLinkHolder and a list of
 * ScanEngineDetails items. The setters store the given list references directly, so later changes
 * the caller makes to those lists show through the getters.
 */
package com.bratavio.platform.scan.engine.download;

import java.util.ArrayList;

public class DownloadState {
    private ArrayList<String> links;
    private MirrorLinkHolder linkHolder;
    private ArrayList<ScanEngineDetails> fileItems;

    public ArrayList<String> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<String> links) {
        this.links = links;
    }

    public MirrorLinkHolder getLinkHolder() {
        return linkHolder;
    }

    public void setLinkHolder(MirrorLinkHolder linkHolder) {
        this.linkHolder = linkHolder;
    }

    public ArrayList<ScanEngineDetails> getFileItems() {
        return fileItems;
    }

    public void setFileItems(ArrayList<ScanEngineDetails> fileItems) {
        this.fileItems = fileItems;
    }

}

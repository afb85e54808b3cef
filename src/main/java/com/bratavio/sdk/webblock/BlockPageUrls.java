/*
 * Builds the block-page addresses by appending a fixed page name to
 * BlockWebsiteManager.blockPageLink: a plain and a forward variant each for block, fraud, restrict
 * and list. The URLs are static finals, so each is computed once when the class initializes and
 * stays fixed afterwards. maxUrlsMessage is a format string that takes the URL limit through its
 * %d.
 */
package com.bratavio.sdk.webblock;

class BlockPageUrls {

    public static final String baseUrl = BlockWebsiteManager.blockPageLink;

    public static final String blockUrl = BlockWebsiteManager.blockPageLink + "/block.html";

    public static final String fraudUrl = BlockWebsiteManager.blockPageLink + "/fraud.html";

    public static final String restrictUrl = BlockWebsiteManager.blockPageLink + "/restrict.html";

    public static final String listUrl = BlockWebsiteManager.blockPageLink + "/list.html";

    public static final String forwardBlockUrl = BlockWebsiteManager.blockPageLink + "/forward-block.html";

    public static final String forwardFraudUrl = BlockWebsiteManager.blockPageLink + "/forward-fraud.html";

    public static final String forwardRestrictUrl = BlockWebsiteManager.blockPageLink + "/forward-restrict.html";

    public static final String forwardListUrl = BlockWebsiteManager.blockPageLink + "/forward-list.html";

    public static String maxUrlsMessage = "Now that's a lot of URLs already! Cannot add more than %d.";

}

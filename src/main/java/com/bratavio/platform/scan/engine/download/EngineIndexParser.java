/*
 * Reads a scan engine index XML document from a stream into a DownloadState. parse sets up a
 * namespace-aware pull parser and hands it to parseIndex, which walks every event to the end of
 * the document and passes each links, engine and architecutre start tag to its own method. Each of
 * those methods must be entered on its own start tag and returns with the parser on its matching
 * end tag, so the outer loop's next() call resumes just after that element. The text of nested
 * link and file elements is gathered into string lists through parseLink, parseFile and readText.
 */
package com.bratavio.platform.scan.engine.download;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EngineIndexParser {

    /**
     * Returns only after the whole stream has been consumed; malformed XML or an element that does
     * not close where a sub-parser expects surfaces as XmlPullParserException.
     */
    public DownloadState parse(final InputStream p_InStream) throws IOException, XmlPullParserException {

        /**
         * Here Log is to enter in method
         */
        LogHelper.log("ENGINE", 1,
                "Starting parsing of scan engine index file");

        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        // Passing null as the encoding lets the parser detect it from the document itself.
        parser.setInput(p_InStream, null);

        return parseIndex(parser);
    }

    private DownloadState parseIndex(final XmlPullParser p_Parser) throws IOException,
            XmlPullParserException {

        // Starts from the current event, normally START_DOCUMENT on a fresh parser, so the first
        // tag is not skipped by an early next().
        int txnEvent = p_Parser.getEventType();

        // links and linkHolder stay null when the document has no links or engine element; if
        // either element repeats, the last one parsed wins.
        MirrorLinkHolder linkHolder = null;
        ArrayList<String> links = null;
        ArrayList<ScanEngineDetails> engineDetails = new ArrayList<ScanEngineDetails>();
        DownloadState result = new DownloadState();
        while (XmlPullParser.END_DOCUMENT != txnEvent) {
            switch (txnEvent) {
                case XmlPullParser.START_TAG:
                    String tagName = p_Parser.getName();

                    if(tagName == null) {
                        break;
                    }

                    if ("downloadengine".equals(tagName)) {
                        LogHelper.log("ENGINE", 1,
                                "Start Engine tag parse successfully");
                    } else if ("links"
                            .equals(tagName)) {
                        links = parseLinks(p_Parser);
                    } else if ("engine"
                            .equals(tagName)) {
                        linkHolder = parseEngine(p_Parser);
                    } else if ("architecutre"
                            .equals(tagName)) {
                        ScanEngineDetails detail = parseArchitecture(p_Parser);

                        // Each architecutre element adds one entry, kept in document order.
                        if (detail != null) {
                            engineDetails.add(detail);
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = p_Parser.getName();

                    if(tagName == null) {
                        break;
                    }

                    if ("downloadengine".equals(tagName)) {
                        LogHelper.log("ENGINE", 1,
                                "End Engine tag parse successfully");
                    }

                    break;
            }

            txnEvent = p_Parser.next();
        }

        result.setLinks(links);
        result.setLinkHolder(linkHolder);
        result.setFileItems(engineDetails);

        return result;
    }

    private ScanEngineDetails parseArchitecture(final XmlPullParser p_Parser)
            throws IOException, XmlPullParserException {

        LogHelper.log(
                "ENGINE",
                1,
                "Starting parsing of tag : architecutre");

        p_Parser.require(XmlPullParser.START_TAG, null,
                "architecutre");

        ArrayList<String> files = new ArrayList<String>();
        ScanEngineDetails fileItem = new ScanEngineDetails(new DownloadState());

        String tagName = p_Parser.getName();
        String archName = p_Parser.getAttributeValue(null, "name");

        // Children are read only when the element carries a non-blank name attribute; otherwise
        // the returned item has neither a library name nor a file list set.
        if (tagName != null
                && "architecutre".equals(tagName)
                && !StringUtils.isBlank(archName)) {
            fileItem.setLibraryName(archName);
            int txnEvent = p_Parser.next();
            // The loop stops on the first END_TAG event or on any event named architecutre; a
            // nested file element is fully consumed by parseFile, which leaves the parser on the
            // file end tag, so the following next() moves past it.
            while (!"architecutre".equals(p_Parser
                    .getName()) && XmlPullParser.END_TAG != txnEvent) {
                if (XmlPullParser.START_TAG == txnEvent) {
                    tagName = p_Parser.getName();
                    if (tagName != null
                            && "file"
                            .equals(tagName)) {
                        String file = parseFile(p_Parser);
                        if (file != null) {
                            files.add(file);
                        }
                    }
                }
                txnEvent = p_Parser.next();
            }
            fileItem.setFiles(files);
        }

        // Confirms the parser stopped on the closing architecutre tag, throwing
        // XmlPullParserException if any other event is current.
        p_Parser.require(XmlPullParser.END_TAG, null,
                "architecutre");

        return fileItem;
    }

    private MirrorLinkHolder parseEngine(final XmlPullParser p_Parser)
            throws IOException, XmlPullParserException {

        LogHelper.log(
                "ENGINE",
                1,
                "Starting parsing of tag : engine");

        p_Parser.require(XmlPullParser.START_TAG, null,
                "engine");

        ArrayList<String> files = new ArrayList<String>();

        int txnEvent = p_Parser.next();

        while (!"engine".equals(p_Parser
                .getName()) && XmlPullParser.END_TAG != txnEvent) {
            if (XmlPullParser.START_TAG == txnEvent) {
                String tagName = p_Parser.getName();
                if ("file".equals(tagName)) {
                    String file = parseFile(p_Parser);

                    if (file != null) {
                        files.add(file);
                    }
                }
            }

            txnEvent = p_Parser.next();
        }

        // The file names gathered under engine become the holder's links.
        MirrorLinkHolder holder = new MirrorLinkHolder(new DownloadState());
        holder.setLinks(files);

        p_Parser.require(XmlPullParser.END_TAG, null,
                "engine");

        return holder;
    }

    private String parseFile(final XmlPullParser p_Pareser)
            throws IOException, XmlPullParserException {

        LogHelper.log(
                "ENGINE",
                1,
                "Starting parsing of tag : file");

        // Requires the current event to be the file start tag; the null namespace accepts the tag
        // in any namespace.
        p_Pareser.require(XmlPullParser.START_TAG, null,
                "file");

        // Starts empty so an element with no text yields an empty string rather than null; if
        // several TEXT events occur, the last one is kept.
        String file = "";
        int txnEvent = p_Pareser.next();

        while (!"file".equals(p_Pareser
                .getName()) && XmlPullParser.END_TAG != txnEvent) {
            if (XmlPullParser.TEXT == txnEvent) {
                file = readText(p_Pareser);
            }

            txnEvent = p_Pareser.next();
        }

        p_Pareser.require(XmlPullParser.END_TAG, null,
                "file");

        return file;
    }

    private ArrayList<String> parseLinks(final XmlPullParser p_Parser)
            throws IOException, XmlPullParserException {

        LogHelper.log(
                "ENGINE",
                1,
                "Starting parsing of tag : links");

        p_Parser.require(XmlPullParser.START_TAG, null,
                "links");

        ArrayList<String> urls = new ArrayList<String>();

        int txnEvent = p_Parser.next();

        // Only link children are read; start tags with any other name are passed over.
        while (!"links".equals(p_Parser
                .getName()) && XmlPullParser.END_TAG != txnEvent) {
            if (XmlPullParser.START_TAG == txnEvent) {
                String tagName = p_Parser.getName();

                if (tagName != null
                        && "link"
                        .equals(tagName)) {
                    String link = parseLink(p_Parser);
                    if (link != null) {
                        urls.add(link);
                    }
                }
            }

            txnEvent = p_Parser.next();
        }

        p_Parser.require(XmlPullParser.END_TAG, null,
                "links");

        return urls;
    }

    private String parseLink(final XmlPullParser p_Parser) throws IOException,
            XmlPullParserException {

        LogHelper.log("ENGINE", 1,
                "Starting parsing of tag : link");

        p_Parser.require(XmlPullParser.START_TAG, null,
                "link");

        // Same text rule as parseFile: empty string for no text, last TEXT event wins.
        String link = "";
        int txnEvent = p_Parser.next();

        while (!"link".equals(p_Parser
                .getName()) && XmlPullParser.END_TAG != txnEvent) {
            if (XmlPullParser.TEXT == txnEvent) {
                link = readText(p_Parser);
            }

            txnEvent = p_Parser.next();
        }

        p_Parser.require(XmlPullParser.END_TAG, null,
                "link");

        return link;
    }

    private String readText(final XmlPullParser p_Parser)
            throws XmlPullParserException {

        String value = "";

        // Returns the empty string when called while the current event is not TEXT.
        if (XmlPullParser.TEXT == p_Parser.getEventType()) {
            value = p_Parser.getText();
        }

        return value;

    }
}

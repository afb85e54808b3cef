package com.bratavio.sdk.webblock;

import android.content.ComponentName;

import java.net.URL;

public class BrowserTab {

    private final String rawUrl;
    private final String processedUrl;
    private final int source;
    private final ComponentName component;
    private long delta;

    public BrowserTab(String url, int source, ComponentName component) {

        this.rawUrl = url;
        this.source = source;
        this.component = component;
        // -1 marks "not timed", so a new tab is not recent.
        this.delta = -1L;

        String purl = null;
        try {
            URL u = new URL(url);
            purl = u.getHost() + u.getFile();
        } catch (Exception e) {
            purl = url;
        }

        if (purl != null) {
            // Only one slash is cut: "example.com//" becomes "example.com/".
            if (purl.endsWith("/")) {
               purl =  purl.substring(0, purl.length() - "/".length());
            }
        }

        processedUrl = purl;
    }

    public BrowserTab(String url, int source, String component) {
        this(url, source, parseComponentName(component));
    }

    public BrowserTab(String url, int source) {
        this(url, source, (ComponentName) null);
    }

    /**
     * The copy derives the normalized URL again and starts with delta -1; the source tab's delta
     * is not copied.
     */
    public BrowserTab(BrowserTab other) {
        this(other.rawUrl, other.source, other.component);
    }

    private static ComponentName parseComponentName(String component) {
        ComponentName result = null;
        if (component != null) {
            if (component.length() > 0) {

                // Expects "package/class", as in "com.x/.Main", which becomes package "com.x" and
                // class "com.x.Main".
                int separatorIndex = component.indexOf("/");
                String topObject = component.substring(0, separatorIndex);
                String bottomObject = component.substring(separatorIndex + 1);
                String classObject = null;

                // A class name starting with "." is relative to the package
                if (bottomObject.startsWith(".")) {
                    classObject = topObject + bottomObject;
                } else {
                    classObject = bottomObject;
                }

                result = new ComponentName(topObject, classObject);
            }
        }
        return result;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public int getSource() {
        return source;
    }

    public ComponentName getComponent() {
        return component;
    }

    public boolean isRecent() {
        // Recent means 0 to 999 inclusive; setFresh(true) gives 0 (recent), setFresh(false) gives
        // 10000 (not recent).
        return (delta >= 0) && (delta < 1000);
    }

    public void setFresh(boolean fresh) {
        this.delta = fresh ? 0L : 10000L;
    }

    void setDelta(long delta) {
        this.delta = delta;
    }

    @Override
    public boolean equals(Object o) {

        boolean result = false;

        if (o instanceof BrowserTab) {
            BrowserTab tab = (BrowserTab) o;
            result = this.processedUrl.equals(tab.processedUrl);
        } else if (o != null) {
            // Any non-tab object is compared by its toString, so a tab also equals the plain
            // string "example.com" of its normalized URL.
            result = this.processedUrl.equals(o.toString());
            result = result ? true : super.equals(o);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return this.processedUrl.hashCode();
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("QhUrlScanRequest { ");
        sb.append("rawUrl:");
        sb.append(rawUrl);
        sb.append(", procUrl:");
        sb.append(processedUrl);
        sb.append(", source:");
        sb.append(source);

        if (component != null) {
            sb.append(", component:");
            sb.append(component.flattenToShortString());
        }

        sb.append(", delta:");
        sb.append(delta);
        sb.append(" }");
        return sb.toString();
    }
}

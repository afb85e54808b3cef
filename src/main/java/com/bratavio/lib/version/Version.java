package com.bratavio.lib.version;

import java.util.Arrays;

/**
 * A dotted version number such as "25.0.1364.123". Parts compare as numbers, and missing trailing
 * parts count as 0, so "4.5" equals "4.5.0".
 */
public class Version implements Comparable<Version> {

    private final String text;
    private final int[] parts;

    /**
     * @throws IllegalArgumentException for null, blank or non-numeric text
     */
    public Version(String version) {
        if (version == null || version.trim().length() == 0) {
            throw new IllegalArgumentException("Version can not be blank");
        }
        text = version.trim();
        if (!text.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format: " + version);
        }
        String[] split = text.split("\\.");
        parts = new int[split.length];
        for (int i = 0; i < split.length; i++) {
            parts[i] = Integer.parseInt(split[i]);
        }
    }

    /**
     * Negative, zero or positive as this version is lower than, equal to or higher than the
     * other; a null other counts as lower than any version.
     */
    public int compareVersions(Version other) {
        if (other == null) {
            return 1;
        }
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Version other) {
        return compareVersions(other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareVersions((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int end = parts.length;
        while (end > 0 && parts[end - 1] == 0) {
            end--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, end));
    }

    @Override
    public String toString() {
        return text;
    }
}

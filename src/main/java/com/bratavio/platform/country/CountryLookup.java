package com.bratavio.platform.country;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Countries for the registration and user-details screens: English name, ISO 3166 code and the
 * international dialling code (digits without "+", e.g. "91"), taken from libphonenumber's region
 * data. The name list is sorted alphabetically, and every index refers to that list.
 */
public final class CountryLookup {

    private static final String INDIA_ISO = "IN";

    private static List<String> names;
    private static List<String> isoCodes;

    private CountryLookup() {
    }

    private static synchronized void load() {
        if (names != null) {
            return;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String[]> countries = new ArrayList<String[]>();
        for (String iso : util.getSupportedRegions()) {
            String name = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
            // Regions the JDK has no name for come back as their code and are left out.
            if (name != null && name.length() > 0 && !name.equals(iso)) {
                countries.add(new String[]{name, iso});
            }
        }
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] first, String[] second) {
                return collator.compare(first[0], second[0]);
            }
        });
        List<String> nameList = new ArrayList<String>(countries.size());
        List<String> isoList = new ArrayList<String>(countries.size());
        for (String[] country : countries) {
            nameList.add(country[0]);
            isoList.add(country[1]);
        }
        isoCodes = isoList;
        names = nameList;
    }

    /** The country names in display order. */
    public static List<String> getCountryNames() {
        load();
        return new ArrayList<String>(names);
    }

    /** Position of the name in getCountryNames(), or -1 when it is not there. */
    public static int indexOfCountry(String name) {
        load();
        return name == null ? -1 : names.indexOf(name.trim());
    }

    /** Dialling code of an ISO 3166 alpha-2 code (any case), or null when it is unknown. */
    public static String getCodeByIso(String iso) {
        if (iso == null || iso.trim().length() == 0) {
            return null;
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.trim().toUpperCase(Locale.US));
        return code == 0 ? null : String.valueOf(code);
    }

    /** Dialling code of the named country, or null when the name is not in the list. */
    public static String getCodeByName(String name) {
        int index = indexOfCountry(name);
        return index == -1 ? null : getCodeByIso(isoCodes.get(index));
    }

    /**
     * Name of the country with this dialling code ("+" allowed); for a code shared by several
     * countries, the main one (e.g. "1" gives United States). Null when no country has it.
     */
    public static String getNameByCode(String code) {
        if (code == null) {
            return null;
        }
        String digits = code.trim();
        if (digits.startsWith("+")) {
            digits = digits.substring(1);
        }
        int dialCode;
        try {
            dialCode = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return null;
        }
        String iso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(dialCode);
        load();
        int index = isoCodes.indexOf(iso);
        return index == -1 ? null : names.get(index);
    }

    public static String getIndiaCode() {
        return getCodeByIso(INDIA_ISO);
    }

    public static int getIndiaIndex() {
        load();
        return isoCodes.indexOf(INDIA_ISO);
    }
}

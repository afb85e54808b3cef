package com.bratavio.platform;

public final class FeatureFlags {
    public static int editionLevel = 2;
    public static boolean featureFlag = false;
    public static final boolean isLegacyMode() {
        return false;
    }

    public static final boolean isBetaFeature() {
        return false;
    }

    public static final boolean isModernMode() {

        return true;
    }

    public static boolean isAdvance() {
        return "advance".equals("advance");
    }
    public static boolean isAdvanceFdn() {
        return isAdvance() && "fdn".equals("fdn");
    }
    public static boolean isAdvancePaid() {
        return isAdvance() && "fdn".equals("paid");
    }
    public static boolean isFreeOrBasic() {
        return "advance".equals("free")
                || "advance".equals("basic");
    }
    public static boolean isFreeOrBasicFdn() {
        return isFreeOrBasic() && "fdn".equals("fdn");
    }
    public static boolean isFdnGpe() {
        return "fdn".equals("gpe");
    }

    public static boolean isFdnPaid() {
        return "fdn".equals("paid");
    }

    public static boolean isFdn() {
        return "fdn".equals("fdn");
    }

    /**
     * State code of this edition's activation flow: free download 112, NX product key 1, Play
     * store 5 (as FlowScreenProvider's flows set it).
     */
    public static int getDefaultStateCode() {
        return isFdn() ? 112 : "fdn".equals("nx") ? 1 : 5;
    }

    /** The Play market edition (package suffix ".market"). */
    public static boolean isMarketBuild() {
        return "fdn".equals("market");
    }

    /** The licence's own product key is shown on the free-download edition. */
    public static boolean useLicenseProductKey() {
        return isAdvanceFdn();
    }

    /** Device insurance comes with the NX (retail product key) edition. */
    public static boolean isInsuranceEnabled() {
        return "fdn".equals("nx");
    }

    /** The NX product-key activation asks for the device invoice. */
    public static boolean isInvoiceRequired() {
        return "fdn".equals("nx");
    }public static int getDefaultLevel() {
        return 2;
  }public static final int getEditionLevel() {
        return editionLevel;
  }public static final void setEditionLevel(int editionLevel) {
        FeatureFlags.editionLevel = editionLevel;
  }public static boolean isEnabledByDefault() {
        return true;
  }

    public static boolean isDisabledByDefault() {
        return !isEnabledByDefault();
    }

    public final static boolean isOverrideEnabled() {
        return false;
    }

    // <editor-fold defaultstate="collapsed" desc="advance_fdn features support">
    public final static boolean isSupportedCode(int num) {
        if  (isAdvanceFdn() && (43 == num
                ||  num == 12
                ||  num == 3
                ||  num == 36
                ||  num == 34
                ||  num == 8)) {
            return true;
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="advance_fp features support">
    public static boolean isAdvanceFp() {
        return "advance".equals("fp");
    }
    public static boolean isFpInternet() {
        return isAdvanceFp() &&
              "fdn".equals("internet");
    }
    public static boolean isFpTotal() {
        return isAdvanceFp() &&
              "fdn".equals("total");
    }
    //</editor-fold>

    public static boolean isNeitherSupported() {
        return (!isAdvanceFdn() && !isAdvanceFp());
    }

}

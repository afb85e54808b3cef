package com.bratavio.platform.battery.tipdb;

/**
 * Value holder for one stored tip. It has no setters, so values are fixed once built.
 */
public class BatteryTip {

    private long numberOfTimesShown;
    private long timestampWhenShown;
    private String tipTitle;
    private String tipDescription;

    /**
     * Constructor to create an empty tip
     * 
     */
    public BatteryTip() {
        // Empty strings and zeros, not nulls.
        tipTitle = "";
        tipDescription = "";
        numberOfTimesShown = 0;
        timestampWhenShown = 0;
    }

    /**
     * Constructor to create a tip with the following values
     * 
     * @param tipTitleArg 
     *         -   String value for parameter: tipTitle
     * @param tipDescriptionArg 
     *         -   String value for parameter: tipDescription
     * @param numberOfTimesShownArg 
     *         -   long value for parameter: numberOfTimesShown
     * @param timestampWhenShownArg
     *         -   long value for parameter: timestampWhenShown
     */
    public BatteryTip(String tipTitleArg, String tipDescriptionArg, long numberOfTimesShownArg, long timestampWhenShownArg) {
        super();
        this.tipTitle = tipTitleArg;
        // Arguments are stored as given, without null checks. getNextTip can pass null if a column
        // is null.
        this.numberOfTimesShown = numberOfTimesShownArg;
        this.timestampWhenShown = timestampWhenShownArg;
        this.tipDescription = tipDescriptionArg;
    }

    /**
     * @return tipDescription
     */
    public String getTipDescription() {
        return tipDescription;
    }

    /**
     * @return tipTitle
     */
    public String getTipTitle() {
        return tipTitle;
    }

    /**
     * @return timestampWhenShown
     */
    public long getTimestampWhenShown() {
        return timestampWhenShown;
    }

    /**
     * @return numberOfTimesShown
     */
    public long getNumberOfTimesShown() {
        return numberOfTimesShown;
    }

    @Override
    public String toString() {
        // The timestamp comes before the count here, the reverse of the constructor's order.
        return tipTitle + " | " + tipDescription + " | " + timestampWhenShown + " | "
            + numberOfTimesShown;

    }
}

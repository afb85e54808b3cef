/*
 * Holds string keys, text labels and float percentage thresholds as public static fields. None of
 * them is final, so each is read at run time and any code can reassign it.
 */
package com.bratavio.platform.networkmonitor;

public class DataUsageConstants {
    public static String promoCardTriggerTimeKey = "KEY_DU_PROMO_CARD_TRIGGER_TIME";
    public static String activationTimeStampKey = "KEY_DU_ACTIVATION_TIME_STAMP";
    public static String dailyUsageLimitTriggerTimeKey = "KEY_DU_DAILY_USAGE_LIMIT_TRIGGER_TIME";
    public static String startDataPlanTriggerTimeKey = "KEY_DU_START_DATA_PLAN_TRIGGER_TIME";

    public static String goodLabel = "Good";
    public static String okLabel = "Ok";
    public static String overConsumedLabel = "Over consumed";
    public static String underConsumedLabel = "Under consumed";
    public static String exhaustedLabel = "Exhausted";
    public static String abortedLabel = "Aborted";

    // Usage percentage thresholds
    public static float percentage40 = 40f;
    /**
     * 41 is exactly one above 40, as 81 is above 80; 100 and 120 have no such partner.
     */
    public static float percentage41 = 41f;
    public static float percentage80 = 80f;
    public static float percentage81 = 81f;
    public static float percentage100 = 100f;
    public static float percentage120 = 120f;

}

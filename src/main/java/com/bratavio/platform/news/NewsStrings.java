package com.bratavio.platform.news;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class NewsStrings {

    private NewsStrings() {
    }

    public static final int ad_news_list_bottom = R.string.ad_news_list_bottom;
    public static final int btn_news_read_more = R.string.btn_news_read_more;
    public static final int ga_news_list_screen = R.string.ga_news_list_screen;
    public static final int ga_news_source_notification = R.string.ga_news_source_notification;
    public static final int ga_news_web_view = R.string.ga_news_web_view;
    public static final int news_notification_sub_title = R.string.news_notification_sub_title;
    public static final int news_notification_title = R.string.news_notification_title;
    public static final int news_timeout_in_minutes = R.string.news_timeout_in_minutes;
    public static final int one_minute = R.string.one_minute;
    public static final int title_news_list = R.string.title_news_list;
}

package com.bratavio.platform.news;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class NewsDrawables {

    private NewsDrawables() {
    }

    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int phone_ic_blog = R.drawable.phone_ic_blog;
    public static final int phone_ic_default_news = R.drawable.phone_ic_default_news;
    public static final int phone_ic_facebook = R.drawable.phone_ic_facebook;
    public static final int phone_ic_twitter = R.drawable.phone_ic_twitter;
}

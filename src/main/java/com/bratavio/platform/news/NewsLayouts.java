package com.bratavio.platform.news;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class NewsLayouts {

    private NewsLayouts() {
    }

    public static final int frg_news_list = R.layout.frg_news_list;
    public static final int list_item_news = R.layout.list_item_news;
}

package com.bratavio.platform.news.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.news.ui.list.NewsListFragment;

/**
 * The news screen: hosts the news list. The intent extra {@link #sourceExtraKey} says where the
 * screen was opened from (the news notification, settings...) and reaches the list as
 * {@link #EXTRA_SOURCE_TITLE}, which names the screen view sent to analytics.
 */
public class ScrNewsHome extends BaseActionBarActivity {
    public static final String EXTRA_SOURCE_TITLE = "EXTRA_SOURCE_TITLE";
    public static final String sourceExtraKey = EXTRA_SOURCE_TITLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = new Bundle();
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(sourceExtraKey) != null) {
            arguments.putString(EXTRA_SOURCE_TITLE, intent.getStringExtra(sourceExtraKey));
        }
        Fragment fragment = new NewsListFragment();
        fragment.setArguments(arguments);
        showFragment(fragment, null, false, null);
    }
}

/*
 * Shows one news entry as a dialog over its host activity, with the link text from the activity
 * intent as its description. The read-more button flags the matching stored news item and opens
 * the latest news link in the in-app browser, then finishes the host activity. Cancelling finishes
 * the activity as well. Because closing the dialog always means finishing the activity, the dialog
 * lives exactly as long as that activity.
 */
package com.bratavio.platform.news.ui.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.apps.version.StringUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.news.NewsDrawables;
import com.bratavio.platform.news.NewsStrings;
import com.bratavio.platform.news.newsdelivery.NewsController;
import com.bratavio.platform.news.newsdelivery.NewsItem;
import com.bratavio.platform.news.status.database.NewsDatabase;
import com.bratavio.platform.utils.UiHelper;

import java.util.ArrayList;

/**
 * Global news will be shown in this alert
 *
 */
public class NewsDialogFragment extends BaseDialogFragment implements DialogInterface.OnCancelListener, ButtonListener {
    private View contentView;
    private String newsLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // Without the news extra the host activity is finished and the rest of setup is skipped.
        if(intent!=null) {
            newsLink = intent.getStringExtra("KEY_EXTRA_NEWS");
            if(newsLink==null) {
                closeDialog();
                return;
            }
        }

        setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);

        setTitle(NewsStrings.title_news_list);
        setIcon(NewsDrawables.ic_appicon);
        setDescription(newsLink);

        setPositiveButton(NewsStrings.btn_news_read_more, this);
        return contentView;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        markReadAndOpenLink();
        closeDialog();
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        closeDialog();
    }

    private void closeDialog() {
        // getActivity() is null once the fragment is detached, in which case there is nothing to
        // finish.
        if(getActivity()!=null) {
           getActivity().finish();
        }
    }

    /**
     * Mark the latest news as read and open its link
     */
    private void markReadAndOpenLink() {
        NewsController newsController = new NewsController();
        newsController.setNotifyStatus(true);

        ArrayList<NewsItem> allItems = NewsDatabase.getInstance().getAllEntries();

        if (allItems != null) {
            // Looks for the stored item whose timestamp equals the latest news date in
            // milliseconds; only the first exact match is changed.
            long newsTimeInMillis = newsController.getLatestNews().getNewsDate().getTimeInMillis();
            int index = -1;
            for (int i = 0; i < allItems.size(); i++) {
                if (allItems.get(i).timestamp == newsTimeInMillis) {
                    index = i;
                    break;
                }
            }
            if (index > -1) {
                NewsItem item = allItems.get(index);
                // The list adapter draws entries with highPriority set in grey, the same colour it
                // gives rows the user has opened, so this marks the news as read.
                item.highPriority = true;
                allItems.set(index, item);
                // The whole list is written back, not just the changed item.
                NewsDatabase.getInstance().setEntries(allItems);
            }
        }

        // Only the first message link is used.
        String newsUrl = newsController.getLatestNews().getMessageLinks()[0];
        if (!StringUtils.isBlank(newsUrl.trim())) {

            if (!newsUrl.startsWith("https://") && !newsUrl.startsWith("http://") && !newsUrl.startsWith("ftp://")) {
                newsUrl = "http://" + newsUrl;
            }
            UiHelper.openUrl(getActivity(), newsUrl, NewsStrings.title_news_list, NewsStrings.ga_news_web_view, "News", true);
        }
    }

}

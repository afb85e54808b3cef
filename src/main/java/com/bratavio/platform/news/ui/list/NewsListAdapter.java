/*
 * Feeds a RecyclerView of news messages and handles taps on its rows. Rows are bound from the
 * adapter's own items list of News, while read state lives in NewsListFragment's static
 * sortedNewsItems and newsItems lists; items and sortedNewsItems are matched by position and by
 * timestamp. When online, a tap marks the entry read in both static lists, re-sorts
 * sortedNewsItems, rebuilds items in that order, saves newsItems and opens the first link. When
 * offline, it shows a no-network dialog instead.
 */
package com.bratavio.platform.news.ui.list;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.version.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.viewholders.AvatarHolder;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.news.NewsLayouts;
import com.bratavio.platform.news.NewsStrings;
import com.bratavio.platform.news.ViewIds;
import com.bratavio.platform.news.newsdelivery.NewsController;
import com.bratavio.platform.news.newsdelivery.NewsItem;
import com.bratavio.platform.news.newsdelivery.NewsSettings;
import com.bratavio.platform.news.status.database.NewsDatabase;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.UiHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class NewsListAdapter extends RecyclerView.Adapter<AvatarHolder> implements View.OnClickListener {
    /**
     * Hosting fragment that supplies the activity, the row icons, dialog display and, through its
     * adapter field, the list being shown.
     */
    final NewsListFragment dialog;
    /**
     * Messages in display order; binding and clicks index this list and
     * NewsListFragment.sortedNewsItems by the same position, so the two must stay in the same
     * order.
     */
    ArrayList<News> items = new ArrayList<>();

    NewsListAdapter(NewsListFragment dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Creates a view holder for a single news row in the list.
     */
    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(this.dialog.getActivity());
        // attachToRoot is false because RecyclerView attaches the row itself.
        final View view = inflater.inflate(NewsLayouts.list_item_news, parent, false);
        final AvatarHolder viewHolder = new AvatarHolder(view);
        viewHolder.title = (TextView) view.findViewById(ViewIds.tvTitle);
        viewHolder.subtitle = (TextView) view.findViewById(ViewIds.tvDescription);
        viewHolder.caption = (TextView) view.findViewById(ViewIds.tvDescription2);
        // Cache the icon view so that binding needs no further lookups
        viewHolder.avatar = (ImageView) view.findViewById(ViewIds.ivIcon);
        return viewHolder;
    }

    /**
     * Binds an existing news row view to its news data.
     *
     */
    @Override
    public void onBindViewHolder(AvatarHolder vh, int position) {

        News newsMessage = this.items.get(position);

        // The row icon is chosen from the first message link.
        Drawable iconDrawable=dialog.iconForUrl(newsMessage.getMessageLinks()[0]);
        vh.avatar.setImageDrawable(iconDrawable);
        vh.avatar.setTag(null);

        vh.itemView.setOnClickListener(this);
        // The holder is stored as the row's tag so onClick can recover it and its adapter
        // position.
        vh.itemView.setTag(vh);

        String title = newsMessage.getMessage();
        // "HH" is a 24-hour clock, so 14:05 shows as 14:05.
        String time = DateTimeUtils.formatMillisWithPattern(newsMessage.getNewsDate().getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
        String description = newsMessage.getMessageLinks()[0];
        LogHelper.log("NEWS", 1, "getView : Link = " + description + ", time = " + newsMessage.getNewsDate().getTimeInMillis());
        /*TO Change Color of News*/
        NewsItem newsItemList = NewsListFragment.sortedNewsItems.get(position);
        if(newsItemList.timestamp == newsMessage.getNewsDate().getTimeInMillis()){
            // Read entries get grey text, unread ones near-black.
            if(newsItemList.highPriority){
                vh.title.setTextColor(Color.parseColor("#8f8f8f"));
            }else{
                vh.title.setTextColor(Color.parseColor("#2c2c2c"));
            }
        }

        vh.title.setText(title);
        vh.subtitle.setText(description);
        vh.caption.setText(time);
    }


    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(final View view) {

        // The read-marking path only runs when a network is connected; an offline tap changes no
        // state.
        if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {

            AvatarHolder vh = (AvatarHolder) view.getTag();
            // The current adapter position indexes both items and sortedNewsItems.
            int position = vh.getAdapterPosition();

            NewsItem item = NewsListFragment.sortedNewsItems.get(position);
            item.highPriority = true;
            NewsListFragment.sortedNewsItems.set(position, item);
            // The timestamp is the key for finding the same entry in newsItems and for matching
            // messages to entries below.
            long itemTimestamp = item.timestamp;


            // Only the first entry in newsItems with this timestamp is flagged.
            for (int i = 0; i < NewsListFragment.newsItems.size(); i++) {
                if (itemTimestamp == NewsListFragment.newsItems.get(i).timestamp) {
                    NewsItem newsItem = NewsListFragment.newsItems.get(i);
                    newsItem.highPriority = true;
                    NewsListFragment.newsItems.set(i, newsItem);
                    break;
                }
            }

            // The link is read before re-sorting, while position still refers to the tapped row.
            News item1 = dialog.adapter.items.get(position);
            String url = item1.getMessageLinks()[0];

            // The new order comes from NewsItem.comparator and may differ now that the tapped
            // entry's flag changed.
            Collections.sort(NewsListFragment.sortedNewsItems, NewsItem.comparator);

            // A copy is needed because items is cleared and then refilled from it.
            List<News> tempNewsList = new ArrayList<News>(dialog.adapter.items);
            LogHelper.log("NEWS", 5, "tempNewsList size : " + tempNewsList.size());
            LogHelper.log("NEWS", 5, "sortedNewsList size : " + NewsListFragment.sortedNewsItems.size());

            dialog.adapter.items.clear();

            // Rebuilds items in the order of sortedNewsItems, taking for each entry the first
            // message whose date in milliseconds equals its timestamp. An entry with no match adds
            // nothing. For example, sorted timestamps 300, 100 over messages dated 100, 300 give
            // items in order 300, 100.
            for (NewsItem newsItem : NewsListFragment.sortedNewsItems) {
                for (News message : tempNewsList) {
                    Calendar cal = message.getNewsDate();
                    long longdataTime = cal.getTimeInMillis();
                    if (newsItem.timestamp == longdataTime) {
                        LogHelper.log("NEWS", 1, "adding com.bratavio.ui.news : " + message.getMessage());
                        dialog.adapter.items.add(message);
                        break;
                    }
                }
            }
            // Only newsItems is written to the database; sortedNewsItems lives only in memory.
            NewsDatabase.getInstance().updateEntries(NewsListFragment.newsItems);
            NewsController newsController = new NewsController();
            // Opening the latest news also sets the visited flag in NewsSettings.
            if (newsController.getLatestNews().getNewsDate().getTimeInMillis() == itemTimestamp) {
                NewsSettings.setVisited(true);
            }
            // Every row is redrawn because items may have been reordered.
            dialog.adapter.notifyDataSetChanged();

            LogHelper.log("NEWS", 1, "onClick no : notifyDataSetChanged : " + dialog.adapter.items.size() +
                    ", sorted :" + NewsListFragment.sortedNewsItems.size() + ", status list : " + NewsListFragment.newsItems.size());

            // A blank link ends the tap here, after the read state has already been saved.
            if (StringUtils.isBlank(url.trim())) {
                LogHelper.log("NEWS", 5, "Malformed com.bratavio.ui.news link.");
                return;
            }

            if (!url.startsWith("https://") && !url.startsWith("http://") && !url.startsWith("ftp://")) {
                url = "http://" + url;
            }
            UiHelper.openUrl(dialog.getActivity(), url, NewsStrings.title_news_list, NewsStrings.ga_news_web_view, "News", true);

        } else {
            // This local dialog hides the field of the same name, so this.dialog below is the
            // hosting fragment; a null result from the factory shows nothing.
            final BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
            if (dialog != null) {
                this.dialog.showDialog(dialog, "Internet Error Dialog");
            }
        }
    }
}

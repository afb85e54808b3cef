/*
 * Lists stored news in a RecyclerView with an optional native ad below it. onCreate2 resets the
 * two static lists, onCreateView inflates the views and starts the ad, and onActivityCreated
 * starts a NewsLoadTask before creating the adapter. The task fills the static lists off the main
 * thread, then hands each matched News to addNewsItem and calls updateEmptyView on the main
 * thread. The ad loader is paused in onPause, resumed in onResume and destroyed in onDestroyView.
 */
package com.bratavio.platform.news.ui.list;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.messenger.News;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.news.NewsDrawables;
import com.bratavio.platform.news.NewsLayouts;
import com.bratavio.platform.news.NewsStrings;
import com.bratavio.platform.news.ViewIds;
import com.bratavio.platform.news.newsdelivery.NewsItem;
import com.bratavio.platform.news.ui.activities.ScrNewsHome;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.platform.views.DividerItemDecoration;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

import java.util.ArrayList;

public class NewsListFragment extends BaseFragment implements View.OnClickListener {

    NewsListAdapter adapter;
    private RecyclerView newsRecycler;
    private View blankView;
    private NewsLoadTask loadTask;
    String sourceTitle = "";
    /**
     * Both lists are static so NewsLoadTask can assign them from its background thread; onCreate2
     * replaces them with empty lists and onDestroy sets them to null.
     */
    static ArrayList<NewsItem> newsItems;
    static ArrayList<NewsItem> sortedNewsItems;

    @Override
    public String getAnalyticsName() {
        // If the arguments lacked EXTRA_SOURCE_TITLE, sourceTitle is null and the name ends in the
        // text null, since Bundle.getString returns null for a missing key.
        return "News" + getString(NewsStrings.ga_news_list_screen) + " " + sourceTitle ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseActionBarActivity activity = (BaseActionBarActivity) getHostActivity();
        activity.setTitle(getString(NewsStrings.title_news_list));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {

        Bundle bundle = getFragmentArguments();
        if (bundle != null) {
            sourceTitle = bundle.getString(ScrNewsHome.EXTRA_SOURCE_TITLE);
        }
        super.onCreate2(savedInstanceState);
        // Fresh empty lists let updateEmptyView in onCreateView read a size before the task has
        // run, so the blank view starts visible.
        newsItems = new ArrayList<NewsItem>();
        sortedNewsItems = new ArrayList<NewsItem>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is still null when the task starts, but progress updates are posted to the
        // main thread and cannot run until this method returns, so adapter is set before
        // addNewsItem is reached.
        loadNews();

        adapter = new NewsListAdapter(this);
        newsRecycler.addItemDecoration(new DividerItemDecoration(getHostActivity(), false));
        newsRecycler.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adLoader != null) {
            adLoader.resume();
        }
        NotificationHelper.cancelNotification(getHostActivity(), 26000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adLoader != null) {
            adLoader.pause();
        }
    }

    private void loadNews() {
        // A cancelled task publishes no further progress, so only the new task appends rows.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new NewsLoadTask(this);
        // The thread pool executor lets the load run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(NewsLayouts.frg_news_list, container, false);

        newsRecycler = (RecyclerView)view.findViewById(ViewIds.newsList);
        newsRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        newsRecycler.setHasFixedSize(true);

        blankView = view.findViewById(ViewIds.viewBlank);

        loadAd((FrameLayout)view.findViewById(ViewIds.flAds));

        updateEmptyView();

        return view;

    }

    private BaseAd adLoader;

    private void loadAd(ViewGroup adContainer) {
        // The ad is requested only when shouldSkipCheck() is true; otherwise adLoader stays null
        // and the lifecycle null checks skip it.
        if (LicenseHelper.shouldSkipCheck()) {
            int adWidth = UiHelper.getAdWidth(getAppContext());
            // Kept hidden until AdLoadListener.onAdLoaded shows it, so a failed request leaves no
            // empty slot.
            adContainer.setVisibility(View.GONE);
            adLoader = new AdBuilder()
                    .setAdSizeProvider(new AdRequestOptions(adWidth, 100))
                    .setAdType(AdType.NATIVE_EXPRESS)
                    .setContainer(adContainer)
                    .setAdUnitId(getString(NewsStrings.ad_news_list_bottom))
                    .build();
            adLoader.setListener(new AdLoadListener(this, adContainer));
            adLoader.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With blankView cleared, updateEmptyView returns early if the task finishes after the
        // view is gone.
        newsRecycler = null;
        blankView = null;

        if(adLoader != null) {
            adLoader.destroy();
        }

    }

    void addNewsItem(News newsToAdd) {
        LogHelper.log("NEWS", 1, "FrgNewsList : addListItem ");
        adapter.items.add(newsToAdd);
        // The new item sits at the last index, e.g. a third item gives size 3 and
        // notifyItemInserted(2).
        adapter.notifyItemInserted(adapter.items.size() - 1);
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onDestroy() {
        // A cancelled task gets onCancelled instead of onPostExecute and publishes no more
        // progress.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
        super.onDestroy();
        newsItems = null;
        sortedNewsItems = null;
    }

    // Picks a source icon (blog, Facebook, Twitter or default) from the news URL's host
    Drawable iconForUrl(String url) {
        Drawable icon = ApplicationManager.getInstance().getContext().getResources().getDrawable(NewsDrawables.phone_ic_default_news);
        if(url==null || url.trim().equals(""))
            return icon;
        int slashSlashPos = url.indexOf("//");
        if (slashSlashPos>0)
            url = url.substring(slashSlashPos+2);
        url = url.replaceAll("^(www[a-zA-Z0-9-]{0,})","").toLowerCase();
        // Blog hosts are tested first, so a host matching both the blog and Facebook rules gets
        // the blog icon.
        if(url.startsWith("blogs.") || url.contains(".blogs.")) {
            icon = ApplicationManager.getInstance().getContext().getResources().getDrawable(NewsDrawables.phone_ic_blog);
        } else if(url.startsWith("facebook.") || url.contains("facebook.com")) {
            icon = ApplicationManager.getInstance().getContext().getResources().getDrawable(NewsDrawables.phone_ic_facebook);
        } else if(url.startsWith("twitter.") || url.contains("twitter.com")) {
            icon = ApplicationManager.getInstance().getContext().getResources().getDrawable(NewsDrawables.phone_ic_twitter);
        }
        return icon;
    }

    void updateEmptyView() {
        if (blankView == null)
            return;
        // Counts stored entries in sortedNewsItems, not adapter rows.
        if (sortedNewsItems.size() <= 0)
            blankView.setVisibility(View.VISIBLE);
        else
            blankView.setVisibility(View.GONE);
    }
}

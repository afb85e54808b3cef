/*
 * A dashboard card that shows the device's memory state and lets the user start or stop an
 * optimization run on a background task. It shows a progress animation during the run and a result
 * afterwards. onCreate reads the memory state and optionally loads an interstitial ad.
 * onCreateView builds one of three views: the start state, a resumed run, or the finished result.
 * The action button either starts an OptimizeNowCardTask or cancels it and computes the freed
 * amount itself. Memory-state events arrive through handle, are reposted to the main looper, and
 * are applied in processEvent. The static optimizationFinished flag and the non-null state of
 * killTask decide which branch each method takes.
 */
package com.bratavio.platform.optimization.ui.cards;

import static com.bratavio.platform.optimization.ColorResources.*;
import static com.bratavio.platform.optimization.LayoutIds.*;
import static com.bratavio.platform.optimization.OptimizationStrings.*;
import static com.bratavio.platform.optimization.ViewIds.*;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.analytics.EventTracker;
import com.bratavio.platform.dashboard.components.cards.DashboardCard;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

public class OptimizeNowCard extends DashboardCard implements View.OnClickListener, Handler2 {
    /**
     * Static, so it is shared by every instance and outlives view recreation. Once true,
     * onCreateView goes straight to the result view, and onResume stops refreshing
     * alreadyOptimized.
     */
    public static boolean optimizationFinished = false;

    /**
     * Non-null exactly while a run is active. Its null state picks the branch in updateCardText,
     * onCreateView, handleActionClick and onAnimationCompleted. It is cleared in onDestroyView and
     * at the end of onAnimationCompleted.
     */
    private OptimizeNowCardTask killTask = null;
    /**
     * Shown in the result text only when it is above zero and alreadyOptimized is false. Otherwise
     * the already-optimized text is used.
     */
    private long freedMemory = 0;
    /**
     * Filled in onResume from the settings. When true, a click shows the result without running a
     * task.
     */
    private boolean alreadyOptimized = false;
    private TextView titleView;
    private TextView statusView = null;
    private TextView subTextView;
    private TextView descView;
    private TextView secondaryTextView;
    private Button actionButton = null;

    private CardAnimationView animationView6;
    private int statusTextResId;
    private int cardState;
    private View includeView;
    /**
     * Null means no invite text is shown. It is set in onCreate and cleared, together with the
     * stored invite settings, on the first button click.
     */
    private String appInviteMessage = null;
    /**
     * Holds info.availableRam from the last memory reading. When a run is stopped, this is the
     * baseline that the freed amount is measured from.
     */
    private long startTimeMillis;
    private int percentage;

    /**
     * Stays null unless the Pt algo has started and the builder returns an ad. Every use checks
     * for null first.
     */
    BaseAd interstitialAd;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: onCreate");

        // The memory state is read before any view exists because onCreateView picks the button
        // color and animation from cardState.
        MemoryInfo ramStateInfo = OptimizationHelper.reportMemoryInfo(getContext());
        applyRamState(ramStateInfo);

        if (OptimizationSettings.isAppInviteReceived(getAppContext())) {
            LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: App invite received");
            
            String sender = OptimizationSettings.getAppInviteSenderName(getAppContext());
            // A blank sender name falls back to the generic invite message instead of inserting an
            // empty name.
            if (StringUtils.isBlank(sender)) {
                LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: Sender is null");
                appInviteMessage = getString(opt_app_invite_msg);
            } else {
                LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: Sender is " + sender);
                appInviteMessage = getString(opt_app_invite_msg_with_sender_name, new Object[]{sender});
            }

        } else {
            appInviteMessage = null;
        }

        // The interstitial is only built when the Pt algo has started. Otherwise
        // interstitialAd stays null and the show call after a run is skipped.
        if(ApplicationManager.getInstance().isPtAlgoStarted()) {
            interstitialAd = new AdBuilder().setAdUnitId(getString(ad_optimize_card_interstitial))
                    .setAdType(AdType.INTERSTITIAL).setContext(getContext()).build();
            if (interstitialAd != null) {
                interstitialAd.load();
            }
        }
    }

    /**
     * Copies the four values that every later text and color update reads. Call it before
     * updateCardText or onAnimationCompleted so they show fresh numbers.
     */
    private void applyRamState(MemoryInfo info) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizeNowCard: RamStateInfo: " + info);

        startTimeMillis = info.availableRam;
        percentage = info.percent;
        cardState = info.stateLevel;
        statusTextResId = info.stateResId;
    }

    /**
     * Does nothing until onCreateView has run or after onDestroy, because statusView is null then.
     * While a run is active it leaves the button color and animation alone so the running
     * animation is not reset.
     */
    private void updateCardText() {
        if (statusView != null) {
            statusView.setText(statusTextResId);
            subTextView.setText(getString(strings_opt_settings_optimize_now_card_subtext, new Object[]{percentage + "%"}));

            if (killTask != null) {
                LogHelper.log("OPTIMIZATION", 1,
                        "OptimizeNowCard: Cannot set action button text color as animation is running");
            } else {
                if (actionButton != null) {
                    // cardState 0, 1 and 2 map to the low, ok and good colors. Any other value
                    // leaves the current color unchanged.
                    switch (cardState) {
                    case 0:
                        actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(),
                                card_state_low));
                        break;
                    case 1:
                        actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(),
                                card_state_ok));
                        break;
                    case 2:
                        actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(),
                                card_state_good));
                        break;
                    }
                }
                // Category 1 is the same value getAnimationCategory returns.
                animationView6.setAnimationCategory(1, cardState, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: onCreateView:");

        // Registered with each new view and removed in onDestroyView. Keep the pair matched so
        // events stop once the card is torn down.
        ApplicationManager.getInstance().addNotifier(45, this, 0);

        // Inflating with attachToRoot false leaves attaching the view to the fragment machinery.
        View view = inflater.inflate(frg_opt_optimize_now_card,container, false);

        titleView = (TextView) view.findViewById(tvTitle);
        statusView = (TextView) view.findViewById(tvState);
        subTextView = (TextView) view.findViewById(tvSubText);
        descView = (TextView) view.findViewById(tvActionDesc);
        animationView6 = (CardAnimationView) view.findViewById(cvAnimation);
        actionButton = (Button) view.findViewById(btnAction);
        // This view is hidden while the animation runs and made visible again in
        // onAnimationCompleted.
        includeView = view.findViewById(include);

        actionButton.setOnClickListener(this);

        // make sure that we get the animation events
        animationView6.setAnimationCompletedListener(this, 0L);

        // if optimization was already done before, we can directly show the
        // result
        if ((optimizationFinished == false) && (alreadyOptimized == false)) {
            // Same state-to-color mapping as in updateCardText, applied to the freshly inflated
            // button.
            switch (cardState) {
            case 0:
                actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(), card_state_low));
                break;
            case 1:
                actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(), card_state_ok));
                break;
            case 2:
                actionButton.setTextColor(OptimizationHelper.getColor(getAppContext(), card_state_good));
                break;
            }

            animationView6.setAnimationCategory(1, cardState, false);

            // onDestroyView cancels and clears killTask, so a recreated view shows the start state
            // instead of animating a task that will not finish.
            if (killTask != null) {
                LogHelper.log("OPTIMIZATION", 3,
                        "OptimizeNowCard: showing action card: Optimization in progress.");
                startKillAppsAnimation();

            } else {
                LogHelper.log("OPTIMIZATION", 3,
                        "OptimizeNowCard: showing action card: Optimization not yet done.");
                titleView.setText(strings_opt_settings_optimize_now_card_title);
                statusView.setText(statusTextResId);
                subTextView.setText(getString(strings_opt_settings_optimize_now_card_subtext, new Object[]{percentage + "%"}));
                titleView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.VISIBLE);
                subTextView.setVisibility(View.VISIBLE);

                // Invite text, when present, takes the description slot in the start state.
                // Otherwise the slot is collapsed with GONE.
                if (appInviteMessage != null) {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(appInviteMessage);
                } else {
                    descView.setVisibility(View.GONE);
                }

                actionButton.setText(strings_opt_settings_optimize_now_card_action_btn);
            }
        } else {
            LogHelper.log("OPTIMIZATION", 3,
                    "OptimizeNowCard: Optimization is completed. showing result.");
            // With a fresh view, calling onAnimationCompleted directly fills in the result text.
            // Because onDestroyView already cleared killTask, no new optimization time is recorded
            // here.
            animationView6.setAnimationCategory(1, cardState, false);
            onAnimationCompleted(animationView6);
        }

        OptimizationHelper.reportMemoryInfo(getContext());
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, the methods that touch views check one of them for null first. titleView,
        // statusView or animationView6 serve as the guard for the rest.
        titleView = null;
        statusView = null;
        subTextView = null;
        descView = null;
        secondaryTextView = null;
        actionButton = null;
        animationView6 = null;
        includeView = null;
    }

    @Override
    public void onResume() {
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: onResume:");
        super.onResume();
        // After a run has finished in this process, alreadyOptimized keeps its last value instead
        // of being re-read from settings.
        if (optimizationFinished == false) {
            alreadyOptimized = OptimizationSettings.wasRecentlyOptimized(getContext());
            LogHelper.log("OPTIMIZATION", 1, "OptimizeNowCard: Already optimized="
                            + alreadyOptimized);
        }

        LogHelper.log("OPTIMIZATION", 1, "OptimizeNowCard: ---------------------");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: on Destroy:");

        // cancel(true) may interrupt the task's thread. Nulling killTask makes a recreated view
        // show the start state.
        if (killTask != null) {
            LogHelper.log("OPTIMIZATION", 3,
                    "OptimizeNowCard: kill task running. cancelling it");
            killTask.cancel(true);
            killTask = null;
        }

        // Matches the addNotifier call in onCreateView: same event 45, same listener and same
        // flag.
        ApplicationManager.getInstance().removeNotifier(45, this, 0);
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Only the action button is handled. Clicks from any other view id are ignored.
        if (btnAction == id) {
            handleActionClick((Button)view);
        }
    }

    private void handleActionClick(Button button) {
        LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: Action button clicked:");

        // Clearing the stored invite flag and sender name keeps the message from returning on the
        // next onCreate.
        if (appInviteMessage != null) {
            LogHelper.log("OPTIMIZATION", 3,
                    "OptimizeNowCard: Resetting app invite data");
            appInviteMessage = null;
            descView.setVisibility(View.GONE);
            OptimizationSettings.setAppInviteReceived(getAppContext(), false);
            OptimizationSettings.setAppInviteSenderName(getAppContext(), null);
        }

        // No task is run here. onAnimationCompleted sees alreadyOptimized as true and shows the
        // already-optimized text. Passing null is accepted because that method never reads its
        // parameter.
        if (alreadyOptimized) {
            optimizationFinished = true;
            onAnimationCompleted((CardAnimationView) null);
            return;
        }

        // A click while a task is active acts as a stop button.
        if (killTask != null) {
            LogHelper.log("OPTIMIZATION", 1,
                    "OptimizeNowCard: Optimization in progress. stopping it.");

            killTask.cancel(true);

            // Freed amount = current available RAM minus the baseline. For example, 350000 now and
            // 300000 at the last reading gives 50000. A negative difference is clamped to 0, which
            // makes the result show the already-optimized text.
            long freedMemory = OptimizationHelper.getAvailableRam(getContext()) - startTimeMillis;
            if(freedMemory < 0){
                freedMemory = 0;
            }

            optimizationFinished = true;
            this.freedMemory = freedMemory;

            // tell the animation view what was the start state
            MemoryInfo ramStateInfo = OptimizationHelper.reportMemoryInfo(getContext());
            // A fresh reading is taken so the status and the animation's initial state reflect
            // memory after the partial run.
            applyRamState(ramStateInfo);
            animationView6.setInitialState(cardState);

            // call this explicitly. This handles the end of optimization
            onAnimationCompleted(animationView6);

            actionButton.setVisibility(View.INVISIBLE);

            // track no. of times we optimize
            int times = OptimizationSettings.getTimesOptimized(getContext());
            // Undoes the increment made in startKillAppsAnimation, so a stopped run is not
            // counted.
            times -= 1;
            OptimizationSettings.setTimesOptimized(getContext(), times);

        } else {
            LogHelper.log("OPTIMIZATION", 3,
                    "OptimizeNowCard: Starting optimization");
            killTask = new OptimizeNowCardTask(this);

            // executeOnExecutor with the thread pool is used from API 11 on. Older releases fall
            // back to execute.
            if (Build.VERSION.SDK_INT >= 11) {
                killTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                killTask.execute();
            }

            LogHelper.log("OPTIMIZATION", 3, "OptimizeNowCard: ---------------------");

            // Analytics are sent only when a run starts, not when one is stopped.
            String action = getString(analytics_opt_optimize_now_card_action_clicked);
            EventTracker.trackEvent("type_optimize", action);
            AnalyticsTracker.getInstance().sendEvent("Optimization", "Functionality", action, null);
        }

    }

    @Override
    public int handle(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizeNowCard: Got qhEvent="
                + qhEvent);

       // handle may be called off the main thread, so the work is reposted to the main looper. It
       // returns 2 at once, before the event is actually processed.
       new Handler(Looper.getMainLooper()).post(new OptimizeNowEventTask(this,qhEvent, eventObject));

        return 2;
    }

    int processEvent(int qhEvent, Object eventObject) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizeNowCard: processing qhEvent = " + qhEvent);
        // 3 is returned when the card is not added or the payload is not a MemoryInfo. Every other
        // case returns 2, including event codes other than 96.
        int ret = 3;

        // The posted runnable can run after the card has been detached, so views and resources
        // must not be touched then.
        if(!isAdded()){
            LogHelper.log("OPTIMIZATION",5, "Fragment is not added. not processing the event = "+qhEvent);
            return ret;
        }

        switch (qhEvent) {
        // Event 96 carries a new MemoryInfo. It refreshes the stored state and then the visible
        // text.
        case 96:
            LogHelper.log("OPTIMIZATION", 1,
                    "OptimizeNowCard: Got ram state changed event: " + eventObject);
            if (eventObject instanceof MemoryInfo) {
                MemoryInfo ramStateInfo = (MemoryInfo) eventObject;
                applyRamState(ramStateInfo);
                updateCardText();

            } else {
                LogHelper.log("OPTIMIZATION", 5,
                        "OptimizeNowCard: Failed to cast eventObject into Ram state info");
                return ret;
            }
            break;
        }
        return 2;
    }

    void startKillAppsAnimation() {
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: on Kill apps task started");
        // animationView6 is null after onDestroy. In that case none of the views are touched and
        // the run is not counted.
        if (animationView6 != null) {
            includeView.setVisibility(View.INVISIBLE);
            animationView6.startAnimation();
            actionButton.setText(strings_opt_settings_optimize_now_card_action_btn_stop);
            titleView.setText(strings_opt_settings_optimize_now_card_title_optimizing);
            titleView.setText(strings_opt_settings_optimize_now_card_title_optimizing);
            statusView.setVisibility(View.GONE);
            subTextView.setVisibility(View.GONE);

            // Called with false when the animation starts. onAnimationCompleted passes true.
            setDashboardLoading(false);

            // track no. of times we optimize
            int times = OptimizationSettings.getTimesOptimized(getContext());
            // Incremented when the animation starts. The stop branch in handleActionClick
            // subtracts it again.
            times += 1;
            OptimizationSettings.setTimesOptimized(getContext(), times);

        } else {
            LogHelper.log("OPTIMIZATION", 5, "OptimizeNowCard: getView()=null");
        }

    }

    /**
     * Stores the freed amount, re-reads the memory state and stops the animation at the new
     * cardState. The result text itself is written only by onAnimationCompleted.
     */
    void onKillAppsCompleted(long freedMemory) {
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: on Kill apps task completed");
        optimizationFinished = true;
        this.freedMemory = freedMemory;
        MemoryInfo ramStateInfo = OptimizationHelper.reportMemoryInfo(ApplicationManager.getAppContext());
        applyRamState(ramStateInfo);

        if (animationView6 != null) {
            // the animation should finish now that the optimization is over.
            animationView6.stopAnimation(cardState);
        }
    }

    @Override
    public void onAnimationCompleted(CardAnimationView view) {
        LogHelper.log("OPTIMIZATION", 1,
                "OptimizeNowCard: on animation completed");

        // Only a pass that ran is recorded; showing the result again leaves the time as it is.
        if (null != killTask) {
            OptimizationSettings.setRecentOptimizationTime(ApplicationManager.getAppContext());
        }
        // Cleared after the check above, so a later call that only re-shows the result does not
        // record another time.
        killTask = null;

        // A null titleView means the view was destroyed. In that case only killTask and the
        // optimization time are updated.
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            subTextView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);

            titleView.setText(strings_opt_settings_optimize_now_card_title);

            statusView.setText(statusTextResId);
            subTextView.setText(getString(strings_opt_settings_optimize_now_card_subtext, new Object[]{percentage + "%"}));

            // Example: a run that ends with freedMemory 500 shows formatMemory(512000), because
            // the shift by 10 multiplies by 1024. A zero or already-optimized case shows the fixed
            // text and never shows the ad.
            if ((alreadyOptimized == false) && (freedMemory > 0)) {
                descView.setText(getString(strings_opt_settings_optimize_now_card_result,
                        new Object[]{OptimizationHelper.formatMemory(freedMemory << 10)}));
                if (interstitialAd != null) {
                    interstitialAd.show();
                }
            } else {
                descView.setText(strings_opt_settings_optimize_now_card_result_already_optimized);
            }

            actionButton.setText(strings_opt_settings_optimize_now_card_action_btn_done);
            // The done label is set, but the button stays hidden in the result view.
            actionButton.setVisibility(View.INVISIBLE);

            notifyCardOpened();

            setDashboardLoading(true);

            // A notification is shown each time a result is displayed, including when onCreateView
            // re-shows it.
            OptimizationUiHelper.getInstance().showOptimizeNowNotification(getContext());
            includeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Optimization"
                + getString(analytics_opt_optimize_now_card_screen_name);
    }

    @Override
    public int getCardId() {
        // A fixed id returned for this card type.
        return 33;
    }

    @Override
    public int getAnimationCategory() {
        // Matches the category passed to every setAnimationCategory call in this class.
        return 1;
    }

    @Override
    public void onConfigClicked() {
        // The card's config action opens the optimization settings with the fragment's context.
        OptimizationUiHelper.getInstance().openSettings(getContext());
    }
}

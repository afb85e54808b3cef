/*
 * Runs an animated force-stop sequence over the list of apps shown in the details screen, one app
 * at a time. Each pass copies the icon of the queue's head onto an overlay image and flies it to
 * the centre of the anchor row. ForceStopper stops that package while the icon spins, and the icon
 * then shrinks away before the next app is taken. The chain runs startForceStop, scrollToTop,
 * onScrollComplete, startTranslateAnimation, onTranslateAnimationComplete, onForceStopFinished,
 * startFadeOutAnimation and onFadeOutAnimationComplete, looping until the queue is empty. Then
 * onForceStopComplete goes home and posts the result. uiHelper is the shared flag: once
 * clearReferences nulls it, every step stops.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bratavio.java.bus.Handler2;
import com.bratavio.platform.floatingwindow.FloatingWindowStrings;
import com.bratavio.platform.floatingwindow.ViewIds;
import com.bratavio.platform.floatingwindow.ui.AppItem;
import com.bratavio.platform.floatingwindow.ui.AppViewHolder;
import com.bratavio.platform.floatingwindow.ui.AppsAdapter;
import com.bratavio.platform.floatingwindow.ui.views.CircularRecyclerView;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.ForceStopCallback;
import com.bratavio.platform.optimization.forcestop.ForceStopper;
import com.bratavio.sdk.ads.AdBuilder;
import com.bratavio.sdk.ads.AdRequestOptions;
import com.bratavio.sdk.ads.AdType;
import com.bratavio.sdk.ads.BaseAd;

class ForceStopHelper implements Handler2, ForceStopCallback {
    private Context context;
    /**
     * Nulled by clearReferences, so each step that checks it stops instead of touching cleared
     * views after cancel2.
     */
    DetailsPresenter uiHelper;
    private ForceStopper stopper;
    RelativeLayout background;
    View anchorView;
    ImageView appIcon;
    CircularRecyclerView recyclerView;
    AppsAdapter appQueue;
    /**
     * Set in startTranslateAnimation and read when the flight ends and when ForceStopper reports
     * back.
     */
    AppItem currentApp;
    /**
     * Both listeners are built once here and reused for every app in the queue.
     */
    AnimatorListenerAdapter translateListener;
    AnimatorListenerAdapter fadeListener;
    final FloatingDetailsScreen host;

    public ForceStopHelper(FloatingDetailsScreen host, Context cxt, DetailsPresenter helper) {
        this.host = host;
        currentApp = null;
        translateListener = new TranslateAnimationListener(this);
        fadeListener = new FadeOutListener(this);
        context = cxt;
        uiHelper = helper;
        // Results come back through onForceStopFinished, since this class is the
        // ForceStopCallback.
        stopper = new ForceStopper(this);

        background = uiHelper.rootView;
        anchorView = uiHelper.ramRow;
        // Overlay image that travels across the screen while the real row icon is hidden.
        appIcon = (ImageView) background.findViewById(ViewIds.ivAppAnimation);

        recyclerView = uiHelper.appsList;
        appQueue = uiHelper.appsAdapter;
    }

    public void startForceStop() {
        log(Log.DEBUG, "startForceStopping");
        makeBackgroundOpaque();

        // Lets handle() cancel the run when another app comes to the front; undone in cancel2 and
        // onForceStopComplete.
        RunningAppManager.getInstance().registerListener(this, 1000);

        // Only this first call scrolls the list; later passes come in with false.
        forceStop(true);
    }

    public void cancel2(boolean finishActivity) {
        log(1, "cancel called");

        // A failing reset is only logged, so the references are still cleared below.
        if (stopper != null) {
            try {
                stopper.reset();
            } catch (Exception e) {
                logWithException(Log.WARN, "Error cancelling forcestopper", e);
            }
        }

        // A second call finds uiHelper already null and only logs.
        if (uiHelper == null) {
            log(1, "uiHelper is null");
        } else {
            // From here on, pending animation callbacks see uiHelper null and return.
            clearReferences();

            RunningAppManager.getInstance().unregisterListener(this);

            if (finishActivity) {
                host.finish();
            }
        }
    }

    public void launchHomescreen() {
        if (OptimizationHelper.isFeatureEnabled()) {
            log(Log.DEBUG, "launching homescreen");
        }
        // After clearReferences both are null, so a late call does nothing.
        if (stopper == null || context == null) {
            log(1, "cannot launch homescreen as stopper or context is null");
            return;
        }

        stopper.goHome(context);
    }

    private void makeBackgroundOpaque() {
        log(Log.DEBUG, "makeBackgroundOpaque");
        if (uiHelper == null) {
            log(1, "uiHelper is null");
            return;
        }

        // The background must be a TransitionDrawable; makeBackgroundTranslucent reverses this 300
        // ms transition.
        final TransitionDrawable drawable = (TransitionDrawable) background.getBackground();
        drawable.startTransition(300);

        // The ad is requested only when LicenseHelper.shouldSkipCheck returns true, and it is
        // placed in host.contentView.
        if (LicenseHelper.shouldSkipCheck()) {

            AdRequestOptions adSizeProvider = new AdRequestOptions(-1, 80);
            BaseAd ad = new AdBuilder().setAdSizeProvider(adSizeProvider).setAdType(AdType.NATIVE_EXPRESS)
                    .setAdUnitId(context.getString(FloatingWindowStrings.ad_fw_force_stop_apps))
                    .setContainer(host.contentView).build();
            if (ad != null) {
                ad.show();
                ad.setListener(new DetailsLoadCallback(this));
            }
        }
    }

    final void makeBackgroundTranslucent() {
        log(Log.DEBUG, "makeBackgroundTranslucent");
        if (uiHelper == null) {
            log(1, "uiHelper is null");
            return;
        }

        final TransitionDrawable drawable = (TransitionDrawable) background.getBackground();
        drawable.reverseTransition(300);
    }

    private void forceStop(boolean scrollToTop) {
        log(Log.DEBUG, "forceStop. scrollToTop = " + scrollToTop);

        if (scrollToTop) {
            scrollToTop();
        } else {
            startTranslateAnimation();
        }
    }

    void scrollToTop() {
        log(Log.DEBUG, "scrollToTop");
        if (uiHelper == null) {
            log(1, " uiHelper is null");
            return;
        }

        // A positive offset means the list is not at the top, so the scroll runs first. Either way
        // onScrollComplete runs once.
        int offset = recyclerView.computeVerticalScrollOffset();
        if (offset > 0) {
            log(Log.DEBUG, "starting to scroll");
            recyclerView.smoothScrollToPosition(0);
            recyclerView.addOnScrollListener(new ScrollStopListener(this));
        } else {
            log(Log.DEBUG, "no need to scroll as it is already at top");
            onScrollComplete();
        }
    }

    void onScrollComplete() {
        log(Log.DEBUG, "onScrollComplete");
        forceStop(false);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void startTranslateAnimation() {
        log(Log.DEBUG, "startTranslateAnimation");

        if (uiHelper == null) {
            log(1, " uiHelper is null");
            return;
        }

        // An empty queue is the normal end of the run and is reported as success.
        if (appQueue.packages.size() == 0) {
            // No more apps left in the queue
            log(Log.DEBUG, "All apps are force stopped.");
            onForceStopComplete(true);
            return;
        }

        currentApp = appQueue.packages.get(0);
        log(1, "starting to force stop app: " + currentApp.packageName);

        // Child 0 is taken as the queue head because the list was scrolled to the top. If there is
        // no view or holder, the run ends as a failure.
        ViewGroup listItemView = (ViewGroup) recyclerView.getChildAt(0);
        if (listItemView == null) {
            log(Log.WARN, "Unable to get list item view");
            onForceStopComplete(false);
            return;
        }

        AppViewHolder viewHolder = (AppViewHolder) recyclerView
                .getChildViewHolder(listItemView);
        if (viewHolder == null) {
            log(Log.WARN, "Unable to get list item view holder");
            onForceStopComplete(false);
            return;
        }

        // This local shadows the currentApp field.
        ImageView currentApp = viewHolder.iconView;

        int[] source = new int[2];
        currentApp.getLocationInWindow(source);
        int sourceWidth = currentApp.getWidth();
        int sourceHeight = currentApp.getHeight();

        // Hiding the row icon makes it look as if the overlay is the icon leaving the list.
        currentApp.setVisibility(View.INVISIBLE);

        int[] bgPos = new int[2];
        background.getLocationInWindow(bgPos);

        appIcon.setImageDrawable(currentApp.getDrawable());
        appIcon.setVisibility(View.VISIBLE);
        // Both window positions are subtracted to place the overlay relative to background. An
        // icon at (40, 500) over a background at (0, 100) goes to (40, 400).
        appIcon.setX(source[0] - bgPos[0]);
        appIcon.setY(source[1] - bgPos[1]);

        ViewPropertyAnimator animator = appIcon.animate();
        // Stops any rotation left from the previous app before the transforms are reset.
        animator.cancel();

        // Reset the transforms left over from the previous app's animation
        appIcon.setScaleX(1F);
        appIcon.setScaleY(1F);
        appIcon.setRotation(0F);

        // Removing the head shifts the list up, so the next app becomes child 0 for the next pass.
        appQueue.packages.remove(0);
        appQueue.notifyItemRemoved(0);

        // The last app is taken, so the whole list fades out.
        if (appQueue.packages.size() == 0) {
            uiHelper.fadeOutApps();
        }

        // Centres the icon on the anchor row, with >> 1 halving each size. An anchor at left 100,
        // width 200, and an icon width of 48 give 100 + 100 - 24 = 176.
        float destX = anchorView.getLeft() + (anchorView.getWidth() >> 1) - (sourceWidth >> 1);
        float destY = anchorView.getTop() + (anchorView.getHeight() >> 1) - (sourceHeight >> 1);

        // Animate on a hardware layer
        appIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The flight takes 1 s, and translateListener continues the chain when it ends.
        animator.x(destX).y(destY).setDuration(1000).setListener(translateListener);
    }

    void onTranslateAnimationComplete() {
        log(Log.DEBUG, "onTranslateAnimationComplete");

        if (uiHelper == null) {
            log(Log.DEBUG, " uiHelper is null");
            return;
        }

        log(1, "force stopping app: " + currentApp.packageName);
        // The stop runs while the icon spins, and its result arrives in onForceStopFinished.
        stopper.forceStop(context, currentApp.packageName);

        startRotateAnimation();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    void startRotateAnimation() {
        log(Log.DEBUG, "startRotateAnimation");

        if (uiHelper == null) {
            log(Log.DEBUG, " uiHelper is null");
            return;
        }

        ViewPropertyAnimator animator = appIcon.animate();
        // 7200 degrees over 20000 ms with a linear interpolator is 20 turns, one per second. The
        // next startTranslateAnimation cancels it and resets the rotation.
        animator.rotation(7200).setInterpolator(new LinearInterpolator()).setDuration(20000);
    }

    @Override
    public void onForceStopFinished(ForceStopper stopper, String pkgName, boolean success) {
        String message = String.format("Force stopped app: %s\t success=%s", currentApp.packageName, Boolean.toString(success));
        log(Log.DEBUG, message);

        startFadeOutAnimation();
    }

    void startFadeOutAnimation() {
        log(Log.DEBUG, "startFadeOutAnimation");

        if (uiHelper == null) {
            log(1, "uiHelper is null");
            return;
        }

        appIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The icon shrinks to zero over 900 ms. The translate listener was already cleared, so
        // only fadeListener sees this end.
        appIcon.animate().scaleX(0).scaleY(0).setDuration(900).setListener(fadeListener);
    }

    void onFadeOutAnimationComplete() {
        log(Log.DEBUG, "onFadeOutAnimationComplete");

        // Passing false skips the scroll check and goes straight to the next app.
        forceStop(false);
    }

    /**
     * success is false only when the list item view or its holder could not be found.
     */
    void onForceStopComplete(boolean success) {
        log(Log.DEBUG, "Force stop complete. success = " + success);

        if (uiHelper == null) {
            log(1, " uiHelper is null");
            return;
        }

        RunningAppManager.getInstance().unregisterListener(this);

        launchHomescreen();

        // The outcome reaches UiUpdateTask 800 ms later on the UI thread.
        host.postToUiDelayed(new UiUpdateTask(this, success), 800);
    }

    @Override
    public int handle(int what, Object arg) {
        switch (what) {
            // foreground application changed
            case 121:
                if (arg != null && arg instanceof String) {
                    String foregroundApp = (String) arg;
                    log(1, "Got FOREGROUND_APPLICATION event, foreground app = " + foregroundApp);
                    if (!background.isClickable()
                            && foregroundApp.equals(OptimizationHelper.getHomescreenApp(context))) {
                        return 3;
                    }

                    onForegroundChanged(foregroundApp);
                }
            // Case 121 has no break, so after onForegroundChanged it also returns 2.
            default:
                return 2;
        }
    }

    private void onForegroundChanged(String foregroundApp) {
        // Only the settings package or this app's own package keeps the run going. Any other app
        // cancels it and finishes the host.
        if (!"com.android.settings".equals(foregroundApp) && !host.getPackageName().equals(foregroundApp)) {
            log(1, "foreground app is not settings screen. finishing");
            cancel2(true);
        }
    }

    /**
     * host is final and is kept. Everything else is released, and uiHelper doubles as the stop
     * signal.
     */
    void clearReferences() {
        context = null;
        uiHelper = null;
        stopper = null;
        background = null;
        anchorView = null;
        appIcon = null;
        recyclerView = null;
        appQueue = null;
        currentApp = null;
        translateListener = null;
        fadeListener = null;
    }

    void log(int level, String message) {
        logWithException(level, message, null);
    }

    void logWithException(int level, String message, Exception e) {
        FloatingDetailsScreen.log(level, "ForceStopHelper: " + message, e);
    }
}

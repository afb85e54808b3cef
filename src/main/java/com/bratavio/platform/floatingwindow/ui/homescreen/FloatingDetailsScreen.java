/*
 * A themed context that shows a full-screen overlay window above the home screen and hands its UI
 * work to a DetailsPresenter. setDocked starts it: if the home screen is not in the foreground it
 * tears itself down, otherwise it counts the show, builds the window params and wrapper, then
 * creates the presenter and runs its onCreate. addView2 and removeView2 attach and detach the
 * wrapper through the WindowManager. The presenter is shared state: the forwarding and posting
 * methods do nothing but log while it is null. finish hops to the main thread and guards against
 * running twice, while destroy releases everything and notifies HomescreenDisplay.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.floatingwindow.R;
import com.bratavio.platform.floatingwindow.helper.FloatingWindowPrefs;
import com.bratavio.platform.floatingwindow.helper.SwitchStateReader;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;
import com.bratavio.platform.floatingwindow.ui.SwitchViewHolder;
import com.bratavio.platform.optimization.OptimizationHelper;

public class FloatingDetailsScreen extends ContextThemeWrapper {

    /**
     * Only this full-screen container is added to the WindowManager, and content views are placed
     * inside it.
     */
    private FrameLayout wrapperLayout;
    private LayoutParams layoutParams;
    FrameLayout contentView;

    /**
     * Set by setDocked before initialize runs, so it already holds its value when the presenter is
     * created.
     */
    boolean isDocked;

    DetailsPresenter presenter;

    /**
     * Set once finish has reached the presenter, so later finish calls only log.
     */
    boolean finishing = false;

    /**
     * Forwards to the presenter. It is a no-op before initialize creates the presenter and after
     * destroy clears it, and the next three methods follow the same pattern.
     */
    public void pause() {
        if (presenter != null) {
            presenter.updateRamPercent();
        }
    }

    public void resume() {
        if (presenter != null) {
            presenter.fadeOutApps();
        }
    }

    public void attachListeners(SwitchItem item, SwitchViewHolder vh) {
        if (presenter != null) {
            presenter.onSwitchClick(item, vh);
        }
    }

    public void detachListeners(SwitchItem item, SwitchViewHolder vh) {
        if (presenter != null) {
            presenter.onSwitchLongClick(item, vh);
        }
    }

    /**
     * There are three outcomes. A repeat call only logs. A call from a background thread reposts
     * itself through rootView, and if the presenter is null that post is dropped, so the finish is
     * lost. A call on the main thread marks finishing before asking the presenter to finish.
     */
    void finish() {
        if (finishing)
            log(1, "Already finishing");
        else if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            postToUi(new DetailsFinishRunnable(this));
        } else {
            log(1, "myFinish", null);
            finishing = true;
            if (presenter != null) {
                presenter.finish();
            }
        }
    }

    /**
     * The runnable runs on the thread that owns the presenter's view hierarchy. Without a
     * presenter it is logged and discarded, not queued.
     */
    public void postToUi(Runnable r) {
        if (presenter == null)
            log(1, "cannot run on ui thread as ui helper is null");
        else
            presenter.rootView.post(r);
    }

    public void postToUiDelayed(Runnable r, long delay) {
        if (presenter == null)
            log(1, "cannot post delayed as ui helper is null");
        else
            presenter.rootView.postDelayed(r, delay);
    }

    public FloatingDetailsScreen(Context context) {
        super(context, R.style.QhTheme_FwDetailsScreen);
    }

    public void setDocked(boolean docked) {
        if (OptimizationHelper.isFeatureEnabled())
            log(3, "show");
        this.isDocked = docked;
        initialize();
    }

    private void initialize() {
        log(1, "onCreate");

        // The check runs before anything is counted or built, so a screen that bails out leaves no
        // window params and no presenter.
        if (!SwitchStateReader.isHomescreenForeground(this)) {
            // Homescreen not on top, so destroy ourself.
            log(1, "foreground is not homescreen. so exiting");
            destroy();
            return;
        }

        // Counted only for screens that actually go on to show.
        FloatingWindowPrefs.incrementScreenCount(this);

        // wrapperLayout and layoutParams must exist before addView2 can be used, so they are built
        // ahead of the presenter.
        setupWindowParams();

        presenter = new DetailsPresenter(this);
        presenter.onCreate();
    }

    /**
     * After this runs, addView2 and removeView2 must not be called, because both dereference the
     * cleared wrapperLayout.
     */
    public void destroy() {
        log(1, "OnDestroy");

        if (presenter != null)
            presenter.onDestroy();
        // Nulling the presenter turns the forwarding and posting methods into logged no-ops.
        presenter = null;

        wrapperLayout = null;
        layoutParams = null;

        HomescreenDisplay.onDetailsFinished();

        System.gc();
    }

    @SuppressLint("RtlHardcoded")
    private void setupWindowParams() {
        // A system-level window type is used so the overlay can draw above other apps.
        // FLAG_NOT_FOCUSABLE keeps key input away from it, and FLAG_KEEP_SCREEN_ON holds the
        // display on while it is shown.
        layoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ERROR);
        layoutParams.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD |
                LayoutParams.FLAG_FULLSCREEN |
                LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                LayoutParams.FLAG_KEEP_SCREEN_ON |
                LayoutParams.FLAG_NOT_TOUCH_MODAL |
                LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        // With top-left gravity, layoutParams.x and y are offsets from the screen's top-left
        // corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        wrapperLayout = new FrameLayout(this);
    }

    /**
     * The view fills the wrapper, and the wrapper is then added as a window. Each call should be
     * paired with removeView2 before the wrapper is added again.
     */
    public void addView2(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        wrapperLayout.addView(view, params);
        getWindowManager().addView(wrapperLayout, layoutParams);
    }

    public void removeView2() {
        log(1, "removeContentView");
        // Children are removed first so the wrapper is empty when the next addView2 reuses it.
        wrapperLayout.removeAllViews();
        getWindowManager().removeView(wrapperLayout);
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    static void log(int level, String msg) {
        log(level, msg, null);
    }

    /**
     * Every message is prefixed "FW_Details: " under the FLOATING_WINDOW tag. KillAppsTask also
     * logs through this method.
     */
    static void log(int level, String msg, Exception ex) {
        if (ex == null)
            LogHelper.log("FLOATING_WINDOW", level, "FW_Details: " + msg);
        else
            LogHelper.log("FLOATING_WINDOW", level, "FW_Details: " + msg, ex);
    }
}

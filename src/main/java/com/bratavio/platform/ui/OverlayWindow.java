/*
 * Shows a view as a free-floating system window, added straight through WindowManager instead of
 * inside an activity, and gives it activity-like lifecycle hooks. The constructor runs
 * InitRunnable at once or posts it to a main-looper handler. Show, hide and dismiss are likewise
 * posted as runnables, so window changes happen on the main thread. The shown flag guards
 * attachToWindow and detachFromWindow so that each adds or removes the view at most once per
 * cycle. Back-key presses reach onKeyDown and onKeyUp through a KeyDispatcher set on every view of
 * the content tree, and call handleBack, which dismisses.
 */
package com.bratavio.platform.ui;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.bratavio.lib.logging.LogHelper;

public class OverlayWindow extends ContextThemeWrapper implements ComponentCallbacks, KeyEvent.Callback {

    /**
     * Reads the theme declared for the application in its package info; if the lookup throws, the
     * platform's default Theme is used instead.
     */
    private static final int getAppTheme(Context ctx) {
        int theme = android.R.style.Theme;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), 0);
            theme = ai.theme;
        } catch (Exception e) {

            // Ignore exceptions.
        }
        return theme;
    }

    private final Handler handler;

    /**
     * Passed back, together with resultCode and resultData, to parentOverlay.onWindowResult after
     * dismissal; it starts at -1.
     */
    int requestCode;

    int resultCode;

    /**
     * Set by attachToWindow even when there is no content view yet, so a later setContentView adds
     * the new view at once; a failed addView resets it to false.
     */
    private boolean shown;

    /**
     * OR-ed into the window's soft input mode; it stays zero unless the int constructor supplies
     * it.
     */
    private int softInputMode;

    Intent resultData;

    /**
     * Set by DismissRunnable before teardown starts and never cleared afterwards.
     */
    boolean finishing;

    /**
     * When non-null, this overlay receives the result through onWindowResult once dismissal
     * finishes.
     */
    OverlayWindow parentOverlay;

    View contentView;

    private int windowType;

    private int windowFlags;

    protected View.OnKeyListener keyListener;

    public OverlayWindow(Context ctx) {
        this(ctx, false);
    }

    /**
     * Initialisation is posted here rather than run inline, and softInputMode only takes effect
     * when the view is next attached.
     */
    public OverlayWindow(Context ctx, int softInputMode) {
        this(ctx, false);

        this.softInputMode = softInputMode;
    }

    /**
     * TYPE_SYSTEM_ERROR is a system window type that layers above application windows; the flags
     * let the layout span the whole screen.
     */
    public OverlayWindow(Context ctx, boolean sync) {
        /*
         * Note: FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach
         * the windows behind it.
         */

        this(ctx, LayoutParams.TYPE_SYSTEM_ERROR, LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL, sync);
    }

    public OverlayWindow(Context ctx, int windowType, int windowFlags, boolean sync) {
        super(ctx, getAppTheme(ctx));

        this.windowType = windowType;
        this.windowFlags = windowFlags;

        this.requestCode = -1;

        this.handler = new Handler(ctx.getMainLooper());
        this.keyListener = new KeyDispatcher(this);

        // With sync, initialisation runs on the calling thread before the constructor returns.
        // Otherwise it runs later on the main looper, so it is not yet done when construction
        // ends.
        if (sync) {
            new InitRunnable(this).run();
        } else {
            this.handler.post(new InitRunnable(this));
        }
    }

    public void postDismiss() {
        handler.post(new DismissRunnable(this));
    }

    public void dismissOverlay() {
        postDismiss();
    }

    public void postShow() {
        handler.post(new ShowRunnable(this));
    }

    public void postHide() {
        handler.post(new HideRunnable(this));
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * The shown flag is set before the null check, so with no content view the overlay counts as
     * showing and no window is added.
     */
    void attachToWindow() {
        if (this.shown) {
            return;
        }
        this.shown = true;

        View v = this.contentView;
        if (v == null) {
            return;
        }

        LayoutParams lp = new LayoutParams();

        ViewGroup.LayoutParams vlp = v.getLayoutParams();

        // With no view params, the window wraps its content. WindowManager params are copied
        // whole. Any other params keep only their size and layout animation.
        if (vlp == null) {
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
        } else if (vlp instanceof LayoutParams) {
            lp.copyFrom((LayoutParams) vlp);
        } else {
            lp.width = vlp.width;
            lp.height = vlp.height;
            lp.layoutAnimationParameters = vlp.layoutAnimationParameters;
        }

        // Portrait is forced for every overlay, overriding any orientation copied from the view's
        // params.
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        lp.type = this.windowType;
        // The flags are OR-ed, so any flags copied from the view's own WindowManager params are
        // kept.
        lp.flags |= this.windowFlags;

        lp.softInputMode |= this.softInputMode;
        lp.format = PixelFormat.TRANSPARENT;

        try {
            getWindowManager().addView(v, lp);
        } catch (SecurityException e) {
            // On any failure shown is reset, so a later attach can try again; permission errors
            // are logged apart from other errors.
            this.shown = false;
            LogHelper.logException("GENERAL", 1,
                    "Overlay :addView:Permission Denied ", e);
        } catch (Exception e) {
            this.shown = false;
            LogHelper.logException("GENERAL", 1,
                    "Overlay :addView:Exception ", e);
        }
    }

    void detachFromWindow() {
        if (!shown) {
            return;
        }
        // The flag is cleared before removal, so if removeView throws, the overlay is still
        // treated as hidden.
        shown = false;

        View contentView = this.contentView;
        if (contentView == null) {
            return;
        }
        try {
            getWindowManager().removeView(contentView);
        } catch (SecurityException e) {
            LogHelper.logException("GENERAL", 1,
                    "Overlay :removeView: Permission Denied ", e);
        } catch (Exception e) {
            LogHelper.logException("GENERAL", 1,
                    "Overlay :removeView: Exception ", e);
        }
    }

    /**
     * Subclasses that override this should call super, so that the unregister in onWindowDestroy
     * has a matching register.
     */
    protected void onWindowCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerComponentCallbacks(this);
        }
    }

    protected void onWindowShowing() {
    }

    protected void onWindowShown() {
    }

    protected void onWindowDismissing() {
    }

    protected void onWindowDismissed() {
    }

    protected void onWindowDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            unregisterComponentCallbacks(this);
        }
    }

    protected void onWindowResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isFinishing() {
        return this.finishing;
    }

    public final void postToMain(Runnable action) {
        this.handler.post(action);
    }

    public View findViewById(int id) {
        View v = this.contentView;
        return (v == null) ? null : v.findViewById(id);
    }

    public void setContentView(int layoutResId) {
        LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The throwaway FrameLayout acts as the parent, so the root's layout attributes become
        // layout params without the view being attached to it.
        FrameLayout lay = new FrameLayout(this);

        setContentView(inf.inflate(layoutResId, lay, false));
    }

    /**
     * Clears the key listener from the old tree, swaps in the new view (removing the old window
     * and adding the new one if showing), then sets the listener on the new tree. Views added to
     * the tree later get no listener.
     */
    public void setContentView(View v) {
        setKeyListenerRecursive(contentView, null);

        if (shown) {
            detachFromWindow();
            this.contentView = v;
            attachToWindow();
        } else {
            this.contentView = v;
        }

        setKeyListenerRecursive(contentView, keyListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    public void handleBack() {
        postDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hold = false;

        // For apps targeting Eclair or later, back is tracked on key down and acted on at key up;
        // older targets dismiss straight away on key down.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:

            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
                event.startTracking();
            } else {
                handleBack();
            }
            hold = true;
            break;
        default:
            // Ignore the actual event.
        }

        return hold;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        // No action needed.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean hold = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Dismisses only if the down event started tracking and the press was not cancelled,
            // for example by a long press taking over.
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR //
                    && event.isTracking() && !event.isCanceled()) {
                handleBack();
                hold = true;
            }
            break;
        default:
            // Ignore the actual event.
        }

        return hold;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // No action needed.
        return false;
    }

    /**
     * Sets the listener on the view and on every descendant, depth first; passing null clears it
     * across the whole tree.
     */
    public static final void setKeyListenerRecursive(View v, View.OnKeyListener listener) {
        if (v == null) {
            return;
        }

        if (!(v instanceof ViewGroup)) {
            v.setOnKeyListener(listener);
        } else {
            v.setOnKeyListener(listener);

            ViewGroup vg = (ViewGroup) v;

            for (int i = 0; i < vg.getChildCount(); i++) {
                setKeyListenerRecursive(vg.getChildAt(i), listener);
            }
        }
    }

    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
}

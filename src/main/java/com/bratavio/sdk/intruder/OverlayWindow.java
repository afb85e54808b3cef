/*
 * Acts like a small activity without its own window. It is a themed context that inflates a
 * content view and adds it straight to the WindowManager as a portrait, transparent overlay with
 * the given type and flags. Lifecycle steps run through InitRunnable, FinishRunnable and
 * HideRunnable, posted to the main looper by mainHandler or run inline. start adds the view and
 * calls onStart and onResume; prepareStop removes it. Key events from every view in the content
 * tree go to KeyDispatchListener, and a back press ends the window through finish.
 */
package com.bratavio.sdk.intruder;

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
import android.widget.FrameLayout;
import com.bratavio.lib.logging.LogHelper;

class OverlayWindow extends ContextThemeWrapper implements ComponentCallbacks, KeyEvent.Callback {


    OverlayWindow parent;
    boolean visible;
    // Set once the window's teardown has begun.
    boolean started;
    /**
     * Root of the content; null until setContentView is called.
     */
    View overlayView;
    /**
     * True from the start of an add attempt until removal; reset when addView throws.
     */
    private boolean isViewAttached;
    int requestCode;
    Intent resultData;
    int resultCode;
    private int softInputMode;
    private int windowType;
    private int windowFlags;
    /**
     * Bound to the main looper of the given context, so posted steps run on that context's UI
     * thread.
     */
    final Handler mainHandler;
    protected View.OnKeyListener keyListener;

    /**
     * type and flags are applied to the window params when the view is attached. When shouldSetUI
     * is true, InitRunnable runs at once on the calling thread; otherwise it is posted to the
     * main looper.
     */
    public OverlayWindow(Context context, int type, int flags, boolean shouldSetUI) {
        // The theme comes from the application manifest entry, resolved before the wrapper is
        // built.
        super(context, resolveThemeId(context));
        windowType = type;
        windowFlags = flags;
        requestCode = -1;
        mainHandler = new Handler(context.getMainLooper());
        keyListener = new KeyDispatchListener(this);
        if (shouldSetUI)
            new InitRunnable(this).run();
        else
            mainHandler.post(new InitRunnable(this));
    }

    public void finish() {
        // Asynchronous; release instead runs the same teardown inline.
        mainHandler.post(new FinishRunnable(this));
    }

    public void dismiss() {
        mainHandler.post(new HideRunnable(this));
    }

    /**
     * Puts the created view on screen and runs the start and resume callbacks.
     */
    public void start() {
        // The visible flag and callbacks follow even if addView failed and the view is not on
        // screen.
        attachView();
        visible = true;
        onStart();
        onResume();
    }

    /**
     * Ends the window at once on the calling thread, unless its teardown has already begun.
     */
    public void release() {
        if (!started)
            new FinishRunnable(this).run();
    }

    /**
     * Takes the view off the screen before the window is stopped.
     */
    void prepareStop() {
        visible = false;
        detachView();
    }


    private void attachView() {
        if (!isViewAttached) {
            isViewAttached = true;
            // The flag is set even with no view. A later setContentView then sees "attached":
            // detachView clears the flag without calling removeView, and attachView adds the new
            // view.
            if (overlayView != null) {
                WindowManager.LayoutParams p = new WindowManager.LayoutParams();
                ViewGroup.LayoutParams v = overlayView.getLayoutParams();
                // With no params the size is wrap-content. Full window params are copied. Other
                // params supply only size and layout animation parameters.
                if (v == null) {
                    p.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                } else if (v instanceof WindowManager.LayoutParams) {
                    p.copyFrom((WindowManager.LayoutParams) v);
                } else {
                    p.width = v.width;
                    p.height = v.height;
                    p.layoutAnimationParameters = v.layoutAnimationParameters;
                }
                // These overwrite whatever was copied. flags and softInputMode are OR-ed into the
                // copied values instead.
                p.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                p.type = windowType;
                p.flags |= windowFlags;
                p.softInputMode |= softInputMode;
                p.format = PixelFormat.TRANSPARENT;
                try {
                    getWindowManager().addView(overlayView, p);
                } catch (SecurityException e) {
                    // Resetting the flag lets a later attach retry, and keeps detachView from
                    // removing a view that was never added.
                    isViewAttached = false;
                    LogHelper.logException("INTRUDER_VIEW", 1, "Overlay :addView:Permission Denied ", e);
                } catch (Exception e) {
                    isViewAttached = false;
                    LogHelper.logException("INTRUDER_VIEW", 1, "Overlay :addView:Exception ", e);
                }
            }
        }
    }

    private void detachView() {
        if (isViewAttached) {
            // Cleared before removeView, so a failed removal still counts as detached.
            isViewAttached = false;
            if (overlayView != null) {
                try {
                    getWindowManager().removeView(overlayView);
                } catch (SecurityException e) {
                    LogHelper.logException("INTRUDER_VIEW", 1, "Overlay :removeView: Permission Denied ", e);
                } catch (Exception e) {
                    LogHelper.logException("INTRUDER_VIEW", 1, "Overlay :removeView: Exception ", e);
                }
            }
        }
    }
    protected void onCreate(Bundle icicle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Paired with the unregister in onDestroy; both use the same version check.
            registerComponentCallbacks(this);
        }
    }
    protected void onStart() {

    }

    protected void onResume(){

    }

    protected void onPause(){

    }
    protected void onStop() {

    }

    protected void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            unregisterComponentCallbacks(this);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    public View findView(int id) {
        return overlayView != null ? overlayView.findViewById(id) : null;
    }

    public void setContentLayout(int layoutId) {
        // The FrameLayout parent lets the XML layout params be built, while attachToRoot false
        // keeps the view detached. attachView then sees FrameLayout params and copies only the
        // width and height.
        setContentView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate
                (layoutId, new FrameLayout(this), false));
    }

    public void setContentView(View v) {
        setKeyListenerRecursive(overlayView, keyListener);
        // When already on screen, the old view is removed and the new one added, so the window
        // keeps showing content.
        if(isViewAttached){
            detachView();
            overlayView = v;
            attachView();
        }
        else
            overlayView = v;
        // The new tree gets the listener, so its key events reach this window.
        setKeyListenerRecursive(overlayView, keyListener);
    }

    public WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    public void onBackKey () {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Newer targets only start tracking on key down, and the back action waits for an
            // uncancelled key up in onKeyUp. Older targets act at once.
            if(getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
                event.startTracking();
            } else {
                onBackKey();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if(getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR
                && keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            onBackKey();
            handled = true;
        }
        return handled;
    }

    /**
     * Sets the listener on every view and group in the tree, depth first.
     */
    public static final void setKeyListenerRecursive(View v, android.view.View.OnKeyListener l) {
        if (v != null) {
            if (!(v instanceof ViewGroup)) {
                v.setOnKeyListener(l);
            } else {
                v.setOnKeyListener(l);
                ViewGroup group = (ViewGroup) v;
                int size = group.getChildCount();
                for (int i = 0; i < size; i++) {
                    setKeyListenerRecursive(group.getChildAt(i), l);
                }
            }
        }
    }


    @Override
    @Deprecated
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only stores the values; nothing here sends them anywhere.
     */
    public void setResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    /**
     * Resolve theme ID defined in the application manifest.
     */
    private static final int resolveThemeId(Context context) {
        // Falls back to the platform Theme when the lookup throws. If the application declares no
        // theme, info.theme is 0 and 0 is returned.
        int themeId = android.R.style.Theme;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            themeId = info.theme;
        } catch (Exception ignored) {
        }
        return themeId;
    }

}

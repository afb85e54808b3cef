package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.floatingwindow.ColorResIds;
import com.bratavio.platform.floatingwindow.DimenResIds;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;

/**
 * The floating bubble on the home screen: a round window showing the share of RAM that is free.
 * It can be dragged and snaps to the nearer edge (HomescreenTouchListener); a tap opens the
 * details screen with the quick switches, a long press the optimization screen. It hides while
 * the details screen is open and comes back when that closes.
 */
public class HomescreenDisplay extends ContextWrapper {

    /** How often the RAM figure is read while the bubble shows, in ms. */
    static final long REFRESH_INTERVAL = 2000L;

    private static HomescreenDisplay instance;

    View rootView;
    WindowManager.LayoutParams layoutParams;
    /** true when the bubble sits on the right edge, so the details screen opens docked right */
    boolean launchFlag;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WindowManager windowManager;
    private TextView ramText;
    private boolean attached;
    private final Runnable ramUpdater = new Runnable() {
        @Override
        public void run() {
            updateRam();
            if (attached && rootView.getVisibility() == View.VISIBLE) {
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        }
    };

    private HomescreenDisplay(Context base) {
        super(base);
    }

    public static synchronized void start(Context context) {
        log(1, "FwHomescreenDisplay: start");
        if (instance == null) {
            instance = new HomescreenDisplay(context.getApplicationContext());
            instance.create();
        }
        instance.show();
    }

    public static synchronized void stop() {
        log(1, "FwHomescreenDisplay: stop");
        if (instance != null) {
            instance.remove();
            instance = null;
        }
    }

    /** The details screen closed: the bubble comes back. */
    public static synchronized void onDetailsFinished() {
        if (instance != null) {
            instance.handler.post(new HomescreenDestroyRunnable(instance));
        }
    }

    static synchronized HomescreenDisplay getInstance() {
        return instance;
    }

    static void log(int level, String msg) {
        LogHelper.log("FLOATING_WINDOW", level, msg);
    }

    static void log(int level, String msg, Throwable ex) {
        LogHelper.logException("FLOATING_WINDOW", level, msg, ex);
    }

    WindowManager getWindowManager() {
        return windowManager;
    }

    private void create() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ramText = new TextView(this);
        ramText.setGravity(Gravity.CENTER);
        ramText.setTextColor(Color.WHITE);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(ColorResIds.fw_switches_on_color));
        ramText.setBackground(circle);
        rootView = ramText;

        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams = new WindowManager.LayoutParams(
                getResources().getDimensionPixelSize(DimenResIds.fw_homescreen_display_width),
                getResources().getDimensionPixelSize(DimenResIds.fw_homescreen_display_height),
                type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        HomescreenTouchListener touchListener = new HomescreenTouchListener(this);
        touchListener.adjustPosition();
        rootView.setOnTouchListener(touchListener);
        rootView.setOnClickListener(touchListener);
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this);
    }

    /** Puts the bubble on the screen (when the app may draw over other apps). */
    void show() {
        if (!attached) {
            if (!canDrawOverlays()) {
                log(3, "FwHomescreenDisplay: no permission to draw over other apps");
                return;
            }
            try {
                windowManager.addView(rootView, layoutParams);
                attached = true;
            } catch (RuntimeException ex) {
                log(5, "FwHomescreenDisplay: cannot add window", ex);
                return;
            }
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1f);
        rootView.setScaleX(1f);
        rootView.setScaleY(1f);
        handler.removeCallbacks(ramUpdater);
        handler.post(ramUpdater);
    }

    void animateShow() {
        show();
        if (attached) {
            rootView.setAlpha(0f);
            rootView.animate().alpha(1f).setDuration(300L).setListener(null);
        }
    }

    void animateHide() {
        if (!attached) {
            return;
        }
        handler.removeCallbacks(ramUpdater);
        rootView.animate().alpha(0f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.setVisibility(View.GONE);
            }
        });
    }

    private void remove() {
        handler.removeCallbacks(ramUpdater);
        if (attached) {
            try {
                windowManager.removeView(rootView);
            } catch (RuntimeException ex) {
                log(5, "FwHomescreenDisplay: cannot remove window", ex);
            }
            attached = false;
        }
    }

    void updateRam() {
        MemoryInfo info = OptimizationHelper.getMemoryInfo(this);
        if (info != null) {
            ramText.setText(info.percent + "%");
        }
    }

    /** Hides the bubble and opens the details screen on the side the bubble sits. */
    void launchDetailsScreen() {
        handler.post(new RefreshTask(this));
        new FloatingDetailsScreen(this).setDocked(launchFlag);
    }

    void openOptimizationScreen() {
        Intent intent = new Intent(this, ScrOptSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

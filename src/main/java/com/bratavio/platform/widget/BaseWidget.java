package com.bratavio.platform.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

/**
 * Base class for all widgets
 */
public abstract class BaseWidget {

    public abstract void onCreateWidget();

    public abstract void onDestroyWidget();

    public abstract void refreshWidget();

    public abstract void openSettings();

    public abstract Class<? extends BaseWidgetProvider> getEnabledWidgetClass();

    public abstract Class<? extends BaseWidgetProvider> getDisabledWidgetClass();

    /**
     * Returns the component name of the enabled widget provider, or null if there is none.
     */
    public final ComponentName getEnabledComponent(Context context) {
        // A subclass that returns null from getEnabledWidgetClass has no enabled component.
        if (getEnabledWidgetClass() != null) {
            return new ComponentName(context, getEnabledWidgetClass());
        }
        return null;
    }

    /**
     * Returns the component name of the disabled widget provider, or null if there is none.
     */
    public final ComponentName getDisabledComponent(Context context) {
        if (getDisabledWidgetClass() != null) {
            return new ComponentName(context, getDisabledWidgetClass());
        }
        return null;
    }

    /**
     * Any failure is caught and logged. This includes a null launch intent when the package has no
     * launcher activity.
     */
    public void launchDashboard() {
        LogHelper.log("WIDGETS", 1, "BaseWidget: Clicked on uninitialized screen. Launching dashboard.");
        Context context = ApplicationManager.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.logException("WIDGETS", 5, "BaseWidget: Error launching dashboard", e);
        }
    }

    @Deprecated
    public void onLegacyUpdate() {
    }

    /**
     * The appWidgetId is not used; every call only forwards to onLegacyUpdate.
     */
    public void onUpdate(int appWidgetId) {
        // call legacy method for backward compatibility
        onLegacyUpdate();
    }

    @Deprecated
    public void onLegacyDisabled() {
    }

    /**
     * The appWidgetId is not used; every call only forwards to onLegacyDisabled.
     */
    public void onDisable(int appWidgetId) {
        // call legacy method for backward compatibility
        onLegacyDisabled();
    }

    /**
     * Empty by default; subclasses override this and unregisterEvents when they need event hooks.
     */
    public void registerEvents() {
    }

    public void unregisterEvents() {
    }

    public abstract int getLayoutId();

    public abstract int getIconId();

    /**
     * Shows an uninitialized 1x1 widget with the given text and text2.
     */
    protected final void showUninitialized1x1(CharSequence text, CharSequence text2) {
        WidgetManager.showUninitialized1x1(this, text, text2);
    }

    /**
     * Shows an uninitialized 4x1 widget with the given text, text2 and text3.
     */
    protected final void showUninitialized4x1(CharSequence text, CharSequence text2, CharSequence text3) {
        WidgetManager.showUninitialized4x1(this, text, text2, text3);
    }

    /**
     * Shows a 1x1 widget with the given text and text2 at the given alert level.
     */
    protected final void showInitial1x1(CharSequence text, CharSequence text2, int alertLevel) {
        WidgetManager.showInitial1x1(this, text, text2, alertLevel);
    }

    /**
     * Shows a 4x1 widget with the given text, text2 and text3 at the given alert level.
     */
    protected final void showInitial4x1(CharSequence text, CharSequence text2, CharSequence text3, int alertLevel) {
        WidgetManager.showInitial4x1(this, text, text2, text3, alertLevel);
    }

    /**
     * Shows a 1x1 progress widget with the given text.
     */
    protected final void showProgress1x1(CharSequence text, int state) {
        WidgetManager.showProgress1x1(this, text, state);
    }

    /**
     * Shows a 4x1 progress widget with the given text, text2 and text3, leaving the second line empty.
     */
    protected final void showProgressNoSubtext(CharSequence text, CharSequence text2, CharSequence text3, int state) {
        // Passing null as the subtext moves text2 and text3 into the third and fourth slots of
        // showProgress4x1.
        showProgress4x1(text, null, text2, text3, state);
    }

    /**
     * Shows a 4x1 progress widget with the given texts.
     */
    protected final void showProgress4x1(CharSequence text, CharSequence text2, CharSequence text3, CharSequence text4, int state) {
        WidgetManager.showProgress4x1(this, text, text2, text3, text4, state);
    }

    /**
     * Shows a 1x1 result widget with the given text at the given alert level.
     */
    protected final void showResult1x1(CharSequence text, int alertLevel) {
        WidgetManager.showResult1x1(this, text, alertLevel);
    }

    /**
     * Shows a result widget with the given text and no subtext at the given alert level.
     */
    protected final void showResultNoSubtext(CharSequence text, int alertLevel) {
        WidgetManager.showResultNoSubtext(this, text, alertLevel);
    }

    /**
     * Shows a 4x1 result widget with the given text and text2 at the given alert level.
     */
    protected final void showResult4x1(CharSequence text, CharSequence text2, int alertLevel) {
        WidgetManager.showResult4x1(this, text, text2, alertLevel);
    }
}

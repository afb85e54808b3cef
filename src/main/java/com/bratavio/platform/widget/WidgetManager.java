/*
 * Keeps one registry of widget objects, creates them by reflection from a class or a class name,
 * and allows at most one object per concrete class. It also turns screen clicks into calls on the
 * matching widget, and redraws each widget size and screen by building RemoteViews and pushing
 * them through AppWidgetManager. The singleton instance and the widgets list are the only shared
 * state, and every instance method reads or changes that list. Each click handler first looks a
 * widget up by layout id. If that fails, it adds one by class name and looks it up by that name.
 * The static screen builders work without the registry: they pick a layout, fill its text, colour,
 * background and image from the state and the widget's icon type, attach click intents from
 * WidgetClickReceiver, and then push the result.
 */
package com.bratavio.platform.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.receivers.WidgetClickReceiver;
import com.bratavio.platform.resources2.ColorRes;
import com.bratavio.platform.resources2.DrawableRes;
import com.bratavio.platform.resources2.IdRes;
import com.bratavio.platform.resources2.LayoutRes;
import com.bratavio.platform.resources2.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.LinkedList;

/**
 * Singleton registry and renderer for home-screen widgets; all instance access goes through
 * getInstance, while the screen builders are static and can be called without it.
 */
public final class WidgetManager {
    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static WidgetManager instance = null;
    /**
     * Holds at most one widget per concrete class, because addWidget checks isWidgetAdded before
     * creating one; every lookup scans it in insertion order and returns the first match.
     */
    private LinkedList<BaseWidget> widgets = new LinkedList<BaseWidget>();

    /**
     * Synchronized on the class, so two threads making the first call cannot each build their own
     * instance and each end up with a separate widgets list.
     */
    public static synchronized WidgetManager getInstance() {
        if (instance == null) {
            instance = new WidgetManager();
        }

        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the registry.
     */
    private WidgetManager() {

    }

    /**
     * Adds a widget for the given class unless one of exactly that class is already listed, in
     * which case it only logs and returns. The object is created reflectively and appended before
     * its registerEvents call, so events are registered only for widgets that are in the list; if
     * creation fails, nothing is added and no events are registered.
     */
    void addWidget(Class<? extends BaseWidget> widgetClass) {
        LogHelper.log("WIDGETS", 1, "WidgetManager: Adding widget with class: " + widgetClass);

        if (isWidgetAdded(widgetClass)) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Widget already added");
            return;
        }

        // Null here means reflective construction failed and the failure was already logged inside
        // createWidget.
        BaseWidget widget = createWidget(widgetClass);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot add widget as widget is null: " + widgetClass);
            return;
        }

        widgets.add(widget);

        widget.registerEvents();
    }

    /**
     * Resolves the name with Class.forName and then takes the same path as addWidget, including
     * its duplicate check. An unknown name stops here with a log entry and leaves the list
     * unchanged.
     */
    private void addWidgetByClassName(String widgetClassName) {
        LogHelper.log("WIDGETS", 1, "WidgetManager: Adding widget with class name: " + widgetClassName);

        Class<? extends BaseWidget> widgetClass = loadWidgetClass(widgetClassName);

        if (widgetClass == null) {
            LogHelper.log("WIDGETS", 1, "Cannot add widget as widget class is null: " + widgetClassName);
            return;
        }

        addWidget(widgetClass);
    }

    /**
     * Looks the widget up by exact class and adds it on a miss. The second lookup is needed
     * because addWidget returns nothing, and it is the only way to see whether creation failed;
     * only a widget present in the list receives the onDestroyWidget call.
     */
    void refreshWidget(Class<? extends BaseWidget> widgetClass) {
        BaseWidget widget = findWidgetByClass(widgetClass);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot refresh widget as widget is not added: " + widgetClass);
            addWidget(widgetClass);

            widget = findWidgetByClass(widgetClass);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: Refreshing widget with id=" + widget.getLayoutId());
        widget.onDestroyWidget();
    }

    /**
     * Calls onDestroyWidget on every listed widget. Each call has its own try block, so an
     * exception from one widget is logged at level 5 and the loop goes on to the next one. With an
     * empty list, only the opening log line is written.
     */
    public void refreshAllWidgets() {
        LogHelper.log("WIDGETS", 1, "WidgetManager: Refreshing all widgets");
        for (BaseWidget widget : widgets) {
            try {
                LogHelper.log("WIDGETS", 1, "WidgetManager: Refreshing widget with id = " + widget.getLayoutId());
                widget.onDestroyWidget();
            } catch (Exception ex) {
                LogHelper.logException("WIDGETS", 5,
                                       "WidgetManager: Error refreshing widget with id = " + widget.getLayoutId(), ex);
            }
        }
    }


    /**
     * Unregisters the widget's events before taking it out of the list, so a removed widget keeps
     * no listeners registered through this call. Removing a class that is not listed only logs.
     */
    void removeWidget(Class<? extends BaseWidget> widgetClass) {
        BaseWidget widget = findWidgetByClass(widgetClass);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot remove widget as widget is null: " + widgetClass);
            return;
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: Removing widget with id=" + widget.getLayoutId());
        widget.unregisterEvents();
        widgets.remove(widget);
    }

    /**
     * Handles a tap on the uninitialized screen, and the five other click handlers below follow
     * the same pattern. The first lookup compares widgetId with each widget's getLayoutId. On a
     * miss, addWidgetByClassName creates a widget of that class, or does nothing if one already
     * exists, and the second lookup then matches by class name only. A widget found this way may
     * therefore have a layout id different from widgetId. The found widget's launchDashboard is
     * called.
     */
    public void onClickUninitializedScreen(int widgetId, String widgetClassName) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickUninitializedScreen widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            // Searching by name rather than by id is what lets a newly created widget be found,
            // because its layout id need not equal the id that came with the click.
            widget = findWidgetByClassName(widgetClassName);

            // Still null when the class name could not be loaded or instantiated, so the click is
            // dropped after logging.
            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickUninitializedScreen widget with id=" + widgetId);
        widget.launchDashboard();
    }

    /**
     * Same lookup and lazy-add path as onClickUninitializedScreen; the resolved widget's
     * openSettings handles the tap on the initial screen.
     */
    public void onClickInitialScreen(int widgetId, String widgetClassName) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickInitialScreen widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            widget = findWidgetByClassName(widgetClassName);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickInitialScreen widget with id=" + widgetId);
        widget.openSettings();
    }

    /**
     * Same lookup and lazy-add path; statusResId is forwarded unchanged to the widget's onUpdate.
     */
    public void onClickActionButton(int widgetId, String widgetClassName, int statusResId) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickActionButton widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            widget = findWidgetByClassName(widgetClassName);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickActionButton widget with id=" + widgetId);
        widget.onUpdate(statusResId);
    }

    /**
     * Same lookup and lazy-add path; a tap on the progress screen ends in the widget's
     * onCreateWidget.
     */
    public void onClickProgressScreen(int widgetId, String widgetClassName) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickProgressScreen widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            widget = findWidgetByClassName(widgetClassName);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickProgressScreen widget with id=" + widgetId);
        widget.onCreateWidget();
    }

    /**
     * Same lookup and lazy-add path; the call goes to the widget's own refreshWidget method, not
     * to this manager's refreshWidget(Class).
     */
    public void onClickCancelButton(int widgetId, String widgetClassName) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickCancelButton widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            widget = findWidgetByClassName(widgetClassName);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickCancelButton widget with id=" + widgetId);
        widget.refreshWidget();
    }

    /**
     * Same lookup and lazy-add path; statusResId is forwarded unchanged to the widget's onDisable.
     */
    public void onClickResultScreen(int widgetId, String widgetClassName, int statusResId) {
        BaseWidget widget = findWidgetById(widgetId);

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Cannot onClickResultScreen widget as widget is null: " + widgetId);
            addWidgetByClassName(widgetClassName);
            widget = findWidgetByClassName(widgetClassName);

            if (widget == null) {
                LogHelper.log("WIDGETS", 1, "WidgetManager: widget is still null after adding it");
                return;
            }
        }

        LogHelper.log("WIDGETS", 1, "WidgetManager: onClickResultScreen widget with id=" + widgetId);
        widget.onDisable(statusResId);
    }

    /**
     * Builds the 1x1 uninitialized screen. Only the action line gets text, and the image is picked
     * with state 0. Like every 1x1 builder here, it pushes to getEnabledComponent, while every 4x1
     * builder pushes to getDisabledComponent; updateAppWidget with a component replaces the views
     * of all widget instances of that provider.
     */
    static void showUninitialized1x1(BaseWidget widget, CharSequence tvText, CharSequence tvAction) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newUninitialized1x1Views();

        rv.setTextViewText(IdRes.tvAction, tvAction);

        // State 0 selects the low image for most icon types; for example, icon type 2 gives
        // pattern_widget_security_low_state1x1, and type 1 gives the battery off image.
        rv.setImageViewResource(IdRes.ivImage, patternForState1x1(widget.getIconId(), 0));

        // Set the click intent to the image
        rv.setOnClickPendingIntent(IdRes.ivUninitialized, WidgetClickReceiver.createUninitializedIntent(context, widget));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getEnabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing uninitialized screen 1x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 4x1 uninitialized screen. The title is taken from the app_name string resource,
     * not from a caller value, and the image is again picked with state 0. Taps on ivUninitialized
     * go to the same uninitialized intent as in the 1x1 screen.
     */
    static void showUninitialized4x1(BaseWidget widget, CharSequence tvText, CharSequence tvSubText, CharSequence tvAction) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newUninitialized4x1Views();
        rv.setTextViewText(IdRes.tvText, ResourceUtils.getString(StringRes.app_name));
        rv.setTextViewText(IdRes.tvAction, tvAction);

        rv.setImageViewResource(IdRes.ivImage, patternForState4x1(widget.getIconId(), 0));

        // Set the click intent to the image
        rv.setOnClickPendingIntent(IdRes.ivUninitialized, WidgetClickReceiver.createUninitializedIntent(context, widget));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getDisabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing uninitialized screen 4x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 1x1 initial screen. The action colour, the root background and the image all
     * follow state. The whole root is a single tap target that sends the action intent with 100.
     */
    static void showInitial1x1(BaseWidget widget, CharSequence tvText, CharSequence tvAction, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newInitial1x1Views();

        rv.setTextViewText(IdRes.tvText, tvText);
        rv.setTextViewText(IdRes.tvAction, tvAction);
        // Resolves a colour value rather than a resource id; for example, state 1 gives
        // card_state_ok, and state 2 falls to the default card_state_good.
        rv.setTextColor(IdRes.tvAction, colorForState(state));
        // Calls setBackgroundResource by name on the root view, with the drawable id that
        // backgroundForState picks for the same state.
        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState1x1(widget.getIconId(), state));

        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createActionIntent(context, widget, 100));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getEnabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing initial screen 1x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 4x1 initial screen with two tap targets. The root sends the initial intent, while
     * the action text carries its own action intent with 200 instead of 100. This lets the handler
     * side tell the action button from the 1x1 whole-widget tap.
     */
    static void showInitial4x1(BaseWidget widget, CharSequence tvText, CharSequence tvSubText, CharSequence tvAction, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newInitial4x1Views();
        rv.setTextViewText(IdRes.tvText, tvText);
        rv.setTextViewText(IdRes.tvSubtext, tvSubText);
        rv.setTextViewText(IdRes.tvAction, tvAction);
        rv.setTextColor(IdRes.tvAction, colorForState(state));
        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState4x1(widget.getIconId(), state));

        // Set the click intent to the widget
        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createInitialIntent(context, widget));

        // Set the click intent to the button
        rv.setOnClickPendingIntent(IdRes.tvAction, WidgetClickReceiver.createActionIntent(context, widget, 200));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getDisabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing initial screen 4x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 1x1 progress screen. It sets only one text line, the state background and the
     * image, and a tap anywhere on the root sends the progress intent.
     */
    static void showProgress1x1(BaseWidget widget, CharSequence tvText, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newProgress1x1Views();
        rv.setTextViewText(IdRes.tvText, tvText);
        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState1x1(widget.getIconId(), state));

        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createProgressIntent(context, widget));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getEnabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing progress screen 1x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 4x1 progress screen. Any of the subtext, file and time lines that is null is set
     * GONE. Only tvSubtext is explicitly set VISIBLE when it has text; tvFiles and tvTime keep the
     * visibility their layout gives them. A tap on ivCancel sends the cancel intent, and a tap
     * elsewhere on the root sends the progress intent.
     */
    static void showProgress4x1(BaseWidget widget, CharSequence tvText, CharSequence tvSubText,
                                CharSequence tvFiles, CharSequence tvTime, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newProgress4x1Views();
        rv.setTextViewText(IdRes.tvText, tvText);

        // Each builder starts from a new RemoteViews, so GONE here is decided per call from this
        // argument alone and does not carry over from an earlier one.
        if (tvSubText != null) {
            rv.setTextViewText(IdRes.tvSubtext, tvSubText);
            rv.setViewVisibility(IdRes.tvSubtext, View.VISIBLE);
        } else {
            rv.setViewVisibility(IdRes.tvSubtext, View.GONE);
        }

        if (tvFiles != null) {
            rv.setTextViewText(IdRes.tvFiles, tvFiles);
        } else {
            rv.setViewVisibility(IdRes.tvFiles, View.GONE);
        }

        if (tvTime != null) {
            rv.setTextViewText(IdRes.tvTime, tvTime);
        } else {
            rv.setViewVisibility(IdRes.tvTime, View.GONE);
        }

        // The state is used only for the background and the image; this screen's action text has
        // no colour set.
        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState4x1(widget.getIconId(), state));

        // Set the click intent to the widget
        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createProgressIntent(context, widget));

        // Set the click intent to the button
        rv.setOnClickPendingIntent(IdRes.ivCancel, WidgetClickReceiver.createCancelIntent(context, widget));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getDisabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing progress screen 4x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Builds the 1x1 result screen from the layout that newResultProgress1x1Views inflates. A tap
     * on the root sends the result intent with 100, while the 4x1 result screen uses 200.
     */
    static void showResult1x1(BaseWidget widget, CharSequence tvText, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newResultProgress1x1Views();

        rv.setTextViewText(IdRes.tvText, tvText);
        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState1x1(widget.getIconId(), state));

        // Set the click intent to the image
        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createResultIntent(context, widget, 100));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getEnabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing result screen 1x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Shortcut for a 4x1 result without a second line; passing null makes showResult4x1 hide
     * tvSubtext.
     */
    static void showResultNoSubtext(BaseWidget widget, CharSequence tvText, int state) {
        showResult4x1(widget, tvText, null, state);
    }

    /**
     * Builds the 4x1 result screen. A null subtext hides tvSubtext, and any other value is set as
     * its text. A tap anywhere on the root sends the result intent with 200.
     */
    static void showResult4x1(BaseWidget widget, CharSequence tvText, CharSequence tvSubText, int state) {
        Context context = ApplicationManager.getAppContext();
        RemoteViews rv = newResult4x1Views();

        rv.setTextViewText(IdRes.tvText, tvText);

        if (tvSubText == null) {
            rv.setViewVisibility(IdRes.tvSubtext, View.GONE);
        } else {
            rv.setTextViewText(IdRes.tvSubtext, tvSubText);
        }

        rv.setInt(IdRes.root, "setBackgroundResource", backgroundForState(state));
        rv.setImageViewResource(IdRes.ivImage, patternForState4x1(widget.getIconId(), state));

        // Set the click intent to the widget
        rv.setOnClickPendingIntent(IdRes.root, WidgetClickReceiver.createResultIntent(context, widget, 200));

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widget.getDisabledComponent(context), rv);

        LogHelper.log("WIDGETS", 1, "WidgetManager: Showing result screen 4x1 for widget id=" +
                      widget.getLayoutId());
    }

    /**
     * Each factory below returns a new RemoteViews for this app's package and one fixed layout
     * resource. A new object per screen keeps earlier actions such as text, visibility or intents
     * from being replayed with the new ones.
     */
    private static RemoteViews newUninitialized1x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_uninitialized_1x1);
    }

    private static RemoteViews newUninitialized4x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_uninitialized_4x1);
    }

    private static RemoteViews newInitial1x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_initial_1x1);
    }

    private static RemoteViews newInitial4x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_initial_4x1);
    }

    private static RemoteViews newProgress1x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_progress_1x1);
    }

    private static RemoteViews newProgress4x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_progress_4x1);
    }

    private static RemoteViews newResultProgress1x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_progress_1x1);
    }

    private static RemoteViews newResult4x1Views() {
        Context context = ApplicationManager.getAppContext();
        return new RemoteViews(context.getPackageName(), LayoutRes.widget_result_4x1);
    }

    // States: 0 = low, 1 = ok, 3 = neutral, anything else = good
    private static int colorForState(int state) {
        Context context = ApplicationManager.getAppContext();
        int color;

        // Uses the state keys from the note above. For example, state 3 selects card_promotional,
        // and states 2, 4 or any negative value fall to card_state_good.
        switch (state) {
            case 0:
                color = context.getResources().getColor(ColorRes.card_state_low);
                break;

            case 1:
                color = context.getResources().getColor(ColorRes.card_state_ok);
                break;

            case 3:
                color = context.getResources().getColor(ColorRes.card_promotional);
                break;

            default:
                color = context.getResources().getColor(ColorRes.card_state_good);
                break;
        }

        return color;
    }

    /**
     * Picks the root background drawable id with the same keys as colorForState: 0, 1, 3, and
     * everything else. For example, state 7 gives bg_widget_good_1x1. The 4x1 builders call this
     * method as well as the 1x1 ones.
     */
    private static int backgroundForState(int state) {
        int bg;

        switch (state) {
            case 0:
                bg = DrawableRes.bg_widget_low_1x1;
                break;

            case 1:
                bg = DrawableRes.bg_widget_ok_1x1;
                break;

            case 3:
                bg = DrawableRes.bg_widget_neutral_1x1;
                break;

            default:
                bg = DrawableRes.bg_widget_good_1x1;
                break;
        }

        return bg;
    }

    // Types: 0 = optimize, 1 = battery, 2 = security, anything else = storage
    private static int patternForState1x1(int type, int state) {
        int image;

        // Chooses first by icon type, then by state. Only the battery branch has a case for state
        // 3; the other types send 3 to their good image. For example, type 0 with state 3 gives
        // pattern_widget_optimize_good_state1x1, and type 1 with states 0 or 1 gives the battery
        // off image.
        switch (type) {

            case 0:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_optimize_low_state1x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_optimize_ok_state1x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_optimize_good_state1x1;
                        break;
                }
                break;

            case 1:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_battery_off_state_1x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_battery_off_state_1x1;
                        break;

                    case 3:
                        image = DrawableRes.pattern_widget_battery_on_state1x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_battery_on_state1x1;
                        break;
                }
                break;

            case 2:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_security_low_state1x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_security_ok_state1x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_security_good_state1x1;
                        break;
                }
                break;

            default:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_storage_low_state1x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_storage_ok_state1x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_storage_good_state1x1;
                        break;
                }
                break;
        }

        return image;
    }

    /**
     * Same type and state mapping as patternForState1x1, using 4x1 images. The battery branch has
     * no case 3, but its default already gives the on image, so state 3 ends up the same as in the
     * 1x1 mapping. Any type other than 0, 1 or 2 uses the storage images.
     */
    private static int patternForState4x1(int type, int state) {
        int image;

        switch (type) {

            case 0:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_optimize_low_state4x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_optimize_ok_state4x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_optimize_good_state4x1;
                        break;
                }
                break;

            case 1:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_battery_off_state4x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_battery_off_state4x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_battery_on_state4x1;
                        break;
                }
                break;

            case 2:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_security_low_state4x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_security_ok_state4x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_security_good_state4x1;
                        break;
                }
                break;

            default:
                switch (state) {
                    case 0:
                        image = DrawableRes.pattern_widget_storage_low_state4x1;
                        break;

                    case 1:
                        image = DrawableRes.pattern_widget_storage_ok_state4x1;
                        break;

                    default:
                        image = DrawableRes.pattern_widget_storage_good_state4x1;
                        break;
                }
                break;

        }

        return image;
    }

    /**
     * Uses exact class equality, so a subclass instance never matches its parent class. Returns
     * the first match or null.
     */
    private BaseWidget findWidgetByClass(Class<? extends BaseWidget> widgetClass) {
        BaseWidget widget = null;

        for (BaseWidget w : widgets) {
            if (w.getClass().equals(widgetClass)) {
                widget = w;
                break;
            }
        }

        return widget;
    }

    /**
     * Matches widgetId against each widget's getLayoutId and logs a miss before returning null;
     * the click handlers rely on that null to switch to the lazy-add path.
     */
    private BaseWidget findWidgetById(int widgetId) {
        BaseWidget widget = null;

        for (BaseWidget w : widgets) {
            if (widgetId == w.getLayoutId()) {
                widget = w;
                break;
            }
        }

        if (widget == null) {
            LogHelper.log("WIDGETS", 1, "WidgetManager: Failed to get widget for widgetId: " + widgetId);
        }

        return widget;
    }

    /**
     * Compares the string from Class.getName, which is the binary name, so a nested class must be
     * given in the Outer$Inner form to match.
     */
    private BaseWidget findWidgetByClassName(String widgetClassName) {
        BaseWidget widget = null;

        for (BaseWidget w : widgets) {
            if (w.getClass().getName().equals(widgetClassName)) {
                widget = w;
                break;
            }
        }

        return widget;
    }

    /**
     * True only if a widget of exactly this class is listed, by the same equality as
     * findWidgetByClass.
     */
    private boolean isWidgetAdded(Class<? extends BaseWidget> widgetClass) {
        return findWidgetByClass(widgetClass) != null;
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. InstantiationException and
     * IllegalAccessException are logged and turned into null. Any exception thrown by the
     * constructor itself is not caught here and reaches the caller.
     */
    private static BaseWidget createWidget(Class<? extends BaseWidget> widgetClass) {
        BaseWidget baseWidget = null;

        try {
            baseWidget = widgetClass.newInstance();
        } catch (InstantiationException ex) {
            LogHelper.logException("WIDGETS", 1, "WidgetManager: Error instantiating widget class: " + widgetClass, ex);
        } catch (IllegalAccessException ex) {
            LogHelper.logException("WIDGETS", 1, "WidgetManager: Error instantiating widget class: " + widgetClass, ex);
        }

        return baseWidget;
    }

    /**
     * Any exception from Class.forName is logged and turned into null; this includes an unknown
     * name, a failed static initializer and a null name. The cast is unchecked because of type
     * erasure, so this method does not verify that the loaded class is a BaseWidget.
     */
    private static Class<? extends BaseWidget> loadWidgetClass(String className) {
        Class<? extends BaseWidget> widgetClass = null;

        try {
            widgetClass = (Class<? extends BaseWidget>) Class.forName(className);
        } catch (Exception ex) {
            LogHelper.logException("WIDGETS", 1,
                                   "WidgetManager: Error getting widget class from class name: " + className, ex);
        }

        return widgetClass;
    }


}

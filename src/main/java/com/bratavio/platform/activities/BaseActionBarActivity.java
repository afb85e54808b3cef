/*
 * Hosts a custom action bar above a fragment content area: a single title or up to three stacked
 * titles, and a row of menu item views with an optional popup overflow menu. Each ActionMenuItem
 * lives in menuItems keyed by item id. Non-clickable items become text, image or image-plus-text
 * views in menuContainer, and clickable items become entries in the overflow PopupMenu behind an
 * overflow button kept last in the row. Back presses are routed through the newest hosted fragment
 * first. The lifecycle hooks share static state in SettingsFacade and PermissionUtil to decide
 * when a password prompt is posted and when permissions are rechecked.
 */
package com.bratavio.platform.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.ui.DrawableIds;
import com.bratavio.platform.R;
import com.bratavio.platform.ui.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own click listener, and onClick only reacts to the back button view
 * registered in onCreate.
 */
public class BaseActionBarActivity extends FragmentActivity implements
        DialogFragmentHost, View.OnClickListener {
    /**
     * titleView shows the single title from setTitle, and the three numbered views show the
     * stacked titles from setTitles; each setter hides the other group.
     */
    private TextView titleView;
    private TextView firstTitleView;
    private TextView secondTitleView;
    private TextView thirdTitleView;
    /**
     * Holds the inflated menu item views, each tagged with its Integer item id, plus the overflow
     * button tagged "view_overflow", which stays the last child while it exists.
     */
    LinearLayout menuContainer;
    /**
     * Null until the first clickable item is added; reset to null when the last overflow item is
     * removed or the bar is cleared.
     */
    PopupMenu overflowMenu;
    /**
     * Every added item, shown in the row or in the overflow, at most one per item id because
     * addMenuItem updates an existing id instead of adding it again.
     */
    ArrayList<ActionMenuItem> menuItems;
    /**
     * Taken from the launch intent on a fresh start and carried across recreation through
     * onSaveInstanceState.
     */
    Bundle intruderBundle;
    /**
     * Both flags, and the stored title texts below, are written by setTitle and setTitles only
     * while titleLocked is false.
     */
    boolean singleTitleShown = false;
    boolean titleLocked = false;

    /**
     * Last non-null text passed for each title slot; a null argument leaves the previous value in
     * place.
     */
    String titleText;
    String firstTitleText;
    String secondTitleText;
    String thirdTitleText;

    /**
     * When true, onResume may post the password dialog; restored from the intent or the saved
     * state.
     */
    protected boolean passwordProtected = false;

    /**
     * Blocks the password dialog in onResume and keeps onStop from clearing the entered-password
     * flag.
     */
    protected boolean passwordPromptSuppressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EXTRA_DONT_SHOW_CARD wins over EXTRA_SHOW_LIKE_DASHBOARD; with neither set, the default
        // layout is used.
        if (getIntent().getBooleanExtra("EXTRA_DONT_SHOW_CARD",
                false))
            setContentView(R.layout.scr_action_bar_activity_no_card);
        else if (getIntent().getBooleanExtra(
                "EXTRA_SHOW_LIKE_DASHBOARD", false))
            setContentView(R.layout.scr_action_bar_activity_dashboard_like_card);
        else
            setContentView(R.layout.scr_action_bar_activity);

        // The views are looked up before super.onCreate, which works because setContentView has
        // already run above.
        findViewById(ViewIds.ivBackButton).setOnClickListener(this);
        titleView = (TextView) findViewById(ViewIds.tvTitle);
        firstTitleView = (TextView) findViewById(ViewIds.tvTitle1);
        secondTitleView = (TextView) findViewById(ViewIds.tvTitle2);
        thirdTitleView = (TextView) findViewById(ViewIds.tvTitle3);
        menuItems = new ArrayList<ActionMenuItem>();
        menuContainer = (LinearLayout) findViewById(ViewIds.vgTitle1);
        // An exception from super.onCreate is logged and not rethrown, so setup continues with the
        // views found above.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onCreate()", e);
        }
        // On a fresh start the state comes from the intent; on recreation it comes from the saved
        // Bundle, and the initial fragment is not instantiated again.
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra(
                    "EXTRA_FRAGMENT_NAME");
            passwordProtected = getIntent().getBooleanExtra(
                    "EXTRA_IS_PASSWORD_PROTECTED", false);
            intruderBundle = getIntent().getBundleExtra(
                    "EXTRA_INTRUDER_BUNDLE");
            // Without EXTRA_FRAGMENT_NAME nothing is placed in the content area; the args Bundle
            // may be absent and is passed on as returned.
            if (fragmentName != null) {
                showFragment(
                        Fragment.instantiate(this,
                                fragmentName, getIntent()
                                        .getBundleExtra(
                                                "EXTRA_FRAGMENT_ARGS")), null,
                        false, null);
            }
        } else {
            // Uses the same keys that onSaveInstanceState writes below.
            passwordProtected = savedInstanceState.getBoolean(
                    "EXTRA_IS_PASSWORD_PROTECTED", false);

            intruderBundle = savedInstanceState
                    .getBundle("EXTRA_INTRUDER_BUNDLE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys match the intent extras, so onCreate reads both sources under one name.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean(
                "EXTRA_IS_PASSWORD_PROTECTED", passwordProtected);
        savedInstanceState.putBundle("EXTRA_INTRUDER_BUNDLE",
                intruderBundle);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        firstTitleView.setVisibility(View.GONE);
        secondTitleView.setVisibility(View.GONE);
        thirdTitleView.setVisibility(View.GONE);
        // The title views are always updated, but singleTitleShown and titleText change only while
        // unlocked; a null title keeps the earlier titleText.
        if (!titleLocked) {
            singleTitleShown = true;
            if (title != null) {
                titleText = title.toString();
            }
        }
    }

    public void setTitles(CharSequence title1, CharSequence title2,
            CharSequence title3) {
        // Each null argument hides its view, so setTitles("A", null, "C") shows the first and
        // third views and hides the second.
        if (title1 == null)
            firstTitleView.setVisibility(View.GONE);
        else {
            firstTitleView.setText(title1);
            firstTitleView.setVisibility(View.VISIBLE);
        }

        if (title2 == null)
            secondTitleView.setVisibility(View.GONE);
        else {
            secondTitleView.setText(title2);
            secondTitleView.setVisibility(View.VISIBLE);
        }

        if (title3 == null)
            thirdTitleView.setVisibility(View.GONE);
        else {
            thirdTitleView.setText(title3);
            thirdTitleView.setVisibility(View.VISIBLE);
        }

        // The single title is hidden whatever the arguments, even when all three are null.
        titleView.setVisibility(View.GONE);
        if (!titleLocked) {
            singleTitleShown = false;
            if (title1 != null) {
                firstTitleText = title1.toString();
            }
            if (title2 != null) {
                secondTitleText = title2.toString();
            }
            if (title3 != null) {
                thirdTitleText = title3.toString();
            }
        }
    }

    /**
     * Commits into the ViewIds.content container through FragmentHelper; addToBackStack and title
     * are passed on as given.
     */
    public void showFragment(Fragment fragment, String fragmentName,
            boolean addToBackStack, String title) {
        FragmentHelper.commitFragment(this, fragment, fragmentName,
                ViewIds.content, addToBackStack, title);
    }

    @Override
    public void showDialogFragment(DialogFragment fm,
            String message) {
        FragmentHelper.showDialogFragment(this, fm, message);
    }

    @Override
    public void onClick(View v) {
        // Only the back button view triggers a back press; clicks from other views are ignored.
        if (ViewIds.ivBackButton == v.getId())
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager()
                .getFragments();
        // With no fragment list there is nothing to consult, so the default back handling runs
        // directly.
        if (fragments == null) {
            try {
                super.onBackPressed();
            } catch (Exception ex) {
            }
        } else {

            int size = fragments.size();
            // The list is walked from the most recently added fragment. The first BaseFragment met
            // decides alone: super.onBackPressed runs only if handleBackPress() returns true, then
            // the method returns. Any other non-null fragment met before it triggers one
            // super.onBackPressed, then the method returns. If only null entries are found, one runs
            // after the loop. Null entries are skipped, and every exception from super.onBackPressed
            // is ignored.
            for (int i = size - 1; i >= 0; i--) {
                Fragment frag = fragments.get(i);
                if (frag != null) {
                    if (frag instanceof BaseFragment) {
                        boolean onBackPressedStillRequired = ((BaseFragment) frag)
                                .handleBackPress();
                        if (onBackPressedStillRequired) {
                            try {
                                super.onBackPressed();
                            } catch (Exception ex) {
                            }
                        }
                        return;
                    } else {
                        try {
                            super.onBackPressed();
                        } catch (Exception ex) {
                        }
                        return;
                    }
                }

            }
            // Reached only when the list held nothing but null entries.
            try {
                super.onBackPressed();
            } catch (Exception ex) {

            }
        }
    }

    // Menu related methods...
    public void clearActionBar() {
        // Also removes the overflow button, and nulling overflowMenu makes the next clickable item
        // create a fresh button.
        menuContainer.removeAllViews();
        if (menuItems != null) {
            menuItems.clear();
        }
        overflowMenu = null;
        LogHelper.log("UI", 1,
                "ActionBarActivity : Cleared the action bar");
    }

    private void replaceMenuItem(ActionMenuItem menuItem) {
        if (menuItem == null)
            LogHelper
                    .log("UI", 1,
                            "ActionBarActivity : replaceMenuItemFromList() received null menuItem");
        else {
            // currentItem is not null here because addMenuItem calls this method only after
            // hasMenuItem found the id.
            int index = menuItem.getItemId();
            ActionMenuItem currentItem = findMenuItem(menuItems, index);
            currentItem.setTitle(menuItem.getTitle());
            // refreshMenuItem reads the title and order from the stored item, so each runs after
            // the matching setter.
            refreshMenuItem(index);

            currentItem.setOrder(menuItem.getOrder());
            refreshMenuItem(index);

            // Enabled state and handler are copied onto the stored item without a refresh, since
            // refreshMenuItem only redraws title and order.
            currentItem.setEnabled(menuItem.isEnabled());

            currentItem.setHandler(menuItem.getHandler());
        }
    }

    public void addMenuItem(ActionMenuItem menuItem) {
        if (menuItem == null)
            LogHelper.log("UI", 1,
                    "ActionBarActivity : addMenuItem() received null");
        else {
            // A second item with an existing id updates the stored item in place, so menuItems
            // never holds two entries for one id.
            if (hasMenuItem(menuItem.getItemId())) {
                replaceMenuItem(menuItem);
                LogHelper.log("UI", 1,
                        "ActionBarActivity : New item not added, existing item updated, list size is "
                                + menuItems.size());
            } else {
                // The view or overflow entry is created before the item joins menuItems.
                createMenuItemView(menuItem);
                menuItems.add(menuItem);
                LogHelper.log("UI", 1,
                        "ActionBarActivity : Added menu item to list, ID is : "
                                + menuItem.getItemId() + "list size is "
                                + menuItems.size());
            }
        }
    }

    private boolean hasMenuItem(int index) {
        return findMenuItem(menuItems, index) != null;
    }

    private void createMenuItemView(ActionMenuItem menuItem) {
        // The branch is chosen from order, title and isClickable: order 0 gives a text view, a
        // null title with nonzero order gives an image view, nonzero order with a title gives an
        // image-plus-text view, and any clickable item goes to the overflow.
        if (menuItem.getOrder() == 0 && !menuItem.isClickable()) {
            View view = getLayoutInflater().inflate(
                    R.layout.menu_item_textview, menuContainer, false);
            TextView menuItemText = (TextView) view
                    .findViewById(ViewIds.tvMenuItemText);
            menuItemText.setText(menuItem.getTitle());
            if (menuItem.getHandler() != null) {
                view.setOnClickListener(new ActionItemClickListener(this,
                        menuItem));
            }
            // The Integer tag lets removeMenuItem and refreshMenuItem find this view with
            // findViewWithTag(itemId), since the int is boxed to an equal Integer.
            view.setTag(Integer.valueOf(menuItem.getItemId()));
            // When an overflow button exists it is the last child, so inserting at childCount - 1
            // keeps it last; with 3 children the new view goes to index 2.
            if (overflowMenu != null) {
                menuContainer.addView(view, menuContainer.getChildCount() - 1);
            } else {
                menuContainer.addView(view);
            }
            LogHelper.log("UI", 1,
                    "ActionBarActivity : Created menu item as text"
                            + menuItem.getItemId() + "overflow is "
                            + menuItem.isClickable());
        } else if (menuItem.getTitle() == null && !menuItem.isClickable()) {
            View view = getLayoutInflater().inflate(
                    R.layout.menu_item_imageview, menuContainer, false);
            ImageView menuItemImage = (ImageView) view
                    .findViewById(ViewIds.ivMenuItemImageView);
            // The item's order value is used as the drawable resource id.
            menuItemImage.setImageResource(menuItem.getOrder());
            if (menuItem.getHandler() != null) {
                view.setOnClickListener(new ActionItemClickListener(this,
                        menuItem));
            }
            view.setTag(Integer.valueOf(menuItem.getItemId()));
            if (overflowMenu != null) {
                menuContainer.addView(view, menuContainer.getChildCount() - 1);
            } else {
                menuContainer.addView(view);
            }
            LogHelper.log("UI", 1,
                    "ActionBarActivity : Created menu item as image"
                            + menuItem.getItemId() + "overflow is "
                            + menuItem.isClickable());
        } else if (menuItem.getOrder() != 0 && menuItem.getTitle() != null
                && !menuItem.isClickable()) {
            View view = getLayoutInflater().inflate(
                    R.layout.menu_item_imageview_and_text, menuContainer,
                    false);
            TextView menuItemImageText = (TextView) view
                    .findViewById(ViewIds.tvMenuItemTextWithImage);
            menuItemImageText.setText(menuItem.getTitle());

            ImageView menuItemImage = (ImageView) view
                    .findViewById(ViewIds.ivMenuItemImageViewWithText);
            menuItemImage.setImageResource(menuItem.getOrder());

            if (menuItem.getHandler() != null) {
                view.setOnClickListener(new ActionItemClickListener(this,
                        menuItem));
            }
            view.setTag(Integer.valueOf(menuItem.getItemId()));
            if (overflowMenu != null) {
                menuContainer.addView(view, menuContainer.getChildCount() - 1);
            } else {
                menuContainer.addView(view);
            }
            LogHelper.log("UI", 1,
                    "ActionBarActivity : Created menu item as image + text"
                            + menuItem.getItemId() + "overflow is "
                            + menuItem.isClickable());
        } else {
            // Only clickable items reach here, because the three branches above cover every
            // non-clickable combination of order and title.
            if (overflowMenu == null)
                addOverflowButton();
            overflowMenu
                    .getMenu()
                    .add(Menu.NONE, menuItem.getItemId(), 0,
                            menuItem.getTitle());
            LogHelper.log("UI", 1,
                    "ActionBarActivity : Created menu item as overflow item"
                            + menuItem.getItemId() + "overflow is "
                            + menuItem.isClickable());
        }
    }

    private void addOverflowButton() {
        LogHelper.log("UI", 1,
                "ActionBarActivity : In creation of overflow menu button");
        View view = getLayoutInflater().inflate(
                R.layout.overflow_imageview, menuContainer, false);
        // This tag is how removeMenuItem finds the button when the last overflow item goes away.
        view.setTag("view_overflow");
        ImageView overflowIcon = (ImageView) view
                .findViewById(ViewIds.ivOverflow);
        overflowIcon.setImageResource(DrawableIds.ic_config_white);
        // Appended at the end, and later item views are inserted before it.
        menuContainer.addView(view, menuContainer.getChildCount());
        // The popup is anchored to the icon, so it opens next to the button.
        overflowMenu = new PopupMenu(this, overflowIcon);
        view.setOnClickListener(new NavigationClickListener(this));
    }

    public boolean removeMenuItem(int itemId) {
        boolean isRemoved = true;
        // Returns false without changing anything when the id is unknown.
        if (!hasMenuItem(itemId)) {
            LogHelper.log("UI", 1,
                    "ActionBarActivity : Could not find the specified menu item.");
            isRemoved = false;
        } else {
            // An overflow item is removed from both the popup and menuItems; the button goes only
            // when no clickable item is left.
            if (isMenuItemInOverflow(itemId) && overflowMenu != null) {
                (overflowMenu.getMenu()).removeItem(itemId);
                removeMenuItemFromList(menuItems, itemId);
                LogHelper.log("UI", 1,
                        "ActionBarActivity : Removed from overflow: " + itemId);
                // Counted after the list removal, so removing the only overflow item gives 0 and
                // drops the button.
                if (countOverflowItems() == 0) {
                    View view = menuContainer
                            .findViewWithTag("view_overflow");
                    menuContainer.removeView(view);
                    LogHelper.log("UI", 1,
                            "ActionBarActivity : Removed overflow button");
                    overflowMenu = null;
                }
            } else {
                // Row items are found by their Integer tag; the item is removed from menuItems
                // even when no view is found.
                View view = menuContainer.findViewWithTag(itemId);
                LogHelper.log("UI", 1,
                        "ActionBarActivity : Found view : " + view);
                menuContainer.removeView(view);
                removeMenuItemFromList(menuItems, itemId);
                LogHelper.log("UI", 1,
                        "ActionBarActivity : Removed view : " + itemId);
            }
        }
        return isRemoved;
    }

    /**
     * Counts clickable items in menuItems, which is the number of overflow entries.
     */
    private int countOverflowItems() {
        int size = 0;
        for (ActionMenuItem cmi : menuItems) {
            size = (cmi.isClickable()) ? (size + 1) : size;
        }
        return size;
    }

    public void refreshMenuItem(int resourceID) {
        if (!hasMenuItem(resourceID)) {
            LogHelper.log("UI", 1,
                    "ActionBarActivity : MenuItem not present in the list");
        } else {
            // The overflow entry is removed and added again with the current title, always at
            // order 0.
            if (isMenuItemInOverflow(resourceID)) {
                (overflowMenu.getMenu()).removeItem(resourceID);
                (overflowMenu.getMenu()).add(Menu.NONE, resourceID,
                        0, findMenuItem(menuItems, resourceID).getTitle());
            } else {
                ActionMenuItem menuItem = findMenuItem(menuItems, resourceID);
                // The view's layout is identified by which child id it contains, checked in the
                // order text, image, then image plus text.
                View view = menuContainer.findViewWithTag(resourceID);
                if (view == null)
                    LogHelper.log("UI", 1,
                            "ActionBarActivity : View not found");
                else if (view.findViewById(ViewIds.tvMenuItemText) != null) {
                    TextView menuText = (TextView) view
                            .findViewById(ViewIds.tvMenuItemText);
                    menuText.setText(menuItem.getTitle());
                } else if (view.findViewById(ViewIds.ivMenuItemImageView) != null) {
                    ImageView menuImage = (ImageView) view
                            .findViewById(ViewIds.ivMenuItemImageView);
                    menuImage.setImageResource(menuItem.getOrder());
                } else {
                    TextView menuItemImageText = (TextView) view
                            .findViewById(ViewIds.tvMenuItemTextWithImage);
                    menuItemImageText.setText(menuItem.getTitle());
                    ImageView menuItemImage = (ImageView) view
                            .findViewById(ViewIds.ivMenuItemImageViewWithText);
                    menuItemImage.setImageResource(menuItem.getOrder());
                }
            }
        }

    }

    /**
     * Linear search returning the first item with the given id, or null for a missing id or a null
     * or empty list.
     */
    private ActionMenuItem findMenuItem(ArrayList<ActionMenuItem> list,
            int index) {
        ActionMenuItem menuItem = null;
        if (list == null || list.size() == 0)
            return null;
        else {
            Iterator<ActionMenuItem> iter = list.iterator();
            while (iter.hasNext()) {
                menuItem = iter.next();
                if (menuItem.getItemId() == index) {
                    return menuItem;
                }
            }
            return null;
        }
    }

    /**
     * True only when an item with this id exists and is clickable.
     */
    private boolean isMenuItemInOverflow(int index) {
        if (menuItems == null || menuItems.size() == 0)
            return false;
        else {
            Iterator<ActionMenuItem> iter = menuItems.iterator();
            while (iter.hasNext()) {
                ActionMenuItem item = iter.next();
                if (item.getItemId() == index && item.isClickable()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the first item with the given id through the iterator, which keeps the removal legal
     * during the loop.
     */
    private boolean removeMenuItemFromList(ArrayList<ActionMenuItem> list,
            int index) {
        if (list == null)
            return false;
        else {
            Iterator<ActionMenuItem> iter = list.iterator();
            while (iter.hasNext()) {
                ActionMenuItem item = iter.next();
                if (item.getItemId() == index) {
                    iter.remove();
                    LogHelper
                            .log("UI", 1,
                                    "ActionBarActivity : Removed from the menu list size is "
                                            + list.size() + "and list is "
                                            + menuItems);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * overflowMenu must be non-null here, which holds only after addOverflowButton and before the
     * last overflow item is removed or clearActionBar runs.
     */
    void setupOverflowListener() {
        overflowMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onStart()", e);
        }
        // Paired with changeCounter(true) in onStop, so the shared counter logged as the number of
        // running activities tracks started and stopped instances.
        SettingsFacade.changeCounter(false);
        LogHelper
                .log("UI", 1,
                        "PIN::BaseActionBarActivity:: onStart NumberOfRunningActivities: "
                                + SettingsFacade.getCounter());

        // The flag is set by onStop when the counter reaches zero or below, so the next start of
        // any of these activities clears it and rechecks permissions once.
        if (PermissionUtil.isPermissionChecked()) {
            PermissionUtil.setPermissionChecked(false);
            PermissionUtil.checkPermissionStatus();
        }

    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onResume()", e);
        }

        // The dialog is posted to the decor view so it runs on a later pass of the UI thread,
        // after onResume returns.
        if (passwordProtected && SettingsFacade.getAltFlag()
                && !passwordPromptSuppressed) {
            getWindow().getDecorView().post(new PasswordDialogRunnable(this));
        }

        // The prompt is skipped on a resume that finds the flag false, and later resumes see it
        // set.
        if (!SettingsFacade.getAltFlag()) {
            SettingsFacade.setAltFlag(true);
        }

    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onPause()", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code's result code is passed on first; the branches below may replace it
        // with result data and finish.
        setResult(resultCode);
        switch (requestCode) {
        // A cancel on request 0 finishes this activity with isPasswordCanceled set, so the caller
        // can tell a cancelled password from another cancel.
        case 0:
            if (resultCode == RESULT_OK) {

            } else if (resultCode == RESULT_CANCELED) {
                Intent result = new Intent();
                result.putExtra("isPasswordCanceled", true);
                setResult(resultCode, result);
                finish();
            }
            break;
        // A cancel carrying isPasswordCanceled is forwarded with the same data, so each activity
        // in a chain started with request 1 finishes in turn.
        case 1:
            if (resultCode == RESULT_CANCELED) {
                if (data != null) {
                    boolean showPasswordDialog = data.getBooleanExtra(
                            "isPasswordCanceled", false);

                    if (showPasswordDialog) {
                        setResult(resultCode, data);
                        finish();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onStop()", e);
        }
        // When no instance is left counted, the password must be entered again unless suppressed,
        // and the next onStart rechecks permissions.
        SettingsFacade.changeCounter(true);
        if (SettingsFacade.getCounter() <= 0) {
            if (!passwordPromptSuppressed) {
                SettingsFacade.setPasswordEntered(false);
            }
            PermissionUtil.setPermissionChecked(true);
        }
        LogHelper
                .log("UI", 1,
                        "PIN::BaseActionBarActivity:: onStop:after: NumberOfRunningActivities: "
                                + SettingsFacade.getCounter()
                                + ", isPasswordEntered: "
                                + SettingsFacade.isPasswordEntered());

    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            LogHelper.logException("UI", 5,
                    "ActionBarActivity : Error in onDestroy()", e);
        }
    }

    public void setPasswordPromptSuppressed(boolean suppressed) {
        passwordPromptSuppressed = suppressed;
    }

    /**
     * Applies only while the third title is visible and also forces it to a single line, so a call
     * made before setTitles shows it has no effect.
     */
    public void setTitleEllipsize(TextUtils.TruncateAt type) {
        if (thirdTitleView != null) {
            if (thirdTitleView.getVisibility() == View.VISIBLE) {
                thirdTitleView.setEllipsize(type);
                thirdTitleView.setSingleLine(true);
            }
        }
    }
}

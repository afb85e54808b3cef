/*
 * Shows CardInfo cards in a RecyclerView, one row each with a title, a description and a button,
 * and turns a tap on the row or its button into a launch of that card's settings screen. The items
 * list is shared: AddItemRunnable and RefreshItemRunnable change it directly, and the adapter
 * looks cards up by cardId with linear scans. After a click leads to a launched screen, or needs
 * no screen, the adapter asks the fragment to refresh and sends an application event.
 */
package com.bratavio.platform.securityadviser.ui.cards;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.securityadviser.SecurityAdviserLayouts;
import com.bratavio.platform.securityadviser.SecurityAdviserStrings;
import com.bratavio.platform.securityadviser.ViewIds;
import com.bratavio.platform.securityadviser.cards.CardInfo;
import com.bratavio.platform.securityadviser.cards.SecurityCardManager;
import com.bratavio.platform.securityadviser.ui.button.ButtonViewHolder;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.ArrayList;

/**
 * List adapter for showing the list of security adviser cards with respective information
 */
class SettingsAdapter extends RecyclerView.Adapter<ButtonViewHolder>
        implements View.OnClickListener {

    /**
     * Owning fragment; it supplies the activity for inflation, localized strings, activity
     * launches and refreshList().
     */
    final RiskSettingFragment fragment;
    /**
     * Package-visible so the runnables can insert cards; callers doing that must notify the
     * adapter themselves.
     */
    ArrayList<CardInfo> items = new ArrayList<CardInfo>();

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public SettingsAdapter(final RiskSettingFragment riskSettingFragment) {
        fragment = riskSettingFragment;
    }

    /**
     * function to remove the card from list if it is already present
     *
     * @param id of the card
     */
    public void removeItemById(int id) {
        // Removes only the first card with a matching id; for ids [4, 7, 9], removeItemById(7)
        // finds index 1, removes it and notifies removal at position 1, leaving [4, 9]. An unknown
        // id changes nothing.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).cardId) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public boolean containsId(int id) {
        return -1 != indexOfId(id);
    }

    /**
     * Get index of card in list
     *
     * @param id of the card
     * @return index of the card, or -1 if it is not present
     */
    public int indexOfId(int id) {
        // Linear scan returning the first match, or -1 when absent; containsId is true only when
        // this is not -1.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).cardId) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Creates ViewHolder by inflating view from layout file list_item_double_text_btn to be used in
     * adapter
     */
    public ButtonViewHolder inflateViewHolder(
            ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView attaches the row itself; every view
        // type uses the same layout.
        View v = LayoutInflater.from(fragment.getActivity())
                .inflate(SecurityAdviserLayouts.list_item_double_text_btn, parent, false);
        ButtonViewHolder doubleTextVH = new ButtonViewHolder(v);
        doubleTextVH.title = (TextView) v.findViewById(ViewIds.tvTitle);
        doubleTextVH.subtitle = (TextView) v.findViewById(ViewIds.tvDescription);
        doubleTextVH.button = (Button) v.findViewById(ViewIds.btnSettings);
        return doubleTextVH;
    }

    /**
     * Initialise the list items with relevant data from card
     *
     * @param vh       holder for views present in list
     * @param position index of card being initialised
     */
    public void bindItem(ButtonViewHolder vh, int position) {
        // The card's subtitle becomes the button label and its message the description; position
        // must be a valid index into items.
        String title = items.get(position).title;
        String description = items.get(position).message;
        String buttonTitle = items.get(position).subtitle;
        vh.title.setText(title);
        vh.subtitle.setText(description);
        vh.button.setText(buttonTitle);
        // The row and its button are both tagged with the card and share this listener, so onClick
        // reads the card from whichever view was tapped.
        vh.itemView.setTag(items.get(position));
        vh.itemView.setOnClickListener(this);
        vh.button.setOnClickListener(this);
        vh.button.setTag(items.get(position));
    }

    @Override
    public void onClick(View view) {
        // Relies on the tag set in bindItem; any other view passed here would fail the cast.
        CardInfo card = (CardInfo) view.getTag();
        int i = card.cardId;
        // Analytics label is the localized prefix, " : ", then the manager's setting name for this
        // card id.
        String gaLabel =
                fragment.getStringRes(SecurityAdviserStrings.ga_security_adviser_sub_risk_setting_click) +
                        " : "
                        + SecurityCardManager.getGaSettingName(i);
        GoogleAnalyticsTracker.getInstance()
                .sendEvent("Security Adviser",
                        "Setting Changed",
                        gaLabel,
                        null);
        // Card ids 7 and 8 call the manager's card creation first, 5 adds a toast, and 9 is
        // blocked until card 0 reports secure; each of these except a blocked 9 then goes on to
        // launch its settings.
        if (i == 7) {
            SecurityCardManager.createSecurityCardWithButton(i);
        } else if (i == 8) {
            SecurityCardManager.createSecurityCard(i);
        } else if (i == 5) {
            // Inform the user that account sync is disabled
            UiUtils.makeToast(SecurityAdviserStrings.phone_msg_sa_accounts_sync_disabled,
                    Toast.LENGTH_SHORT);
        } else if (i == 9) {
            // Encryption (card 9) needs card 0 secure; otherwise the toast is shown and the method
            // returns before any launch or refresh.
            if (!SecurityCardManager.isCardSecure(0)) {
                // Screen lock has to be set before encryption
                UiUtils.makeToast(SecurityAdviserStrings
                                .phone_toast_sa_encryption_screen_lock,
                        Toast.LENGTH_SHORT);
                return;
            }
        }
        Intent settingsIntent = SecurityCardManager.getSettingsIntent(i);
        // A null intent skips launching but still refreshes the list and sends the event.
        if (settingsIntent != null) {
            try {
                fragment.startActivity(settingsIntent);
            } catch (SecurityException e) {
                // A SecurityException ends the click with a toast, with no fallback screen and no
                // refresh.
                LogHelper.logException("SECURITY ADVISER", Log.WARN,
                        "SecurityException:", e);
                UiUtils.makeToast(
                        ResourceUtils.getString(
                                SecurityAdviserStrings
                                        .phone_msg_sa_screen_lock_crash), Toast.LENGTH_LONG);
                return;
            } catch (Exception e) {
                // Any other launch failure is logged with device manufacturer and model, then the
                // general system settings screen is tried instead.
                String message = "exception:"
                        + e + " Device maufacturer "
                        + DeviceInfo
                        .getManufacturer()
                        + " :Device model "
                        + DeviceInfo.getModel();
                LogHelper
                        .log("SECURITY ADVISER", 1,
                                message);
                // Fall back to the system settings screen
                Intent systemSettingIntent = SecurityCardManager.
                        createSystemSettingsIntent();
                try {
                    fragment.startActivity(systemSettingIntent);
                } catch (Exception ex) {
                    LogHelper.logException(
                            "SECURITY ADVISER", Log.WARN,
                            "Unable to launch system setting ", ex);
                    UiUtils.makeToast(ResourceUtils.getString(
                            SecurityAdviserStrings
                                    .phone_msg_sa_setting_screen), Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        // Refresh the list after a click
        fragment.refreshList();
        // Sent only after a launch that succeeded, directly or by fallback, or when no intent was
        // needed.
        ApplicationManager
                .getInstance()
                .notifyEvent(39,
                        SecurityAdviserUtil.getSecurityAdviserMenuItem(),
                        98);
    }
}

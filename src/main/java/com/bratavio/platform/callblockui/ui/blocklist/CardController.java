/*
 * Lists blocked-number entries for NationalCallListFragment in a RecyclerView and opens a details
 * screen when a row is tapped. createHolder inflates each row. bindHolder looks up the contact
 * behind each entry's number and styles the row in one of two ways: international entries, and
 * contact or number entries. Clicks on a row's close button go to the owner fragment, and row
 * clicks come back to onClick here. Contact photos come from the owner's cache when it has them;
 * otherwise a ContactPhotoLoader2 is started and kept in the icon's tag so that a later rebind can
 * cancel it.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.callblockui.DrawableIds;
import com.bratavio.platform.callblockui.LayoutRes;
import com.bratavio.platform.callblockui.ResourceIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.StyleRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.callblockui.ui.viewholders.ImageTextHolder;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.blocker.model.ListItem;

import java.util.ArrayList;

class CardController extends RecyclerView.Adapter implements View.OnClickListener, ButtonListener {
    /**
     * Backing data in adapter order; positions from getAdapterPosition index straight into this
     * list.
     */
    public ArrayList<BlockerSettings> items = new ArrayList<BlockerSettings>();
    final NationalCallListFragment owner;
    /**
     * Overwritten on every createHolder call, so it only ever refers to the most recently inflated
     * row.
     */
    View itemView;
    int count = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        this.bindHolder((ImageTextHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return this.createHolder(parent, i);
    }

    CardController(NationalCallListFragment owner) {
        this.owner = owner;
    }

    /**
     * The holder field names do not match the view IDs: subtitle is the tvTitle text, title is
     * tvDescription, label is tvDescription2, arrow is the icon, and thumbnail is the close
     * button.
     */
    public ImageTextHolder createHolder(ViewGroup parent, int i) {
        this.itemView = LayoutInflater.from(this.owner.getContext()).inflate(LayoutRes.list_item_icon_triple_text_close_btn, parent,
                false);
        ImageTextHolder vh = new ImageTextHolder(this.itemView);
        vh.subtitle = (TextView) this.itemView.findViewById(ResourceIds.tvTitle);
        vh.arrow = (ImageView) this.itemView.findViewById(ResourceIds.ivIcon);
        vh.title = (TextView) this.itemView.findViewById(ResourceIds.tvDescription);
        vh.label = (TextView) this.itemView.findViewById(ResourceIds.tvDescription2);
        vh.thumbnail = (ImageView) this.itemView.findViewById(ResourceIds.btnClose);
        return vh;
    }

    /**
     * The item's title is the phone number, and its lookup key is resolved again on each bind.
     */
    public void bindHolder(ImageTextHolder holder, int i) {
        BlockerSettings item = this.items.get(i);
        String number = item.getTitle();
        String uid = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), number);
        // The enabled flag is what selects the international layout below.
        boolean international = item.isEnabled();
        boolean active = item.isActive();
        String name = this.owner.resolveDisplayName(uid, number);
        // With no number, the lookup key is shown in its place, and that key can itself be null.
        if ((number == null) || (number.equals(""))) {
            number = uid;
        }
        // International rows show the country name as the main text and the number underneath,
        // with the contact placeholder icon.
        if (international) {
            LogHelper.log("CALL_BLOCKER", 1, "International entry ..");
            holder.subtitle.setText(CallBlockerSdk.getCountryName(number));
            holder.label.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(number);

            // The holder is set as the tag so that the owner's click handler can get the row's
            // adapter position from the button.
            holder.thumbnail.setOnClickListener(this.owner);
            holder.thumbnail.setTag(holder);

            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(holder);

            // An earlier photo load on a recycled row is cancelled so that it cannot later paint
            // another entry's photo over the placeholder.
            if (holder.arrow.getTag() != null) {
                ((ContactPhotoLoader2) holder.arrow.getTag()).cancel(true);
                holder.arrow.setTag(null);
            }
            holder.arrow.setImageResource(DrawableIds.ic_contact_black);

            // Active entries get the Title1 appearance and inactive ones get Title2; the same
            // pairing is used in the timeout branch below.
            if (active) {
                holder.subtitle.setTextAppearance(holder.subtitle.getContext(),
                        StyleRes.QhWidget_TextAppearance_Title1);
            } else {
                holder.subtitle.setTextAppearance(holder.subtitle.getContext(),
                        StyleRes.QhWidget_TextAppearance_Title2);
            }

        } else {
            holder.subtitle.setText(name);
            // A non-zero timeout keeps the active/inactive styling, while a zero timeout always
            // uses Title1.
            if (item.getTimeout() != 0) {
                holder.label.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);

                // A number that is not numeric, or a name that equals the unknown label, makes the
                // row show the raw number instead of a name.
                if ((PhoneNumbers.isNumeric(number) == false) || (ResourceUtils.getString(StringRes.lbl_cb_unknown).equals(name))) {
                    holder.subtitle.setText(number);
                    holder.title.setVisibility(View.GONE);
                }
                if (active) {
                    holder.subtitle.setTextAppearance(holder.subtitle.getContext(),
                            StyleRes.QhWidget_TextAppearance_Title1);
                } else {
                    holder.subtitle.setTextAppearance(holder.subtitle.getContext(),
                            StyleRes.QhWidget_TextAppearance_Title2);
                }
            } else {
                holder.label.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
                // With a zero timeout, only the unknown label makes the row fall back to the
                // number.
                if (ResourceUtils.getString(StringRes.lbl_cb_unknown).equals(name)) {
                    holder.subtitle.setText(number);
                }
                holder.subtitle.setTextAppearance(holder.subtitle.getContext(),
                        StyleRes.QhWidget_TextAppearance_Title1);
            }

            holder.thumbnail.setOnClickListener(this.owner);
            holder.thumbnail.setTag(holder);

            // cancel a photo load still running for a recycled row
            if (holder.arrow.getTag() != null) {
                ((ContactPhotoLoader2) holder.arrow.getTag()).cancel(true);
            }
            // A drawable the owner already has is shown at once and clears the tag. Without one,
            // the placeholder stays while the loader fetches the photo by uid.
            Drawable dr = this.owner.getContactImage(uid);
            if (dr != null) {
                holder.arrow.setImageDrawable(dr);
                holder.arrow.setTag(null);
            } else {
                holder.arrow.setImageResource(DrawableIds.ic_contact_black);
                ContactPhotoLoader2 photoLoader = new ContactPhotoLoader2(this.owner, holder.arrow);
                photoLoader.execute(new String[] { uid });
                // Storing the loader in the icon's tag is what lets the cancel check above find it
                // on the next bind.
                holder.arrow.setTag(photoLoader);
            }
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(holder);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Opens BlockedCallDetailsFragment inside BaseActionBarActivity for the tapped row.
     */
    @Override
    public void onClick(View v) {
        LogHelper.log("BACKUP", 3, "FrgCBNatioanalCallList  : onclick");
        // When the dialog is not allowed, the permission state is cleared and nothing opens.
        if (CallBlockManager.isCallBlockDialogAllowed() == false) {
            PermissionUtil.clearPermissionState();
            return;
        }
        ImageTextHolder localItemHolder = (ImageTextHolder) v.getTag();
        int i = localItemHolder.getAdapterPosition();
        // NO_POSITION means the row is being removed or the data changed since layout, so the tap
        // is ignored.
        if (i == RecyclerView.NO_POSITION)
            return;
        BlockerSettings settings = this.items.get(i);
        String data = settings.getTitle();
        String uid = ContactManager.getLookupKeyByNumber(ApplicationManager.getAppContext(), data);
        String name = this.owner.resolveDisplayName(uid, data);
        boolean international = settings.isEnabled();
        // type stays 1 for non-international rows. An international entry gets 1 only when the SDK
        // has a matching blocked ListItem; a null result or an unblocked item gives 2.
        int type = 1;
        if (international) {
            ListItem list = CallBlockerSdk.getBlockedNumber(data);
            if ((list != null) && (list.isBlocked())) {
                type = 1;
            } else {
                type = 2;
            }
        }

        // An empty or null number launches nothing and is only logged.
        if ((data != null) && (data.length() > 0)) {
            Intent intent = new Intent(this.owner.getContext(), BaseActionBarActivity.class);
            intent.putExtra("EXTRA_FRAGMENT_NAME", BlockedCallDetailsFragment.class.getName());
            intent.putExtra("NUMBER", data);
            intent.putExtra("NAME", name);
            intent.putExtra("UID", uid);
            intent.putExtra("TYPE", type);
            // The entry is marked active before the activity starts, so a later bind styles it
            // with Title1.
            settings.setActive(true);
            this.owner.startActivity(intent);
        } else {
            LogHelper.log("CALL_BLOCKER", 1,
                    "FrgCbnationalcalllist : Dont start activity as contact number is not there.");
        }
    }

    /**
     * Both dialog buttons return true and do nothing else.
     */
    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return true;
    }
}

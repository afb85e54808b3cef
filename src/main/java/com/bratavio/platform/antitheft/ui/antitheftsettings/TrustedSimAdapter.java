/*
 * RecyclerView adapter that shows each trusted SIM as a row with its name, its value and a remove
 * button. Rows are inflated into ImageHolder objects and bound from the list the fragment passes
 * in. Tapping a row opens an edit dialog prefilled from the ATCommandInfo stored as the row tag,
 * while the remove button gets its own listener built with the row position.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratavio.java.antitheft.ATCommandInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.antitheft.AntitheftViewIds;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.dialog.EditTrustedSimDialog;
import com.bratavio.platform.callblockui.ui.viewholders.ImageHolder;

import java.util.List;

class TrustedSimAdapter extends RecyclerView.Adapter implements android.view.View.OnClickListener {

    private Context context;
    /**
     * Held by reference, not copied, so it is the same list the fragment keeps in trustedSims.
     */
    List<ATCommandInfo> items;
    final TrustedSimListFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        return (ImageHolder) inflateHolder(viewgroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
    	ImageHolder holder = (ImageHolder) viewholder;
        bindItem(holder, i);
    }

    public ImageHolder inflateHolder(ViewGroup viewgroup, int i) {
    	TextView tvTitle, tvDescription;
        ImageView ivClose;
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewgroup.getContext()).inflate(com.bratavio.platform.antitheft.AntiTheftLayouts.list_item_double_text_close_btn_clickable, viewgroup, false);
        LinearLayout llItem = null;
        ImageHolder imageholder = new ImageHolder(view);
        tvTitle = (TextView) view.findViewById(AntitheftViewIds.tvTitle);
        // The tvTitle view goes into the holder's subtitle field and tvDescription into its title
        // field; bindItem relies on this mapping when it sets the name and the value.
        imageholder.subtitle = tvTitle;
        tvDescription = (TextView) view.findViewById(AntitheftViewIds.tvDescription);
        imageholder.title = tvDescription;
        ivClose = (ImageView) view.findViewById(AntitheftViewIds.btnClose);
        imageholder.arrow = ivClose;
        llItem = (LinearLayout) view.findViewById(AntitheftViewIds.llTrustSimInfo);
        return imageholder;
    }

    public void bindItem(ImageHolder imageholder, int i) {
        ATCommandInfo simInfo = (ATCommandInfo) items.get(i);
        // The listener captures the position at bind time, so it refers to the index the row had
        // when it was last bound.
        imageholder.arrow.setOnClickListener(new TrustedSimRemoveClickListener(this, i));
        imageholder.subtitle.setText(simInfo.getName());
        imageholder.title.setText(simInfo.getValue());
        // The item is kept as the tag so onClick can recover it from the clicked view without a
        // position lookup.
        imageholder.itemView.setTag(items.get(i));
        imageholder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
    	 // On Android 6 and later a missing required permission aborts the click: the state is
    	 // logged and reset, and no dialog opens.
    	 if(DeviceInfo.isMarshmallowOrLater() && ! PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions()))
         {
     		LogHelper.log("AT", Log.DEBUG, "FrgAtTrustedSimList : onClick :EditDialog: Permission denied");
     		PermissionUtil.clearPermissionState();
             return;
         }
        ATCommandInfo simInfo = (ATCommandInfo) view.getTag();
        Bundle args = new Bundle();
        // The dialog gets the current name to edit, the value that identifies the SIM, and the
        // name of every listed SIM, this one included.
        args.putString("EDITTEXt_MESSAGE_TEXT", simInfo.getName());
        args.putString("MESSAGE_TEXT", simInfo.getValue());
        args.putStringArray("OTHER_SIM_NAMES_ARRAY", fragment.getOtherSimNames());

        EditTrustedSimDialog dialog = new EditTrustedSimDialog();
        dialog.setArguments(args);
        fragment.showDialog(dialog, null);

        dialog.setDismissListener(new IncomingSmsListener(this));
    }

    public TrustedSimAdapter(TrustedSimListFragment fragment, Context context, List items) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    // True when the id matches a stored SIM id, or when no SIM ids are stored at all
    boolean matchesStoredSim(String sim) {
    	AntitheftSettings settingsObj = AntitheftSettings.getInstance();
    	if(sim.equals(settingsObj.getPreviousSim1Id()) || sim.equals(settingsObj.getPreviousSim2Id()) || ("".equals(settingsObj.getPreviousSim1Id()) && ("".equals(settingsObj.getPreviousSim2Id())))) {
    		return true;
    	}
    	return false;
    }
}

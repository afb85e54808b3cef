/*
 * Shows a broadcast message as a dialog built from a BroadcastMessageInfo in the fragment
 * arguments, and acts on its positive button according to the message type. onCreate fills the
 * title, description and icon. onCreateView picks the positive button label and caches the type in
 * messageType, which onPositiveClick reads to open a link or to start a download after a storage
 * permission check. When permissions are missing, a wizard activity is launched and
 * onActivityResult resumes the download once all are granted. Dismissing the dialog also finishes
 * the hosting activity.
 */
package com.bratavio.platform.broadcast.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.broadcast.BroadcastResources;
import com.bratavio.platform.broadcast.backend.download.BroadcastBackendUtils;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.sdk.broadcastmessage.BroadcastMessageInfo;

import java.util.ArrayList;

public class BroadcastDialogFragment extends BaseDialogFragment implements ButtonListener {
    /**
     * Stays null when the arguments lack "BroadcastInfo"; onCreateView then adds no positive
     * button, and onPositiveClick matches no branch and just returns true.
     */
    private BroadcastMessageInfo messageInfo;
    /**
     * Set only in onCreateView, so onPositiveClick sees null if the view was never created.
     */
    private String messageType;
    /**
     * Defaults to false when "preOperationResult" is absent, so an "Update License" message
     * without it is treated as failed.
     */
    private boolean preOperationSucceeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("BroadcastInfo")) {
            messageInfo = bundle.getParcelable("BroadcastInfo");
            if (bundle.containsKey("preOperationResult")) {
                preOperationSucceeded = bundle.getBoolean("preOperationResult");
            }
            if (messageInfo != null) {
                LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastDialog onCreate id: " + messageInfo.getType());
                // On a failed license update the server text is replaced with local failure
                // strings before the title and description are built from detail and title below.
                if ("Update License".equalsIgnoreCase(messageInfo.getMessageType()) && !preOperationSucceeded) {
                    messageInfo.setDetail(ApplicationManager.getAppContext().getString(BroadcastResources.update_failed_title));
                    messageInfo.setTitle(ApplicationManager.getAppContext().getString(BroadcastResources.update_failed_description));
                }
                // The dialog title comes from getDetail and the description from getTitle, so the
                // two setters above must stay paired with these reads.
                setTitle((CharSequence) messageInfo.getDetail());
                String str = messageInfo.getTitle();
                // Only "Alert" messages show their message text, appended to the description on a
                // new line; for "News" the message is used as a link instead.
                if ("Alert".equalsIgnoreCase(messageInfo.getMessageType()) && messageInfo.getMessage() != null) {
                    str = str + "\n" + messageInfo.getMessage();
                }
                LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastDialog onCreate desc: " + str);
                setDescription(str);
                if (messageInfo.getPayload() != null) {
                    // The payload is tried as image bytes; if it is null or BitmapFactory cannot
                    // decode it, the icon falls back to one chosen by message type and priority.
                    Bitmap decodeByteArray = BitmapFactory.decodeByteArray(messageInfo.getPayload(), 0, messageInfo.getPayload().length);
                    if (decodeByteArray != null) {
                        setIcon(decodeByteArray);
                    } else setIcon(BroadcastBackendUtils.getNotificationIcon(messageInfo.getMessageType(), messageInfo.getPriority()));
                } else {
                    setIcon(BroadcastBackendUtils.getNotificationIcon(messageInfo.getMessageType(), messageInfo.getPriority()));
                }
                setCanceledOnTouchOutside(false);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        // Only web addresses in the description become clickable.
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
        if (messageInfo != null) {
            // Caching the type here lets onPositiveClick branch on it without touching
            // messageInfo, which may be null.
            messageType = messageInfo.getMessageType();
            if ("News".equalsIgnoreCase(messageInfo.getMessageType())) {
                setPositiveButton(BroadcastResources.btn_lbl_news, this);
            } else if ("Upgrade".equalsIgnoreCase(messageInfo.getMessageType())) {
                setPositiveButton(BroadcastResources.btn_lbl_upgrade, this);
            } else if ("Download".equalsIgnoreCase(messageInfo.getMessageType())) {
                setPositiveButton(BroadcastResources.btn_lbl_download, this);
            } else if ("Update License".equalsIgnoreCase(messageInfo.getMessageType())) {
                // The same type gets an OK button after success and a retry button after failure.
                if (preOperationSucceeded) {
                    setPositiveButton(BroadcastResources.btn_ok, this);
                } else {
                    setPositiveButton(BroadcastResources.btn_lbl_retry, this);
                }
            } else {
                setPositiveButton(BroadcastResources.btn_ok, this);
            }
        }
        return onCreateView;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialogFragment) {
        ApplicationManager.getAppContext().getString(BroadcastResources.app_name);
        if ("News".equalsIgnoreCase(this.messageType)) {
            if (!TextUtils.isEmpty(messageInfo.getMessage())) {
                // For "News" the message text is parsed as a URI and opened with ACTION_VIEW; an
                // empty message opens nothing.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(messageInfo.getMessage()));
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                // started from the application context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ApplicationManager.getAppContext().startActivity(intent);
                } catch (Exception e) {
                    // A failed start, such as no activity handling the URI, is only logged, and
                    // the click still returns true.
                    LogHelper.logException("BROADCAST_MESSAGE", 5, "Exception: ", e);
                }
            }
        } else if ("Update License".equalsIgnoreCase(this.messageType)) {
            if (!preOperationSucceeded) {
            }
        } else if ("Upgrade".equalsIgnoreCase(this.messageType) || "Download".equalsIgnoreCase(this.messageType)) {
            try {
                // Returning false here signals that the click was not handled; the download is
                // deferred to onActivityResult after the permission wizard returns.
                if (!requestStoragePermissions()) return false;
                BroadcastBackendUtils.initDownload(messageInfo);
            } catch (NullPointerException e) {
                LogHelper.logException("BROADCAST_MESSAGE", 5, "Exception: ", e);
            }
        }
        return true;
    }


    /**
     * Returns true when none of the three storage permissions is denied, or when the denied list
     * is null. Otherwise it launches the permission wizard with request code 101, passing the
     * denied names in a Bundle under "EXTRA_FRAGMENT_ARGS", and returns false.
     */
    public boolean requestStoragePermissions() {
        String[] strArr = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"};
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), strArr);
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return true;
        }

        Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        startActivityForResult(intent, 101);

        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialogFragment) {
        // Takes no action on the negative button and reports it handled.
        return true;
    }

    /**
     * Finishes the host activity, which makes this dialog the activity's whole lifetime; it does
     * nothing if the fragment is detached.
     */
    void closeDialog() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        closeDialog();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 101 from requestStoragePermissions are handled; a null
        // result intent or a missing status array leaves the dialog open with no download.
        if (requestCode == 101 && intent != null) {
            boolean[] booleanArrayExtra = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (booleanArrayExtra == null) {
                return;
            }
            // The download starts only when every requested permission was granted.
            for (int i = 0; i < booleanArrayExtra.length; i++) {
                if (!booleanArrayExtra[i]) {
                    return;
                }
            }
            // An empty status array skips the loop, so the download also starts in that case.
            BroadcastBackendUtils.initDownload(messageInfo);
            // Dismissing leads to onDismiss, which finishes the host activity.
            dismissSafely();
        }
    }
}

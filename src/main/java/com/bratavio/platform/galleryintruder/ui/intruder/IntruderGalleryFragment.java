/*
 * Displays the image files of one folder in a two-column grid and lets the user select images to
 * share or delete. On a fresh view, onViewCreated reads the title and folder from the arguments;
 * then, directly or once the permission wizard reports back in onActivityResult, an ImageLoadTask
 * loads that folder. Delete mode adds share and delete buttons to the action bar. Those buttons
 * act on selectedIntruders, which exitDeleteMode and a back press clear.
 */
package com.bratavio.platform.galleryintruder.ui.intruder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.intruder.ImageInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IntruderGalleryFragment extends BaseFragment {


    /**
     * True while the action bar shows the share and delete buttons; handleBackPress and
     * exitDeleteMode read it to decide whether back only leaves this mode.
     */
    boolean inDeleteMode = false;
    ArrayList<ImageInfo> intruders = new ArrayList<ImageInfo>();
    IntruderAdapter adapter;
    RecyclerView recyclerView;
    private View emptyView;
    /**
     * Images chosen in delete mode; shareIntruders and the delete handling read it, and
     * exitDeleteMode empties it.
     */
    ArrayList<ImageInfo> selectedIntruders = new ArrayList<>();
    /**
     * Position of READ_EXTERNAL_STORAGE in the list sent to the permission wizard, or -1 when it
     * was not requested; onActivityResult uses it to index the returned status array.
     */
    private int storagePermissionIndex = -1;

    private String screenTitle;
    private String folderPath;

    @Override
    public String getAnalyticsName() {
        // screenTitle is only set once the arguments are read, so before that the name ends in
        // "null".
        return "Intruder:" + ResourceUtils.getString(R.string.ga_title_gallery)
                + " - " + screenTitle;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        LogHelper.log("INTRUDER_VIEW", 1,
                "FrgIntruderGallery:onCreate: savedInstanceState" + savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogHelper.log("INTRUDER_VIEW", 1,
                "FrgIntruderGallery: onViewCreated: savedInstanceState" + savedInstanceState);
        // Arguments are read and images loaded only on a fresh start. After a restore,
        // ScrIntruderGalleryActivity.onCreate replaces this instance with a fresh one, which loads.
        if (savedInstanceState == null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                screenTitle= bundle.getString("keyScreenTitle");
                folderPath= bundle.getString("keyFolder");
            LogHelper.log("INTRUDER_VIEW", 1,
                    "FrgIntruderGallery got the bundle arguments:" + screenTitle);

            // A single leading dot is dropped when the trimmed title is longer than one character,
            // so ".Intruders" becomes "Intruders", while "." alone stays unchanged.
            if (screenTitle!= null && screenTitle.trim().length() > 1 && screenTitle.startsWith(".")) {
                screenTitle = screenTitle.substring(1);
            }

            BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();
            baseActionBarActivity.setTitle(screenTitle);

            // Runtime permissions exist only from Marshmallow on; older devices load straight
            // away.
            if (DeviceInfo.isMarshmallowOrLater() ) {
                // requestStoragePermission returns true when it has started the wizard, and
                // loading then waits for onActivityResult with request code 100.
                if (!requestStoragePermission())
                    new ImageLoadTask(this).execute(folderPath);
                else
                    LogHelper.log("INTRUDER_VIEW", 3, "GalleryIntruder : onAttach : " + "Permission Denied");
            } else {
                new ImageLoadTask(this).execute(folderPath);
            }

        } else {
                LogHelper.log("INTRUDER_VIEW", 1,
                        "FrgIntruderGallery got the bundle arguments:" + screenTitle);
                // Without arguments there is no folder to show, so the hosting activity is closed.
                FragmentActivity context = getActivity();
                if (context != null)
                    context.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleBackPress() {
        // In delete mode the press is consumed only to leave that mode and false is returned;
        // otherwise the base fragment decides.
        final boolean superCanHandle =
                            inDeleteMode
                            ? false
                            : super.handleBackPress();
        if (inDeleteMode) {
            exitDeleteMode();
        }
        return superCanHandle;
    }

    /**
     * Adds the share and delete buttons; exitDeleteMode is what clears them again.
     */
    final void enterDeleteMode() {
        inDeleteMode = true;
        addActionButtons();
    }
    final void exitDeleteMode() {
        // The guard makes repeated calls harmless; it also covers the request code 1 result and
        // back presses outside delete mode.
        if (inDeleteMode) {
            selectedIntruders.clear();
            // adapter is dereferenced here, so it must have been set before delete mode can be
            // left.
            adapter.clearSelection();
            BaseActionBarActivity context = ((BaseActionBarActivity) getActivity());
            context.clearActionBar();
            context.setTitle(screenTitle);

            inDeleteMode = false;
        }
    }

    private void addActionButtons() {

        BaseActionBarActivity context = (BaseActionBarActivity) getActivity();
        // Share is added with id 2 and delete with id 1; each listener calls back into this
        // fragment.
        context.addMenuItem(
                     new ActionMenuItem(2, null,
                     R.drawable.ic_share,
                    false,
                    new ShareActionListener(this)));
        context.addMenuItem(
                    new ActionMenuItem(1, null,
                            R.drawable.ic_delete_white,
                    false,
                    new DeleteImagesListener(this)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gallery_intruder_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.lstIntruders);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        emptyView = view.findViewById(R.id.tv_no_data);
        LogHelper.log("INTRUDER_VIEW", 1,
                "FrgIntruderGallery: onCreateView");
        return view;
    }

    String formatDate(long imageDate){
        // Gives two-digit day, short month name, year and a 12-hour time with AM/PM marker, in the
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, h:mm a");
        return sdf.format(new Date(imageDate));
    }


    /**
     * Exactly one of the empty message and the grid is visible at a time.
     */
    void setEmptyViewVisible(boolean enableEmptyView) {
        if(enableEmptyView)
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    final void shareIntruders() {
        final ArrayList<String> ListOfPackages = new ArrayList<String>();
        ListOfPackages.add("com.bratavio");
        final ArrayList<Uri> uriArrayList = new ArrayList<>();
        // Each selected file becomes a content URI under the authority "<package name>.provider",
        // which the FileProvider declared for this app must match. An empty selection gives an
        // empty attachment list.
        for (ImageInfo selectedIntruder : selectedIntruders)
            uriArrayList.add(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(selectedIntruder.filePath)));
        final FeedbackReport feedbackReport = new FeedbackReport();
        feedbackReport.subject = ResourceUtils.getString(R.string.title_found_intruder);
        feedbackReport.chooserTitle = ResourceUtils.getString(R.string.lbl_share_via);
        feedbackReport.mimeType = ("image/*");
        feedbackReport.text = ResourceUtils.getString(R.string.title_found_intruder_body);
        feedbackReport.action = (android.content.Intent.ACTION_SEND_MULTIPLE);
        // Passed to the chooser builder as packages to leave out of the target list.
        feedbackReport.excludedPackages = (ListOfPackages);
        feedbackReport.attachments = (uriArrayList);
        final Intent findIntruders = UiUtils.createChooserIntentIfAny(ApplicationManager.getAppContext(),
                feedbackReport);
        if(findIntruders!=null) {
            // The activity is started from the application context rather than an activity, and
            // Android requires FLAG_ACTIVITY_NEW_TASK for that.
            findIntruders.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationManager.getInstance().getContext()
                    .startActivity(findIntruders);
        }
        else {
            LogHelper.log("INTRUDER_VIEW", android.util.Log.DEBUG,
                    "share intent not found");
            // when no share intent found e.g no email app on device
        }

    }

    public void logDeleteResults(ArrayList<ImageInfo> selectedIntruders) {
        for (ImageInfo ii : selectedIntruders) {
            // purgeBefore is called while the log message is built, so the purge for each record
            // id runs whatever the log level; its return value is what gets logged.
            LogHelper.log("INTRUDER_VIEW", android.util.Log.DEBUG,
                            "Delete Result: " +
                            com.bratavio.sdk.intruder.GalleryIntruderUtil.purgeBefore(ApplicationManager.getAppContext(), ii.recordId));
        }
    }

    private boolean requestStoragePermission() {

        String[] requiredPermissions = GalleryIntruderUtil.getRequiredPermissions();

        boolean requestCalled = false;
        ArrayList<String> listOfPermissionsRequested= PermissionUtil.getDeniedPermissions(getAppContext(), requiredPermissions);

        // True only when some required permission is still denied; an empty or null list means
        // nothing to ask and the caller loads at once.
        if( listOfPermissionsRequested != null  &&
                (listOfPermissionsRequested == null || !listOfPermissionsRequested.isEmpty()) ){

            // The wizard's answer array is read by position, so the index must come from this same
            // list order. For example, with denied list [CAMERA, READ_EXTERNAL_STORAGE] the index
            // is 1.
            if(listOfPermissionsRequested.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                storagePermissionIndex = listOfPermissionsRequested.indexOf(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            else storagePermissionIndex = -1;

            Intent welcomeWindowIntent = PermissionUtil.createPermissionWizardIntent(getAppContext());
            Bundle arguments = new Bundle();
            arguments.putStringArrayList(PermissionUtil.requestedPermissionsKey, listOfPermissionsRequested);
            welcomeWindowIntent.putExtra("EXTRA_FRAGMENT_ARGS", arguments);
            // Request code 100 routes the wizard's answer to the permission branch of
            // onActivityResult.
            startActivityForResult(welcomeWindowIntent, 100);

            requestCalled = true;
        }


        return requestCalled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 only leaves delete mode; nothing is reloaded here.
        if (requestCode == 1) {
            exitDeleteMode();
        } else if(100 == requestCode){
            // With no data, a null status array or an empty one, the method neither loads nor
            // closes the activity.
            if (data == null) return;
            boolean permissionStatus[] = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

            if (permissionStatus != null) {
                LogHelper.log("INTRUDER_VIEW", android.util.Log.DEBUG, "Permission : onActivityResult :indexOfStoragePer: "+ storagePermissionIndex);
                // With index 1 and status [true, false], storage was denied, so the permission
                // state is cleared and the activity closes. With index -1, the images load
                // whatever the answers.
                if (0 < permissionStatus.length) {
                    boolean storageAnswered = storagePermissionIndex >= 0 && storagePermissionIndex < permissionStatus.length;
                    // A denied storage permission resets the stored permission state.
                    if( storageAnswered ){
                        if(!permissionStatus[storagePermissionIndex]) {
                            PermissionUtil.clearPermissionState();
                        }
                    }

                    // Loads when storage was granted or was not requested; otherwise closes the
                    // activity.
                    if((storageAnswered && permissionStatus[storagePermissionIndex])||(storagePermissionIndex == -1)){
                        new ImageLoadTask(this).execute(folderPath);
                    }
                    else {
                        LogHelper.log("INTRUDER_VIEW", android.util.Log.DEBUG, "Permission : onActivityResult :finish activity");
                        // Without storage access the folder cannot be read, so the screen is
                        // closed instead of showing an empty grid.
                        getActivity().finish();
                    }

                }
            }
        }
    }
}

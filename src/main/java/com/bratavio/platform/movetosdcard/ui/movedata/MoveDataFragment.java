/*
 * A screen that moves five media categories (images, videos, music, downloads, misc) between
 * internal storage and external storage, in the direction set by the process type argument (0
 * toward external, 1 toward internal). After the view is created, the views are bound and a header
 * shows the source storage's free percentage; then the rows are either reset for a permission-less
 * state or a MoveDataTask is started with this fragment. The move button, once storage permissions
 * are granted (possibly after a permission wizard round trip), hands the selected categories to
 * the shared MoveDataManager with this fragment as listener. Per-category updates arrive through
 * onAsyncTaskStarted and the final outcome through onActionSelected, and the done or back action
 * returns the moved size to the hosting activity.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.movetosdcard.DrawableRes;
import com.bratavio.platform.movetosdcard.LayoutIds;
import com.bratavio.platform.movetosdcard.MoveDataStrings;
import com.bratavio.platform.movetosdcard.MoveToSdCardIds;
import com.bratavio.platform.movetosdcard.backend.MoveCounters;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ResultListener;
import com.bratavio.platform.utils.TaskResult;

public class MoveDataFragment extends BaseFragment implements View.OnClickListener, ResultListener {
	/**
	 * Process-wide manager instance; the move itself, its status and its cancellation all go
	 * through it.
	 */
	final MoveDataManager					moveManager	= MoveDataManager.getInstance();
	private View									rootView;
	CheckBox											imagesCheck, videosCheck, musicCheck, downloadsCheck, miscCheck;
	LinearLayout									imagesLayout, musicLayout, videosLayout, downloadsLayout, miscLayout;
	private Button								moveButton, doneButton, cancelButton;
	private ImageView							imagesStatus, videosStatus, musicStatus, downloadsStatus, miscStatus;
	TextView											headerText, imagesSize, videosSize, musicSize, downloadsSize, miscSizeText;
	ProgressBar										imagesProgress, videosProgress, musicProgress, downloadsProgress, miscProgress;
	/**
	 * Stays -1 only when the fragment has no arguments bundle; 0 and 1 select the move direction.
	 */
	int														processType	= -1;
	/**
	 * Set once the final result has arrived; after that, onResume stops recomputing the move
	 * button.
	 */
	boolean												movedCompleted;
	/**
	 * Overall result from the counters; only the value 1 makes done or back return RESULT_OK with
	 * the moved size.
	 */
	private int										movedResult	= 0;
	private long									movedSize		= 0;
	/**
	 * Last per-category result code keyed by category type, filled from onAsyncTaskStarted.
	 */
	SparseArray<Integer>					resultCache	= new SparseArray<Integer>();
	/**
	 * Kept so onDestroyView can cancel the task and drop the reference.
	 */
	private MoveDataTask					moveTask		= null;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final Bundle args = getArguments();
		if (args != null) {
			// Bundle.getInt returns 0 for a missing key, so a bundle without this key selects the
			// move to external storage.
			processType = args.getInt("KEY_PROCESS_TYPE");
		}

		rootView = inflater.inflate(LayoutIds.frg_move_data, container, false);
		LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : oncreateview : " + processType);
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		if (movedCompleted)
			return;
		// Re-derives the move button state from the checkboxes, which may have changed while the
		// screen was paused.
		updateMoveButtonEnabled();

	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		if (processType == -1) {
			// finish() only schedules closing, so binding and refreshing still run below.
			getActivity().finish();
		}
		bindViews();
		refreshMoveState();
	}

	/**
	 * Chooses the header and button text from processType; the manager status that counts as a
	 * running move differs by direction (2 toward internal, 3 toward external). Any other process
	 * type leaves the header and button untouched.
	 */
	private void refreshMoveState() {
		if (processType == 1) {
			boolean isTaskRunning = MoveDataManager.getInstance().getMoveStatus() == 2;
			setMoveDataToInternal(isTaskRunning);
		} else if (processType == 0) {
			boolean isTaskRunning = MoveDataManager.getInstance().getMoveStatus() == 3;
			setMoveDataToExternal(isTaskRunning);
		}
	}

	private void setMoveDataToInternal(boolean isTaskRunning) {
		LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData :setMoveDataToInternal enters");
		final long mFreeSize = StorageUtils.getAllExternalFreeSpace(ApplicationManager.getAppContext());
		final long mTotalSize = StorageUtils.getAllExternalTotalSpace(ApplicationManager.getAppContext());
		// Free space as a whole percentage of total, truncated by the int cast: 16 GB free of 64
		// GB gives 0.25 * 100 = 25.
		final int progress = (int) ((mFreeSize / (float) mTotalSize) * 100);
		headerText.setText(getString(MoveDataStrings.msg_external_storage_left, new Object[] { progress }));
		moveButton.setText(MoveDataStrings.btn_move_to_internal_storage);
		applyMoveState(isTaskRunning);
	}

	private void setMoveDataToExternal(boolean isTaskRunning) {
		LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData :setMoveDataToExternal enters");
		final long freeSize = StorageUtils.getAllInternalFreeSpace(ApplicationManager.getAppContext());
		final long totalSize = StorageUtils.getAllInternalTotalSpace(ApplicationManager.getAppContext());

		// Same percentage as the internal-direction variant, but a zero or negative total yields 0
		// instead of dividing by it.
		final int progress = totalSize > 0 ? (int) ((freeSize / (float) totalSize) * 100) : 0;
		LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : setMoveDataToExternal : " + totalSize);
		headerText.setText(getString(MoveDataStrings.msg_internal_storage_left, new Object[] { progress }));
		moveButton.setText(MoveDataStrings.btn_move_to_sd_card);
		applyMoveState(isTaskRunning);

	}

	/**
	 * Without storage permissions and with no move running, every row is enabled and its progress
	 * bar and size label hidden. In every other case a MoveDataTask is started with the running
	 * flag.
	 */
	private void applyMoveState(boolean isMoveTaskRunning) {
		if (!MoveDataUtil.hasStoragePermissions() && !isMoveTaskRunning) {
			setViewGroupEnabled(imagesLayout, true);
			setViewGroupEnabled(downloadsLayout, true);
			setViewGroupEnabled(miscLayout, true);
			setViewGroupEnabled(musicLayout, true);
			setViewGroupEnabled(videosLayout, true);
			imagesProgress.setVisibility(View.GONE);
			videosProgress.setVisibility(View.GONE);
			miscProgress.setVisibility(View.GONE);
			musicProgress.setVisibility(View.GONE);
			downloadsProgress.setVisibility(View.GONE);
			imagesSize.setVisibility(View.GONE);
			videosSize.setVisibility(View.GONE);
			downloadsSize.setVisibility(View.GONE);
			musicSize.setVisibility(View.GONE);
			miscSizeText.setVisibility(View.GONE);

		} else {
			moveTask = new MoveDataTask(this);
			moveTask.execute(isMoveTaskRunning);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When a move is still busy as the view goes away, the manager's tasks are resumed rather
		// than left paused.
		if (MoveDataUtil.isMoveDataBusy()) {
			moveManager.resumeTasks();
		}
		if (moveTask != null) {
			moveTask.cancel(true);
			moveTask = null;
		}
		// Clearing rootView is what makes showMoveResult and updateCategoryStatus skip callbacks
		// that arrive after the view is gone.
		rootView = null;
		headerText = null;
		moveButton = null;
		doneButton = null;
		cancelButton = null;
		imagesLayout = null;
		videosLayout = null;
		musicLayout = null;
		downloadsLayout = null;
		miscLayout = null;
		imagesCheck = null;
		videosCheck = null;
		musicCheck = null;
		downloadsCheck = null;
		miscCheck = null;
		imagesProgress = null;
		videosProgress = null;
		musicProgress = null;
		downloadsProgress = null;
		miscProgress = null;
		imagesStatus = null;
		videosStatus = null;
		musicStatus = null;
		downloadsStatus = null;
		miscStatus = null;
		imagesSize = null;
		videosSize = null;
		musicSize = null;
		downloadsSize = null;
		miscSizeText = null;

	}

	/**
	 * Depth-first: the container and every descendant at any depth receive the same enabled flag;
	 * a null container is ignored.
	 */
	void setViewGroupEnabled(final ViewGroup container, final boolean enabled) {

		if (container != null) {
			container.setEnabled(enabled);
			for (int i = 0; i < container.getChildCount(); i++) {
				container.getChildAt(i).setEnabled(enabled);
				if (container.getChildAt(i) instanceof ViewGroup) {
				  setViewGroupEnabled((ViewGroup) container.getChildAt(i), enabled);
				}

			}
		}
	}

	/**
	 * Must run after onCreateView has set rootView; the views found here are the ones every later
	 * method reads and onDestroyView clears.
	 */
	private void bindViews() {
		headerText = (TextView) rootView.findViewById(MoveToSdCardIds.tvHeader);
		moveButton = (Button) rootView.findViewById(MoveToSdCardIds.btnMove);
		doneButton = (Button) rootView.findViewById(MoveToSdCardIds.btnDone);
		cancelButton = (Button) rootView.findViewById(MoveToSdCardIds.btnCancel);
		imagesCheck = (CheckBox) rootView.findViewById(MoveToSdCardIds.cbImages);
		videosCheck = (CheckBox) rootView.findViewById(MoveToSdCardIds.cbVideos);
		musicCheck = (CheckBox) rootView.findViewById(MoveToSdCardIds.cbMusic);
		downloadsCheck = (CheckBox) rootView.findViewById(MoveToSdCardIds.cbDownloads);
		miscCheck = (CheckBox) rootView.findViewById(MoveToSdCardIds.cbMisc);
		imagesLayout = (LinearLayout) rootView.findViewById(MoveToSdCardIds.viewImages);
		musicLayout = (LinearLayout) rootView.findViewById(MoveToSdCardIds.viewMusic);
		videosLayout = (LinearLayout) rootView.findViewById(MoveToSdCardIds.viewVideos);
		downloadsLayout = (LinearLayout) rootView.findViewById(MoveToSdCardIds.viewDownloads);
		miscLayout = (LinearLayout) rootView.findViewById(MoveToSdCardIds.viewMisc);

		imagesProgress = (ProgressBar) rootView.findViewById(MoveToSdCardIds.pbImages);
		videosProgress = (ProgressBar) rootView.findViewById(MoveToSdCardIds.pbVideos);
		musicProgress = (ProgressBar) rootView.findViewById(MoveToSdCardIds.pbMusic);
		downloadsProgress = (ProgressBar) rootView.findViewById(MoveToSdCardIds.pbDownloads);
		miscProgress = (ProgressBar) rootView.findViewById(MoveToSdCardIds.pbMisc);

		imagesStatus = (ImageView) rootView.findViewById(MoveToSdCardIds.ivImagesStatus);
		videosStatus = (ImageView) rootView.findViewById(MoveToSdCardIds.ivVideosStatus);
		musicStatus = (ImageView) rootView.findViewById(MoveToSdCardIds.ivMusicStatus);
		downloadsStatus = (ImageView) rootView.findViewById(MoveToSdCardIds.ivDownloadsStatus);
		miscStatus = (ImageView) rootView.findViewById(MoveToSdCardIds.ivMisc);

		imagesSize = (TextView) rootView.findViewById(MoveToSdCardIds.tvImagesSize);
		videosSize = (TextView) rootView.findViewById(MoveToSdCardIds.tvVideosSize);
		musicSize = (TextView) rootView.findViewById(MoveToSdCardIds.tvMusicSize);
		downloadsSize = (TextView) rootView.findViewById(MoveToSdCardIds.tvDownloadsSize);
		miscSizeText = (TextView) rootView.findViewById(MoveToSdCardIds.tvMiscSize);

		bindListeners();
	}

	private void bindListeners() {
		// The move button starts disabled and is enabled only by updateMoveButtonEnabled once some
		// category is checked.
		moveButton.setEnabled(false);
		imagesLayout.setOnClickListener(this);
		videosLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		downloadsLayout.setOnClickListener(this);
		miscLayout.setOnClickListener(this);
		moveButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();
		if (id == MoveToSdCardIds.btnMove) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : move operation  : ");
			// Without storage permissions the move is deferred: the permission wizard is launched
			// for the denied storage permissions, and the move resumes in onActivityResult under
			// request code 300.
			if (!MoveDataUtil.hasStoragePermissions()) {
				final Intent permissionIntent = PermissionUtil.createPermissionWizardIntent(getActivity());
				if (permissionIntent != null) {
					final Bundle bundle = new Bundle();
					final ArrayList<String> requestedPermissions = PermissionUtil.getDeniedPermissions(getContext(),
							MoveDataUtil.getStoragePermissions());
					bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, requestedPermissions);
					permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
					startActivityForResult(permissionIntent, 300);
				}
				// Returns even when no wizard intent was produced, so no move starts without
				// permissions.
				return;
			}
			startMove();
		} else if (id == MoveToSdCardIds.viewImages) {
			// Clicking anywhere on a row toggles its checkbox; the button state is then updated at
			// the end of onClick.
			imagesCheck.toggle();
		} else if (id == MoveToSdCardIds.viewVideos) {
			videosCheck.toggle();
		} else if (id == MoveToSdCardIds.viewMusic) {
			musicCheck.toggle();
		} else if (id == MoveToSdCardIds.viewDownloads) {
			downloadsCheck.toggle();
		} else if (id == MoveToSdCardIds.viewMisc) {
			miscCheck.toggle();
		} else if (id == MoveToSdCardIds.btnDone) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : done operation  : ");
			// The moved size is returned only for a completed move whose overall result is 1;
			// every other case, including a move still running, reports RESULT_CANCELED.
			if (movedCompleted && movedResult == 1) {
				final Intent resultIntent = new Intent();
				resultIntent.putExtra("EXTRA_MOVED_SIZE", movedSize);
				getActivity().setResult(Activity.RESULT_OK, resultIntent);
			} else {
				getActivity().setResult(Activity.RESULT_CANCELED);
			}
			getActivity().finish();
		} else if (id == MoveToSdCardIds.btnCancel) {
			String gaTag = null;
			// The analytics tag depends on direction and remains null for any other process type,
			// but the event is still sent.
			if (processType == 1) {
				gaTag = ResourceUtils.getString(MoveDataStrings.phone_ga_move_data_to_internal_cancel);
			} else if (processType == 0) {
				gaTag = ResourceUtils.getString(MoveDataStrings.phone_ga_move_data_to_external_cancel);
			}
			Analytics.getInstance().sendEvent("Storage", "Functionality", gaTag, null);
			moveManager.cancelMoveData();
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : onclick : cancel operation  : ");

		}
		// Runs after every branch, so each checkbox toggle immediately enables or disables the
		// move button.
		updateMoveButtonEnabled();
	}

	/**
	 * enable, disable based selection
	 */
	private void updateMoveButtonEnabled() {
		// Enabled when at least one of the five categories is checked.
		if (isImagesChecked() || isVideosChecked() || isMusicChecked() || isDownloadsChecked() || isMiscChecked()) {
			moveButton.setEnabled(true);
		} else {
			moveButton.setEnabled(false);
		}
	}

	private boolean isImagesChecked() {
		return imagesCheck.isChecked();
	}

	private boolean isVideosChecked() {
		return videosCheck.isChecked();
	}

	private boolean isMusicChecked() {
		return musicCheck.isChecked();
	}

	private boolean isDownloadsChecked() {
		return downloadsCheck.isChecked();
	}

	private boolean isMiscChecked() {
		return miscCheck.isChecked();
	}

	private void startMove() {
		LogHelper.log("CAT_MOVE_DATA", 1, "Move clicked : " + moveManager.getMoveStatus());
		// A click starts a move only when the manager reports status 1; any other status ignores
		// it.
		if (moveManager.getMoveStatus() == 1) {
			int msgId = 0;
			if (processType == 1) {
				msgId = MoveDataStrings.phone_ga_moving_from_external_to_internal;
			} else {
				msgId = MoveDataStrings.phone_ga_moving_from_internal_to_external;
			}
			Analytics.getInstance().sendEvent("Storage", "Functionality", getString(msgId, new Object[] { buildSelectedLabels() }), null);
			// The boolean array follows the category order 0 images, 1 videos, 2 music, 3
			// downloads, 4 misc, the same indices used as type codes in the callbacks below. The
			// progress UI is shown only if the manager reports that the move started.
			final boolean isStarted = moveManager.startFileMove(getSelectedCategories(), processType, this);
			LogHelper.log("CAT_MOVE_DATA", 1, "moving started : " + isStarted);
			if (isStarted) {
				showMoveProgress();
			}
		}
	}

	/**
	 * Returns the labels selected from the UI
	 */
	private String buildSelectedLabels() {
		// Builds a comma-separated list of the checked category labels for the analytics event.
		// With images and music checked, the builder holds the images label, ", ", the music
		// label, ", ", and the last two characters are then removed.
		final StringBuilder builder = new StringBuilder();
		final boolean selected[] = getSelectedCategories();
		if (selected[0]) {
			builder.append(getString(MoveDataStrings.lbl_images)).append(", ");
		}
		if (selected[1]) {
			builder.append(getString(MoveDataStrings.lbl_videos)).append(", ");
		}
		if (selected[2]) {
			builder.append(getString(MoveDataStrings.lbl_music)).append(", ");
		}
		if (selected[3]) {
			builder.append(getString(MoveDataStrings.lbl_downloads)).append(", ");
		}
		if (selected[4]) {
			builder.append(getString(MoveDataStrings.lbl_miscellaneous)).append(", ");
		}
		// Strip the trailing ", " separator
		return builder.substring(0, builder.length() - 2);
	}

	/**
	 * show progress bar and size based on selected status
	 */
	final void showMoveProgress() {
		// Only the row containers are disabled here, not their children, so checked rows stop
		// accepting toggles during the move.
		imagesLayout.setEnabled(false);
		videosLayout.setEnabled(false);
		musicLayout.setEnabled(false);
		downloadsLayout.setEnabled(false);
		miscLayout.setEnabled(false);
		// Each checked category swaps its size label for a spinning progress bar; unchecked rows
		// keep their current look.
		if (isImagesChecked()) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showProgressView for image");
			imagesProgress.setVisibility(View.VISIBLE);
			imagesSize.setVisibility(View.GONE);
		}

		if (isVideosChecked()) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showProgressView for video");
			videosProgress.setVisibility(View.VISIBLE);
			videosSize.setVisibility(View.GONE);
		}
		if (isMusicChecked()) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showProgressView for music");
			musicProgress.setVisibility(View.VISIBLE);
			musicSize.setVisibility(View.GONE);
		}
		if (isDownloadsChecked()) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showProgressView for download");
			downloadsProgress.setVisibility(View.VISIBLE);
			downloadsSize.setVisibility(View.GONE);
		}
		if (isMiscChecked()) {
			LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showProgressView for misc");
			miscProgress.setVisibility(View.VISIBLE);
			miscSizeText.setVisibility(View.GONE);
		}
		// While moving, the cancel button is the only visible action.
		doneButton.setVisibility(View.GONE);
		moveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Index order here defines the category type codes that updateCategoryStatus and
	 * onAsyncTaskStarted switch on.
	 */
	private boolean[] getSelectedCategories() {
		final boolean selected[] = new boolean[5];
		selected[0] = isImagesChecked();
		selected[1] = isVideosChecked();
		selected[2] = isMusicChecked();
		selected[3] = isDownloadsChecked();
		selected[4] = isMiscChecked();
		return selected;
	}

	@Override
	public String getAnalyticsName() {
		// Returns null when the process type is neither 0 nor 1.
		String gestureGA = null;
		if (processType == 0) {
			gestureGA = "Storage : " + getString(MoveDataStrings.phone_ga_move_data_to_external);
		} else if (processType == 1) {
			gestureGA = "Storage : " + getString(MoveDataStrings.phone_ga_move_data_to_internal);
		}
		return gestureGA;
	}

	@Override
	public void onActionSelected(TaskResult aResult) {
		LogHelper.log("CAT_MOVE_DATA", 1, "Moving Completed");
		final MoveCounters counters = (MoveCounters) aResult.getData();
		movedCompleted = true;
		movedResult = counters.orderSign();
		movedSize = counters.getStamp();
		showMoveResult();
		return;

	}

	/**
	 * Replaces the cancel button with done. The header shows the moved size when the overall
	 * result is 1, and the same success text whenever some bytes moved despite another result.
	 * Only a non-success result with zero bytes shows the failure message.
	 */
	final void showMoveResult() {
		if (rootView == null) {
			return;
		}
		// showing result for files
		doneButton.setVisibility(View.VISIBLE);
		moveButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		LogHelper.log("CAT_MOVE_DATA", 1, "FrgMoveData : showResult enters  : " + movedResult + " : " + movedSize);
		if (movedResult == 1) {
			headerText.setText(ResourceUtils.getFormattedString(MoveDataStrings.msg_moved_success, new Object[] { SizeFormatter.formatDouble(movedSize) }));
		} else if (0 != movedSize) {
			headerText.setText(ResourceUtils.getFormattedString(MoveDataStrings.msg_moved_success, new Object[] { SizeFormatter.formatDouble(movedSize) }));
		} else {
			headerText.setText(ResourceUtils.getString(MoveDataStrings.msg_failed_to_move_data));
		}
	}

	/**
	 * Type codes 0 to 4 pick a category's row views; any other type changes nothing.
	 */
	void updateCategoryStatus(final int type, final int result) {
		if (rootView == null) {
			return;
		}
		switch (type) {
			case 0:
				showCategoryResult(imagesProgress, imagesStatus, imagesSize, result);
				break;
			case 1:
				showCategoryResult(videosProgress, videosStatus, videosSize, result);
				break;
			case 2:
				showCategoryResult(musicProgress, musicStatus, musicSize, result);
				break;
			case 3:
				showCategoryResult(downloadsProgress, downloadsStatus, downloadsSize, result);
				break;
			case 4:
				showCategoryResult(miscProgress, miscStatus, miscSizeText, result);
				break;
		}
	}

	@Override
	public void onAsyncTaskStarted(TaskResult aResult) {
		final MoveCounters counters = (MoveCounters) aResult.getData();
		int result = 0;
		final int type = aResult.getCode();
		switch (type) {
			case 0:
				result = counters.getScaleX();
				break;
			case 1:
				result = counters.getScaleY();
				break;
			case 2:
				result = counters.getScaleZ();
				break;
			case 3:
				result = counters.getScaleW();
				break;
			case 4:
				result = counters.getScaleV();
				break;
			default:
				result = -1;
				break;
		}
		updateCategoryStatus(type, result);
		resultCache.put(type, result);
	}

	/**
	 * Result codes: -2 shows the spinner, -1 a failure icon and 1 a success icon; the size label
	 * is hidden in all three cases. Any other code leaves the row as it is.
	 */
	private void showCategoryResult(final ProgressBar progressBar, final ImageView statusImage, final TextView sizeView, final int result) {
		LogHelper.log("DATA_WIPE", 1, "Result : " + result);
		switch (result) {
			case -2:
				// show progress, hide others
				progressBar.setVisibility(View.VISIBLE);
				statusImage.setVisibility(View.GONE);
				sizeView.setVisibility(View.GONE);
				break;
			case -1:
				// hide progress and size, show failure image
				progressBar.setVisibility(View.GONE);
				statusImage.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.GONE);
				statusImage.setImageResource(DrawableRes.ic_close_small);
				break;
			case 1:
				// hide progress and show image and hide size
				progressBar.setVisibility(View.GONE);
				statusImage.setVisibility(View.VISIBLE);
				sizeView.setVisibility(View.GONE);
				statusImage.setImageResource(DrawableRes.phone_ic_correct);
				break;
		}
	}

	@Override
	public boolean handleBackPress() {
		if (movedCompleted && movedResult == 1) {
			final Intent resultIntent = new Intent();
			resultIntent.putExtra("EXTRA_MOVED_SIZE", movedSize);
			getActivity().setResult(Activity.RESULT_OK, resultIntent);
		} else {
			getActivity().setResult(Activity.RESULT_CANCELED);
		}
		return super.handleBackPress();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Matches the request code used when launching the permission wizard from the move
			// button.
			case 300:

				if (MoveDataUtil.hasStoragePermissions()) {
					// With permissions now granted, feature 39 is paused in the application
					// manager before the deferred move is started.
					ApplicationManager.getInstance().pauseFeature(39);
					startMove();
				} else {
					// When permissions are still missing, the stored permission state is cleared
					// and every category is unchecked.
					PermissionUtil.clearPermissionState();
					imagesCheck.setChecked(false);
					downloadsCheck.setChecked(false);
					miscCheck.setChecked(false);
					musicCheck.setChecked(false);
					videosCheck.setChecked(false);

				}

				break;

			default:
				break;
		}

	}
}

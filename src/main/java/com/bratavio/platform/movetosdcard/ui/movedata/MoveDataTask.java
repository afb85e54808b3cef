/*
 * Measures how much storage each of five categories (images, videos, music, downloads, misc) uses,
 * off the main thread, and fills in the move-data screen as each result arrives. The scan runs in
 * doInBackground, writes each size into a field of this task, then publishes that category's index
 * 0–4. onProgressUpdate, on the UI thread, reads the matching field to show the formatted size,
 * hide the spinner and enable or disable the row. The Boolean argument passed to execute decides
 * whether categories already flagged for moving are skipped. When the scan finishes, finishMove
 * shows the results of a completed move if there is one, then checks the manager's move status to
 * bring back the progress view of a move already under way.
 */
package com.bratavio.platform.movetosdcard.ui.movedata;

import android.os.AsyncTask;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.movetosdcard.MoveDataStrings;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

/**
 * A concrete implementation of {@link android.os.AsyncTask} class for getting the size of different folders.
 */
class MoveDataTask extends AsyncTask<Boolean, Integer, Void> {
    /**
     * Owning screen whose views, moveManager, processType, resultCache and movedCompleted flag
     * this task reads; its views are touched only from the UI-thread callbacks.
     */
    final MoveDataFragment fragment;

    /**
     * Per-category sizes written by scanCategories on the background thread and read by
     * onProgressUpdate; each is assigned before its index is published, so the UI callback sees
     * the new value.
     */
    private long imagesSize, videoSize, musicSize, downloadsSize, miscSize;

    MoveDataTask(MoveDataFragment fragment) {
        this.fragment = fragment;
        imagesSize = 0;
        videoSize = 0;
        musicSize = 0;
        downloadsSize = 0;
        miscSize = 0;
    }

    /**
     * Log category passed, with level 1, to every LogHelper call in this task.
     */
    private static final String CAT = "CAT_MOVE_DATA";

    /**
     * Gets its result only through the size fields and progress indices; the return value is
     * always null. ai[0] is unboxed, so a null first element throws NullPointerException.
     * Categories are measured and published in fixed order 0 to 4, so rows fill top to bottom.
     */
    protected Void scanCategories(Boolean ai[]) {

        // process type 1 reads the external sizes, anything else the internal ones
        boolean isExternal = fragment.processType == 1;

        // True means a filtered scan: move-flag indices 0 images, 1 video, 2 music, 3 downloads, 4
        // misc match the progress indices. For example, flags {true, false, false, false, true}
        // measure only video, music and downloads and publish 1, 2, 3; the images and misc rows
        // keep the spinner shown in onPreExecute.
        if (ai[0]) {
            // only scan categories whose move flag is not set
            boolean aflag[] = MoveDataManager.getInstance().getFileMoveFlags();
            boolean isMisCDone = false;
            boolean isImageDone = false;
            boolean isVideoDone = false;
            boolean isMusicDone = false;
            boolean isDownloadDone = false;
            // A null flag array counts as nothing done, so all five categories are scanned, just
            // as in the unfiltered branch; a non-null array must hold at least five entries.
            if (aflag != null) {
                isMisCDone = aflag[4];
                isImageDone = aflag[0];
                isVideoDone = aflag[1];
                isMusicDone = aflag[2];
                isDownloadDone = aflag[3];
            }

            if (!isImageDone) {
                if (isExternal) {
                    imagesSize = fragment.moveManager.getExternalImagesSize();
                    LogHelper.log(CAT, 1, "External Images : " + imagesSize);
                } else {
                    imagesSize = fragment.moveManager.getInternalImagesSize();
                    LogHelper.log(CAT, 1, "Internal Images : " + imagesSize);
                }
                // Published only after the size is stored, since onProgressUpdate reads the field
                // rather than the progress value.
                publishProgress(new Integer[]{
                        Integer.valueOf(0)
                });
            }

            if (!isVideoDone) {
                if (isExternal) {
                    videoSize = fragment.moveManager.getExternalVideosSize();
                    LogHelper.log(CAT, 1, "External Video : " + videoSize);
                } else {
                    videoSize = fragment.moveManager.getInternalVideosSize();
                    LogHelper.log(CAT, 1, "Internal Video : " + videoSize);
                }
                publishProgress(new Integer[]{
                        Integer.valueOf(1)
                });
            }

            if (!isMusicDone) {
                if (isExternal) {
                    musicSize = fragment.moveManager.getExternalMusicSize();
                    LogHelper.log(CAT, 1, "External Music : " + musicSize);
                } else {
                    musicSize = fragment.moveManager.getInternalMusicSize();
                    LogHelper.log(CAT, 1, "Internal Music : " + musicSize);
                }
                publishProgress(new Integer[]{
                        Integer.valueOf(2)
                });
            }

            if (!isDownloadDone) {
                if (isExternal) {
                    downloadsSize = fragment.moveManager.getExternalDownloadsSize();
                    LogHelper.log(CAT, 1, "External Downloads : " + downloadsSize);
                } else {
                    downloadsSize = fragment.moveManager.getInternalDownloadsSize();
                    LogHelper.log(CAT, 1, "Internal Downloads : " + downloadsSize);
                }
                publishProgress(new Integer[]{
                        Integer.valueOf(3)
                });
            }

            if (!isMisCDone) {
                if (isExternal) {
                    miscSize = fragment.moveManager.getInternalMiscSize();
                    LogHelper.log(CAT, 1, "External Misc : " + miscSize);
                } else {
                    miscSize = fragment.moveManager.getExternalMiscSize();
                    LogHelper.log(CAT, 1, "External Misc : " + miscSize);
                }
                publishProgress(new Integer[]{
                        Integer.valueOf(4)
                });
            }
        } else {
            if (isExternal) {
                imagesSize = fragment.moveManager.getExternalImagesSize();
                LogHelper.log(CAT, 1, "External Images : " + imagesSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(0)
                });

                videoSize = fragment.moveManager.getExternalVideosSize();
                LogHelper.log(CAT, 1, "External Video : " + videoSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(1)
                });

                musicSize = fragment.moveManager.getExternalMusicSize();
                LogHelper.log(CAT, 1, "External Music : " + musicSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(2)
                });

                downloadsSize = fragment.moveManager.getExternalDownloadsSize();
                LogHelper.log(CAT, 1, "External Downloads : " + downloadsSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(3)
                });

                miscSize = fragment.moveManager.getInternalMiscSize();
                LogHelper.log(CAT, 1, "External Misc : " + miscSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(4)
                });
            } else {
                imagesSize = fragment.moveManager.getInternalImagesSize();
                LogHelper.log(CAT, 1, "Internal Images : " + imagesSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(0)
                });

                videoSize = fragment.moveManager.getInternalVideosSize();
                LogHelper.log(CAT, 1, "Internal Video : " + videoSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(1)
                });

                musicSize = fragment.moveManager.getInternalMusicSize();
                LogHelper.log(CAT, 1, "Internal Music : " + musicSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(2)
                });

                downloadsSize = fragment.moveManager.getInternalDownloadsSize();
                LogHelper.log(CAT, 1, "Internal Downloads : " + downloadsSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(3)
                });

                miscSize = fragment.moveManager.getExternalMiscSize();
                LogHelper.log(CAT, 1, "Internal Misc : " + miscSize);
                publishProgress(new Integer[]{
                        Integer.valueOf(4)
                });
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Boolean... ai) {
        // The Boolean passed to execute reaches scanCategories unchanged.
        return scanCategories(ai);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the scan starts. Every row gets a spinner and loses its
        // size text, so a row that is never published stays in the loading state.
        super.onPreExecute();
        fragment.imagesProgress.setVisibility(View.VISIBLE);
        fragment.imagesSize.setVisibility(View.GONE);

        fragment.videosProgress.setVisibility(View.VISIBLE);
        fragment.videosSize.setVisibility(View.GONE);

        fragment.musicProgress.setVisibility(View.VISIBLE);
        fragment.musicSize.setVisibility(View.GONE);

        fragment.downloadsProgress.setVisibility(View.VISIBLE);
        fragment.downloadsSize.setVisibility(View.GONE);

        fragment.miscProgress.setVisibility(View.VISIBLE);
        fragment.miscSizeText.setVisibility(View.GONE);
    }

    @Override
    protected void onProgressUpdate(Integer... ai) {
        super.onProgressUpdate(ai);
        LogHelper.log(CAT, 1, "onProgressUpdate : " + ai[0] + " : " + getStatus() + " :" + MoveDataManager.getInstance().getMoveStatus() + " :");
        // A size of exactly 0 disables that row so an empty category cannot be chosen; for example
        // imagesSize 0 disables imagesLayout and still shows the text
        // SizeFormatter.formatDouble(0). Any non-zero size enables the row.
        switch (ai[0]) {
            case 0:
                if (imagesSize == 0) {
                    fragment.setViewGroupEnabled(fragment.imagesLayout, false);
                } else {
                    fragment.setViewGroupEnabled(fragment.imagesLayout, true);
                }
                // Size text and spinner are null-checked separately; a missing view is skipped
                // while the others still update.
                if (fragment.imagesSize != null) {
                    fragment.imagesSize.setText(SizeFormatter.formatDouble(imagesSize));
                    fragment.imagesSize.setVisibility(View.VISIBLE);
                }

                if (fragment.imagesProgress != null) {
                    fragment.imagesProgress.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (videoSize == 0) {
                    fragment.setViewGroupEnabled(fragment.videosLayout, false);
                } else {
                    fragment.setViewGroupEnabled(fragment.videosLayout, true);
                }
                if (fragment.videosSize != null) {
                    fragment.videosSize.setText(SizeFormatter.formatDouble(videoSize));
                    fragment.videosSize.setVisibility(View.VISIBLE);
                }

                if (fragment.videosProgress != null) {
                    fragment.videosProgress.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (musicSize == 0) {
                    fragment.setViewGroupEnabled(fragment.musicLayout, false);
                } else {
                    fragment.setViewGroupEnabled(fragment.musicLayout, true);
                }
                if (fragment.musicSize != null) {
                    fragment.musicSize.setText(SizeFormatter.formatDouble(musicSize));
                    fragment.musicSize.setVisibility(View.VISIBLE);
                }

                if (fragment.musicProgress != null) {
                    fragment.musicProgress.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (downloadsSize == 0) {
                    fragment.setViewGroupEnabled(fragment.downloadsLayout, false);
                } else {
                    fragment.setViewGroupEnabled(fragment.downloadsLayout, true);
                }
                if (fragment.downloadsSize != null) {
                    fragment.downloadsSize.setText(SizeFormatter.formatDouble(downloadsSize));
                    fragment.downloadsSize.setVisibility(View.VISIBLE);
                }

                if (fragment.downloadsProgress != null) {
                    fragment.downloadsProgress.setVisibility(View.GONE);
                }
                break;
            case 4:
                if (miscSize == 0) {
                    fragment.setViewGroupEnabled(fragment.miscLayout, false);
                } else {
                    fragment.setViewGroupEnabled(fragment.miscLayout, true);
                }
                if (fragment.miscSizeText != null) {
                    fragment.miscSizeText.setText(SizeFormatter.formatDouble(miscSize));
                    fragment.miscSizeText.setVisibility(View.VISIBLE);
                }
                if (fragment.miscProgress != null) {
                    fragment.miscProgress.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onPostExecute(Void void1) {
        finishMove(void1);
    }

    /**
     * Two independent stages: first show the outcome of a finished move, then, whatever happened
     * there, check whether a move is running and reattach the screen to it.
     */
    protected void finishMove(Void void1) {
        super.onPostExecute(void1);
        LogHelper.log(CAT, 1, "FrgMoveData : onPostExecute :" + fragment.movedCompleted);
        // resultCache keys are category indices 0–4 and values are the failure counts passed to
        // updateCategoryStatus. For example, a cache holding 1→0 and 3→2 calls
        // updateCategoryStatus(1, 0) and (3, 2) and enables the videos and downloads groups; a key
        // outside 0–4 still updates status but enables no group.
        if (fragment.movedCompleted) {
            fragment.showMoveResult();

            // update the categories stored in the result cache.
            if (fragment.resultCache != null) {
                int l = fragment.resultCache.size();
                for (int i1 = 0; i1 < l; i1++) {
                    Integer opId = fragment.resultCache.keyAt(i1);
                    Integer numFail = fragment.resultCache.get(opId);
                    LogHelper.log(CAT, 1, "operation id: " + opId + " : " + numFail);
                    fragment.updateCategoryStatus(opId, numFail);
                    switch (opId) {
                        case 0:
                            fragment.setViewGroupEnabled(fragment.imagesLayout, true);
                            break;
                        case 1:
                            fragment.setViewGroupEnabled(fragment.videosLayout, true);
                            break;
                        case 2:
                            fragment.setViewGroupEnabled(fragment.musicLayout, true);
                            break;
                        case 3:
                            fragment.setViewGroupEnabled(fragment.downloadsLayout, true);
                            break;
                        case 4:
                            fragment.setViewGroupEnabled(fragment.miscLayout, true);
                            break;
                    }
                }
            }

            // Runs after the loop, so each layout's own enabled state ends false even where the
            // loop just called setViewGroupEnabled with true.
            fragment.imagesLayout.setEnabled(false);
            fragment.videosLayout.setEnabled(false);
            fragment.musicLayout.setEnabled(false);
            fragment.downloadsLayout.setEnabled(false);
            fragment.miscLayout.setEnabled(false);
        }
        // if already started move process, update progress.
        boolean isAlreadyRuning = false;
        // The status that counts as running depends on processType: 2 for processType 1, 3 for
        // processType 0. Any other processType leaves the flag false; for example processType 0
        // with status 2 gives false.
        if (fragment.processType == 1) {
            int status2 = MoveDataManager.getInstance().getMoveStatus();
            if (status2 == 2) {
                isAlreadyRuning = true;
            } else {
                isAlreadyRuning = false;
            }
        } else if (fragment.processType == 0) {
            int status = MoveDataManager.getInstance().getMoveStatus();
            if (status == 3) {
                isAlreadyRuning = true;
            } else {
                isAlreadyRuning = false;
            }
        }

        LogHelper.log(CAT, 1, "FrgMoveData : already running process :" + isAlreadyRuning);
        if (isAlreadyRuning) {
            // Restores the moving state: the header shows the moving message and each category
            // flagged for moving has its checkbox ticked; unflagged boxes keep their current state
            // because nothing is unticked here.
            fragment.headerText.setText(MoveDataStrings.msg_moving);
            MoveDataManager mo = MoveDataManager.getInstance();

            boolean flags[] = mo.getFileMoveFlags();
            if (flags != null) {
                if (flags[0]) {
                    fragment.imagesCheck.setChecked(true);
                }
                if (flags[1]) {
                    fragment.videosCheck.setChecked(true);
                }
                if (flags[2]) {
                    fragment.musicCheck.setChecked(true);
                }
                if (flags[3]) {
                    fragment.downloadsCheck.setChecked(true);
                }
                if (flags[4]) {
                    fragment.miscCheck.setChecked(true);
                }
            }

            fragment.showMoveProgress();
            // Registers the screen as the manager's move listener after the progress view is
            // shown.
            mo.setMoveListener(fragment);
            mo.cancelFileMove();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        LogHelper.log(CAT, 1, "FrgMoveData : onCancelled :");
    }
}

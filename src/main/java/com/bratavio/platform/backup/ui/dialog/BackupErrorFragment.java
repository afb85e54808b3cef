/*
 * Dialog that shows a backup or restore error: a description text and one result row per data
 * type. onCreateView inflates the layout and reads a string resource id under "error_description"
 * and an optional TreeMap under "data_type_status". It then calls showStatuses, which walks the
 * map keys in ascending order. For keys 1 to 6 it shows that row and its separator and sets the
 * row's status icon through setStatusIcon. All row helpers work through rootView, so they are only
 * usable after onCreateView has assigned it. Rows with no map entry keep the visibility set in the
 * layout.
 */
package com.bratavio.platform.backup.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratavio.platform.backup.BackupDrawables;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.LayoutRes;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.Serializable;
import java.util.TreeMap;

public class BackupErrorFragment extends BaseDialogFragment {
    /**
     * Set in onCreateView; every visibility and icon helper finds its views through it, so calling
     * one earlier throws NullPointerException.
     */
    View rootView;
    /**
     * Maps a data-type key (1 to 6) to a status code; stays null when the arguments hold no
     * TreeMap.
     */
    TreeMap<Integer,Integer> statuses;
    public BackupErrorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.phone_bkup_restore_error, container, false);
        Bundle args = getArguments();
        // Read as a string resource id; getInt yields 0 when the key is absent.
        int errorCode = args.getInt("error_description");
        Serializable s = args.getSerializable("data_type_status");
        // Fails for null or any other Map class, such as HashMap, leaving statuses null so no row
        // is changed.
        if(s instanceof TreeMap) {
            statuses = (TreeMap<Integer,Integer>)s;
        }
        TextView tvErrorDesc = ((TextView)rootView.findViewById(BackupViewIds.tvDescription));
        tvErrorDesc.setText(ResourceUtils.getString(errorCode));
        showStatuses();
        return rootView;
    }

    private void showStatuses() {
        // A null or empty map changes nothing, so every row keeps its layout visibility.
        if((statuses != null) && (statuses.size() > 0)) {
            Object keys[] = statuses.keySet().toArray();
            for(Object o :keys) {
                int key = ((Integer)o);
                // Unboxed when passed to the int setters below, so a null value stored for a key
                // would throw NullPointerException.
                Integer status = statuses.get(key);
                // 1 contacts, 2 calendar, 3 messages, 4 pictures, 5 music, 6 videos; any other key
                // is ignored.
                switch(key) {
                case 1:
                    setContactsVisible(true);
                    setContactsStatus(status);
                    break;
                case 2:
                    setCalendarVisible(true);
                    setCalendarStatus(status);
                    break;
                case 3:
                    setMessagesVisible(true);
                    setMessagesStatus(status);
                    break;
                case 4:
                    setPicturesVisible(true);
                    setPicturesStatus(status);
                    break;
                case 5:
                    setMusicVisible(true);
                    setMusicStatus(status);
                    break;
                case 6:
                    setVideosVisible(true);
                    setVideosStatus(status);
                    break;
                default:
                    break;
                }
            }
        }
    }
    /**
     * Each visibility helper switches a row and its separator together, VISIBLE or GONE, so a
     * hidden row also drops its divider.
     */
    protected void setContactsVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewContacts).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewContactSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewContacts).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewContactSeparator).setVisibility(View.GONE);
        }
    }
    protected void setCalendarVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewCalendar).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewCalendarSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewCalendar).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewCalendarSeparator).setVisibility(View.GONE);
        }
    }
    protected void setMessagesVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewMessages).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewMessageSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewMessages).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewMessageSeparator).setVisibility(View.GONE);
        }
    }
    protected void setPicturesVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewPictures).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewPictureSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewPictures).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewPictureSeparator).setVisibility(View.GONE);
        }
    }
    protected void setMusicVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewMusic).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewMusicSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewMusic).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewMusicSeparator).setVisibility(View.GONE);
        }
    }
    protected void setVideosVisible(boolean visible) {
        if(visible) {
            rootView.findViewById(BackupViewIds.viewVideos).setVisibility(View.VISIBLE);
            rootView.findViewById(BackupViewIds.viewVideoSeparator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(BackupViewIds.viewVideos).setVisibility(View.GONE);
            rootView.findViewById(BackupViewIds.viewVideoSeparator).setVisibility(View.GONE);
        }
    }

    /**
     * Each status helper only picks the row's icon view id and leaves the code mapping to
     * setStatusIcon.
     */
    protected void setContactsStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusContacts, status);
    }

    protected void setCalendarStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusCalendar, status);
    }

    protected void setMessagesStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusMessage, status);
    }

    protected void setPicturesStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusPictures, status);
    }

    protected void setMusicStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusMusic, status);
    }

    protected void setVideosStatus(int status) {
        setStatusIcon(BackupViewIds.ivStatusVideos, status);
    }

    // Maps a status code to its icon; other codes leave the icon unchanged.
    private void setStatusIcon(int id, int status) {
        ImageView iv = ((ImageView)rootView.findViewById(id));
        // For example, 9 shows the correct icon; 6 or 0 shows the small close icon; 3 matches no
        // case, so the icon from the layout stays.
        switch(status) {
        case 1:
        case 4:
        case 9:
        case 13:
            iv.setImageResource(BackupDrawables.phone_ic_correct);
            break;
        case 2:
        case 6:
        case 11:
        case 15:
            iv.setImageResource(BackupDrawables.ic_close_small);
            break;
        case 0:
            iv.setImageResource(BackupDrawables.ic_close_small);
            break;
        }

    }



}

/*
 * Turns media broadcasts into the three states listeners use, keyed by canonical mount path. A
 * static map remembers the last action code per path; eject and bad removal always post state 0,
 * while unmounted and mounted post only after the right preceding action.
 */
package com.bratavio.sdk.fileevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class SdCardStateReceiver extends BroadcastReceiver {
    private static Map<String, Integer> lastStates = new HashMap<String, Integer>();

    SdCardStateReceiver() {
    }

    public static final int getLastState(String mountPath) {
        // A path never seen gives 0, which matches no previous-state check below.
        int ret = 0;
        Integer val = (Integer) lastStates.get(mountPath);
        if (val != null) {
            ret = val.intValue();
        }
        return ret;
    }

    // Maps a media broadcast action to its state code (1 eject, 2 unmounted, 3 checking, 4 mounted, 5 bad removal)
    private static final int parseMediaAction(String action) {
        if (action.equals("android.intent.action.MEDIA_EJECT")) {
            return 1;
        }
        if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            return 2;
        }
        if (action.equals("android.intent.action.MEDIA_CHECKING")) {
            return 3;
        }
        if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
            return 4;
        }
        if (action.equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
            return 5;
        }
        // Any other action throws out of onReceive; the registered filter admits only these five.
        throw new IllegalArgumentException("Illegal media broadcast action received");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("FileEventSdk", 3, "AntivirusExternalMediaReceiver : onReceive");
        File mountFile = new File(intent.getData().getPath());
        String mountPath = mountFile.getAbsolutePath();
        try {
            // Resolving symlinks lets different spellings of one mount share a map entry; on
            // failure the absolute path is kept.
            mountPath = mountFile.getCanonicalPath();
        } catch (IOException e) {
        }
        int prevState = getLastState(mountPath);
        int curState = parseMediaAction(intent.getAction());
        // Stored before the switch, so the next broadcast for this path compares against it.
        lastStates.put(mountPath, Integer.valueOf(curState));
        switch (curState) {
            case 1:
            case 5:
                SdCardStateMonitor.postEvent(0, mountPath);
                return;
            case 2:
                // e.g. eject then unmounted posts state 1; unmounted with no preceding eject posts
                // nothing.
                if (prevState == 1) {
                    SdCardStateMonitor.postEvent(1, mountPath);
                    return;
                }
                return;
            case 4:
                // Only checking followed by mounted posts state 2; a mount after any other
                // previous state is not reported.
                if (prevState == 3) {
                    SdCardStateMonitor.postEvent(2, mountPath);
                    return;
                }
                return;
            default:
                return;
        }
    }
}

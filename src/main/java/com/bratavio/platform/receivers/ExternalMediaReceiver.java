package com.bratavio.platform.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.platform.ApplicationManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that receives extSD card or OTG usb storage media actions,
 * keeps the last media state per mount path and notifies the
 * application manager of the changes in card states.
 * <br>
 * States tracked: INSERT, REMOVE
 *
 */
public class ExternalMediaReceiver extends BroadcastReceiver {

	/**
	 * Keyed by resolved mount path; entries are never removed, so a path keeps its last state
	 * until its next broadcast.
	 */
	private static Map<String, Integer> mediaStates = new HashMap<String, Integer>();
	
	/* Last known state of the given path, 0 if none was received */
	public static final int getMediaState(String dirName)
	{
		Integer state = mediaStates.get(dirName);
		return state == null ? 0 : state;
	}
	
	private static final int parseMediaAction(String action) {
		
		// Codes 1 to 5 are eject, unmounted, checking, mounted and bad removal; any other action
		// throws, so only these five may reach this receiver.
		int state = 0;
		
		if(action.equals("android.intent.action.MEDIA_EJECT")) {
			state = 1;
		}else if(action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
			state = 2;
		}else if(action.equals("android.intent.action.MEDIA_CHECKING")) {
			state = 3;
		}else if(action.equals("android.intent.action.MEDIA_MOUNTED")) {
			state = 4;
		}else if(action.equals("android.intent.action.MEDIA_BAD_REMOVAL")) {
			state = 5;
		}else {
			throw new IllegalArgumentException("Illegal media broadcast action received");
		}
		
		return state;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)  {
		
		File f = new File(intent.getData().getPath());
		String dirName = null;
		try {
			// The canonical path lets different spellings of one mount share a state; the absolute
			// path is the fallback when resolving fails.
			dirName = f.getCanonicalPath();
		}catch(IOException e) {
			dirName = f.getAbsolutePath();
		}
		
		// Read before the put below, so the checks compare against the previous broadcast for this
		// path.
		int oldState = getMediaState(dirName);
		int newState = parseMediaAction(intent.getAction());
		
		mediaStates.put(dirName, newState);
		
		switch(newState) {
		
		case 1: /* 1 = MEDIA_EJECT */
		case 5: /* 5 = MEDIA_BAD_REMOVAL */
			
			ApplicationManager.getInstance().notifyEvent(30, dirName, 34);
			break;
			
		case 2: /* 2 = MEDIA_UNMOUNTED */
			
				/* Notify only when the unmount follows an eject */
				if(oldState == 1) {
				 	ApplicationManager.getInstance().notifyEvent(30, dirName, 16);
				}
			break;
			
		case 4: /* 4 = MEDIA_MOUNTED */
			
			/* Valid old state has to be ACTION_MEDIA_CHECKING
			 * (case of successful insert) */
			if(oldState == 3) {
				ApplicationManager.getInstance().notifyEvent(30, dirName, 15);
			}
			break;
		
		/* Case 3 (MEDIA_CHECKING) needs no notification */
		
		}
	}	
}

package com.bratavio.lib.feedback;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bratavio.lib.util.encoding.Base64Util;
import com.bratavio.lib.version.Version;
import com.bratavio.lib.logging.LogHelper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UiUtils {
	
	private static final String TAG = "UI_UTIL";
	
	/**
     * Measure Screen Width
     * @param context
     * @return Integer
     */
    public static final int getScreenWidth(Context context) {
    	// Pixel width of the default display in its current rotation. getScreenHeight likewise
    	// returns the pixel height.
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
    	DisplayMetrics displayMetrix = new DisplayMetrics();
    	Display display = wm.getDefaultDisplay();	
    	display.getMetrics( displayMetrix );
    	return displayMetrix.widthPixels;
    }

    /**
     * Measure Screen Height
     * @param context
     * @return Integer
     */
    public static final int getScreenHeight(Context context) {
    	
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	
    	DisplayMetrics displayMetrix = new DisplayMetrics();
    	Display display = wm.getDefaultDisplay();	
    	display.getMetrics( displayMetrix );
    	return displayMetrix.heightPixels;	
    }


    /**
     * Overwrites message.action with ACTION_SEND, the action both builders read. Because of
     * this, the single-stream branch in buildShareIntents is the one taken. Returns null when no
     * activity matches.
     */
    public static final Intent createChooserIntent(Context context, FeedbackReport message) {
        message.action = Intent.ACTION_SEND;
        Intent intent = null;
        List<Intent> sendIntents = buildShareIntents(context, message);
        if (sendIntents != null && sendIntents.size() > 0) {
                // Pick the first from the list, and use the rest as initial intents
                Intent pick = sendIntents.remove(0);
                // The first match becomes the chooser target and message.chooserTitle becomes
                // the chooser title. The remaining matches are listed beside it through
                // EXTRA_INITIAL_INTENTS.
                intent = Intent.createChooser(pick, message.chooserTitle);
                if (sendIntents.size() > 0) {
                    Intent[] intents = new Intent[sendIntents.size()];
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sendIntents.toArray(intents));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * This method returns an intent for launching chooser dialog.
     * @param context
     * @param message
     * @return the Chooser intent containing available activities or null if none present
     */
    public static final Intent createChooserIntentIfAny(Context context,
            FeedbackReport message) {
        Intent intent = null;
        List<Intent> sendIntents = buildShareIntents(context, message);
        if (sendIntents != null && !sendIntents.isEmpty()) {
                // Pick the first from the list, and use the rest as initial intents
                Intent pick = sendIntents.remove(0);
                intent = Intent.createChooser(pick, message.chooserTitle);
                if (sendIntents.size() > 0) {
                    Intent[] intents = new Intent[sendIntents.size()];
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sendIntents.toArray(intents));
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds one explicit intent per activity left by queryShareActivities, in the same order.
     * An empty query result gives an empty list, never null.
     */
    public static final List<Intent> buildShareIntents(Context context, FeedbackReport message) {
        List<Intent> sendIntents = new ArrayList<Intent>();
        Intent sendIntent = null;

        List<ResolveInfo> list = queryShareActivities(context, message);
        String packageName = null;
        for (ResolveInfo info : list) {
            packageName = info.activityInfo.packageName;
            sendIntent = new Intent(message.action);
            sendIntent.setType(message.mimeType);

            // subject and text are each only set when non-null.
            if (message.subject != null) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, message.subject);
            }

            if (message.text != null) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, message.text);
            }

            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setPackage(packageName);
            // Pinning package and class makes each intent open exactly that activity instead of
            // re-resolving.
            sendIntent.setClassName(packageName, info.activityInfo.name);

            if (message.attachments != null) {
                // With ACTION_SEND only the first attachment is sent, so the list must hold at
                // least one entry here. Other actions get the whole list, which the receiver may read.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Intent.ACTION_SEND.equals(message.action)) {
                    sendIntent
                            .putExtra(Intent.EXTRA_STREAM, message.attachments.get(0));
                } else {
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                            message.attachments);
                }
            }

            // now adding addresses
            if (message.emailAddresses != null && message.emailAddresses.length > 0) {
                // email addresses go out only when non-empty.
                sendIntent.putExtra(Intent.EXTRA_EMAIL, message.emailAddresses);
            }
            sendIntents.add(sendIntent);
        }
        return sendIntents;
    }

    /**
     * Lists activities that handle message.action for type message.mimeType, then filters them.
     * When dataUri is set, it is given as the data URI together with the type, so the match
     * also considers the URI.
     */
    public static final List<ResolveInfo> queryShareActivities(Context context,
            FeedbackReport message) {
        Intent checkShareActIntent = new Intent(message.action);
        if (message.dataUri != null) {
            checkShareActIntent.setDataAndType(message.dataUri, message.mimeType);
        } else {
            checkShareActIntent.setType(message.mimeType);
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(checkShareActIntent, 0);
        String packageName = null;
        if (!list.isEmpty()) {
                Iterator<ResolveInfo> it = list.iterator();
                while (it.hasNext()) {
                    ResolveInfo info = it.next();
                    packageName = info.activityInfo.packageName;
                    boolean remove = false;
                    // activities matching keptPackages skip the removal check below
                    if (message.keptPackages != null) {
                        for (String blockedApp : message.keptPackages) {
                            if (packageName.equals(blockedApp)
                                    || info.activityInfo.name.equals(blockedApp)) {
                                remove = true;
                                break;
                            }
                        }
                        if (remove) {
                            continue;
                        }
                    }
                    if (message.excludedPackages != null) {
                        for (String throughApp : message.excludedPackages) {
                            // Because contains also covers equals and startsWith, any excludedPackages
                            // entry found anywhere in the package name removes the activity. The
                            // activity name must match exactly. Example: entry "mail" removes a
                            // package named "com.example.mail.app".
                            if (packageName.equals(throughApp)
                                    || packageName.startsWith(throughApp)
                                    || packageName.contains(throughApp)
                                    || info.activityInfo.name.equals(throughApp)) {
                                // Removing through the iterator keeps the traversal valid while
                                // filtering the list in place.
                                it.remove();
                                break;
                            }
                        }
                    }
                }
        }
        return list;
    }

    
    /**
     * This Method is used to hide the keyboard.
     * @param context
     * @param binderView the View whose window token is used.
     */
    @SuppressWarnings("static-access")
	public static final void hideKeyboard(Context context, View binderView) {
    	// A null context or view makes this a no-op.
    	if(context != null && binderView != null)
    	{
	    	InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
	    	if(imm != null)
	    	{
	    		imm.hideSoftInputFromWindow(binderView.getWindowToken(), 0);
	    	}
    	}
    }
    
    @SuppressWarnings("static-access")
	public static final void showKeyboard(Context context, View binderView) {
    	if(context != null && binderView != null)
    	{
	    	InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
	    	if(imm != null)
	    	{
	    		imm.showSoftInput(binderView, 0);
	    	}
    	}
    }

    /**
     * Install a text context menu handler: a context menu listener for API < 11,
     * a selection action mode callback otherwise.
     * @param view
     */
	public static final void installTextContextMenu(EditText view){
        // Below Honeycomb a context menu listener is installed. From Honeycomb on, a selection
        // action mode callback is installed instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
            view.setOnCreateContextMenuListener(new MenuClearListener());
        } else {
            view.setCustomSelectionActionModeCallback(new SelectionActionModeCallback());
        }
    }
    
    /**
     * The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException. quality
     * is 0 to 100 and is ignored by lossless formats such as PNG.
     */
    public static final byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, quality, stream);
        byte[] image = stream.toByteArray();
        return image;
    }
    
    /**
     * Encodes the given bytes with Base64Util.
     * @param bytes
     * @return
     */
    public static final String encodeBytes(byte[] bytes){
    	return Base64Util.encodeBytes(bytes);
    	
    }
    /**
     * Get a Drawable safely.
     * @param context
     * @param id
     * @return
     */
    public static final Drawable getDrawableSafe(Context context, int id){
        Drawable ret = null;
        try{
            // The two-argument getDrawable takes a theme, passed as null here. Older levels use
            // the one-argument form.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ){
                ret = context.getResources().getDrawable(id, null);
            } else {
                ret = context.getResources().getDrawable(id);
            }
        } catch ( Resources.NotFoundException ex ){
            LogHelper.logException(TAG, 5, "Error occurred while getting drawable", ex);
        }
        return ret;
    }
    
	/**
	 * StatusBarManager is not public, so it is reached by reflection. Any failure, including a
	 * missing method or a missing permission, is logged and ignored.
	 */
	public static final void collapseStatusBar(Context context) {
	    try {
	        Object statusBarService = context.getSystemService("statusbar");
	        Class<?> statusbarManager = Class
	                .forName("android.app.StatusBarManager");
	        Method collapse = null;
	        // Up to API 16 the method is named collapse. Later levels name it collapsePanels.
	        if(Build.VERSION.SDK_INT <= 16)
	        	collapse = statusbarManager.getMethod("collapse");
	        else
	        	collapse = statusbarManager.getMethod("collapsePanels");
	        collapse.setAccessible(true);
	        collapse.invoke(statusBarService);
	    } catch (Exception e) {
	       LogHelper.logException(TAG, 5, "Error occurred while minimizing Status bar.", e);
	    }
	}
	
	
	/**
	 * Get amount of memory in bytes used by a bitmap.
	 * 
	 * @param dr
	 *            bitmap drawable to check length
	 */
	@SuppressLint("NewApi")
	public static int getBitmapMemorySize(Drawable dr) {
		if (dr instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) dr;
			Bitmap bitmap = bd.getBitmap();
			// From API 19, getAllocationByteCount counts the whole allocation, which can exceed
			// getByteCount for a reused bitmap. Below API 12 the size is row bytes times height.
			if(Build.VERSION.SDK_INT >= 19)
				return bitmap.getAllocationByteCount();
			else if(Build.VERSION.SDK_INT >= 12)
				return bitmap.getByteCount();
			else 
				return bitmap.getRowBytes() * bitmap.getHeight();

		} else {
			// This is an estimate at 8 bytes per intrinsic pixel. Example: a 100 x 50 drawable
			// gives 40000. Drawables with no intrinsic size report -1 for both, which gives 8.
			return (dr.getIntrinsicHeight() * dr.getIntrinsicWidth() * 8);
		}
	}
	
	/**
	 * This method will apply intent flags as per requirements of caller.
	 * @param intent
	 * @param overwrite, true if flags to be set directly, else false
	 * @param flags, intent flags to be applied
	 * @return modified intent
	 */
	public static final Intent applyIntentFlags(Intent intent, boolean overwrite, int... flags) {
		if (flags != null) {
			if (overwrite) {
				int f = 0;
				for (int i = 0; i < flags.length; i++) {
					f |= flags[i];
				}
				intent.setFlags(f);
			} else {
				for (int i = 0; i < flags.length; i++) {
					intent.addFlags(flags[i]);
				}
			}
		}
		return intent;
	}
	
	public static final Intent getBackupAndResetIntent(boolean overwrite, int... flags) {
		Intent intent = null;
		try {
			// On this one device model the general settings screen is used instead of the privacy
			// screen. Any exception returns null.
			if ("EG111".equals(Build.DEVICE) && "MICROMAX".equals(Build.MANUFACTURER)) {
				intent = new Intent(Settings.ACTION_SETTINGS);
			} else {
				intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS);
			}
			intent = applyIntentFlags(intent, overwrite, flags);
		} catch (Exception e) {
			LogHelper.logException(TAG, 5, "Error getting intent for "
					+ " system's \"Backup and reset\" screen." + " Manufacturer- " + Build.MANUFACTURER, e);
			intent = null;
		}
		return intent;
	}
	
	/**
	 * @param context
	 * @param overWrite 
	 * @param intentFlags 
	 * @return data usage intent if available else fallback to settings intent
	 */
	public static final Intent getDataUsageSettingsIntent(Context context, boolean overWrite, int... intentFlags) {
		// This names an explicit settings component. It is checked with MATCH_DEFAULT_ONLY and
		// falls back to the main settings screen if it does not resolve. Every resolve-checked
		// getter below follows the same fallback.
		Intent dataUsageIntent = new Intent();
		dataUsageIntent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.Settings$DataUsageSummaryActivity"));
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(dataUsageIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			dataUsageIntent = new Intent();
			dataUsageIntent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(dataUsageIntent, overWrite,intentFlags);
	}
    
	/**
	 * Converts the default display height to dp, subtracts decrement (in dp), divides by
	 * itemHeight (in dp) and rounds to nearest. Example: 1920 px at density 3 is 640 dp. Minus 40
	 * gives 600, and 600 / 48 = 12.5, which rounds to 13.
	 */
	public static final int getItemCountForHeight(final Context context, final int itemHeight, final int decrement) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = context.getResources().getDisplayMetrics().density;
        float mheight = metrics.heightPixels;
        return Math.round((mheight/density - decrement) / itemHeight);
    }
	
	/**
	 * Only 90, 180 and 270 rotate. Any other value, including -90 or 360, returns the input bitmap
	 * itself. An Exception returns the input unchanged, but Errors such as OutOfMemoryError are
	 * not caught.
	 */
	public static final Bitmap rotateBitmap(Bitmap takenPictureData, int degree)
	{
	    try
	    {
	        Matrix matrix = new Matrix();
	        if(degree == 270)
	            matrix.postRotate(270);
	        else if(degree == 180)
	            matrix.postRotate(180);
	        else if(degree == 90)
	            matrix.postRotate(90);
	        if(degree == 270 || degree == 180 || degree == 90)
	        takenPictureData = Bitmap.createBitmap(takenPictureData, 0, 0, takenPictureData.getWidth(), takenPictureData.getHeight(), matrix, true);
	    }
	    catch (Exception e)
	    {
	        LogHelper.logException(TAG, 5, "changeOrientation", e);
	    }
	    return takenPictureData;
	}
	
	/**
	 * orientation 0 uses height and 1 uses width, with the same dp arithmetic as
	 * getItemCountForHeight. Any other orientation leaves the size at 0, so the result is 0.
	 */
	public static final int getItemCountForDimension(final Context context, final int itemHeight, final int decrement, final int orientation) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = context.getResources().getDisplayMetrics().density;
        float mheight = 0;
        if (orientation == 0) {
            mheight = metrics.heightPixels;
            mheight = (mheight / density - decrement);
        } else if (1 == orientation) {
            mheight = metrics.widthPixels;
            mheight = (mheight / density - decrement);
        }
        return Math.round((mheight) / itemHeight);
    }
	
	/**
	 * This method will return uninstall app intent
	 * @param packageName, package to be uninstalled
	 * @param overWrite , true if flags to be set directly, else false
	 * @param intentFlags, intent flags to be applied
	 * @return uninstall package intent with flags
	 */
	public static final Intent getUninstallPackageIntent(String packageName, boolean overWrite, int... intentFlags) {
		Intent intent = new Intent();
		// ACTION_UNINSTALL_PACKAGE exists from Ice Cream Sandwich. Earlier levels use
		// ACTION_DELETE with the same package URI.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			intent.setAction(Intent.ACTION_DELETE);
		} else
		{
			intent.setAction(Intent.ACTION_UNINSTALL_PACKAGE);
		}
		intent.setData(Uri.parse("package:" + packageName));
		return applyIntentFlags(intent, overWrite,intentFlags);
	}
	
	public static boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        // isInteractive is used from API 20. Below that, isScreenOn is used.
        if (Build.VERSION.SDK_INT < 20)
        {
            if (!powerManager.isScreenOn())
            {
                return false;
            }
        }
        else
        {
            if (!powerManager.isInteractive())
            {
                return false;
            }
        }

        return true;
    }
	
	public static final boolean isKeyguardLocked(Context context) {
		boolean ret = false;
		try {
			KeyguardManager kg = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// Any exception returns false, so a failed check reads as not locked.
			ret = kg.inKeyguardRestrictedInputMode();
		} catch (Exception e) {
			LogHelper.logException(TAG, 5, "Exception while checking locked screen: ", e);
		}
		return ret;
	}
	
	public static final Intent getAppDetailsIntent(Context context, String packageName, boolean overWrite, int... intentFlags) {
		Intent appDetailsIntent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(appDetailsIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			appDetailsIntent = new Intent();
			appDetailsIntent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(appDetailsIntent, overWrite,intentFlags);
	}
	
	public static final Intent getSoundSettingsIntent(Context context, boolean overWrite, int... intentFlags) {
		LogHelper.log(TAG, 1, "get intent for  system volume settings screen");
		Intent intent = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			intent = new Intent();
			intent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(intent, overWrite,intentFlags);
	}
	
	/**
	 * @param context
	 * @param overWrite, overwrite flags else append
	 * @param intentFlags
	 * @return Intent for system brightness settings screen , if not available, launch settings
	 */
	public static final Intent getDisplaySettingsIntent(Context context, boolean overWrite, int... intentFlags) {
		LogHelper.log(TAG, 1, "get intent  for system brightness settings screen");
		Intent intent = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			intent = new Intent();
			intent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(intent, overWrite,intentFlags);
	}
	
	/**
	 * @param context
	 * @param overWrite
	 * @param intentFlags
	 * @return  Bluetooth setting screen, else settings screen
	 */
	public static final Intent getBluetoothSettingsIntent(Context context, boolean overWrite, int... intentFlags) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.bluetooth.BluetoothSettings"));
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			intent = new Intent();
			intent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(intent, overWrite, intentFlags);
	}
	
	public static final Intent getWifiSettingsIntent(Context context, boolean overWrite, int... intentFlags) {
		LogHelper.log(TAG, 1, "get intent for system wifi settings screen");
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		PackageManager packageManager = context.getPackageManager();
		if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			intent = new Intent();
			intent.setAction(Settings.ACTION_SETTINGS);
		}
		return applyIntentFlags(intent, overWrite,intentFlags);
	}
	
	/**
	 * This method will return intent to add contact to address book.
	 * @param contact
	 * @param overWrite
	 * @param intentFlags
	 * @return Intent to add contact in address book with contact number, null in case of exception
	 */
	public static final Intent getAddContactIntent(String contact, boolean overWrite, int... intentFlags) {
		Intent addContactIntent = null;
		try
		{
			addContactIntent = new Intent(
					Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact);
			applyIntentFlags(addContactIntent, overWrite, intentFlags);
		}
		catch(Exception e)
		{
			LogHelper.logException(TAG, 5, "getAddContactToAddressBookIntent", e);
			addContactIntent = null;
		}	
		return addContactIntent;
	}

	/**
	 * @param overWrite
	 * @param intentFlags
	 * @return Intent to show all activated administrators.
	 */
	public static final Intent getDeviceAdminSettingsIntent(boolean overWrite, int... intentFlags) {
		// Unlike the other settings getters, this is not resolve-checked, so the returned intent
		// may not resolve on some devices.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.android.settings",
				"com.android.settings.DeviceAdminSettings"));
		return applyIntentFlags(intent, overWrite, intentFlags);
	}
	
	/**
	 * @param overWrite
	 * @param intentFlags
	 * @return intent for system NFC settings
	 */
	public static final Intent getNfcSettingsIntent(boolean overWrite, int...intentFlags) {
		LogHelper.log(TAG, 1, " get intent for system NFC settings screen");
		Intent intent = null;
		// ACTION_NFC_SETTINGS is used from API 16. Earlier levels open wireless settings.
		if(Build.VERSION.SDK_INT >= 16)
			intent = new Intent(Settings.ACTION_NFC_SETTINGS);
		else
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		return applyIntentFlags(intent, overWrite, intentFlags);
	}
	
	/**
	 * @param context
	 * @return if gmail version is 4.5 or greater support it , else consider as version is not supported
	 */
	public static final boolean isGmailVersionSupported(Context context) {
		LogHelper.log(TAG, 3, "checkGmailSupport()");
		PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.google.android.gm", 0);
            String curVer = packageInfo.versionName;
            LogHelper.log(TAG, 1, "GMAIL current version: "+curVer);
          
            boolean parsed  = false;
            Version curVersion = null;
            Version requiredVersion = null;
            try {
                LogHelper.log(TAG, 3, " Trying version compare with QHVersion");
                // keep only the leading run of digits and dots
                String subVersion = "";
                for (char c : curVer.toCharArray()) {
                    if ('.' == c || Character.isDigit(c)) {
                        subVersion += c;
                    } else {
                        break;
                    }
                }
                if(subVersion.endsWith(".")) {
                    subVersion += "0";
                }               
                LogHelper.log(TAG, 1, "subVersion used: "+subVersion);
                curVersion = new Version(subVersion);
                requiredVersion = new Version("4.5");
                parsed = true;
            } catch ( final IllegalArgumentException e) {
            	LogHelper.log(TAG, 5, "checkGmailSupport(): IllegalArgumentException occurred while parsing gmail version: "+e);
            } catch ( final Exception e ) {
            	LogHelper.log(TAG, 5, "checkGmailSupport(): Exception occurred while parsing gmail version: "+e);
            } 

            if (parsed) {
            	LogHelper.log(TAG, 3, " Comparing with QHVersion");
                ret = (curVersion.compareVersions(requiredVersion) >= 0);
            } else {
            	LogHelper.log(TAG, 3, " Comparing with default comparator");
                // If parsing fails, the strings are compared character by character. "4.5" itself
                // and "4.6" pass.
                ret = ("4.5".compareTo(curVer) <= 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        	LogHelper.log(TAG, 5, " checkGmailSupport(): NameNotFoundException: "+e);
        } catch (Exception e) { 
        	LogHelper.log(TAG, 5, "checkGmailSupport(): Exception: "+e);
        }
        LogHelper.log(TAG, 1, "checkGmailSupport(): returning "+ret);
        return ret;
	}
	
	public static final Intent getForwardMessageIntent2(Context context, String message, boolean overWrite, int... intentFlags) {
		Intent intent = null;
		try {
			// From KitKat the text is sent with ACTION_SEND and pinned to the default SMS app when
			// one is set.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				
				intent.putExtra(Intent.EXTRA_TEXT, message);
				String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
				if(defaultSmsPackage != null)
					intent.setPackage(defaultSmsPackage);
				
			} else if("SONY".equalsIgnoreCase(Build.MANUFACTURER)) { // SONY specific code
				intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, message); 
				intent.setType("text/plain");				
			} else {
				// The oldest path uses ACTION_VIEW with the sms_body extra and the mms-sms
				// directory type.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("sms_body", message);
				intent.setType("vnd.android-dir/mms-sms");
			}
			// Flags are applied only when some activity resolves. An unresolved intent is still
			// returned, but without the flags. After an exception the intent may be null or partly
			// built.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				intent = applyIntentFlags(intent, overWrite, intentFlags);
			}
		} catch (Exception e) {
			LogHelper.logException(TAG, 5, " getForwardMessageIntent() : ", e);
		}
		return intent;
	}
}

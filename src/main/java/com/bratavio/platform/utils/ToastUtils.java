package com.bratavio.platform.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ui.LayoutRes;
import com.bratavio.platform.ViewIds;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.ui.ToastOverlay;

/**
 * Displays Toasts to the user.
 * 
 */
public class ToastUtils {

	/**
	 * Toast construction needs a Looper thread, normally the main thread. From other threads, use
	 * the post methods, which route there.
	 */
	public static Toast showToast(final String message, int duration) {
		Toast toast = makeToast(message, duration);
        toast.show();
        return toast;
	}
	
	public static Toast showToastResource(final int resId, int duration) {
		Toast toast = makeToastResource(resId, duration);
        toast.show();
        return toast;
	}
	
	/**
	 * Inflates a fresh view on every call and centres it at the bottom with no offset.
	 */
	public static Toast makeToast(CharSequence message, int duration) {
		LayoutInflater inflater = (LayoutInflater) ApplicationManager
				.getAppContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(LayoutRes.fonetastic_toast, null);

		TextView text = (TextView) layout.findViewById(ViewIds.tvToastText);
		text.setText(message);

		Toast toast = new Toast(ApplicationManager.getAppContext());
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}
	
	/**
	 * Reuses the given Toast object but always inflates and sets a new view, replacing any earlier
	 * one.
	 */
	public static Toast configureToast(Toast toast, CharSequence message,
			int duration) {
		LayoutInflater inflater = (LayoutInflater) ApplicationManager
				.getAppContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(LayoutRes.fonetastic_toast, null);

		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		TextView text = (TextView) layout.findViewById(ViewIds.tvToastText);
		text.setText(message);

		toast.setView(layout);
		toast.setDuration(duration);
		return toast;
	}
	
	private static Toast makeToastResource(int message, int duration) {
		String msgTxt = ApplicationManager.getAppContext().getString(message);
		return makeToast(msgTxt, duration);
	}

    /**
     * Uses the custom layout and bottom gravity only, without the horizontal centring flag.
     */
    public static Toast makeCustomToast(CharSequence message, int duration) {
        LayoutInflater inflater = (LayoutInflater)ApplicationManager.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(LayoutRes.fonetastic_custom_toast, null);

        TextView text = (TextView) layout.findViewById(ViewIds.tvToastText);
        text.setText(message);

        Toast toast = new Toast(ApplicationManager.getAppContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setView(layout);
        toast.setDuration(duration);
        return toast;
    }
    
    /**
     * textViewId receives the title and messageTextId the message. Both ids must exist in the
     * layout, or setText fails on a null view.
     */
    public static Toast makeImageToast(int layoutId, int textViewId, CharSequence titleView
    		,int messageTextId, CharSequence messageTextView, int imageViewId, Bitmap bitmap, int duration) {
    	LayoutInflater inflater = (LayoutInflater)ApplicationManager.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	View layout = inflater.inflate(layoutId, null);
    	
    	TextView text = (TextView) layout.findViewById(messageTextId);
    	text.setText(messageTextView);
    	
    	TextView title = (TextView) layout.findViewById(textViewId);
    	title.setText(titleView);
    	
    	// With a null bitmap the image view keeps whatever the layout gives it.
    	if(bitmap != null) {
    		((ImageView)layout.findViewById(imageViewId)).setImageBitmap(bitmap);
    	} 
		
    	Toast toast = new Toast(ApplicationManager.getAppContext());
    	toast.setGravity(Gravity.BOTTOM, 0, 0);
    	toast.setView(layout);
    	toast.setDuration(duration);
		
    	return toast;
    }
    
    private static Toast makeCustomToastResource(int message, int duration) {
        String msgTxt = ApplicationManager.getAppContext().getString(message);
        return makeCustomToast(msgTxt, duration);
    }

    public static void showCustomToast(final String message, int duration) {
        makeCustomToast(message, duration).show();
    }
    
    public static void showCustomToastResource(final int resId, int duration) {
        makeCustomToastResource(resId, duration).show();
    }
    
    /**
     * titleViewId is passed on as the message view id and messageTextViewId as the image view id.
     */
    public static void showImageToast(final int layoutId, 
    		final int textViewId, final String titleView, final int titleViewId, 
    		final String messageTextView, final int messageTextViewId,
    		Bitmap bitmap,int duration) {
        makeImageToast(layoutId, textViewId, titleView, titleViewId, messageTextView, messageTextViewId, bitmap, duration).show();
    }
    
    /**
     * Displays an overlay toast to the user. Logs a warning instead if the
     * overlay permission has not been granted.
     * 
     * @param resId
     *            The resource Id of the string to be displayed
     * @param length
     *            The toast duration
     */
    public static void showOverlayToastResource(int resId, final int length) {
        // Without overlay permission nothing is shown and the call returns normally.
        if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"})) {
            Toast overlay = ToastOverlay.makeOverlay(ApplicationManager.getAppContext(), resId, length);
            overlay.show();
        } else {
            LogHelper.log("UI", Log.WARN, "QhToast: Cannot show overlay toast as permission is not granted");
        }
    }

    /**
     * Displays an overlay toast to the user. Logs a warning instead if the
     * overlay permission has not been granted.
     * 
     * @param msg
     *            The string to be displayed
     * @param duration
     *            The toast duration
     */
    public static void showOverlayToast(CharSequence msg, final int duration) {
        if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"})) {
            Toast overlayToast = ToastOverlay.makeOverlay(ApplicationManager.getAppContext(), msg, duration);
            overlayToast.show();
        } else {
            LogHelper.log("UI", Log.WARN, "QhToast: Cannot show overlay toast as permission is not granted");
        }
    }

    /**
     * Displays an overlay custom toast to the user. Logs a warning instead if
     * the overlay permission has not been granted.
     * 
     * @param resId
     *            The resource Id of the string to be displayed
     * @param length
     *            The toast duration
     */
    public static void showOverlayCustomToastResource(int resId, final int length) {
        if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"})) {
            Toast overlayToast = ToastOverlay.makeOverlayCompat(ApplicationManager.getAppContext(), resId, length);
            overlayToast.show();
        } else {
            LogHelper.log("UI", Log.WARN, "QhToast: Cannot show overlay toast as permission is not granted");
        }
    }

    /**
     * Displays an overlay custom toast to the user. Logs a warning instead if
     * the overlay permission has not been granted.
     * 
     * @param msg
     *            The string to be displayed
     * @param duration
     *            The toast duration
     */
    public static void showOverlayCustomToast(String msg, final int duration) {
        if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.SYSTEM_ALERT_WINDOW"})) {
            Toast overlayToast = ToastOverlay.makeOverlayCompat(ApplicationManager.getAppContext(), msg, duration);
            overlayToast.show();
        } else {
            LogHelper.log("UI", Log.WARN, "QhToast: Cannot show overlay toast as permission is not granted");
        }
    }

	/**
	 * Callable from any thread. A new handler bound to the main looper is made per call, and
	 * messages still run in send order because they share one queue.
	 */
	public static void postToast(String message, int duration) {
		Message msg = new Message();
		msg.obj = message;
		msg.arg1 = duration;
		new StringMessageHandler(Looper.getMainLooper()).sendMessage(msg);
	}
	
	/**
     * Display a toast message containing the resource identified by
     * the given resId
     * @param resId - the message resource ID
     * @param duration -  how long to display the toast
     */
    public static void postToastResource(int resId, final int duration) {
        Message msg = new Message();
        // The id is boxed to an Integer, so the receiving handler must cast obj to Integer, not
        // String.
        msg.obj = resId;
        msg.arg1 = duration;
        new MessageHandler2(Looper.getMainLooper()).sendMessage(msg);
    }
    
    /**
     * Display a custom toast message containing the given text
     * @param message - the message text
     * @param duration -  how long to display the toast
     */
    public static void postCustomToast(String message, int duration) {
        Message msg = new Message();
        msg.obj = message;
        msg.arg1 = duration;
        new CustomToastMessageHandler(Looper.getMainLooper()).sendMessage(msg);
    }

	public static void postDelayedToastResource(int resId, int duration) {
		Message msg = new Message();
		msg.obj = resId;
		msg.arg1 = duration;
		new IntegerMessageHandler(Looper.getMainLooper()).sendMessage(msg);
	}
	
	/**
	 * ToastMessageHandler shows this as an overlay toast, so it needs overlay permission.
	 */
	public static void postToastText(String message, int duration) {
		Message msg = new Message();
		msg.obj = message;
		msg.arg1 = duration;
		new ToastMessageHandler(Looper.getMainLooper()).sendMessage(msg);
	}
	
	public static void postImageToast(int layoutId, int textViewId, String titleText,
	        int messageTextViewId, String messageText, int imageViewId, Bitmap bitmapData,
	        int duration) {
		// The message carries nothing; the whole payload travels in the handler's fields.
		Message msg = Message.obtain();
		BitmapMessageHandler bitmapHndlr = new BitmapMessageHandler(Looper.getMainLooper(),
		        layoutId, textViewId, titleText, messageTextViewId, messageText, imageViewId,
		        bitmapData, duration);
		bitmapHndlr.sendMessage(msg);
	}
	
	public static void postToastAtFront(String message, int duration) {
		Message msg = new Message();
		msg.obj = message;
		msg.arg1 = duration;
		// Shown ahead of messages already queued on the main looper.
		new ToastHandler(Looper.getMainLooper()).sendMessageAtFrontOfQueue(msg);
	}
	
	public static void postCustomToastText(String message, int duration) {
		Message msg = new Message();
		msg.obj = message;
		msg.arg1 = duration;
		new UiMessageHandler(Looper.getMainLooper()).sendMessage(msg);
	}
}

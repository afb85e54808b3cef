/*
 * Implements LockScreenCallback mostly by forwarding each call to the static
 * AppAccessManager.listener, so that listener must be set before these methods run. The two
 * exceptions write AppAccessManager's static state instead: onLockPackage records the package and
 * onOverlayDismissed clears the pending task.
 */
package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class AppAccessBridgeImpl implements LockScreenCallback {

	@Override
	public boolean isKeyboardShuffled(Context context) {
		// Swaps in the application context before forwarding, so the listener never receives the
		// caller's own context.
		context = context.getApplicationContext();
		return AppAccessManager.listener.isKeyboardShuffled(context);
	}

	@Override
	public int getMaxPasswordLength() {
		return AppAccessManager.listener.getMaxPasswordLength();
	}

	@Override
	public String getPassword() {
		return AppAccessManager.listener.getPassword();
	}

	@Override
	public int getMaxAttempts() {
		return AppAccessManager.listener.getMaxAttempts();
	}

	@Override
	public boolean isAttemptLimited() {
		return AppAccessManager.listener.isAttemptLimited();
	}

	@Override
	public void onLockPackage(String packageName) {
		// Stores the package instead of forwarding it.
		AppAccessManager.foregroundPackage = packageName;
	}

	@Override
	public Drawable getHeaderIcon(Context context) {
		return AppAccessManager.listener.getHeaderIcon(context);
	}

	@Override
	public boolean isPinCorrupted() {
		return AppAccessManager.listener.isPinCorrupted();
	}

	@Override
	public void onOverlayDismissed(Context context) {
		// Drops the pending task, then unregisters the intruder receiver.
		AppAccessManager.pendingTask = null;
		// Unlike LockScreenRemover, this does not call hideOverlay on the task before dropping it.
		AppAccessManager.unregisterIntruderReceiver(context.getApplicationContext());
	}

	@Override
	public void showMessage(int resId) {
		AppAccessManager.listener.showMessage(resId);
	}

	@Override
	public boolean isAdsEnabled() {
		return AppAccessManager.listener.isAdsEnabled();
	}

	@Override
	public String getAdUnitId(Context context) {
		return AppAccessManager.listener.getAdUnitId(context.getApplicationContext());
	}
}

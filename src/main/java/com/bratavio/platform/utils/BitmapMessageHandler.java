package com.bratavio.platform.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Keeps the toast arguments so the image toast shows on the given looper's thread. Every message
 * shows the same toast, whatever its content.
 */
final class BitmapMessageHandler extends Handler {
	
final int gravity; final int duration; final String message; final int
messageSize; final String title; final int titleSize; final Bitmap image; final int imageSize;

BitmapMessageHandler(final Looper looper, final int gravity, final int duration, final String message, final int messageSize, final String title, final int titleSize, final Bitmap image, final int imageSize) {
	super(looper);
	this.gravity = gravity; this.duration = duration; this.message = message;
	this.messageSize = messageSize; this.title = title; this.titleSize = titleSize;
	this.image = image; this.imageSize = imageSize;
}

@Override
public void handleMessage(Message msg) {
	ToastUtils.showImageToast(gravity, duration, message, messageSize, title, titleSize, image, imageSize);
}
}

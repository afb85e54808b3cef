package com.bratavio.java;

/**
 * Also receives connect, result and disconnect callbacks through ConnectionListener.
 */
public interface CommandHandler extends ConnectionListener {
	public void handleState(int state);

	public void cancel();

	public void cancelWithCode(int code);

	public boolean isWaiting(int code);

	public boolean isRunning(int code);

	public void setStatus(int syncMode);

	public void notifyResult(int code);

	public void notifyFailure(int code);
}

package com.bratavio.platform.utils;

/**
 * A single hook that asks an implementer to detach its listener.
 */
public interface Callback {
	public abstract void detachListener();
}

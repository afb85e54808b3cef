package com.bratavio.platform.floatingwindow;

/**
 * There is no explicit functionality hosted by this class.
 */
public final class FloatingWindowPlaceholder {
}

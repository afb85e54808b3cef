package com.bratavio.platform.resources2;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int widget_initial_1x1 = R.layout.widget_initial_1x1;
    public static final int widget_initial_4x1 = R.layout.widget_initial_4x1;
    public static final int widget_progress_1x1 = R.layout.widget_progress_1x1;
    public static final int widget_progress_4x1 = R.layout.widget_progress_4x1;
    public static final int widget_result_4x1 = R.layout.widget_result_4x1;
    public static final int widget_uninitialized_1x1 = R.layout.widget_uninitialized_1x1;
    public static final int widget_uninitialized_4x1 = R.layout.widget_uninitialized_4x1;
}

package com.bratavio.platform.floatingwindow;

import com.bratavio.platform.R;

/**
 * Styleable attributes of the floatingwindow module, read through R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final int[] CircularRecyclerView = R.styleable.CircularRecyclerView;
    public static final int CircularRecyclerView_extra_padding = R.styleable.CircularRecyclerView_extra_padding;
    public static final int CircularRecyclerView_item_width = R.styleable.CircularRecyclerView_item_width;
    public static final int CircularRecyclerView_right_aligned = R.styleable.CircularRecyclerView_right_aligned;
}

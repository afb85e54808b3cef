package com.bratavio.platform.license.ui.activities;

/**
 * Contains the directions in which slide animation be performed to move to another screen in
 * the walk-through screen sequence.
 */
enum SlideDirection {
    /**
     * Each name reads from the start edge to the end edge.
     */
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT,
    TOP_TO_BOTTOM,
    BOTTOM_TO_TOP,
}

/*
 * Names four lifecycle states, from Uninitialized through Started and Paused to Destroyed.
 */
package com.bratavio.platform.views;

public enum LifecycleState {
    Uninitialized,
    Started,
    Paused,
    Destroyed
}

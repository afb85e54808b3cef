/*
 * Stores an index and a payload so that running it later calls handleQhEvent on the given
 * StatusCard with exactly those values.
 */
package com.bratavio.platform.optimization.ui.cards;

class ResultRunnable implements Runnable {
    final StatusCard owner;

    final int index;
    final Object payload;

    ResultRunnable(StatusCard own, int index, Object payload) {
        owner = own;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public void run() {
        owner.handleQhEvent(index, payload);
    }
}

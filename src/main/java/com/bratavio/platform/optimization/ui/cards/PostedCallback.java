/*
 * Stores an index and a payload so that running it later calls processQhEvent on the given
 * SummaryFragment with exactly those values.
 */
package com.bratavio.platform.optimization.ui.cards;

class PostedCallback implements Runnable {
    final SummaryFragment owner;

    final int index;
    final Object payload;

    PostedCallback(SummaryFragment own, int index, Object payload) {
        owner = own;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public void run() {
        owner.processQhEvent(index, payload);
    }
}

/*
 * A Runnable that asks its SpamCardFragment to show the promo card when run.
 */
package com.bratavio.platform.callblockui.ui.cards;

class RefreshTask implements Runnable {
  final SpamCardFragment owner;

  RefreshTask(SpamCardFragment fragment) {
    owner = fragment;
  }

  @Override
  public void run() {
    owner.showPromoCard();
  }
}

/*
 * Runnable whose run loads the web security engine through WebSecurityEngineHelper.
 */
package com.bratavio.sdk.webblock;

final class InitTask implements Runnable {
    @Override
    public void run() {
        WebSecurityEngineHelper.loadEngine();
    }
}

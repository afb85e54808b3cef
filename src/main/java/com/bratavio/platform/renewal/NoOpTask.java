/*
 * Runnable whose run method does nothing when called.
 */
package com.bratavio.platform.renewal;

final class NoOpTask implements Runnable {
    @Override
    public void run() {
    }
}

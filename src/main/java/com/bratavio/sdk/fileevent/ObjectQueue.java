/*
 * Minimal queue contract: offer adds an object, poll removes one.
 */
package com.bratavio.sdk.fileevent;

interface ObjectQueue {
    Object poll();

    void offer(Object obj);
}

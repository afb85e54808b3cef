/*
 * Holds no state; instances differ only by identity.
 */
package com.bratavio.sdk.fileevent;

class Marker {
    Marker() {
    }
}

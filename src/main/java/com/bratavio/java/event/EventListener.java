/*
 * A pair of argument-free callbacks for start and stop.
 */
package com.bratavio.java.event;

public interface EventListener {

    public void onStart();
    
    public void onStop();
    
}

/*
 * Queries keyed by an integer target: an enabled state, a listener and whether a flag is present,
 * each also available as a whole array.
 */
package com.bratavio.java.event;

public interface EventGateway {

    public abstract boolean isEnabled(int targetProcess);
    
    public abstract boolean[] getEnabledArray();
    
    public abstract EventListener getFlag(int targetProcess);

    public abstract boolean[] getFlagArray();
    
    public abstract boolean hasFlag(int targetProcess);

    public abstract boolean[] getHasFlagArray();

}

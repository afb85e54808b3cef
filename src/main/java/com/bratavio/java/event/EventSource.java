package com.bratavio.java.event;

/**
 * State object carried as the payload of bus events; AppComponentImpl casts the event-65 payload
 * to this type.
 */
public abstract class EventSource {

    public abstract char getCharValue();

    public abstract boolean isActive();

    public abstract boolean isEnabled();

    public abstract boolean isAvailable();

    public abstract boolean isReady();

    /**
     * AppComponentImpl resets its database when the posted source returns true here and
     * ApplicationManager's build info returns false.
     */
    public abstract boolean isConnected();

    public abstract long getLongA();

    public abstract String getStringA();

    public abstract boolean isVisible();

    public abstract long getLongB();

    public abstract boolean isEnabledB();

    public abstract long getLongC();

    public abstract boolean isPaused();

    public abstract boolean isStarted();

    public abstract String getStringB();

    public abstract boolean isSynced();

    public abstract boolean isBound();

    public abstract String getStringC();

    public abstract String getStringD();

    public abstract boolean[] getBoolArray();

    public abstract String getStringE();

    public abstract long getLongD();

    public abstract String getStringF();

    public abstract String getStringG();

    public abstract boolean isDirty();

    public abstract boolean isEmpty();

    public abstract boolean isOpen();

    public abstract long getLongE();

    public abstract boolean isChecked();

    public abstract String getStringH();

    public abstract boolean isFlagged();

    public abstract String getStringI();

}

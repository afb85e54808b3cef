package com.bratavio.platform.licensing.state;

import com.bratavio.java.event.EventSource;

/**
 * Every shown getter forwards to the wrapped EventSource with no caching. Each call therefore
 * reflects the delegate's state at that moment, and this class holds no state of its own.
 */
public class StatusWrapper extends EventSource {
    private EventSource delegate;

    /**
     * The delegate is set only here and never reassigned. A null delegate makes the first getter
     * call throw NullPointerException rather than failing at construction.
     */
    public StatusWrapper(EventSource delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isConnected() {
        return delegate.isConnected();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public boolean isEnabled() {
        return delegate.isEnabled();
    }

    @Override
    public boolean isRunning() {
        return delegate.isRunning();
    }

    @Override
    public boolean isActive() {
        return delegate.isActive();
    }

    @Override
    public boolean isLocked() {
        return delegate.isLocked();
    }

    @Override
    public boolean isDirty() {
        return delegate.isDirty();
    }

    @Override
    public boolean isValid() {
        return delegate.isValid();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public boolean isEnabledB() {
        return delegate.isEnabledB();
    }

    @Override
    public boolean isPaused() {
        return delegate.isPaused();
    }

    @Override
    public long getTimestamp() {
        return delegate.getTimestamp();
    }

    @Override
    public long getLongD() {
        return delegate.getLongD();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public String getLabel() {
        return delegate.getLabel();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public String getStringB() {
        return delegate.getStringB();
    }

    @Override
    public char getCharValue() {
        return delegate.getCharValue();
    }

    @Override
    public String getTag() {
        return delegate.getTag();
    }

    @Override
    public String getExtra() {
        return delegate.getExtra();
    }

    @Override
    public long getLongB() {
        return delegate.getLongB();
    }

    /**
     * Returns whatever array the delegate returns, with no copy made here. Changes by a caller
     * reach that same array.
     */
    @Override
    public boolean[] getBoolArray() {
        return delegate.getBoolArray();
    }

    @Override
    public String getStringC() {
        return delegate.getStringC();
    }

    @Override
    public boolean isFlagged() {
        return delegate.isFlagged();
    }

    @Override
    public boolean isHidden() {
        return delegate.isHidden();
    }

    @Override
    public long getLongA() {
        return delegate.getLongA();
    }

    @Override
    public long getLongC() {
        return delegate.getLongC();
    }

    @Override
    public boolean isOptional() {
        return delegate.isOptional();
    }

    @Override
    public String getKey() {
        return delegate.getKey();
    }

    @Override
    public boolean isSelected() {
        return delegate.isSelected();
    }

    @Override
    public boolean isDefault() {
        return delegate.isDefault();
    }

    @Override
    public String getStringA() {
        return delegate.getStringA();
    }
}

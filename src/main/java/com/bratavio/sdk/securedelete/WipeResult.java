package com.bratavio.sdk.securedelete;

/**
 * Public mutable status of a wipe request; progress always starts at 0.
 */
public class WipeResult {

    /**
     * State of the wipe request.
     */
    public int state;

    /**
     * Progress of the wipe request.
     */
    public float progress;
    /**
     * Outcome of the wipe operation.
     */
    public int result;


    WipeResult(int state, int result) {
        this.state = state;
        this.result = result;
        progress = 0;
    }

    @Override
    public String toString() {
        // Prints state and result only, not progress.
        return "DeletionStatus{" +
                "state=" + state +
                ", result=" + result +
                '}';
    }
}

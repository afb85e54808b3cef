/*
 * Carries an operation code, a result code, accumulated extra bits and an optional payload. Result
 * and extra can only be changed from this package, while payload has a public setter. toString
 * prints operation, result and extra but not the payload.
 */
package com.bratavio.sdk.antivirus;

/**
 * Represents the result of an SDK operation
 */
public class OperationResult {

    public OperationResult(int operation, int result) {
        this.operation = operation;
        this.result = result;
    }

    void setResult(int result) { this.result = result; }
    public int getResult() { return result; }

    /**
     * ORs the bits into extra, so calls accumulate: addExtra(1) then addExtra(4) leaves 5, and
     * nothing here clears bits.
     */
    void addExtra(int val) { this.extra |= val; }

    public void setPayload(Object val) { this.payload = val; }
    public Object getPayload() { return this.payload; }

    @Override
    public String toString() {
        return new StringBuffer(256)
                .append('{')
                .append("operation:").append(operation).append(',')
                .append("result:").append(result).append(',')
                .append("extra:").append(extra)
                .append('}')
                .toString();
    }

    
    private int operation;
    private int result;
    private int extra;
    private Object payload;
}

/*
 * Holds three boxed Integer and Long arrays, each null until its setter runs. Accessors pass the
 * array references straight through, so elements may be null and a caller's edits are seen here.
 */
package com.bratavio.sdk.transfer.model;

public class BoxedArrays
{

    private Integer[] secondaryInts;
    private Long[] longValues;
    private Integer[] intValues;

    public Long[] getLongValues() {
        return longValues;
    }

    public void setLongValues(Long[] longValues) {
        this.longValues = longValues;
    }

    public Integer[] getIntValues() {
        return intValues;
    }

    public void setIntValues(Integer[] intValues) {
        this.intValues = intValues;
    }

    public Integer[] getSecondaryInts() {
        return secondaryInts;
    }

    public void setSecondaryInts(Integer[] secondaryInts) {
        this.secondaryInts = secondaryInts;
    }
}

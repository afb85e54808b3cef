package com.bratavio.sdk.transfer.model;

/**
 * Immutable group of three strings. Values are kept as given, including null, and never change
 * after construction.
 */
public class StringTriple
{
    private final String firstValue;
    private final String secondValue;
    private final String thirdValue;

    public StringTriple(String firstValue, String secondValue, String thirdValue)
    {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }
    //method to get first value
    public String getFirstValue()
    {
        return firstValue;
    }
    //method to get second value
    public String getSecondValue()
    {
        return secondValue;
    }
    //method to get third value
    public String getThirdValue()
    {
        return thirdValue;
    }
}

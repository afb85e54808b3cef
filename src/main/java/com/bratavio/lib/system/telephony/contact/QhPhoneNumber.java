package com.bratavio.lib.system.telephony.contact;

/**
 * A phone number as text. Two numbers are equal when their texts are equal.
 */
public class QhPhoneNumber implements IPhoneNumber {

    private final String number;

    public QhPhoneNumber(String number) {
        this.number = number == null ? "" : number;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IPhoneNumber && number.equals(((IPhoneNumber) o).getNumber());
    }

    @Override
    public int hashCode() {
        return number.hashCode();
    }

    @Override
    public String toString() {
        return number;
    }
}

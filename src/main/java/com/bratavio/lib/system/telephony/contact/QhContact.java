package com.bratavio.lib.system.telephony.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A contact held in memory: identifier, display label and numbers. It is Parcelable so that a
 * picked list can travel in an Intent (the numbers are written as their texts).
 */
public class QhContact implements IContact, Parcelable {

    private final String name;
    private final String label;
    private IPhoneNumber[] numbers;

    public QhContact(String name, String label, IPhoneNumber[] numbers) {
        this.name = name == null ? "" : name;
        this.label = label == null ? "" : label;
        this.numbers = numbers == null ? new IPhoneNumber[0] : numbers;
    }

    /** A copy of the given contact. */
    public QhContact(IContact contact) {
        this(contact.getName(), contact.getLabel(), contact.getNumbers());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public IPhoneNumber[] getNumbers() {
        return numbers;
    }

    public void setNumbers(IPhoneNumber[] numbers) {
        this.numbers = numbers == null ? new IPhoneNumber[0] : numbers;
    }

    /** Same identifier, label and numbers (in the same order). */
    @Override
    public boolean isSameContact(IContact contact) {
        return contact != null && name.equals(contact.getName()) && label.equals(contact.getLabel())
                && Arrays.equals(numbers, contact.getNumbers());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(label);
        String[] texts = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            texts[i] = numbers[i].getNumber();
        }
        out.writeStringArray(texts);
    }

    public static final Parcelable.Creator<QhContact> CREATOR = new Parcelable.Creator<QhContact>() {
        @Override
        public QhContact createFromParcel(Parcel in) {
            String name = in.readString();
            String label = in.readString();
            String[] texts = in.createStringArray();
            IPhoneNumber[] numbers = new IPhoneNumber[texts == null ? 0 : texts.length];
            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = new QhPhoneNumber(texts[i]);
            }
            return new QhContact(name, label, numbers);
        }

        @Override
        public QhContact[] newArray(int size) {
            return new QhContact[size];
        }
    };
}

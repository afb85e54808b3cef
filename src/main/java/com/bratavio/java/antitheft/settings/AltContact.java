/*
 * A contact with a name and an array of numbers, held in two key/value slots; it has no endpoint
 * of its own, and AntitheftSettings embeds it through toJson and rebuilds it with deSerialize.
 */
package com.bratavio.java.antitheft.settings;

import com.bratavio.java.deviceapi.JsonMessage;

public class AltContact extends JsonMessage {

    public AltContact() {
        super(2);
        initFieldNames();
    }

    public AltContact(String name, String[] numbers) {
        super(2);
        initFieldNames();
        values[0] = name;
        values[1] = numbers;
    }

    private void initFieldNames() {
        keys[0] = "name";
        keys[1] = "numbers";
    }

    @Override
    public String getEndpoint() {
        return null;
    }

    public String getName() {
        return (String) values[0];
    }

    public String[] getNumbers() {
        String[] arr = (String[]) values[1];
        return arr;
    }
}

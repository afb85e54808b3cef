/*
 * Pairs an int result code, set only by the constructors, with an optional Bundle of extras that
 * stays null until supplied and can be replaced later.
 */
package com.bratavio.platform.ui;

import android.os.Bundle;

public class ResultPayload {
    private int code;
    private Bundle extras = null;

    public ResultPayload(int code) {
        this.code = code;

    }

    public ResultPayload(int code, Bundle extras) {
        this.code = code;
        this.extras = extras;
    }

    public int getCode() {
        return this.code;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }


}

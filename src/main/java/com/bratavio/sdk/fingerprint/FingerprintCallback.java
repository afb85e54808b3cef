package com.bratavio.sdk.fingerprint;

public interface FingerprintCallback{
    //@param type :Error type 0=AUTHENTICATION_FAILED,1=AUTHENTICATION_ERROR,2=AUTHENTICATION_HELP,
    //@param code:Error code
    void onFingerprintResult(int type, int code, CharSequence error, boolean forceCall);
    void onSuccess();
}

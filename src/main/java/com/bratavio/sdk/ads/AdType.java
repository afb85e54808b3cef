/*
 * Names three ad formats: banner, interstitial and native express.
 */
package com.bratavio.sdk.ads;

public enum AdType
{
    BANNER,
    INTERSTITIAL,
    NATIVE_EXPRESS
}

/*
 * Declares a package-private callback that receives one int result on completion.
 */
package com.bratavio.sdk.securedelete;

interface CompletionCallback
{
    void onComplete(int result);
}

/*
 * Parses the JSON body of a Fortumo price lookup once, in the constructor, and exposes the
 * version, country, error code, error message and the list of price entries. Values are read from
 * the nested service_price_response object; a missing key or malformed JSON is logged and stops
 * parsing, leaving the fields not yet reached null.
 */
package com.bratavio.sdk.premium.fortumo;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bratavio.lib.logging.LogHelper;

class PriceDetailsResponse {

    private String version;
    private String country;
    private String errorCode;
    private String errorMessage;

    private ArrayList<PriceEntry> prices;


    /**
     * Parsing never throws to the caller; a failed parse only leaves getters returning null.
     */
    public PriceDetailsResponse(String response) {
        parseResponse(response);
    }

    public String getVersion() {
        return version;
    }

    public String getCountry() {
        return country;
    }

    public ArrayList<PriceEntry> getPrices() {
        return prices;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Reads the <code>service_price_response</code> object of the server response.
     *
     * @param response the server response as JSON text
     */
    private void parseResponse(String response) {
        // A null or empty body is logged and leaves every field null.
        if (response == null || response.isEmpty()) {
            LogHelper.log("INAPP", Log.WARN,
                    "FortumoPriceDetailsResponse::parseResponse"
                    + ":null or empty server response.");
        } else {
            LogHelper.log("INAPP", 1,
                    "FortumoPriceDetailsResponse::parseResponse:response: " + response);
            try {
                JSONObject object = new JSONObject(response);
                object = object.getJSONObject("service_price_response");

                // getString throws on a missing key, so fields are filled in order until the first
                // absent one; a body with no country keeps version and leaves country, both error
                // fields and prices null.
                version = object.getString("version");
                country = object.getString("country");
                errorCode = object.getString("error_code");
                errorMessage = object.getString("error_message");

                JSONArray priceArray = object.getJSONArray("prices");
                // An empty prices array leaves prices null rather than an empty list, which is why
                // getSchemeDetails checks for null.
                if ((priceArray != null) && (priceArray.length() > 0)) {
                    prices = new ArrayList<PriceEntry>();

                    for (int i = 0; i < priceArray.length(); ++i) {
                        JSONObject price = priceArray.getJSONObject(i);

                        String priceCurrency = price.getString("currency");
                        String priceCost = price.getString("price");
                        String priceDisplay = price.getString("price_display");

                        // Each entry keeps a reference back to this response.
                        PriceEntry priceEntry = new PriceEntry(this, priceCurrency,
                                priceCost, priceDisplay);
                        prices.add(priceEntry);
                    }
                }
            } catch (JSONException jsex) {
                // Both catches log with a trace and print the stack; fields parsed before the
                // failure stay set.
                LogHelper.logWithTrace("INAPP", Log.WARN,
                        "FortumoPriceDetailsResponse::parseResponse:invalid server response.",
                        jsex, true);
                jsex.printStackTrace();
            } catch (Exception ex) {
                LogHelper.logWithTrace("INAPP", Log.WARN,
                        "FortumoPriceDetailsResponse::parseResponse:invalid server response.", ex,
                        true);
                ex.printStackTrace();
            }
        }
    }

}

/*
 * Carries one purchase order between engine and channel as JSON. The string constructor reads six
 * keys with optString and optInt, so a missing key becomes an empty string or 0, while malformed
 * JSON leaves every field null or 0 after printing the stack trace; toJson writes the same six
 * keys back and returns {} if building fails.
 */
package com.telbetor.supersdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order from the engine; price is in fen. The JSON keys are the field names.
 */
public class SdkOrder {
    public String cpOrderId;
    public String goodsId;
    public String goodsName;
    public int count;
    public int price;
    public String callbackUrl;

    public SdkOrder() {
    }

    public SdkOrder(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            cpOrderId = obj.optString("cpOrderId");
            goodsId = obj.optString("goodsId");
            goodsName = obj.optString("goodsName");
            count = obj.optInt("count");
            price = obj.optInt("price");
            callbackUrl = obj.optString("callbackUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("cpOrderId", cpOrderId).put("goodsId", goodsId).put("goodsName", goodsName)
                    .put("count", count).put("price", price).put("callbackUrl", callbackUrl).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}

/*
 * Reads a share request's title, content, url and imagePath from JSON; absent keys become empty
 * strings, and malformed JSON leaves all four null.
 */
package com.telbetor.supersdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the engine shares. The JSON keys are the field names.
 */
public class SdkShare {
    public String title;
    public String content;
    public String url;
    public String imagePath;

    public SdkShare(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            title = obj.optString("title");
            content = obj.optString("content");
            url = obj.optString("url");
            imagePath = obj.optString("imagePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

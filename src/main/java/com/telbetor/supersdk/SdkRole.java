/*
 * Holds a player's role as eight strings copied from and to JSON with the same key names. The
 * string constructor uses optString, so a missing key gives an empty string, while malformed JSON
 * leaves every field null after the stack trace is printed. toJson writes all eight back;
 * JSONObject.put drops a key whose value is null, and {} is returned if building fails.
 */
package com.telbetor.supersdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's role, as the engine submits it. The JSON keys are the field names.
 */
public class SdkRole {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String roleVipLevel;
    public String roleBalance;
    public String rolePartyName;
    public String serverId;
    public String serverName;

    /**
     * Leaves every field null, to be set one by one.
     */
    public SdkRole() {
    }

    public SdkRole(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            roleId = obj.optString("roleId");
            roleName = obj.optString("roleName");
            roleLevel = obj.optString("roleLevel");
            roleVipLevel = obj.optString("roleVipLevel");
            roleBalance = obj.optString("roleBalance");
            rolePartyName = obj.optString("rolePartyName");
            serverId = obj.optString("serverId");
            serverName = obj.optString("serverName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("roleId", roleId).put("roleName", roleName).put("roleLevel", roleLevel)
                    .put("roleVipLevel", roleVipLevel).put("roleBalance", roleBalance)
                    .put("rolePartyName", rolePartyName).put("serverId", serverId).put("serverName", serverName)
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }
}

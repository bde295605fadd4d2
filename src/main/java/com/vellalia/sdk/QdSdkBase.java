/*
 * Adapts a channel to SuperSdk: subclasses supply login, payment and age lookup through callback
 * interfaces, and each SuperSdkImpl hook here calls one of them and turns the answer into
 * SuperSdk.reportResult with a function id and a return code. onCreate must run first, since it
 * stores the activity and loads the channel JSON that the host, issuer and channel-name getters
 * read. Share and logout report unrealized, and role submission does nothing.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.telbetor.supersdk.SdkOrder;
import com.telbetor.supersdk.SdkRole;
import com.telbetor.supersdk.SdkShare;
import com.telbetor.supersdk.SuperSdk;
import com.telbetor.supersdk.SuperSdkImpl;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.callback.QdLoginCallback;
import com.vellalia.callback.UserAgeCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Base of a channel: the game calls it directly, and as a SuperSdkImpl the engine bridge drives it
 * through SuperSdk. The channel config is read from the asset CONFIG_ASSET.
 */
public abstract class QdSdkBase extends SuperSdkImpl {
    public static final String CONFIG_ASSET = "channel_config.json";

    protected Activity mActivity;
    /**
     * Starts empty, so the config getters return empty strings until onCreate loads the asset, and
     * also when loading fails.
     */
    protected JSONObject mJSONObject = new JSONObject();

    public void init(Application application) {
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        try (InputStream in = activity.getAssets().open(CONFIG_ASSET)) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty asset
            // makes next throw, which the catch swallows, leaving the previous object in place.
            mJSONObject = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle is ignored and the activity comes from SuperSdk.getContext, which must
        // already be set when this runs.
        onCreate(SuperSdk.getContext());
    }

    public String getUid() {
        return "";
    }

    public void onExit(LcaoExitCallback callback) {
        // The default calls Exit at once, on the caller's thread.
        callback.Exit();
    }

    public abstract void qdLogin(QdLoginCallback callback);

    public abstract void pay(String orderId, String payCode, String productName, int price, String callBackURL,
                             String sign, LcaoPayCallback callback);

    public abstract void getUerAge(UserAgeCallback callback);

    @Override
    public String getNetHost() {
        return mJSONObject.optString("netHost");
    }

    @Override
    public String getIssuerName() {
        return mJSONObject.optString("issuerName");
    }

    @Override
    public String getChannelName() {
        return mJSONObject.optString("channelName");
    }

    @Override
    public void initSdk() {
        SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_INIT, SuperSdk.FUNC_RET_SUCCESS, "");
    }

    @Override
    public void loginSdk(int view) {
        qdLogin(new QdLoginCallback() {
            @Override
            public void onLoginSucc(String uid) {
                // An empty or null uid is reported as a failed login; otherwise the uid becomes
                // the result data.
                SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_LOGIN,
                        TextUtils.isEmpty(uid) ? SuperSdk.FUNC_RET_FAILED : SuperSdk.FUNC_RET_SUCCESS, uid);
            }
        });
    }

    @Override
    public void logoutSdk() {
        SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_LOGOUT, SuperSdk.FUNC_RET_UNREALIZED, "");
    }

    @Override
    public void exitSdk() {
        onExit(new LcaoExitCallback() {
            @Override
            public void Exit() {
                SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_EXIT, SuperSdk.FUNC_RET_SUCCESS, "");
            }
        });
    }

    @Override
    public void paySdk(final SdkOrder order) {
        // goodsId is passed as the pay code, count is dropped, the sign is empty and price is
        // passed on in fen unchanged.
        pay(order.cpOrderId, order.goodsId, order.goodsName, order.price, order.callbackUrl, "", new LcaoPayCallback() {
            @Override
            public void paySuccess(String orderId, String payCode) {
                SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_PAY, SuperSdk.FUNC_RET_SUCCESS, orderId);
            }

            @Override
            public void payFaild(String msg) {
                SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_PAY, SuperSdk.FUNC_RET_FAILED, msg);
            }

            @Override
            public void payCancel() {
                SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_PAY, SuperSdk.FUNC_RET_CANCEL, "");
            }
        });
    }

    @Override
    public void shareSdk(SdkShare data) {
        // The title is echoed back as the result data even though sharing is not carried out.
        SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_SHARE, SuperSdk.FUNC_RET_UNREALIZED, data.title);
    }

    @Override
    public void submitRoleSdk(SdkRole role, int submitType) {
    }

    @Override
    public int isSdkLoginEnable() {
        return SuperSdk.ENABLE_YES;
    }

    @Override
    public int isSdkPayEnable() {
        return SuperSdk.ENABLE_YES;
    }

    @Override
    public int isSdkShareEnable() {
        // Only share is switched off, matching shareSdk, which always reports unrealized.
        return SuperSdk.ENABLE_NO;
    }

    @Override
    public int isSdkExitEnable() {
        return SuperSdk.ENABLE_YES;
    }
}

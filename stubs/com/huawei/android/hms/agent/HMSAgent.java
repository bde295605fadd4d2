/*
 * Stand-in for Huawei Mobile Services (sign-in and billing, not rebuilt here; no registry here
 * serves it): only the members that the project calls. Everything answers at once, on the caller's thread:
 * the connection succeeds, there is no update, sign-in signs in one stand-in player, a payment
 * answers unpaid, and an order query answers that the order is not paid.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
    private static final String TAG = "HMSAgent";

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static void checkUpdate(Activity activity) {
        Log.i(TAG, "checkUpdate: no update");
    }

    public static final class Game {
        public static final String PLAYER_ID = "stand-in-player";
        /** The handler of the last sign-in, which hears of a change of account. */
        private static LoginHandler loginHandler;

        public static void login(LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            handler.onResult(0, new GameUserData(PLAYER_ID));
        }

        public static void showFloatWindow(Activity activity) {
            Log.i(TAG, "showFloatWindow");
        }

        public static void hideFloatWindow(Activity activity) {
            Log.i(TAG, "hideFloatWindow");
        }
    }

    public static final class Pay {
        public static final int UNPAID = -1;
        /** The answer to a payment: unpaid here; only tests set another, by reflection. */
        private static int retCode = UNPAID;
        private static PayResultInfo result;
        /** The last payment request received. */
        private static PayReq request;

        public static void pay(PayReq req, PayHandler handler) {
            request = req;
            handler.onResult(retCode, result);
        }

        public static void getOrderDetail(OrderRequest req, GetOrderHandler handler) {
            handler.onResult(0, new OrderResult(req.getRequestId(), 0, "not paid"));
        }
    }
}

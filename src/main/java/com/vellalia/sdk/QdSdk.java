/*
 * Connects a game to Huawei HMS for login, payment and order lookup, using keys read from the base
 * class's mJSONObject. onCreate reads the keys, starts the HMS connection and replays stored
 * orders through checkPay. A successful connect can start the login. A successful login then
 * unlocks pay, which goes through hwPay and createPayReq. Each order id is written to the
 * "orderIds" preferences before paying, so a later onCreate can query it again. Results reach the
 * game through the stored callbacks, mostly on the UI thread.
 */
package com.vellalia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.vellalia.callback.LcaoExitCallback;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.callback.QdLoginCallback;
import com.vellalia.callback.UserAgeCallback;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * A single instance is shared through getInstance, so the connection state, login state and
 * pending-order fields below are process-wide.
 */
public class QdSdk extends QdSdkBase {
    /**
     * isConnect is set only by a successful connect callback and isLogin only by a successful
     * login. Together they decide whether qdLogin and pay act now or start the connect/login chain
     * first.
     */
    private boolean isLogin = false, isConnect = false;
    /**
     * These hold the values of the most recent pay call. The asynchronous pay callback and
     * createPayReq read them, not their own parameters.
     */
    private String mPlayerId, mOrderId, mProductName, mPayCode, appId;
    LcaoPayCallback paycallback;
    QdLoginCallback mQdLoginCallback;
    private static String cpId;
    /**
     * These are static so that the static checkPay can reach the same preferences, merchant id and
     * keys that onCreate filled in.
     */
    private static SharedPreferences orders;
    private static SharedPreferences.Editor editor;
    private static String pay_pub_key, pay_priv_key;
    private static QdSdk instance ;

    /**
     * Creates the instance lazily on first call and returns the same object afterwards.
     */
    public static QdSdk getInstance() {
        if (instance == null)
            synchronized (QdSdk.class) {
                instance = new QdSdk();
            }
        return instance;
    }

    @Override
    public void init(Application application) {
        // The base init runs first, then the HMS agent is initialised with the same Application.
        super.init(application);
        HMSAgent.init(application);
    }

    @Override
    public void onCreate(final Activity activity) {
        // super.onCreate must come first because mJSONObject and mActivity are read below. The
        // keys and cpId must be set before checkPay signs its queries, and orders and editor must
        // exist before checkPay reads them.
        super.onCreate(activity);
        appId = mJSONObject.optString("HW_AppId");
        cpId = mJSONObject.optString("cpId");
        pay_pub_key = mJSONObject.optString("pay_pub_key");
        pay_priv_key = mJSONObject.optString("pay_priv_key");
        Log.e("qd", "appId= " + appId + ",cpId= " + cpId + ",pay_pub_key= " + pay_pub_key);
        huaweiInit(activity);
        orders = mActivity.getSharedPreferences("orderIds", Context.MODE_PRIVATE);
        editor = orders.edit();
        checkPay();
    }

    private void huaweiInit(final Activity activity) {
        // Retries itself every 2000 ms on the main looper until the connect result is 0. A login
        // requested earlier through qdLogin is started once the connection succeeds.
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.e("HMSAgent", "connect retCode=" + rst);
                if (rst == 0) {
                    isConnect = true;
                    HMSAgent.checkUpdate(mActivity);
                    if (mQdLoginCallback != null)
                        quictLogin();
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            huaweiInit(activity);
                        }
                    }, 2000);
                }
            }
        });
    }

    @Override
    public void qdLogin(QdLoginCallback callback) {
        this.mQdLoginCallback = callback;
        if (isConnect)
            quictLogin();
    }

    public void quictLogin() {
        // Every login outcome is reported through onLoginSucc; a failure or an empty player id
        // gives an empty string. onChange drops the login state and logs in again.
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int rtnCode, GameUserData gameUserData) {
                Log.e("HMSAgent", "login111 retCode=" + rtnCode);
                if (rtnCode == 0) {
                    Log.e("HMSAgent", "login111 arg1=" + gameUserData.getPlayerId());
                    mPlayerId = gameUserData.getPlayerId();
                    isLogin = true;
                    if (mQdLoginCallback == null)
                        return;
                    if (!TextUtils.isEmpty(mPlayerId))
                        mQdLoginCallback.onLoginSucc(mPlayerId);
                    else
                        mQdLoginCallback.onLoginSucc("");
                } else if (mQdLoginCallback != null) {
                    mQdLoginCallback.onLoginSucc("");
                }
            }

            @Override
            public void onChange() {
                isLogin = false;
                quictLogin();
            }
        }, 1);
    }


    @Override
    public void pay(String orderId, String payCode, String productName, int price, String callBackURL, String sign,
                    LcaoPayCallback callback) {
        Log.e("HMSAgent", "orderId= " + orderId + ",payCode= " + payCode + ",productName= " + productName + ",price= " + price);
        paycallback = callback;
        mOrderId = orderId;
        mPayCode = payCode;
        mProductName = productName;
        // The price is in hundredths, for example 600 becomes 6.0 here and "6.00" in createPayReq.
        final float cost = price / 100f;
        // When not logged in, the purchase is not queued. A connect or login is started and the
        // caller gets payFaild at once, so pay must be called again after login.
        if (isLogin) {
            hwPay(mProductName, cost);
        } else {
            if (isConnect)
                quictLogin();
            else
                huaweiInit(mActivity);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "请登录华为账号后再支付!", Toast.LENGTH_LONG).show();
                    paycallback.payFaild("华为账号未登录!");
                }
            });
        }

    }

    private void hwPay(String productName, final float cost) {
        // The order id is saved with its pay code before the request goes out, so checkPay can
        // query it on the next onCreate.
        editor.putString(mOrderId, mPayCode).commit();
        HMSAgent.Pay.pay(createPayReq(cost), new PayHandler() {
            @Override
            public void onResult(int retCode, PayResultInfo payResultInfo) {
                Log.e("HMSAgent", "pay retCode=" + retCode);
                // Success needs both a zero code and a signature that verifies against
                // pay_pub_key. A zero code with a failed check is reported as a failure.
                if (retCode == 0 && payResultInfo != null) {
                    //请务必将待签名的数据与签名进行验签
                    boolean checkRst = PaySignUtil.checkSign(payResultInfo, pay_pub_key);
                    Log.e("HMSAgent", "pay checkRst=" + checkRst);
                    if (checkRst) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                paycallback.paySuccess(mOrderId, mPayCode);
                            }
                        });
                        Log.e("HMSAgent", "paySuccess");
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                paycallback.payFaild("购买失败!");
                            }
                        });
                        Log.e("HMSAgent", "payFaild");
                    }
                } else if (retCode == -1005 || retCode == 30002 || retCode == 30005) {
                    //这些结果码不回调支付结果
                } else if (retCode == 30000) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paycallback.payCancel();
                        }
                    });
                    Log.e("HMSAgent", "payCancel");
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            paycallback.payFaild("购买失败!");
                        }
                    });
                }
            }
        });
    }

    /**
     * The float is formatted to two decimals, so 6.0f becomes "6.00". requestId is the game's
     * order id, which is the same key checkPay later queries.
     */
    private PayReq createPayReq(float price) {

        PayReq payReq = new PayReq();

// 取值于请求支付传入的参数

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        SecureRandom ran = new SecureRandom();
        int x = ran.nextInt() % 100000;
        if (x < 0)
            x = -x;
        String prefix = sdf.format(new Date());
        String seq = String.format("%s%05d", prefix, x);
        String priceStr = String.format("%.2f", price); // 保留小数点后两位

        payReq.productName = mProductName;//商品名称
        payReq.productDesc = mProductName;
        payReq.merchantId = cpId;//支付产品的商户号。
        payReq.applicationID = appId;//支付产品所属的应用ID。
        payReq.amount = priceStr;
        payReq.requestId = mOrderId;//支付请求时的请求流水号。
        payReq.country = "CN";
        payReq.currency = "CNY";
        payReq.sdkChannel = 1;
        payReq.urlVer = "2";//URL版本号
        payReq.merchantName = mJSONObject.optString("HW_CompanyName");//公司名称
        payReq.serviceCatalog = "X6";//商品类别
        payReq.extReserved = "";//商户侧保留信息
        // The signature covers the fields set above, so any field assigned after this line would
        // not be signed.
        payReq.sign = PaySignUtil.rsaSign(PaySignUtil.getStringForSign(payReq), pay_priv_key);

        return payReq;
    }

    /**
     * Builds one signed OrderRequest per stored order, with the same request id and merchant id
     * used when paying, and asks HMS for its details. The answers are only logged, and none of the
     * game callbacks are called.
     */
    public static void checkPay() {
        Log.e("HMSAgent", "payCode=" + orders.getAll());
        Map<String, ?> content = orders.getAll();
        Log.e("HMSAgent", "contentSize=" + content.size());
        for (Map.Entry<String, ?> entry : content.entrySet()) {
            String reqId = entry.getKey();
            Log.e("HMSAgent", "reqId=" + reqId);  //KEY
            Log.e("HMSAgent", "payCode=" + entry.getValue());  //VALUE

            OrderRequest req = new OrderRequest();
            req.setRequestId(reqId);//请确保请求号为之前通过的支付请求中使用的请求号，即使用同一个
            req.setTime(String.valueOf(System.currentTimeMillis()));
            // 密钥类型
            req.setKeyType("1");
            req.setMerchantId(cpId);//请确保与支付请求中使用的商户号相同

// 对签名参数进行签名
            req.sign = PaySignUtil.calculateSignString(req, pay_priv_key);
            HMSAgent.Pay.getOrderDetail(req, new GetOrderHandler() {
                @Override
                public void onResult(int retCode, OrderResult obj) {
                    Log.e("HMSAgent", "retCode=" + retCode);
                    if (obj != null) {
                        Log.e("HMSAgent", "checkPayResult--status=" + obj.getStatus());
                        Log.e("HMSAgent", "checkPayResult--desc=" + obj.getReturnDesc());
                    }
// 结果码为 0 时对查询结果验签
                    if (retCode == 0 && obj != null) {
                        boolean checkRst = PaySignUtil.checkSign(obj, pay_pub_key);
                        Log.e("HMSAgent", "checkRst=" + checkRst);
                    } else if (retCode == 30012 || retCode == 30013 || retCode == 30002) {
                        Log.e("HMSAgent", "2222");
                    } else if (retCode == 30005) {
                        Log.e("HMSAgent", "3333");
                    }
// 其他错误码
                    else {

                        Log.e("HMSAgent", "5555");
                    }
                }
            });
        }
        // Removes every stored order id, including those whose queries were just sent.
        editor.clear().commit();
        Log.e("HMSAgent", "editor is clear");
    }

    @Override
    public String getUid() {
        if (!TextUtils.isEmpty(mPlayerId)) {
            return mPlayerId;
        } else
            return super.getUid();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The floating window is shown on every resume and hidden again in onPause.
        HMSAgent.Game.showFloatWindow(mActivity);
        Log.e("HMSAgent", "=======showFloatWindow======");
    }

    @Override
    public void onPause() {
        super.onPause();
        HMSAgent.Game.hideFloatWindow(mActivity);
        Log.e("HMSAgent", "=======hideFloatWindow======");
    }

    @Override
    public void onExit(final LcaoExitCallback callback) {
        // The game's callback is wrapped, and its Exit is called when the base class exit flow
        // calls the wrapper.
        super.onExit(new LcaoExitCallback() {
            @Override
            public void Exit() {
                callback.Exit();
            }
        });
    }

    @Override
    public void getUerAge(UserAgeCallback callback) {
        // Always reports an age of 20 without consulting HMS.
        callback.getUerAge(20);
    }
}

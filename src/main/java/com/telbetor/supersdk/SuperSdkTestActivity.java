/*
 * A test screen for SuperSdk that builds four buttons in code, forwards each lifecycle callback to
 * SuperSdk and starts SDK initialisation. SDK results come back through the static
 * UnitySendMessage, which parses a JSON payload of funcId, ret and data and hands it on the UI
 * thread to OnSuperSdkCallback. Button listeners are attached only when a successful init result
 * arrives, so before that the buttons do nothing. The login button's tag holds the login state
 * that the login, logout and click handlers share.
 */
package com.telbetor.supersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperSdkTestActivity extends Activity {
    /**
     * Its tag is null while logged out and non-null while logged in; the click handler reads it to
     * choose login or logout.
     */
    private Button btnSDKLogin;
    private Button btnSDKExit;
    private Button btnSDKPay;
    private Button btnToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建UI界面,此处是用代码创建一些按钮等操作的测试接口。
        ViewGroup vp = createView();
        // The view is built first so the button fields exist before any SDK callback can touch
        // them.
        setContentView(vp);

        // 在onCreate方法里调用SdkOnCreate
        SuperSdk.onCreate(this, savedInstanceState);
        // 在onCreate方法里调用初始化
        SuperSdk.native_sdk_init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SuperSdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SuperSdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SuperSdk.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        SuperSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SuperSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SuperSdk.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SuperSdk.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SuperSdk.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only funcArgs is used; gameObject and methodName are ignored. The context is cast to this
     * activity, and if it is null the message is dropped. For example, a payload of
     * {"funcId":N,"ret":R,"data":"x"} becomes OnSuperSdkCallback(N, R, "x") on the UI thread.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String funcArgs) {
        final SuperSdkTestActivity activity = (SuperSdkTestActivity) SuperSdk.getContext();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any of funcId, ret or data missing, or a payload that is not JSON,
                        // throws JSONException; the trace is printed and no callback runs.
                        JSONObject json = new JSONObject(funcArgs);
                        int funcId = json.getInt("funcId");
                        int ret = json.getInt("ret");
                        String data = json.getString("data");
                        activity.OnSuperSdkCallback(funcId, ret, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // funcId: 1 初始化, 2 登录, 3 退出登录, 4 退出, 5 支付, 7 扩展消息; ret: 0 成功, 1 未实现, 2 取消
    protected void OnSuperSdkCallback(int funcId, int ret, String data) {
        // An unknown funcId matches no case and is ignored.
        switch (funcId) {
            case SuperSdk.FUNC_ID_SDK_INIT:
                if(ret == SuperSdk.FUNC_RET_SUCCESS) {
                    // Each successful init result sets these listeners again and replaces the
                    // earlier ones.
                    btnSDKLogin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 登录,退出登录测试
                            if(btnSDKLogin.getTag() == null) {
                                // The mode argument 0 is passed through unchanged.
                                SuperSdk.native_sdk_login(0);
                            } else {
                                SuperSdk.native_sdk_logout();
                            }
                        }
                    });
                    btnSDKExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 退出接口测试
                            SuperSdk.native_sdk_exit();
                        }
                    });
                    btnSDKPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 支付接口测试
                            SdkOrder order = new SdkOrder();
                            // Fixed sample order values; toJson serialises them for
                            // native_sdk_pay, and the outcome returns later as a pay callback.
                            order.cpOrderId = "100101001010010";
                            order.goodsId = "1";
                            order.goodsName = "月卡礼包";
                            order.count = 1;
                            order.price = 300;
                            order.callbackUrl = "";
                            SuperSdk.native_sdk_pay(order.toJson());
                        }
                    });
                    btnToolbar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    log("Sdk Init失败:" + data, true);
                }
                break;
            case SuperSdk.FUNC_ID_SDK_LOGIN:
                // Only an exact success code counts; any other ret is logged as a failure along
                // with the SDK's data.
                if(ret == SuperSdk.FUNC_RET_SUCCESS) {
                    btnSDKLogin.setText("SDK Logout");
                    // An empty string is enough to make the tag non-null, which switches the next
                    // click to logout.
                    btnSDKLogin.setTag("");
                    log("Sdk Login成功:" + data, true);
                    SdkRole role = new SdkRole();
                    role.roleId = "50015";
                    role.roleName = "齐天大圣";
                    role.roleLevel  = "35";
                    role.roleVipLevel = "8";
                    role.roleBalance = "200";
                    role.rolePartyName = "化神海";
                    role.serverId = "1";
                    role.serverName = "天水国";
                    // After each successful login, a fixed sample role is submitted with the
                    // role-create flag.
                    SuperSdk.native_sdk_submitRole(role.toJson(), SuperSdk.VALUE_SUBMIT_ROLE_CREATE);
                } else {
                    log("Sdk Login失败:" + data, true);
                }
                break;
            case SuperSdk.FUNC_ID_SDK_LOGOUT:
                if(ret == SuperSdk.FUNC_RET_SUCCESS) {
                    btnSDKLogin.setText("SDK Login");
                    // Clearing the tag restores the logged-out state, so the next click logs in
                    // again.
                    btnSDKLogin.setTag(null);
                    log("Sdk Logout成功", true);
                } else {
                    log("Sdk Logout失败:" + data, true);
                }
                break;
            case SuperSdk.FUNC_ID_SDK_PAY:
                // Pay and exit tell apart success, not implemented and cancel, and treat every
                // other ret as a failure.
                if(ret == SuperSdk.FUNC_RET_SUCCESS) {
                    log("Sdk Pay成功"+data, true);
                } else if(ret == SuperSdk.FUNC_RET_UNREALIZED) {
                    log("Sdk Pay未实现", true);
                } else if(ret == SuperSdk.FUNC_RET_CANCEL) {
                    log("Sdk Pay取消", true);
                } else {
                    log("Sdk Pay失败:" + data, true);
                }
                break;
            case SuperSdk.FUNC_ID_SDK_EXIT:
                if(ret == SuperSdk.FUNC_RET_SUCCESS) {
                    log("Sdk Exit成功", true);
                } else if(ret == SuperSdk.FUNC_RET_UNREALIZED) {
                    log("Sdk Exit未实现", true);
                } else if(ret == SuperSdk.FUNC_RET_CANCEL) {
                    log("Sdk Exit取消", true);
                } else {
                    log("Sdk Exit失败:" + data, true);
                }
                break;
            case SuperSdk.FUNC_ID_SDK_CUSTOM:
                // Custom messages are shown as is, whatever their ret value.
                Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Assigns all four button fields as a side effect; the callback handlers rely on them being
     * non-null.
     */
    private ViewGroup createView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        this.btnSDKLogin = new Button(this);
        btnSDKLogin.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSDKLogin.setText("SDK Login");
        // Starts in the logged-out state that the login click handler checks.
        btnSDKLogin.setTag(null);
        ll.addView(btnSDKLogin);
        this.btnSDKExit = new Button(this);
        btnSDKExit.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSDKExit.setText("SDK Exit");
        ll.addView(btnSDKExit);
        this.btnSDKPay = new Button(this);
        btnSDKPay.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSDKPay.setText("SDK Pay");
        ll.addView(btnSDKPay);
        this.btnToolbar = new Button(this);
        btnToolbar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnToolbar.setText("SDK ToolBar(Show)");
        ll.addView(btnToolbar);

        return ll;
    }

    /**
     * Static so the static callback path can use it; the toast uses the SDK's context rather than
     * an instance, and "" + obj turns a null argument into the text "null".
     */
    private static void log(Object obj, boolean isToast) {
        String msg = "" + obj;
        Log.d("SuperSDK_Test", msg);
        if(isToast) {
            Toast.makeText(SuperSdk.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}

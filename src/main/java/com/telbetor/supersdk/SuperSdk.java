/*
 * Bridges a Unity player to a pluggable platform SDK through static entry points. onCreate must
 * run first from the host activity: it keeps a weak reference to that activity, builds the
 * SuperSdkImpl subclass named in the application meta-data, and resolves a reflective
 * UnitySendMessage method used for callbacks. The lifecycle forwarders and the native_ methods
 * then delegate to that implementation, with init, login, logout, share, exit and pay posted to
 * the UI thread. Results return through reportResult as a JSON string sent to the object named by
 * native_set_listener. Package, version and meta-data lookups all go through the stored activity.
 */
package com.telbetor.supersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class SuperSdk {

    /**
     * Identifiers written as "funcId" in every reportResult payload; FUNC_ID_SDK_CUSTOM is the one
     * reportCustomResult uses.
     */
    public static final int FUNC_ID_SDK_INIT = 1;
    public static final int FUNC_ID_SDK_LOGIN = 2;
    public static final int FUNC_ID_SDK_LOGOUT = 3;
    public static final int FUNC_ID_SDK_EXIT = 4;
    public static final int FUNC_ID_SDK_PAY = 5;
    public static final int FUNC_ID_SDK_SHARE = 6;
    public static final int FUNC_ID_SDK_CUSTOM = 7;

    /**
     * Result codes passed as funcRet and written as "ret" in the callback JSON.
     */
    public static final int FUNC_RET_SUCCESS = 0;
    public static final int FUNC_RET_UNREALIZED = 1;
    public static final int FUNC_RET_CANCEL = 2;
    public static final int FUNC_RET_FAILED = 3;

    public static final int ENABLE_NO = 0;
    public static final int ENABLE_YES = 1;
    public static final int ENABLE_UNKOWN = 2;

    /**
     * Values for submitType; native_sdk_submitRole hands them to the implementation unchanged.
     */
    public static final int VALUE_SUBMIT_ROLE_CREATE = 1;
    public static final int VALUE_SUBMIT_ROLE_LOGIN = 2;
    public static final int VALUE_SUBMIT_ROLE_UPDATE = 3;
    public static final int VALUE_SUBMIT_ROLE_ENTER = 4;
    public static final int VALUE_SUBMIT_ROLE_EXIT = 5;

    /**
     * Application meta-data key whose value is the fully qualified name of the SuperSdkImpl
     * subclass to load.
     */
    private static final String KEY_META_IMPL_CLASS = "SUPER_SDK_IMPL_CLASS";

    private static SuperSdkImpl mSDKImpl;
    /**
     * Weak so the SDK does not keep a finished activity alive; once it is collected getContext
     * throws and hasContext returns false.
     */
    private static WeakReference<Activity> mCtxRef;
    /**
     * Game object name that callbacks target; set by native_set_listener and null until then.
     */
    private static String mListenerPath;
    /**
     * Send method taking target, method name and message; null when resolution failed, which makes
     * reportResult send nothing.
     */
    private static Method mReportFunc;
    /**
     * Role from the most recent native_sdk_submitRole, read back through getSdkRole.
     */
    private static SdkRole mRoleData;
    /**
     * Held wake lock, or null; only native_acquirePowerLock and native_releasePowerLock change it.
     */
    private static PowerManager.WakeLock mPowerLocker;

    public static void onCreate(Activity ctx, Bundle savedInstanceState) {
        SdkLog.log("onCreate===>");
        if (mCtxRef != null) {
            mCtxRef.clear();
        }
        // Rebinding on every onCreate means the most recent host activity serves all later context
        // lookups.
        mCtxRef = new WeakReference<Activity>(ctx);
        try {
            // getAppMetaData returns "" when the key is absent, so Class.forName fails and the
            // exception is printed; mSDKImpl then keeps whatever it held before, and the report
            // method below is not resolved in that pass because both share this try block.
            // newInstance needs an accessible no-argument constructor.
            mSDKImpl = (SuperSdkImpl) Class.forName(getAppMetaData(KEY_META_IMPL_CLASS)).newInstance();
            // A test activity supplies its own UnitySendMessage so callbacks can be observed
            // without the Unity player.
            if (ctx instanceof SuperSdkTestActivity)
                mReportFunc = ctx.getClass().getMethod("UnitySendMessage", String.class, String.class, String.class);
            else
                mReportFunc = Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Debug logging follows the manifest debuggable flag and is set only after the
        // implementation is loaded.
        SdkLog.isDebug = isDebugBuild();
        if (null != mSDKImpl) {
            SdkLog.log("mSDKImpl===>" + mSDKImpl);
            // The saved state reaches the implementation only when loading succeeded; the
            // lifecycle forwarders below likewise skip the call while mSDKImpl is null.
            mSDKImpl.onCreate(savedInstanceState);
        }
    }

    public static void onStart() {
        if (null != mSDKImpl) {
            SdkLog.log("onStart===>");
            mSDKImpl.onStart();
        }
    }

    public static void onRestart() {
        if (null != mSDKImpl) {
            SdkLog.log("onRestart===>");
            mSDKImpl.onRestart();
        }
    }

    public static void onResume() {
        if (null != mSDKImpl) {
            SdkLog.log("onResume===>");
            mSDKImpl.onResume();
        }
    }

    public static void onPause() {
        if (null != mSDKImpl) {
            SdkLog.log("onPause===>");
            mSDKImpl.onPause();
        }
    }

    public static void onStop() {
        if (null != mSDKImpl) {
            SdkLog.log("onStop===>");
            mSDKImpl.onStop();
        }
    }

    public static void onDestroy() {
        if (null != mSDKImpl) {
            SdkLog.log("onDestroy===>");
            mSDKImpl.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        if (null != mSDKImpl) {
            SdkLog.log("onNewIntent===>" + intent);
            mSDKImpl.onNewIntent(intent);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mSDKImpl) {
            SdkLog.log(String.format("onActivityResult===>requestCode=%s resultCode=%s data=%s", requestCode, resultCode, data));
            mSDKImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (null != mSDKImpl) {
            SdkLog.log(String.format("onRequestPermissionsResult===>requestCode=%s", requestCode));
            mSDKImpl.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void tryFreeMemorySpace(long requireFreeSpace, boolean immediateClean) {
        // Cleanup runs only when the free space reported by MemoryUtils is at or below
        // requireFreeSpace, so equal values also trigger it.
        if (MemoryUtils.getFreeMemorySpace(getApplicationContext()) <= requireFreeSpace) {
            MemoryUtils.doWork(getApplicationContext(), immediateClean);
        }
    }

    public static Activity getContext() {
        // Code that can run before onCreate or after the activity is collected should check
        // hasContext first, since this throws instead of returning null.
        if (mCtxRef == null || mCtxRef.get() == null) {
            throw new NullPointerException("call onCreate first");
        }
        return mCtxRef.get();
    }

    public static boolean hasContext(){
        return null != mCtxRef && null != mCtxRef.get();
    }

    public static SuperSdkImpl getSDKImpl() {
        return mSDKImpl;
    }

    public static Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static PackageInfo getPackageInfo() {
        PackageInfo pi;
        try {
            // Flag 0 requests no extra fields; a missing package yields null, which getVersionCode
            // and getVersionName turn into 0 and "0.0.0".
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
        }
        return pi;
    }

    public static ApplicationInfo getApplicationInfo(int flags) {
        ApplicationInfo ai;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        return ai;
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static int getVersionCode() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? 0 : pi.versionCode;
    }

    public static String getVersionName() {
        PackageInfo pi = getPackageInfo();
        return pi == null ? "0.0.0" : pi.versionName;
    }

    /**
     * Returns the meta-data entry as text, or "" when the application info, its metaData bundle or
     * the key is missing; a null bundle raises an exception that the catch turns into "". Numeric
     * entries come back through toString, so 5 becomes "5".
     */
    public static String getAppMetaData(String key) {
        try {
            ApplicationInfo ai = getApplicationInfo(PackageManager.GET_META_DATA);
            if (ai != null) {
                Object value = ai.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getActMetaData(String key) {
        try {
            // Reads meta-data declared on the current activity rather than the application, with
            // the same "" fallback as getAppMetaData.
            ActivityInfo ai = getPackageManager().getActivityInfo(getContext().getComponentName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                Object value = ai.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static boolean isDebugBuild() {
        boolean bRet = false;
        try {
            ApplicationInfo ai = getApplicationInfo(0);
            if (ai != null) {
                // True only when the manifest marks the app debuggable; any lookup failure leaves
                // false.
                bRet = 0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bRet;
    }

    public static SdkRole getSdkRole() {
        return mRoleData;
    }

    public static void runOnUiThread(Runnable action) {
        getContext().runOnUiThread(action);
    }

    /**
     * Serialises the result and sends it to the listener object's OnSuperSDKCallback method. For
     * example reportResult(FUNC_ID_SDK_PAY, FUNC_RET_SUCCESS, "abc") sends
     * {"funcId":5,"ret":0,"data":"abc"}. Every exception, including a missing activity or a failed
     * invoke, is printed and the result is dropped.
     */
    public static void reportResult(final int funcId, final int funcRet, final String data) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("funcId", funcId);
            jsonObj.put("ret", funcRet);
            // Concatenating with "" keeps the key present: a null data arrives as the string
            // "null".
            jsonObj.put("data", "" + data);
            if (mReportFunc != null) {
                // Outside the test activity a missing listener path throws, so callbacks sent
                // before native_set_listener are lost after the stack trace; the test activity
                // accepts a null path.
                if (mListenerPath == null) {
                    if (!(getContext() instanceof SuperSdkTestActivity)) {
                        throw new NullPointerException("请先调用SuperSdk.native_set_listener设置ListenerPath");
                    }
                }
                final String output = jsonObj.toString();
                SdkLog.log("reportResult===>" + output);
                // The null receiver means the resolved method is called as a static method.
                mReportFunc.invoke(null, mListenerPath, "OnSuperSDKCallback", output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps key and value as a JSON string inside the data field of a FUNC_ID_SDK_CUSTOM callback;
     * key "a" and value "b" give data {"key":"a","value":"b"} as text, so the receiver parses
     * twice. A null key or value becomes "null".
     */
    public static void reportCustomResult(final int funcRet, final String key, final String value) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("key", "" + key);
            jsonObj.put("value", "" + value);
            reportResult(FUNC_ID_SDK_CUSTOM, funcRet, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void native_set_listener(final String path) {
        SdkLog.log("native_set_listener===>" + path);
        // The latest call wins; every later reportResult targets this path.
        mListenerPath = path;
    }

    /**
     * These entry points return at once; the implementation runs later on the activity's UI thread
     * and reports completion through reportResult.
     */
    public static void native_sdk_init() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.initSdk();
            }
        });
    }

    public static void native_sdk_login(final int view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.loginSdk(view);
            }
        });
    }

    public static void native_sdk_logout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.logoutSdk();
            }
        });
    }

    public static void native_sdk_share(final String shareData) {
        // The share text becomes an SdkShare on the calling thread, before the post;
        // native_sdk_pay does the same with SdkOrder.
        final SdkShare data = new SdkShare(shareData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.shareSdk(data);
            }
        });
    }

    public static void native_sdk_exit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.exitSdk();
            }
        });
    }

    public static void native_sdk_pay(final String orderData) {
        final SdkOrder data = new SdkOrder(orderData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSDKImpl.paySdk(data);
            }
        });
    }

    /**
     * Unlike the posted calls, role and extra submissions run synchronously on the caller's
     * thread. The parsed role is kept so getSdkRole returns the last submission.
     */
    public static void native_sdk_submitRole(final String roleData, final int submitType) {
        mRoleData = new SdkRole(roleData);
        mSDKImpl.submitRoleSdk(mRoleData, submitType);
    }

    public static void native_sdk_submitExtra(final String key, final String value) {
        mSDKImpl.submitExtraSdk(key, value);
    }

    public static String native_getPackageName() {
        return getPackageName();
    }

    public static int native_getVersionCode() {
        return getVersionCode();
    }

    public static String native_getVersionName() {
        return getVersionName();
    }

    public static boolean native_isDebugBuild() {
        return isDebugBuild();
    }

    /**
     * The remaining getters forward to the implementation and return its values unchanged.
     */
    public static String native_getIssuerName() {
        return mSDKImpl.getIssuerName();
    }

    public static String native_getChannelName() {
        return mSDKImpl.getChannelName();
    }

    public static String native_getMidChannelName() {
        return mSDKImpl.getMidChannelName();
    }

    public static int native_isSdkLoginEnable() {
        return mSDKImpl.isSdkLoginEnable();
    }

    public static int native_isSdkPayEnable() {
        return mSDKImpl.isSdkPayEnable();
    }

    public static int native_isSdkShareEnable() {
        return mSDKImpl.isSdkShareEnable();
    }

    public static int native_isSdkExitEnable() {
        return mSDKImpl.isSdkExitEnable();
    }

    public static String native_getNetHost() {
        return mSDKImpl.getNetHost();
    }

    /**
     * Heuristic emulator check: true if any build property matches an emulator pattern, if the
     * network operator name equals "android" ignoring case, or if no activity handles a dial
     * intent. Any exception, such as a missing telephony service, yields false.
     */
    public static boolean native_isSimulator() {
        try {
            Intent it = new Intent();
            it.setData(Uri.parse("tel:123456"));
            it.setAction(Intent.ACTION_DIAL);
            // 无法处理拨号的设备也视为模拟器
            boolean canDial = it.resolveActivity(getContext().getPackageManager()) != null;
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.SERIAL.equalsIgnoreCase("unknown")
                    || Build.SERIAL.equalsIgnoreCase("android")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)
                    ) {
                return true;
            }
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Activity.TELEPHONY_SERVICE);
            String op = tm.getNetworkOperatorName();
            if (op.toLowerCase().equals("android") || !canDial) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void native_acquirePowerLock() {
        native_releasePowerLock();
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (null != pm) {
            mPowerLocker = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getPackageName());
            // The lock times out after 30 × 60 × 1000 = 1,800,000 ms even if never released; the
            // release call above means at most one lock from this class is held at a time. The
            // package name serves as the lock tag.
            mPowerLocker.acquire(30 * 60 * 1000L); // 30分钟
        }
    }

    public static void native_releasePowerLock() {
        if (null != mPowerLocker && mPowerLocker.isHeld()) {
            mPowerLocker.release();
        }
        // Cleared even when the lock had already timed out, so the next acquire starts fresh.
        mPowerLocker = null;
    }

    public static void native_toast(final String output, final int showlong) {
        // Only 1 selects the long duration; every other value shows a short toast. Like the SDK
        // calls, this is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showlong == 1) {
                    Toast.makeText(getContext(), output, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), output, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The generic calls forward funcName and param verbatim; the implementation's defaults and
     * built-in names decide the result.
     */
    public static void native_callFunctionWithVoidReturn(String funcName, String param) {
        mSDKImpl.callFunctionWithVoidReturn(funcName, param);
    }

    public static int native_callFunctionWithIntReturn(String funcName, String param) {
        return mSDKImpl.callFunctionWithIntReturn(funcName, param);
    }

    public static float native_callFunctionWithFloatReturn(String funcName, String param) {
        return mSDKImpl.callFunctionWithFloatReturn(funcName, param);
    }

    public static boolean native_callFunctionWithBoolReturn(String funcName, String param) {
        return mSDKImpl.callFunctionWithBoolReturn(funcName, param);
    }

    public static String native_callFunctionWithStringReturn(String funcName, String param) {
        return mSDKImpl.callFunctionWithStringReturn(funcName, param);
    }
}

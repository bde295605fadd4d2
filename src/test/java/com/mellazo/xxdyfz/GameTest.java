/*
 * Drives UnityPlayerActivity and QdSdk under Robolectric and checks outcomes through log lines
 * tagged HMSAgent, qd and Unity, through toasts, through the orderIds shared preferences, and
 * through static HMSAgent fields read or set by reflection. Each test starts with no QdSdk
 * instance, so one is built afresh, and afterwards the payment return code and result are reset so
 * one test's pay answer cannot leak into the next. The calls list gathers every callback answer in
 * order for the assertions.
 */
package com.mellazo.xxdyfz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.unity3d.player.UnityPlayer;
import com.vellalia.callback.LcaoPayCallback;
import com.vellalia.sdk.QdSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * A fresh list for every test, since JUnit creates a new instance of the class per test
     * method.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Writes success, failure and cancel as one-line strings, so a series of pays can be compared
     * as a single list.
     */
    private final LcaoPayCallback payCallback = new LcaoPayCallback() {
        @Override
        public void paySuccess(String orderId, String payCode) {
            calls.add("success " + orderId + " " + payCode);
        }

        @Override
        public void payFaild(String msg) {
            calls.add("failed " + msg);
        }

        @Override
        public void payCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void freshSdk() {
        // Clears the QdSdk singleton so getInstance builds a new one with no state carried over
        // from an earlier test.
        ReflectionHelpers.setStaticField(QdSdk.class, "instance", null);
    }

    @After
    public void unpaid() {
        // HMSAgent.Pay's retCode and result decide the answer a pay request gets;
        // payAnswersReachTheCallback overwrites both, so they go back to UNPAID and null.
        ReflectionHelpers.setStaticField(HMSAgent.Pay.class, "retCode", HMSAgent.Pay.UNPAID);
        ReflectionHelpers.setStaticField(HMSAgent.Pay.class, "result", null);
    }

    private static List<String> logs(String tag) {
        // Returns just the message text of each log line with the tag, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static SharedPreferences orders() {
        // Maps pay request ids to pay codes; pay writes an entry, and the recheck at start-up
        // removes it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("orderIds", Context.MODE_PRIVATE);
    }

    private static ActivityController<UnityPlayerActivity> start() {
        // setup takes the activity through create, start and resume until it is visible, so each
        // test gets a fully started activity.
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test
    public void startRunsInitShowsUnityAndRechecksRecordedOrders() {
        // The Application has already run by this point, so init has been logged before any
        // activity is built.
        assertTrue(logs("HMSAgent").contains("init com.mellazo.xxdyfz"));
        // An order recorded as if by an earlier session; commit writes synchronously, so the
        // activity sees it when it starts.
        orders().edit().putString("order-9", "goods-9").commit();
        UnityPlayerActivity activity = start().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The first qd line prints the app and merchant ids and the start of the pay public key
        // that were loaded at start-up.
        assertTrue(logs("qd").get(0).startsWith("appId= 10000000,cpId= 890086000000000000,pay_pub_key= MIIB"));
        // After connecting, the recorded order is queried again by its request id and pay code;
        // even a false check result removes it, which leaves the preferences empty.
        assertTrue(logs("HMSAgent").containsAll(Arrays.asList("connect retCode=0", "checkUpdate: no update",
                "reqId=order-9", "payCode=goods-9", "checkRst=false")));
        assertTrue(orders().getAll().isEmpty());
    }

    @Test
    public void lifecycleReachesUnityAndFloatWindow() {
        ActivityController<UnityPlayerActivity> controller = start();
        // The float window is shown on resume and hidden on pause, so both lines are logged by
        // now.
        controller.pause();
        assertTrue(logs("HMSAgent").containsAll(Arrays.asList("showFloatWindow", "hideFloatWindow")));
        Intent intent = new Intent("again");
        controller.newIntent(intent);
        controller.get().onActivityResult(1, 0, null);
        controller.stop().restart().resume().pause().stop().destroy();

        // newIntent replaces the activity's intent, so getIntent returns the one just sent.
        assertEquals(intent, controller.get().getIntent());
        // The first start and resume come from setup and the second pair from restart and resume;
        // destroy is logged as quit, and window-focus lines are left out of the comparison.
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "start", "resume", "pause", "stop", "quit"),
                logs("Unity").stream().filter(m -> !m.startsWith("windowFocus")).collect(Collectors.toList()));
    }

    @Test
    public void inputAndSystemEventsReachUnity() {
        ActivityController<UnityPlayerActivity> controller = start();
        UnityPlayerActivity activity = controller.get();
        // The log is cleared so that the indices below count only events sent from here on.
        ShadowLog.clear();
        // A key down is neither consumed nor passed on: the first injected event is the key up.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor builds an ACTION_MULTIPLE event carrying the characters ab, which Unity
        // gets as the second injected event.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        // Touch and hover events are the third and fourth injected events.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));
        // These three memory calls produce only two lowMemory lines, so one of them is not
        // forwarded to Unity.
        activity.onLowMemory();
        activity.onTrimMemory(UnityPlayerActivity.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(UnityPlayerActivity.TRIM_MEMORY_RUNNING_CRITICAL);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // ORIENTATION_LANDSCAPE is 2, the number expected in the configurationChanged line.
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);

        List<String> unity = logs("Unity");
        // Only the first word of each Unity line is compared here; details follow below.
        assertEquals(Arrays.asList("injectEvent", "injectEvent", "injectEvent", "injectEvent", "lowMemory",
                "lowMemory", "configurationChanged", "windowFocusChanged"),
                unity.stream().map(m -> m.split(" ")[0]).collect(Collectors.toList()));
        assertTrue(unity.get(0).contains("ACTION_UP") && unity.get(1).contains("ACTION_MULTIPLE"));
        assertEquals("configurationChanged 2", unity.get(6));
        assertEquals("windowFocusChanged false", unity.get(7));
    }

    @Test
    public void backKeyExitsThroughSdk() {
        UnityPlayerActivity activity = start().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The exit finishes the activity only once the main looper runs its posted work, so it is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginReportsPlayerAndLogsInAgainOnAccountChange() {
        start();
        QdSdk sdk = QdSdk.getInstance();
        // Before any login the uid is empty.
        assertEquals("", sdk.getUid());
        // calls::add is the login callback, so the player id lands in calls.
        sdk.qdLogin(calls::add);
        assertEquals(Collections.singletonList(HMSAgent.Game.PLAYER_ID), calls);
        assertEquals(HMSAgent.Game.PLAYER_ID, sdk.getUid());

        ((LoginHandler) ReflectionHelpers.getStaticField(HMSAgent.Game.class, "loginHandler")).onChange();
        assertEquals(2, calls.size());
    }

    @Test
    public void loginAskedBeforeConnectionIsAnsweredOnceConnected() {
        // With no activity started yet, the login is held; start connects and then answers it.
        QdSdk.getInstance().qdLogin(calls::add);
        assertTrue(calls.isEmpty());
        start();
        assertEquals(Collections.singletonList(HMSAgent.Game.PLAYER_ID), calls);
    }

    @Test
    public void payWithoutLoginFails() {
        // Nobody has asked to log in yet: pay asks for a login itself.
        start();
        QdSdk.getInstance().pay("o1", "g1", "Gold", 300, "", "", payCallback);
        // The toast asks the player to log in before paying, the callback gets the not-logged-in
        // failure, and no order is recorded.
        assertEquals("请登录华为账号后再支付!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("failed 华为账号未登录!"), calls);
        assertTrue(orders().getAll().isEmpty());
    }

    @Test
    public void paySendsSignedRequestAndRecordsOrder() {
        start();
        QdSdk sdk = QdSdk.getInstance();
        // An empty login callback is enough for pay to go on and build a request.
        sdk.qdLogin(uid -> { });
        sdk.pay("o2", "g2", "Gold", 199, "", "", payCallback);

        PayReq req = ReflectionHelpers.getStaticField(HMSAgent.Pay.class, "request");
        // 199 fen becomes the amount 1.99, and the order id becomes requestId.
        assertEquals("1.99", req.amount);
        assertEquals("o2", req.requestId);
        assertEquals("890086000000000000", req.merchantId);
        assertEquals("10000000", req.applicationID);
        assertEquals("Placeholder Games Co.", req.merchantName);
        String content = PaySignUtil.getStringForSign(req);
        // The signed text starts with amount, applicationID, country and currency in that order,
        // and holds neither sign nor extReserved.
        assertTrue(content, content.startsWith("amount=1.99&applicationID=10000000&country=CN&currency=CNY&"));
        assertFalse(content.contains("sign=") || content.contains("extReserved"));
        // Signing the same text with QdSdk's private key must give req.sign, so the request is
        // signed over exactly this string.
        assertEquals(PaySignUtil.rsaSign(content, ReflectionHelpers.getStaticField(QdSdk.class, "pay_priv_key")), req.sign);
        // The request id is recorded with its pay code before any answer arrives.
        assertEquals("g2", orders().getString("o2", null));
        // With retCode left at UNPAID, the callback gets the generic purchase failure.
        assertEquals(Collections.singletonList("failed 购买失败!"), calls);
    }

    @Test
    public void payAnswersReachTheCallback() throws Exception {
        start();
        QdSdk sdk = QdSdk.getInstance();
        sdk.qdLogin(uid -> { });
        // A fresh RSA pair replaces QdSdk's public key, so a result signed here passes the check.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ReflectionHelpers.setStaticField(QdSdk.class, "pay_pub_key", Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()));
        PayResultInfo info = new PayResultInfo();
        info.amount = "3.00";
        info.orderID = "hw-1";
        info.requestId = "o3";
        // The result is signed over amount, orderID, requestId and a returnCode of 0.
        info.sign = PaySignUtil.rsaSign("amount=3.00&orderID=hw-1&requestId=o3&returnCode=0",
                Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        ReflectionHelpers.setStaticField(HMSAgent.Pay.class, "result", info);

        // Six return codes give only three answers (success, cancel and one failure), so some of
        // these codes end without calling the callback.
        for (int code : new int[]{0, 30000, -1005, 30002, 30005, 30001}) {
            ReflectionHelpers.setStaticField(HMSAgent.Pay.class, "retCode", code);
            sdk.pay("o3", "g3", "Gold", 300, "", "", payCallback);
        }
        // The result no longer matches what was signed, nor the 300 fen price, and with retCode 0
        // it is now reported as a failure.
        info.amount = "0.01";
        ReflectionHelpers.setStaticField(HMSAgent.Pay.class, "retCode", 0);
        sdk.pay("o3", "g3", "Gold", 300, "", "", payCallback);

        assertEquals(Arrays.asList("success o3 g3", "cancel", "failed 购买失败!", "failed 购买失败!"), calls);
    }

    @Test
    public void userAgeIsTwenty() {
        start();
        // The age callback is answered at once with 20.
        QdSdk.getInstance().getUerAge(age -> calls.add("age " + age));
        assertEquals(Collections.singletonList("age 20"), calls);
    }
}

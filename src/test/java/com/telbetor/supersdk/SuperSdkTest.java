/*
 * Exercises SuperSdk's static bridge under Robolectric: the login, exit and pay buttons of
 * SuperSdkTestActivity, result delivery to Unity as UnitySendMessage log lines, the app and
 * channel facts it reports, its built-in named functions, the simulator check, the wake lock,
 * toasts, freeing memory, and share and role submission. Before each test the listener is cleared,
 * so results reach Unity only where a test sets one. Every test first opens the test screen or the
 * game activity.
 */
package com.telbetor.supersdk;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.mellazo.xxdyfz.UnityPlayerActivity;
import com.vellalia.sdk.QdSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuperSdkTest {
    private Context app;

    @Before
    public void noListener() {
        app = RuntimeEnvironment.getApplication();
        // A null listener name makes reportResult send nothing to Unity, as
        // resultsReachUnityOnlyWithListenerPath checks.
        SuperSdk.native_set_listener(null);
    }

    private static Button[] openTestScreen() {
        SuperSdkTestActivity activity = Robolectric.buildActivity(SuperSdkTestActivity.class).setup().get();
        // The buttons are the first four children of the content view's first child: index 0 logs
        // in, 1 exits and 2 pays.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Button[] result = new Button[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (Button) buttons.getChildAt(i);
        }
        return result;
    }

    /** Starts the bridge on the game activity, where results go to Unity. */
    private static void startOnGame() {
        SuperSdk.onCreate(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), null);
    }

    private static List<String> sentToUnity() {
        // Only UnitySendMessage lines are kept, in the order they were logged.
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("UnitySendMessage")).collect(Collectors.toList());
    }

    @Test
    public void testScreenLoadsChannelAndInitArmsButtons() {
        Button[] buttons = openTestScreen();
        // QdSdk is the class named by the SUPER_SDK_IMPL_CLASS meta-data that appFacts reads.
        assertTrue(SuperSdk.getSDKImpl() instanceof QdSdk);
        for (Button button : buttons) {
            // Each button's text is the failure message, so a failing button is named in the
            // report.
            assertTrue(button.getText().toString(), button.hasOnClickListeners());
        }
    }

    @Test
    public void loginButtonLogsInSubmitsRoleThenLogsOut() {
        Button login = openTestScreen()[0];
        // A successful login turns the button into logout, toasts the uid and submits a sample
        // role that getSdkRole then returns.
        login.performClick();
        assertEquals("SDK Logout", login.getText().toString());
        assertEquals("Sdk Login成功:stand-in-player", ShadowToast.getTextOfLatestToast());
        assertEquals("齐天大圣", SuperSdk.getSdkRole().roleName);
        assertEquals("天水国", SuperSdk.getSdkRole().serverName);

        // The second click logs out, and the toast reports that logout failed, with empty data.
        login.performClick();
        assertEquals("Sdk Logout失败:", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payButtonSendsOrderToChannel() {
        Button[] buttons = openTestScreen();
        // Login comes first, since the channel refuses to pay without one.
        buttons[0].performClick();
        buttons[2].performClick();
        // With no pay answer arranged, the channel reports its generic purchase failure, yet the
        // order has already been recorded.
        assertEquals("Sdk Pay失败:购买失败!", ShadowToast.getTextOfLatestToast());
        // The test screen's order id maps to pay code 1 in the orderIds preferences.
        assertEquals("1", app.getSharedPreferences("orderIds", Context.MODE_PRIVATE).getString("100101001010010", null));
    }

    @Test
    public void exitButtonReportsExit() {
        // Exit reports success without the main looper being idled.
        openTestScreen()[1].performClick();
        assertEquals("Sdk Exit成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resultsReachUnityOnlyWithListenerPath() throws Exception {
        startOnGame();
        // No listener is set yet, so this result is dropped.
        SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_PAY, SuperSdk.FUNC_RET_SUCCESS, "x");
        assertTrue(sentToUnity().isEmpty());

        SuperSdk.native_set_listener("GameRoot");
        // Null data goes out as the text null.
        SuperSdk.reportResult(SuperSdk.FUNC_ID_SDK_PAY, SuperSdk.FUNC_RET_SUCCESS, null);
        SuperSdk.reportCustomResult(SuperSdk.FUNC_RET_FAILED, "a", "b");
        List<String> sent = sentToUnity();
        // Pay is funcId 5, success is ret 0, and the message goes to GameRoot.OnSuperSDKCallback.
        assertEquals("UnitySendMessage GameRoot.OnSuperSDKCallback {\"funcId\":5,\"ret\":0,\"data\":\"null\"}",
                sent.get(0));
        // The JSON payload starts at the first brace, after the target and method names.
        JSONObject custom = new JSONObject(sent.get(1).substring(sent.get(1).indexOf('{')));
        // A custom result uses funcId 7, FUNC_RET_FAILED is 3, and the value b is nested as JSON
        // text inside data.
        assertEquals(7, custom.getInt("funcId"));
        assertEquals(3, custom.getInt("ret"));
        assertEquals("b", new JSONObject(custom.getString("data")).getString("value"));
    }

    @Test
    public void appFacts() {
        openTestScreen();
        assertEquals("com.mellazo.xxdyfz", SuperSdk.native_getPackageName());
        assertEquals(1, SuperSdk.native_getVersionCode());
        assertEquals("1.0.0", SuperSdk.native_getVersionName());
        assertFalse(SuperSdk.native_isDebugBuild());
        assertEquals("com.vellalia.sdk.QdSdk", SuperSdk.getAppMetaData("SUPER_SDK_IMPL_CLASS"));
        // A missing meta-data key gives an empty string, for both app and activity meta-data.
        assertEquals("", SuperSdk.getAppMetaData("MISSING"));
        assertEquals("", SuperSdk.getActMetaData("MISSING"));
        assertEquals("vellalia", SuperSdk.native_getIssuerName());
        assertEquals("huawei", SuperSdk.native_getChannelName());
        assertEquals("", SuperSdk.native_getMidChannelName());
        assertEquals("http://localhost:8080", SuperSdk.native_getNetHost());
        // The enable flags read 1 for yes and 0 for no; share is the only one off.
        assertEquals(Arrays.asList(1, 1, 0, 1), Arrays.asList(SuperSdk.native_isSdkLoginEnable(),
                SuperSdk.native_isSdkPayEnable(), SuperSdk.native_isSdkShareEnable(), SuperSdk.native_isSdkExitEnable()));
    }

    @Test
    public void builtInFunctions() {
        openTestScreen();
        // COPYTOCLIPBOARD puts its argument on the clipboard as text and returns true.
        assertTrue(SuperSdk.native_callFunctionWithBoolReturn("COPYTOCLIPBOARD", "code-123"));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-123", cm.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(SuperSdk.native_callFunctionWithBoolReturn("joinQQQun", "key1"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // joinQQQun starts an activity whose URI ends with the key, percent-encoded.
        assertTrue(started.getDataString().endsWith("%26k%3Dkey1"));

        // addToAlbum returns false yet still broadcasts a media scan for the file's path.
        assertFalse(SuperSdk.native_callFunctionWithBoolReturn("addToAlbum", "/sdcard/a.png"));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("/sdcard/a.png", scan.getData().getPath());

        // An unknown name falls back to false, 0, 0 and the empty string for the four return
        // types.
        assertFalse(SuperSdk.native_callFunctionWithBoolReturn("other", ""));
        assertEquals(0, SuperSdk.native_callFunctionWithIntReturn("other", ""));
        assertEquals(0f, SuperSdk.native_callFunctionWithFloatReturn("other", ""), 0f);
        assertEquals("", SuperSdk.native_callFunctionWithStringReturn("other", ""));
    }

    @Test
    public void simulatorCheck() {
        openTestScreen();
        // This fingerprint alone makes the check true.
        ShadowBuild.setFingerprint("generic/sdk/x86:15/ID/1:userdebug/test-keys");
        assertTrue(SuperSdk.native_isSimulator());

        ShadowBuild.setFingerprint("maker/phone/phone:15/ID/1:user/release-keys");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M1234");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
        // A device-like fingerprint, serial and operator still count as a simulator while nothing
        // can handle a dial intent.
        assertTrue(SuperSdk.native_isSimulator());

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.phone";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123456")), dialer);
        // Once an activity resolves ACTION_DIAL for a tel URI, the check turns false.
        assertFalse(SuperSdk.native_isSimulator());
    }

    @Test
    public void powerLockHeldThirtyMinutesOrUntilReleased() {
        openTestScreen();
        SuperSdk.native_acquirePowerLock();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock is released by the time thirty minutes and one second have passed on the main
        // looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(1));
        assertFalse(lock.isHeld());

        SuperSdk.native_acquirePowerLock();
        // Release drops a held lock before its timeout.
        SuperSdk.native_releasePowerLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void toastShortOrLong() throws Exception {
        openTestScreen();
        SuperSdk.native_toast("long", 1);
        // Duration code 1 gives LENGTH_LONG; code 2 below gives LENGTH_SHORT.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The engine calls from its own thread, which has no looper.
        Thread engine = new Thread(() -> SuperSdk.native_toast("short", 2));
        engine.start();
        engine.join();
        // The call from the looper-less thread is posted to the main looper, so the toast appears
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals("short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeMemoryKillsOtherAppsAtThreshold() throws Exception {
        openTestScreen();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // With 1000 bytes free, asking for 999 kills nothing while asking for 1000 kills, so
        // freeing starts once free memory is no more than the amount asked for.
        info.availMem = 1000;
        shadowOf(am).setMemoryInfo(info);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.pkgList = new String[]{"com.other"};
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
        // The app's own process is listed after the other one; since the last package killed is
        // still com.other, the own process is skipped.
        own.pkgList = new String[]{app.getPackageName()};
        shadowOf(am).setProcesses(Arrays.asList(other, own));

        // The assertion follows straight after the call with no waiting, so the kills have run on
        // this thread.
        SuperSdk.tryFreeMemorySpace(999, true);
        assertNull(shadowOf(am).getBackgroundPackage());
        SuperSdk.tryFreeMemorySpace(1000, true);
        assertEquals("com.other", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void shareAndExtraReachChannel() {
        startOnGame();
        SuperSdk.native_set_listener("GameRoot");
        SuperSdk.native_sdk_share("{\"title\":\"Come play\",\"url\":\"http://localhost/\"}");
        // Share comes back as funcId 6 with ret 1 and the title as data, matching QdSdkBase's
        // unrealized share report.
        assertTrue(sentToUnity().get(0).endsWith("{\"funcId\":6,\"ret\":1,\"data\":\"Come play\"}"));

        SuperSdk.native_sdk_submitRole("{\"roleId\":\"7\",\"roleLevel\":\"3\"}", SuperSdk.VALUE_SUBMIT_ROLE_LOGIN);
        // The submitted role is parsed and kept by SuperSdk; keys that were not sent are empty.
        assertEquals("7", SuperSdk.getSdkRole().roleId);
        assertEquals("3", SuperSdk.getSdkRole().roleLevel);
        // Extra data is only checked to be accepted without throwing.
        SuperSdk.native_sdk_submitExtra("key", "value");
    }
}

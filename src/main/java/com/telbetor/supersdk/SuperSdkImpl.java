/*
 * Base class for a platform SDK integration that SuperSdk loads by name and drives. Subclasses
 * must supply identity strings, the init, login, logout, exit, pay, share and role calls, and the
 * four enable queries; lifecycle hooks, extra submission and the generic function calls default to
 * doing nothing or returning zero or empty values. Only the boolean generic call has built-in
 * behaviour.
 */
package com.telbetor.supersdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public abstract class SuperSdkImpl {
    /**
     * Bit flags for the login view argument, valued 1, 2, 4 and 8; they combine, so 9 carries the
     * first and fourth flags.
     */
    protected static final int LOGIN_VIEW_FLAG_GAME_GUEST = 1;
    protected static final int LOGIN_VIEW_FLAG_SDK_GUEST = (1 << 1);
    protected static final int LOGIN_VIEW_FLAG_QQ = (1 << 2);
    protected static final int LOGIN_VIEW_FLAG_WX = (1 << 3);

    public abstract String getNetHost();
    public abstract String getIssuerName();

    public abstract String getChannelName();

    public String getMidChannelName() {
        return "";
    }

    public abstract void initSdk();

    public abstract void loginSdk(int view);

    public abstract void logoutSdk();

    public abstract void exitSdk();

    public abstract void paySdk(SdkOrder order);

    public abstract void shareSdk(SdkShare data);

    public abstract void submitRoleSdk(SdkRole role, int submitType);

    public void submitExtraSdk(String key, String value) {
    }

    public void callFunctionWithVoidReturn(String funcName, String param) {
    }

    public int callFunctionWithIntReturn(String funcName, String param) {
        return 0;
    }

    public float callFunctionWithFloatReturn(String funcName, String param) {
        return 0.0F;
    }

    /**
     * Names match ignoring case; unknown names return false, and an override can defer to this
     * method for the built-in names.
     */
    public boolean callFunctionWithBoolReturn(String funcName, String param) {
        if ("copyToClipboard".equalsIgnoreCase(funcName)) {
            try {
                ClipboardManager cm = (ClipboardManager) SuperSdk.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm == null) {
                    return false;
                }
                // Sets a plain-text clip labelled "text"; true only if the clipboard service
                // exists and no exception occurs.
                cm.setPrimaryClip(ClipData.newPlainText("text", param));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("joinQQQun".equalsIgnoreCase(funcName)) {
            // 通过手Q一键加群，param为群key
            Intent intent = new Intent();
            // The key in param is appended to the fixed URI without further escaping; the intent
            // has no action, and a failed startActivity, for example with no handler installed,
            // returns false.
            intent.setData(Uri
                    .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + param));
            try {
                SuperSdk.getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("addToAlbum".equalsIgnoreCase(funcName)) {
            File file = new File(param);
            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the file at path param; this branch returns false
            // even after the broadcast is sent.
            SuperSdk.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return false;
    }

    public String callFunctionWithStringReturn(String funcName, String param) {
        return "";
    }

    public abstract int isSdkLoginEnable();

    public abstract int isSdkPayEnable();

    public abstract int isSdkShareEnable();

    public abstract int isSdkExitEnable();

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}

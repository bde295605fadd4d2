package com.vellalia.sdk;

import com.vellalia.callback.LcaoExitCallback;

/**
 * Calls of the game into the channel.
 */
public class NativeInf {
    /**
     * Asks the channel to exit; its exit callback ends the game activity.
     */
    public static void onExit() {
        final QdSdk sdk = QdSdk.getInstance();
        sdk.onExit(new LcaoExitCallback() {
            @Override
            public void Exit() {
                sdk.mActivity.finish();
            }
        });
    }
}

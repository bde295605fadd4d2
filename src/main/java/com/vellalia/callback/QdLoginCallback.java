/*
 * Receives the uid after a channel login; QdSdkBase treats empty as failure.
 */
package com.vellalia.callback;

public interface QdLoginCallback {
    void onLoginSucc(String uid);
}

/*
 * Receives a payment outcome: success with ids, a failure message, or cancel.
 */
package com.vellalia.callback;

public interface LcaoPayCallback {
    void paySuccess(String orderId, String payCode);

    void payFaild(String msg);

    void payCancel();
}

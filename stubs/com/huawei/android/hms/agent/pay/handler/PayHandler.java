/* Stand-in for Huawei Mobile Services: a payment's answer. */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo payResultInfo);
}

/* Stand-in for Huawei Mobile Services: the answer to a payment, signed by the pay service. */
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    public int returnCode;
    public String orderID;
    public String amount;
    public String requestId;
    public String time;
    public String sign;
}

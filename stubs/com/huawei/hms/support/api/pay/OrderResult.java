/* Stand-in for Huawei Mobile Services: the answer to an order query, signed by the pay service. */
package com.huawei.hms.support.api.pay;

public class OrderResult {
    private final String requestId;
    private final int status;
    private final String returnDesc;
    public String sign;

    public OrderResult(String requestId, int status, String returnDesc) {
        this.requestId = requestId;
        this.status = status;
        this.returnDesc = returnDesc;
    }

    public int getStatus() {
        return status;
    }

    public String getReturnDesc() {
        return returnDesc;
    }
}

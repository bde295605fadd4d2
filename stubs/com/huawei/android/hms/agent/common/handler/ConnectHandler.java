/* Stand-in for Huawei Mobile Services: the connection's answer. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}

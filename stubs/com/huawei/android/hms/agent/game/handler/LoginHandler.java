/* Stand-in for Huawei Mobile Services: the sign-in's answer, and a change of account. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int rtnCode, GameUserData gameUserData);

    void onChange();
}

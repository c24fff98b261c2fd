/*
 * Reports a successful logout along with a UserInfo value.
 */
package com.torvidor.tsdk.notifier;

import com.torvidor.tsdk.entity.UserInfo;

public interface LogoutNotifier {
    void onSuccess(UserInfo userInfo);
}

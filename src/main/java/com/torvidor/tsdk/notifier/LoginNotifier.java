/*
 * Reports a login: the user on success, failure details, or cancellation.
 */
package com.torvidor.tsdk.notifier;

import com.torvidor.tsdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String message, String trace);

    void onCancel();
}

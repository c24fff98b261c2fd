/*
 * Reports the init outcome: success, or failure with message and trace.
 */
package com.torvidor.tsdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}

/*
 * Reports a payment by outcome; failure and cancel identify the order by cpOrderID.
 */
package com.torvidor.tsdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onFailed(String cpOrderID, String message, String trace);

    void onCancel(String cpOrderID);

    void onCompleted();
}

package com.torvidor.tsdk.notifier;

/**
 * Told when the player leaves through the SDK's exit; no channel here reports it.
 */
public interface ExitNotifier {
}
